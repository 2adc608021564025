/*
 * Holds a server reply: a status flag and a Data object. Any list missing from the reply stays
 * null, so callers should read only the lists their own call returns.
 */
package com.melviza.Modal.Pojo;

import java.util.List;

/**
 * Reply of the page call (privacy, faq) and of the meta call (interest, ethnicity, profession).
 */
public class PompMetaModal {

    private boolean status;
    private Data data;

    public boolean getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /**
     * The meta lists use Profession so that the selection lists can tick their values.
     */
    public static class Data {
        private List<PrivacyPolicyModal> privacy;
        private List<PrivacyPolicyModal> faq;
        private List<Profession> interest;
        private List<Profession> ethnicity;
        private List<Profession> profession;

        public List<PrivacyPolicyModal> getPrivacy() {
            return privacy;
        }

        public List<PrivacyPolicyModal> getFaq() {
            return faq;
        }

        public List<Profession> getInterest() {
            return interest;
        }

        public List<Profession> getEthnicity() {
            return ethnicity;
        }

        public List<Profession> getProfession() {
            return profession;
        }
    }
}
