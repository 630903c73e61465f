package org.pelrevik.model.EcRegister;

// The queued record's JSON as far as SyncAll reads it (the case number of its first entry).
public class ECRegisterPOJO {
    private Ecxml ecxml;

    public Ecxml getEcxml() {
        return ecxml;
    }

    public static class Ecxml {
        private CoupleEntry[] coupleEntryList;

        public CoupleEntry[] getCoupleEntryList() {
            return coupleEntryList;
        }
    }

    public static class CoupleEntry {
        private String case_no;

        public String getCase_no() {
            return case_no;
        }
    }
}
