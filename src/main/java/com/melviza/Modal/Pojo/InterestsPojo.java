package com.melviza.Modal.Pojo;

/**
 * An interest shown by InterestsAdapter.
 */
public class InterestsPojo {

    /**
     * No setter or constructor fills this here; it comes from deserialisation.
     */
    private String interestName;

    public String getInterestName() {
        return interestName;
    }
}
