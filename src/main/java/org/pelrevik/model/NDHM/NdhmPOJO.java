package org.pelrevik.model.NDHM;

import com.google.gson.annotations.SerializedName;

/** An ABHA record as queued for ndhm/savendhmdata: {"NdhmXml":{"NdhmDetails":[..]}}. */
public class NdhmPOJO {

    @SerializedName("NdhmXml")
    private NdhmXml ndhmXml;

    public void setNdhmXml(NdhmXml ndhmXml) {
        this.ndhmXml = ndhmXml;
    }
}
