package com.melviza.Modal.Pojo;

/**
 * A value of one of the server's meta lists (interest, ethnicity, profession).
 */
public class Interest {

    /**
     * Both the label shown and the string passed to selectItem when a row is picked.
     */
    private String value;

    public String getValue() {
        return value;
    }
}
