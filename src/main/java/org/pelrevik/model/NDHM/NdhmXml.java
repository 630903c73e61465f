package org.pelrevik.model.NDHM;

import com.google.gson.annotations.SerializedName;

/** Holds the ABHA records sent in one NdhmPOJO. */
public class NdhmXml {

    @SerializedName("NdhmDetails")
    private NdhmDetails[] ndhmDetails;

    public void setNdhmDetails(NdhmDetails[] ndhmDetails) {
        this.ndhmDetails = ndhmDetails;
    }
}
