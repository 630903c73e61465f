package org.pelrevik.model.pw;

import com.google.gson.annotations.SerializedName;

// The queued record's JSON as far as SyncAll reads it (the case number of its first entry).
public class PWPOJO {
    @SerializedName("MRXml")
    private MRXml mRXml;

    public MRXml getMRXml() {
        return mRXml;
    }

    public static class MRXml {
        private PwRegistrationDto[] pwRegistrationDtos;

        public PwRegistrationDto[] getPwRegistrationDtos() {
            return pwRegistrationDtos;
        }
    }

    public static class PwRegistrationDto {
        private String case_no;

        public String getCase_no() {
            return case_no;
        }
    }
}
