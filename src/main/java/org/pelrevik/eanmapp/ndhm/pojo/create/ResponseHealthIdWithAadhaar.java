/*
 * Read-only Gson model. Gson sets the private fields by reflection from JSON keys of the same
 * names. Only the boolean needs @SerializedName, because new is a Java keyword.
 */
package org.pelrevik.eanmapp.ndhm.pojo.create;

import com.google.gson.annotations.SerializedName;

/** The ABHA profile that the ABHA service answers when it creates a health ID from an Aadhaar OTP. */
public class ResponseHealthIdWithAadhaar {

    /**
     * The full name and its three parts arrive separately. Any of them can be null when the answer
     * omits it.
     */
    private String name;
    private String firstName;
    private String middleName;
    private String lastName;
    private String gender;
    /**
     * Date of birth arrives as three separate strings. Callers must combine and parse them, and
     * check each part for null.
     */
    private String yearOfBirth;
    private String monthOfBirth;
    private String dayOfBirth;
    private String address;
    private String stateCode;
    private String districtCode;
    private String pincode;
    private String mobile;
    private String healthIdNumber;
    private String healthId;
    /**
     * Used per call. Nothing in this class checks whether it has expired.
     */
    private String token;
    /** True when the service created a new ABHA, false when the Aadhaar number already had one. */
    @SerializedName("new")
    public boolean newl;

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getYearOfBirth() {
        return yearOfBirth;
    }

    public String getMonthOfBirth() {
        return monthOfBirth;
    }

    public String getDayOfBirth() {
        return dayOfBirth;
    }

    public String getAddress() {
        return address;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public String getPincode() {
        return pincode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHealthIdNumber() {
        return healthIdNumber;
    }

    public String getHealthId() {
        return healthId;
    }

    public String getToken() {
        return token;
    }

    public boolean isNewl() {
        return newl;
    }
}
