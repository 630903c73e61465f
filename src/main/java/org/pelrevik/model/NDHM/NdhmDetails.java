/*
 * A write-only data record: callers fill its String fields through the setters, place it in
 * NdhmXml's array and wrap that in NdhmPOJO, and Gson serializes the whole tree. No field is
 * annotated, so Gson takes each key from the field name. No getters exist, so nothing in this
 * class reads a value back, and no setter checks or converts its input.
 */
package org.pelrevik.model.NDHM;

/**
 * One ABHA record linked with an RCH ID, as the state server stores it. The fields carry the
 * server's own names, which Gson writes as they are.
 */
public class NdhmDetails {

    /**
     * Every field is a String, so codes, dates, flags and the match score all go out as text in
     * whatever format the caller built. A field whose setter is never called stays null, and Gson
     * by default leaves null fields out of the JSON it writes.
     */
    private String State_Code;
    private String District_code;
    private String Registration_No;
    private String Pre_Registration_ID;
    private String HealthIdNumber;
    private String HealthId;
    private String Name;
    /**
     * DOB and Consent_date are stored exactly as given, with no date parsing or format check.
     */
    private String DOB;
    private String Gender;
    private String Mobile_no;
    private String PinCode;
    private String Home_Address;
    private String Change_Address_flag;
    private String Service_data;
    /**
     * Held as text, so a numeric score must be turned into a String by the caller, and its decimal
     * format is whatever that conversion produces.
     */
    private String Name_match_score;
    private String Source_Beneficiary_Flag;
    private String Is_Consent_given;
    private String Consent_date;
    private String IP_Address;
    private String Created_On;
    private String Verified_Status;
    private String Created_Existing;
    private String Rch_id;
    private String Hashcode;
    /**
     * The leading underscore is part of the name, so Gson writes this key as _id.
     */
    private String _id;
    private String Aadhaar_Existing;
    private String FirstName;
    private String MiddleName;
    private String LastName;

    public void setState_Code(String State_Code) {
        this.State_Code = State_Code;
    }

    public void setDistrict_code(String District_code) {
        this.District_code = District_code;
    }

    public void setRegistration_No(String Registration_No) {
        this.Registration_No = Registration_No;
    }

    public void setPre_Registration_ID(String Pre_Registration_ID) {
        this.Pre_Registration_ID = Pre_Registration_ID;
    }

    public void setHealthIdNumber(String HealthIdNumber) {
        this.HealthIdNumber = HealthIdNumber;
    }

    public void setHealthId(String HealthId) {
        this.HealthId = HealthId;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setDOB(String DOB) {
        this.DOB = DOB;
    }

    public void setGender(String Gender) {
        this.Gender = Gender;
    }

    public void setMobile_no(String Mobile_no) {
        this.Mobile_no = Mobile_no;
    }

    public void setPinCode(String PinCode) {
        this.PinCode = PinCode;
    }

    public void setHome_Address(String Home_Address) {
        this.Home_Address = Home_Address;
    }

    public void setChange_Address_flag(String Change_Address_flag) {
        this.Change_Address_flag = Change_Address_flag;
    }

    public void setService_data(String Service_data) {
        this.Service_data = Service_data;
    }

    public void setName_match_score(String Name_match_score) {
        this.Name_match_score = Name_match_score;
    }

    public void setSource_Beneficiary_Flag(String Source_Beneficiary_Flag) {
        this.Source_Beneficiary_Flag = Source_Beneficiary_Flag;
    }

    public void setIs_Consent_given(String Is_Consent_given) {
        this.Is_Consent_given = Is_Consent_given;
    }

    public void setConsent_date(String Consent_date) {
        this.Consent_date = Consent_date;
    }

    public void setIP_Address(String IP_Address) {
        this.IP_Address = IP_Address;
    }

    public void setCreated_On(String Created_On) {
        this.Created_On = Created_On;
    }

    public void setVerified_Status(String Verified_Status) {
        this.Verified_Status = Verified_Status;
    }

    public void setCreated_Existing(String Created_Existing) {
        this.Created_Existing = Created_Existing;
    }

    public void setRch_id(String Rch_id) {
        this.Rch_id = Rch_id;
    }

    public void setHashcode(String Hashcode) {
        this.Hashcode = Hashcode;
    }

    /**
     * Like each setter here, the name is set followed by the field name unchanged, which gives
     * set_id.
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    public void setAadhaar_Existing(String Aadhaar_Existing) {
        this.Aadhaar_Existing = Aadhaar_Existing;
    }

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public void setMiddleName(String MiddleName) {
        this.MiddleName = MiddleName;
    }

    public void setLastName(String LastName) {
        this.LastName = LastName;
    }
}
