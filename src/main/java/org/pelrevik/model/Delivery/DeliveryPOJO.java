package org.pelrevik.model.Delivery;

import com.google.gson.annotations.SerializedName;

// The queued record's JSON as far as SyncAll reads it (the case number of its first entry).
public class DeliveryPOJO {
    @SerializedName("MDXml")
    private MDXml mDXml;

    public MDXml getMDXml() {
        return mDXml;
    }

    public static class MDXml {
        private Record[] motherDelivery;

        public Record[] getMotherDelivery() {
            return motherDelivery;
        }
    }

    public static class Record {
        private String case_no;

        public String getCase_no() {
            return case_no;
        }
    }
}
