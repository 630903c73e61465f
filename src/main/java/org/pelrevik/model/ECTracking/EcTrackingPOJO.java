package org.pelrevik.model.ECTracking;

import com.google.gson.annotations.SerializedName;

// The queued record's JSON as far as SyncAll reads it (the case number of its first entry).
public class EcTrackingPOJO {
    private NewDataSet newDataSet;

    public NewDataSet getNewDataSet() {
        return newDataSet;
    }

    public static class NewDataSet {
        @SerializedName("ECTrackingRecord")
        private Record[] eCTrackingRecord;

        public Record[] getECTrackingRecord() {
            return eCTrackingRecord;
        }
    }

    public static class Record {
        private String case_no;

        public String getCase_no() {
            return case_no;
        }
    }
}
