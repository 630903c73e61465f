package org.pelrevik.model.ChildReg;

// The queued record's JSON as far as SyncAll reads it (the case number of its first entry).
public class ChlidRegPOJO {
    private NewDataSet newDataSet;

    public NewDataSet getNewDataSet() {
        return newDataSet;
    }

    public static class NewDataSet {
        private Record[] records;

        public Record[] getRecords() {
            return records;
        }
    }

    public static class Record {
        private String case_no;

        public String getCase_no() {
            return case_no;
        }
    }
}
