package com.melviza.Modal.Pojo;

/**
 * One web page of the server (privacy policy or FAQ) as HTML.
 */
public class PrivacyPolicyModal {

    /**
     * Raw HTML; show it through an HTML renderer, not as plain text.
     */
    private String value;

    public String getValue() {
        return value;
    }
}
