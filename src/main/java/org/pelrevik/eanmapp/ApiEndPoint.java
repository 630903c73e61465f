/*
 * Builds every server address the app uses and publishes them as public static strings, recomputed
 * each time the constructor runs. The constructor picks a base address from the state code and the
 * isTestEnvironment boolean resource, and saves it in the "scode" preferences. It then chooses a
 * family of path prefixes and joins base, prefix and path into each endpoint. Most results are
 * String.format templates whose %s slots hold values such as village code, page or state id. The
 * data-entry, MCP-insert and NDHM ENDPOINT_ values carry no base and stay relative. Because all
 * fields are static, every reader sees the values from the most recent construction.
 */
package org.pelrevik.eanmapp;

import android.content.Context;
import android.content.SharedPreferences;

public class ApiEndPoint {

    /**
     * Name of the private preference file that the constructor reads "state_code" from, and reads
     * and rewrites "base_url" in.
     */
    public static final String STATECODEPREF = "scode";
    private static final String TAG = "ApiEndPoint";
    /**
     * The data-entry names here hold relative paths with no BASE_URL. ADVANCE_SEARCH_MOTHER and
     * the three QUEUE_DATA fields hold full URLs. ENDPOINT_CHILD_QUEUE_DATA,
     * ENDPOINT_NDHM_QUEUE_DATA and ENDPOINT_MOTHER_QUEUE_DATA have no initializer, so they are
     * null rather than empty until a constructor has run.
     */
    public static String ENDPOINT_EC_TRACKING = "", ENDPOINT_EC_REG = "", ENDPOINT_PW_REG = "", ENDPOINT_PW_MEDICAL = "", ENDPOINT_ANC_VISIT = "",
            ENDPOINT_PNC_VISIT = "", ENDPOINT_DELIVERY = "", ENDPOINT_INFANT_REGISTER = "", ENDPOINT_INFANT_PNC = "", ENDPOINT_CHILD_REG = "",
            ENDPOINT_CHILD_TRACKING = "", ENDPOINT_CHILD_MEDICAL = "", ENDPOINT_CHILD_QUEUE_DATA,
            ENDPOINT_NDHM_QUEUE_DATA, ADVANCE_SEARCH_MOTHER = "", ENDPOINT_MOTHER_QUEUE_DATA;

    /**
     * BASE_URL is the shared root for every full URL below; the constructor rewrites it and then
     * builds everything else from it. The GET_ list values ending in ftd are templates with five
     * %s slots in this order: villageCode, subcenterCode, page, size, stateId.
     */
    public static String BASE_URL = "", GET_STATES_LIST = "",
            GET_DELIVERY_LIST = "", GET_ANC_LIST = "", GET_EC_LIST = "", GET_ECT_LIST = "",
            GET_PW_REG_LIST = "", GET_PW_MEDICAL_LIST = "", GET_MOTHER_PNC_LIST = "", GET_NDHM_LIST = "", GET_STATUS_URL = "", GET_CHILD_STATUS_URL = "", GET_NDHM_STATUS_URL = "",
            GET_MCP_QRCODE_LIST = "", GET_MCP_DOUBLE_HOP_QRCODE_LIST = "", GET_PCV_DOUBLE_HOP_QRCODE_LIST = "";

    //child list
    public static String GET_INFENT_REGISTRATION_LIST = "", GET_INFANT_PNC_LIST = "",
            GET_CHILD_REGISTRATION_LIST = "", GET_CHILD_Tracking_LIST = "",
            GET_CHILD_MEDICAL_LIST = "";

    //Delete Service URL
    public static String GET_DELETE_SERVICES;

