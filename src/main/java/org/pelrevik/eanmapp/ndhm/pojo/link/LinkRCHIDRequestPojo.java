package org.pelrevik.eanmapp.ndhm.pojo.link;

/** Body of ndhm/linkHealthId: links the ABHA of the user token with a benefit (RCH) ID. */
public class LinkRCHIDRequestPojo {

    private String stateCode;
    private String userToken;
    private String validity;
    private String benefitName;
    private String benefitId;

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setBenefitName(String benefitName) {
        this.benefitName = benefitName;
    }

    public void setBenefitId(String benefitId) {
        this.benefitId = benefitId;
    }
}
