package org.pelrevik.model.pwmed;

import com.google.gson.annotations.SerializedName;

// The queued record's JSON as far as SyncAll reads it (the case number of its first entry).
public class PwMedPojo {
    @SerializedName("MDXml")
    private MDXml mDXml;

    public MDXml getMDXml() {
        return mDXml;
    }

    public static class MDXml {
        private Record[] motherRegistration;

        public Record[] getMotherRegistration() {
            return motherRegistration;
        }
    }

    public static class Record {
        private String case_no;

        public String getCase_no() {
            return case_no;
        }
    }
}