    //Double Hop URL
    public static String BENEFICIARY_SYNC_ECREG = "";
    /**
     * Each BENEFICIARY_SYNC_ template takes two %s values, rchid first and then stateId, and all
     * of them use the doublehop prefix family.
     */
    public static String BENEFICIARY_SYNC_ECTRACKING = "";
    public static String BENEFICIARY_SYNC_PW = "";
    public static String BENEFICIARY_SYNC_PWMED = "";
    public static String BENEFICIARY_SYNC_ANC = "";
    public static String BENEFICIARY_SYNC_DELIVERY = "";
    public static String BENEFICIARY_SYNC_PNC = "";
    public static String BENEFICIARY_SYNC_INFANTREG = "";
    public static String BENEFICIARY_SYNC_INFANTPNC = "";
    public static String BENEFICIARY_SYNC_CHILDREG = "";
    public static String BENEFICIARY_SYNC_CHILDTRACKING = "";
    public static String BENEFICIARY_SYNC_CHILDMEDICAL = "";
    public static String BENEFICIARY_SYNC_NDHM = "";

    //MCP Service URL

    public static String INSERT_MCP_DATA = "";
    /**
     * Unlike INSERT_MCP_DATA, this one holds only the prefix and path without BASE_URL, and it
     * stays null until construction.
     */
    public static String ENDPOINT_MCP_DATA;
    public static String PUSH_FTD_DETAILS = "";
    /**
     * Built from the aisnotifications prefix and filled with a single stateId.
     */
    public static String AUTHORIZATION_CHECK = "";

    //NDHM Service URL
    public static String ENDPOINT_GET_NDHM_BY_RCH_ID = "";
    /**
     * The NDHM save paths are fixed relative strings. Unlike the other groups, they do not switch
     * to an -mt prefix in test environments.
     */
    public static String ENDPOINT_SAVE_NDHM_DATA = "";
    public static String ENDPOINT_SAVE_NDHM_LOG_DATA= "";

    /**
     * Filled with a stateId only, under the aislogin prefix.
     */
    public static String GET_ANM_DETAILS_SERVICES = "";

    public static String GET_ANM_URBAN_MAPPING_DETAILS_SERVICES = "";
    public static String GET_WSMASTER_DETAILS_SERVICES = "";

    /**
     * Template under the utility prefix that takes only a stateId.
     */
    public static String MISSING_HASHCODE = "";

    /**
     * mContext supplies the preference store and the isTestEnvironment resource; stateCode selects
     * the base address. All results land in the static fields, not in the instance.
     */
    public ApiEndPoint(Context mContext, int stateCode) {
        // Set only by switch branches that choose a test address. It later forces the -mt prefixes
        // even when the address lacks "mt-".
        boolean isTestURL = false;

        SharedPreferences pref = mContext.getSharedPreferences(STATECODEPREF, Context.MODE_PRIVATE);
        // An empty default means that, when no state has been stored yet, the saved base is
        // ignored and BASE_URL keeps its current static value.
        String scode = pref.getString("state_code", "");
        String BASE_URL_PREF = pref.getString("base_url", "");
        // With a stored state code, the previously saved base becomes the starting value. Any
        // stateCode whose branch assigns nothing therefore reuses it. Example: code 2 outside a
        // test environment assigns nothing here, so BASE_URL stays the saved "base_url", or the
        // prior static value (initially "") when "state_code" is empty.
        if (scode != null && scode.length() > 0) {

            BASE_URL = BASE_URL_PREF;

        }
        // Codes without a case keep the current BASE_URL
        switch (stateCode) {
            case 1:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-jk.health.example/";
                }
                break;
            // Cases 2, 11, 13, 15, 17, 31 and 37 assign only in a test environment. In production
            // they fall through with the base inherited from preferences or the earlier static
            // value.
            case 2:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.11/";
                    isTestURL = true;
                }
                break;
            case 3:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-pu.health.example/";
                }
                break;
            // Cases 4 and 6 assign only outside a test environment. In a test environment they
            // keep the inherited base, and isTestURL stays false, so the -mt prefixes are used
            // only if that base contains "mt-".
            case 4:
                if (!mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "https://state-chd.health.example/";
                }
                break;
            case 5:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.11/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-uk.health.example/";
                }
                break;
            case 6:
                if (!mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "https://203.0.113.13/";
                }
                break;
            case 7:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.11/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-dl.health.example/";
                }
                break;
            case 9:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.11/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-up.health.example/";
                }
                break;
            case 10:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.11/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-br.health.example/";
                }
                break;
            case 11:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                }
                break;
            case 12:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-ar.health.example/";
                }
                break;
            case 13:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                }
                break;
            case 14:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.11/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-mn.health.example/";
                }
                break;
            case 15:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.11/";
                    isTestURL = true;
                }
                break;
            case 16:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-tr.health.example/";
                }
                break;
            case 17:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                }
                break;
            case 18:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-as.health.example/";
                }
                break;
            case 20:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-jh.health.example/";
                }
                break;
            case 22:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.11/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://203.0.113.16/";
                }
                break;
            case 27:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-mh.health.example/";
                }
                break;
            case 28:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-ap.health.example/";
                }
                break;
            case 29:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://training-kt.vendor.example/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://203.0.113.14/";
                }
                break;
            case 30:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-ga.health.example/";
                }
                break;
            case 31:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.11/";
                    isTestURL = true;
                }
                break;
            case 34:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://mt-training-py.vendor.example/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://state-py.health.example/";
                }
                break;
            case 35:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://training-an.vendor.example/";
                    isTestURL = true;
                } else {
                    BASE_URL = "https://203.0.113.15/";
                }
                break;
            case 37:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.11/";
                    isTestURL = true;
                }
                break;
            // Cases 87 and 88 never set isTestURL, even on their test branch. Prefix choice for
            // them depends only on whether the chosen address contains "mt-".
            case 87:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://qa.vendor.example/";
                } else {
                    BASE_URL = "https://test2.vendor.example/";
                }
                break;
            case 88:
                if (mContext.getResources().getBoolean(R.bool.isTestEnvironment)) {
                    BASE_URL = "http://203.0.113.10/";
                } else {
                    BASE_URL = "https://203.0.113.12/";
                }
                break;

            // Unlisted codes, such as 8 or 19, leave BASE_URL as it stood after the preference
            // step.
            default:
                break;
        }
        // Saves whatever BASE_URL now holds, including an empty string, so the next construction
        // with a stored state code starts from it. apply() writes asynchronously and does not
        // report failure.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("base_url", BASE_URL);
        editor.apply();

        String womanFtdPrefix, doubleHopPrefix, womanDEPrefix, childDEPrefix, aisPrefix, aisLoginPrefix, aisUtilityPrefix, childFTDPrefix;

        // Either signal selects the -mt family for all eight prefixes. Example: code 34 in a test
        // environment gets an address containing "mt-" and also sets isTestURL. Code 88 in a test
        // environment sets neither, so it uses the plain prefixes.
        if (BASE_URL.contains("mt-") || isTestURL) {
            womanFtdPrefix = "womanftd-mt";
            doubleHopPrefix = "doublehop-mt";
            womanDEPrefix = "woman-de-mt";
            childDEPrefix = "child-de-mt";
            aisPrefix = "aisnotifications-mt";
            aisLoginPrefix = "aislogin-mt";
            aisUtilityPrefix = "utility-mt";
            childFTDPrefix = "childftd-mt";

        } else {
            womanFtdPrefix = "womanftd";
            doubleHopPrefix = "doublehop";
            womanDEPrefix = "woman-de";
            childDEPrefix = "child-de";
            aisPrefix = "aisnotifications";
            aisLoginPrefix = "aislogin";
            aisUtilityPrefix = "utility";
            childFTDPrefix = "childftd";

        }
        // Plain concatenation relies on BASE_URL ending in "/", which every literal address above
        // does. An empty BASE_URL yields relative strings such as "aislogin/ais/states".
        GET_STATES_LIST = BASE_URL + aisLoginPrefix + "/ais/states";
        // Login and urban-ANM lookups are templates filled with a single stateId.
        GET_ANM_DETAILS_SERVICES = BASE_URL + aisLoginPrefix + "/login?stateId=%s";
        GET_ANM_URBAN_MAPPING_DETAILS_SERVICES = BASE_URL + aisLoginPrefix + "/urbanAnms?stateId=%s";
        GET_WSMASTER_DETAILS_SERVICES = BASE_URL + aisUtilityPrefix + "/gethealthfacilitymaster?stateId=%s";
        MISSING_HASHCODE = BASE_URL + aisUtilityPrefix + "/getmissinghashcodes?stateId=%s";
        // Eligible-couple and tracking lists come from the woman FTD family and take the five
        // placeholders in the order village, subcenter, page, size, stateId.
        GET_EC_LIST = BASE_URL + womanFtdPrefix + "/ec/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        GET_ECT_LIST = BASE_URL + womanFtdPrefix + "/ect/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";

        // Pregnancy, medical, ANC, delivery and PNC lists share the same five-slot layout, so one
        // formatting routine can serve all of them.
        GET_PW_REG_LIST = BASE_URL + womanFtdPrefix + "/pw/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        GET_PW_MEDICAL_LIST = BASE_URL + womanFtdPrefix + "/pwmed/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        GET_ANC_LIST = BASE_URL + womanFtdPrefix + "/anc/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        GET_DELIVERY_LIST = BASE_URL + womanFtdPrefix + "/delivery/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        GET_MOTHER_PNC_LIST = BASE_URL + womanFtdPrefix + "/pnc/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        // The NDHM list uses the fixed "ndhm/" segment instead of a switched prefix, so its path
        // is identical in test and production.
        GET_NDHM_LIST = BASE_URL + "ndhm/ndhm/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        //child list
        GET_INFENT_REGISTRATION_LIST = BASE_URL + childFTDPrefix + "/infantregistration/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        // Infant and child lists use the child FTD prefix with the same five slots as the woman
        // lists.
        GET_INFANT_PNC_LIST = BASE_URL + childFTDPrefix + "/infantpnc/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        GET_CHILD_REGISTRATION_LIST = BASE_URL + childFTDPrefix + "/childregistration/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        GET_CHILD_Tracking_LIST = BASE_URL + childFTDPrefix + "/childtracking/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        GET_CHILD_MEDICAL_LIST = BASE_URL + childFTDPrefix + "/childmedical/ftd?villageCode=%s&subcenterCode=%s&page=%s&size=%s&stateId=%s";
        // Advanced mother search takes only stateId and sits under the login prefix, not the FTD
        // family.
        ADVANCE_SEARCH_MOTHER = BASE_URL + aisLoginPrefix + "/ais/advsearchmother?stateId=%s";
        // Status lookups take a hash code and then stateId. The NDHM variant also carries a fixed
        // data=true parameter.
        GET_STATUS_URL = BASE_URL + aisUtilityPrefix + "/utility/statusbyhashcode?hashCode=%s&stateId=%s";
        GET_CHILD_STATUS_URL = BASE_URL + aisUtilityPrefix + "/utility/statusbychildhashcode?childHashCode=%s&stateId=%s";
        GET_NDHM_STATUS_URL = BASE_URL + aisUtilityPrefix + "/utility/ndhmStatusByHashCode?hashCode=%s&stateId=%s&data=true";
        //Double Hop URL
        BENEFICIARY_SYNC_ECREG = BASE_URL + doubleHopPrefix + "/get_ec_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_ECTRACKING = BASE_URL + doubleHopPrefix + "/get_ec_track_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_PW = BASE_URL + doubleHopPrefix + "/get_pw_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_PWMED = BASE_URL + doubleHopPrefix + "/get_pw_med_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_ANC = BASE_URL + doubleHopPrefix + "/get_anc_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_DELIVERY = BASE_URL + doubleHopPrefix + "/get_delivery_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_PNC = BASE_URL + doubleHopPrefix + "/get_pnc_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_CHILDREG = BASE_URL + doubleHopPrefix + "/get_child_reg_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_INFANTREG = BASE_URL + doubleHopPrefix + "/get_infant_reg_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_INFANTPNC = BASE_URL + doubleHopPrefix + "/get_infant_pnc_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_CHILDTRACKING = BASE_URL + doubleHopPrefix + "/get_child_track_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_CHILDMEDICAL = BASE_URL + doubleHopPrefix + "/get_child_medical_details_by_rchid?rchid=%s&stateId=%s";
        BENEFICIARY_SYNC_NDHM = BASE_URL + doubleHopPrefix + "/get_ndhm_details_by_rchid?rchid=%s&stateId=%s";

        //MCP Service URL

        INSERT_MCP_DATA = BASE_URL + childDEPrefix + "/insertmcpdata";
        // Relative form of the MCP insert path, left without BASE_URL.
        ENDPOINT_MCP_DATA = childDEPrefix + "/insertmcpdata";

        // QR-code lookups take a subfacility code or a registration number, each followed by
        // stateId.
        GET_MCP_QRCODE_LIST = BASE_URL + childDEPrefix + "/get_mcp_by_subcenter?healthSubFacilityCode=%s&stateId=%s";
        GET_MCP_DOUBLE_HOP_QRCODE_LIST = BASE_URL + childDEPrefix + "/get_mcp_by_registration_no?registrationNo=%s&stateId=%s";

        // Produces the same string as BENEFICIARY_SYNC_CHILDTRACKING, so both fields always point
        // at one child-tracking lookup.
        GET_PCV_DOUBLE_HOP_QRCODE_LIST = BASE_URL + doubleHopPrefix + "/get_child_track_details_by_rchid?rchid=%s&stateId=%s";

        //Data Entry URL
        ENDPOINT_EC_REG = womanDEPrefix + "/ec/register";
        // Woman data-entry paths are relative and switch between "woman-de" and "woman-de-mt" with
        // the prefix choice above.
        ENDPOINT_EC_TRACKING = womanDEPrefix + "/ect/tracking";
        ENDPOINT_PW_REG = womanDEPrefix + "/pw/register";
        ENDPOINT_PW_MEDICAL = womanDEPrefix + "/pwmedical/medical";
        ENDPOINT_ANC_VISIT = womanDEPrefix + "/anc/ancvisits";
        ENDPOINT_PNC_VISIT = womanDEPrefix + "/pnc/pncvisits";
        ENDPOINT_DELIVERY = womanDEPrefix + "/delivery/deliveryoutcomes";

        // Child data-entry paths follow the same relative pattern under the child data-entry
        // prefix.
        ENDPOINT_INFANT_REGISTER = childDEPrefix + "/infant/register";
        ENDPOINT_INFANT_PNC = childDEPrefix + "/infant/pncvisits";
        ENDPOINT_CHILD_REG = childDEPrefix + "/child/register";
        ENDPOINT_CHILD_TRACKING = childDEPrefix + "/child/tracking";
        ENDPOINT_CHILD_MEDICAL = childDEPrefix + "/child/medical";
        // Full URL that takes only stateId, under the utility prefix.
        GET_DELETE_SERVICES = BASE_URL + aisUtilityPrefix + "/deletebeneficiaryrecord?stateId=%s";

        // The three village queue templates take four values, in the order anmId,
        // healthSubFacilityCode, villageCode, stateId, and always request data=true.
        ENDPOINT_MOTHER_QUEUE_DATA = BASE_URL + aisUtilityPrefix + "/utility/womanstatusbyvillage?anmId=%s&healthSubFacilityCode=%s&villageCode=%s&stateId=%s&data=true";
        ENDPOINT_CHILD_QUEUE_DATA = BASE_URL + aisUtilityPrefix + "/utility/childstatusbyvillage?anmId=%s&healthSubFacilityCode=%s&villageCode=%s&stateId=%s&data=true";
        ENDPOINT_NDHM_QUEUE_DATA = BASE_URL + aisUtilityPrefix + "/utility/ndhmStatusByVillageCode?anmId=%s&healthSubFacilityCode=%s&villageCode=%s&stateId=%s&data=true";

        // Both notification-family endpoints take only stateId.
        PUSH_FTD_DETAILS = BASE_URL + aisPrefix + "/ftdtracking?stateId=%s";
        AUTHORIZATION_CHECK = BASE_URL + aisPrefix + "/isupdateavailable?stateId=%s";

        //NDHM
        ENDPOINT_SAVE_NDHM_DATA = "ndhm/savendhmdata";

        // The concatenation yields "ndhm/ndhm/getndhmbyregistrationNo", a relative path with no
        // BASE_URL and no test variant.
        ENDPOINT_GET_NDHM_BY_RCH_ID = "ndhm" + "/ndhm/getndhmbyregistrationNo";
        ENDPOINT_SAVE_NDHM_LOG_DATA = "ndhm/saveNdhmLogsData";

    }
}
