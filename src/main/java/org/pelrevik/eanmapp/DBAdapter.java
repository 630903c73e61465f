/*
 * Holds the app's SQLite database: a queue table of records to send, local beneficiary tables
 * matched by hash code, ABHA records, location master tables and call logs. Callers share one
 * helper from getInstance. Every query and update passes through statement, which compiles the SQL
 * and binds arguments by position; number, exec and insert wrap it for single values, updates and
 * inserts. The status-screen counts and getSyncRecords both build their filter with where, so a
 * count and the list opened from it select the same rows. A queue row changes state only through
 * updates to its sent and is_error columns.
 */
package org.pelrevik.eanmapp;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import org.pelrevik.eanmapp.ndhm.pojo.create.ResponseHealthIdWithAadhaar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's local database. "pendwebnic" is the queue of records to send: sent 0 = pending,
 * 1 = accepted by the AIS server, 2 = synced with RCH; is_error 1 = in error (then not pending).
 */
public class DBAdapter extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "eanmapp.db";
    /**
     * SQLiteOpenHelper runs onCreate only for a new database file; raising this number makes it
     * call onUpgrade on existing ones instead.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared filter fragment: a row with is_error 1 is excluded even when sent is still 0.
     */
    private static final String PENDING = "sent = 0 AND is_error = 0";
    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static DBAdapter instance;
    /**
     * The application context this helper was built with; getInstance compares it to decide
     * whether to reuse the helper.
     */
    private final Context appContext;

    private DBAdapter(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /** One instance per application (a new application, as each Robolectric test has, gets its own). */
    public static synchronized DBAdapter getInstance(Context context) {
        // Keeping the application context rather than the caller's stops the shared helper from
        // holding on to an activity.
        Context app = context.getApplicationContext();
        // A different application means a new helper; the old one is closed first so its open
        // connection is released.
        if (instance == null || instance.appContext != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new DBAdapter(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pendwebnic's defaults of sent 0, is_error 0 and retry 0 make every new row pending
        // unless the insert says otherwise.
        db.execSQL("CREATE TABLE pendwebnic (id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT, msg1 TEXT, url TEXT,"
                + " rch_id TEXT, mobile_id TEXT, hashcode TEXT, rtype INTEGER, state_code TEXT, sent INTEGER DEFAULT 0,"
                + " is_error INTEGER DEFAULT 0, error TEXT, retry INTEGER DEFAULT 0, sync_date TEXT, priority INTEGER,"
                + " rch_status TEXT, message TEXT, record_no TEXT, ais_response TEXT, ais_date TEXT)");
        // The four beneficiary tables share one layout; is_deleted is text and starts as '0'.
        for (String table : new String[]{"eligible_couple", "pregnant_woman", "infant", "child"}) {
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, hashcode TEXT, rch_id TEXT,"
                    + " mobile_id TEXT, is_deleted TEXT DEFAULT '0')");
        }
        db.execSQL("CREATE TABLE ndhm (id INTEGER PRIMARY KEY AUTOINCREMENT, hashcode TEXT, rch_id TEXT, mobile_id TEXT,"
                + " health_id_number TEXT, health_id TEXT, name TEXT, gender TEXT, year_of_birth TEXT, mobile TEXT,"
                + " health_card TEXT, consent INTEGER, consent_date TEXT, created_on TEXT, name_match_score REAL,"
                + " is_synced TEXT, status TEXT, state_code TEXT, district_code TEXT)");
        // getStateCode reads State_Code from this table's first row.
        db.execSQL("CREATE TABLE village_details (State_Code INTEGER, District_Code TEXT, HealthBlock_Code TEXT,"
                + " Taluka_Code TEXT, HealthFacility_Type TEXT, HealthFacilityCode TEXT, HealthSubFacility_Code TEXT,"
                + " SubCenter_Name TEXT, Village_Code TEXT, Village_Name TEXT)");
        db.execSQL("CREATE TABLE master_village (district_code TEXT, block_code TEXT, facility_code TEXT,"
                + " subcenter_code TEXT, village_code TEXT, village_name TEXT)");
        db.execSQL("CREATE TABLE master_subcenter (subcenter_code TEXT, name TEXT, facility_code TEXT, block_code TEXT,"
                + " district_code TEXT)");
        db.execSQL("CREATE TABLE master_facility (facility_code TEXT, name TEXT, dcode TEXT, district_id TEXT,"
                + " taluka_code TEXT, block_code TEXT, facility_type TEXT)");
        db.execSQL("CREATE TABLE master_block (block_code TEXT, name TEXT, taluka_code TEXT, facility_code TEXT,"
                + " district_code TEXT)");
        db.execSQL("CREATE TABLE server_response (type INTEGER, url TEXT, service TEXT, request TEXT, response TEXT)");
        db.execSQL("CREATE TABLE ndhm_service_log (service_type INTEGER, state_code INTEGER, rch_id TEXT, preg_id TEXT,"
                + " health_id TEXT, health_id_number TEXT, call_date_time TEXT, response_code INTEGER, duration TEXT,"
                + " request TEXT, response TEXT, anm_id INTEGER, created_on TEXT, ip_address TEXT, mac_address TEXT,"
                + " flag TEXT, is_new TEXT, txn_id TEXT, source INTEGER, retry INTEGER, synced INTEGER, message TEXT,"
                + " remarks TEXT, hashcode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version.
    }

    public SQLiteDatabase getSQLiteDataBaseObject() {
        // SQLiteOpenHelper opens the database on first use, creating it through onCreate, and
        // returns the same open database on later calls.
        return getWritableDatabase();
    }

    public void beginTransaction(SQLiteDatabase db) {
        // Order of use: beginTransaction, the writes, successFullTransaction, then endTransaction;
        // ending without marking success rolls the writes back.
        db.beginTransaction();
    }

    public void successFullTransaction(SQLiteDatabase db) {
        db.setTransactionSuccessful();
    }

    public void endTransaction(SQLiteDatabase db) {
        db.endTransaction();
    }

    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    public int getStateCode() {
        // The subquery is NULL when village_details has no rows, so IFNULL turns that into 0; with
        // a row whose State_Code is 27 the result is 27.
        return (int) number("SELECT IFNULL((SELECT State_Code FROM village_details LIMIT 1), 0)");
    }

    public Cursor getVillageDetails1() {
        // The caller owns the cursor and must close it.
        return getReadableDatabase().rawQuery("SELECT * FROM village_details", null);
    }

    // ---- the queue ----

    public long sendGPRSNICregNew(String msg, String msg1, int sent, String mobileId, String rchId, String url, String rtype,
                                  String stateCode, String hashCode, String error, String syncDate) {
        // Returns the new row id. rtype arrives as a String, but the INTEGER column stores numeric
        // text such as "14" as the number 14, so filters like rtype = 14 still match. is_error and
        // retry take their defaults.
        return insert("pendwebnic", "msg, msg1, sent, mobile_id, rch_id, url, rtype, state_code, hashcode, error, sync_date",
                msg, msg1, sent, mobileId, rchId, url, rtype, stateCode, hashCode, error, syncDate);
    }

    public Cursor getPdataList_New() {
        // Pending rows other than rtype 14, which getPending_MCPdata reads on its own.
        return queue(PENDING + " AND rtype != 14");
    }

    /** The record of this queue id, read afresh, while it is still pending. */
    public Cursor getPdataList_New(int id) {
        // The cursor is empty once the record has been sent or marked in error since it was first
        // read.
        return queue(PENDING + " AND rtype != 14 AND id = ?", String.valueOf(id));
    }

    public Cursor getPending_MCPdata() {
        return queue(PENDING + " AND rtype = 14");
    }

    public Cursor getAisSyncedDataList() {
        // Rows accepted by the AIS server but not yet synced with RCH (sent 2).
        return queue("sent = 1 AND is_error = 0");
    }

    public Cursor getFailedRecords() {
        // Every error row, whatever its sent value.
        return queue("is_error = 1");
    }

    public Cursor emptyHashcode() {
        // Rows that have an RCH id but no hash code; IFNULL makes a NULL hash code count the same
        // as an empty one.
        return queue("rch_id IS NOT NULL AND rch_id NOT IN ('', '0') AND IFNULL(hashcode, '') = ''");
    }

    /** The records one count of the status screen counts (see {@link #where}). */
    public Cursor getSyncRecords(String whichService, String isSent, String isError) {
        // where adds its arguments in the order of its placeholders, and that list becomes the
        // selection arguments.
        List<String> args = new ArrayList<>();
        return queue(where(whichService, isSent, isError, args), args.toArray(new String[0]));
    }

    public void deleteWeb(int id) {
        // The row is kept, not deleted: sent 1 moves it out of the pending filters into the
        // AIS-synced counts.
        exec("UPDATE pendwebnic SET sent = 1 WHERE id = ?", id);
    }

    public boolean updateNdhmSyncStatus(int id, String response, String date) {
        // True when a row with this id existed and was updated.
        return exec("UPDATE pendwebnic SET sent = 1, ais_response = ?, ais_date = ? WHERE id = ?", response, date, id) > 0;
    }

    public void updateSentForMCVRecord(int id) {
        deleteWeb(id);
    }

    public void errorNdhmSyncStatus(int id, String response, String date) {
        // The response text goes into both error and ais_response; sent stays unchanged and
        // is_error 1 alone takes the row out of pending.
        exec("UPDATE pendwebnic SET is_error = 1, error = ?, ais_response = ?, ais_date = ? WHERE id = ?",
                response, response, date, id);
    }

    public void setError(int id, String error) {
        exec("UPDATE pendwebnic SET is_error = 1, error = ? WHERE id = ?", error, id);
    }

    public void setIncrementalError(String hashCode, long sent, String error) {
        // Applies to every row with this hash code, raising each row's retry by one and setting
        // sent to the given value.
        exec("UPDATE pendwebnic SET is_error = 1, sent = ?, error = ?, retry = retry + 1 WHERE hashcode = ?",
                sent, error, hashCode);
    }

    public void updateSyncStatusInDb(int id, int priority, String hashCode, String rchStatus, String message, String recordNo) {
        // The row is matched by id alone.
        exec("UPDATE pendwebnic SET priority = ?, rch_status = ?, message = ?, record_no = ? WHERE id = ?",
                priority, rchStatus, message, recordNo, id);
        // Written with the literal first, so a null status is simply not a match; the match
        // ignores case, so "SUCCESS" also marks the row synced.
        if ("Success".equalsIgnoreCase(rchStatus)) {
            UpdateSyncInCaseDuplicate(String.valueOf(id));
        }
    }

    public void UpdateSyncInCaseDuplicate(String id) {
        // The id arrives as text; SQLite converts it to a number when comparing it with the
        // integer id column, so "5" matches row 5. Sent 2 with the error cleared makes the row
        // count as synced.
        exec("UPDATE pendwebnic SET sent = 2, is_error = 0, error = NULL WHERE id = ?", id);
    }

    public void updateAllRecordsinPendWebNic(String hashCode) {
        // Puts every row of this hash code back into the pending state with its error cleared.
        exec("UPDATE pendwebnic SET sent = 0, is_error = 0, error = NULL WHERE hashcode = ?", hashCode);
    }

    public void updateHashCode(String registrationNo, String hashCode, String caseNo) {
        // Rows are matched by RCH id, and only those without a hash code are filled, so a hash
        // code already stored is never replaced.
        exec("UPDATE pendwebnic SET hashcode = ? WHERE rch_id = ? AND IFNULL(hashcode, '') = ''", hashCode, registrationNo);
    }

    public int getRetryCount(String mobileId) {
        // The highest retry over all rows of this mobile id, or 0 when it has none.
        return (int) number("SELECT IFNULL(MAX(retry), 0) FROM pendwebnic WHERE mobile_id = ?", mobileId);
    }

    public void updateRetryCount(String mobileId, int retry) {
        // Sets the same retry value on every row of the mobile id.
        exec("UPDATE pendwebnic SET retry = ? WHERE mobile_id = ?", retry, mobileId);
    }

    public void updateSyncDate(String mobileId, String date) {
        exec("UPDATE pendwebnic SET sync_date = ? WHERE mobile_id = ?", date, mobileId);
    }

    public void updateRCHIDInPendWebEC(String rchId, String hashCode) {
        // Only rows of this hash code with rtype 8 or below.
        exec("UPDATE pendwebnic SET rch_id = ? WHERE hashcode = ? AND rtype < 9", rchId, hashCode);
    }

    public void updateRCHIDInPendWebChild(String rchId, String hashCode) {
        // Rows with rtype 9 or above, leaving out 14 (the rows getPending_MCPdata reads) and 61
        // and 62 (the rows where counts as "Ndhm").
        exec("UPDATE pendwebnic SET rch_id = ? WHERE hashcode = ? AND rtype > 8 AND rtype NOT IN (14, 61, 62)",
                rchId, hashCode);
    }

    // ---- counts of the status screen: five per service, as getSyncRecords lists them ----

    public String getEligibleCoupleTotalCount() { return count("EC", "4", ""); }
    /**
     * Each service has five counts: "4" all rows, "2" synced, "1" AIS-synced and "0" pending, the
     * last three without error rows, plus the error rows; when sent holds only 0, 1 or 2, the last
     * four add up to the total.
     */
    public String getEligibleCoupleSyncedCount() { return count("EC", "2", ""); }
    public String getEligibleCoupleSyncedAISCount() { return count("EC", "1", ""); }
    public String getEligibleCouplePendingCount() { return count("EC", "0", ""); }
    /**
     * The empty isSent is never read, because where returns from its error branch first.
     */
    public String getEligibleCoupleErrorCount() { return count("EC", "", "error"); }
    public String getEligibleCoupleTrackingTotalCount() { return count("ECTrackingDto", "4", ""); }
    public String getEligibleCoupleTrackingSyncedCount() { return count("ECTrackingDto", "2", ""); }
    public String getEligibleCoupleTrackingSyncedAisCount() { return count("ECTrackingDto", "1", ""); }
    public String getEligibleCoupleTrackingPendingCount() { return count("ECTrackingDto", "0", ""); }
    public String getEligibleCoupleTrackingErrorCount() { return count("ECTrackingDto", "", "error"); }
    public String getPWTotalCount() { return count("PW", "4", ""); }
    public String getPWSyncedCount() { return count("PW", "2", ""); }
    public String getPWSyncedAisCount() { return count("PW", "1", ""); }
    public String getPWPendingCount() { return count("PW", "0", ""); }
    public String getPWErrorCount() { return count("PW", "", "error"); }
    public String getPWMedicalTotalCount() { return count("PWMedical", "4", ""); }
    public String getPWMedicalSyncedCount() { return count("PWMedical", "2", ""); }
    public String getPWMedicalSyncedAisCount() { return count("PWMedical", "1", ""); }
    public String getPWMedicalPendingCount() { return count("PWMedical", "0", ""); }
    public String getPWMedicalErrorCount() { return count("PWMedical", "", "error"); }
    public String getAncTotalCount() { return count("ANC", "4", ""); }
    public String getAncSyncedCount() { return count("ANC", "2", ""); }
    public String getAncSyncedAisCount() { return count("ANC", "1", ""); }
    public String getAncPendingCount() { return count("ANC", "0", ""); }
    public String getAncErrorCount() { return count("ANC", "", "error"); }
    public String getDeliveryTotalCount() { return count("Delivery", "4", ""); }
    public String getDeliverySyncedCount() { return count("Delivery", "2", ""); }
    public String getDeliverySyncedAisCount() { return count("Delivery", "1", ""); }
    public String getDeliveryPendingCount() { return count("Delivery", "0", ""); }
    public String getDeliveryErrorCount() { return count("Delivery", "", "error"); }
    public String getMotherPncTotalCount() { return count("MotherPNC", "4", ""); }
    public String getMotherPncSyncedCount() { return count("MotherPNC", "2", ""); }
    public String getMotherPncSyncedAisCount() { return count("MotherPNC", "1", ""); }
    public String getMotherPncPendingCount() { return count("MotherPNC", "0", ""); }
    public String getMotherPncErrorCount() { return count("MotherPNC", "", "error"); }
    public String getInfantDetailTotalCount() { return count("InfantNew", "4", ""); }
    public String getInfantDetailSyncedCount() { return count("InfantNew", "2", ""); }
    public String getInfantDetailSyncedAisCount() { return count("InfantNew", "1", ""); }
    public String getInfantDetailPendingCount() { return count("InfantNew", "0", ""); }
    public String getInfantDetailErrorCount() { return count("InfantNew", "", "error"); }
    public String getInfantPncTotalCount() { return count("InfantPNC", "4", ""); }
    public String getInfantPncSyncedCount() { return count("InfantPNC", "2", ""); }
    public String getInfantPncSyncedAisCount() { return count("InfantPNC", "1", ""); }
    public String getInfantPncPendingCount() { return count("InfantPNC", "0", ""); }
    public String getInfantPncErrorCount() { return count("InfantPNC", "", "error"); }
    public String getChildRegistrationTotalCount() { return count("ChildRegistration", "4", ""); }
    public String getChildRegistrationSyncedCount() { return count("ChildRegistration", "2", ""); }
    public String getChildRegistrationSyncedAisCount() { return count("ChildRegistration", "1", ""); }
    public String getChildRegistrationPendingCount() { return count("ChildRegistration", "0", ""); }
    public String getChildRegistrationErrorCount() { return count("ChildRegistration", "", "error"); }
    public String getChildTrackingTotalCount() { return count("ChildTracking", "4", ""); }
    public String getChildTrackingSyncedCount() { return count("ChildTracking", "2", ""); }
    public String getChildTrackingSyncedAisCount() { return count("ChildTracking", "1", ""); }
    public String getChildTrackingPendingCount() { return count("ChildTracking", "0", ""); }
    public String getChildTrackingErrorCount() { return count("ChildTracking", "", "error"); }
    public String getChildMedicalTotalCount() { return count("ChildMedical", "4", ""); }
    public String getChildMedicalSyncedCount() { return count("ChildMedical", "2", ""); }
    public String getChildMedicalSyncedAisCount() { return count("ChildMedical", "1", ""); }
    public String getChildMedicalPendingCount() { return count("ChildMedical", "0", ""); }
    public String getChildMedicalErrorCount() { return count("ChildMedical", "", "error"); }
    /**
     * Unlike the other services, "Ndhm" selects rows by rtype 61 or 62 rather than by URL.
     */
    public String getNdhmTotalCount() { return count("Ndhm", "4", ""); }
    public String getNdhmSyncedCount() { return count("Ndhm", "2", ""); }
    public String getNdhmSyncedAisCount() { return count("Ndhm", "1", ""); }
    public String getNdhmPendingCount() { return count("Ndhm", "0", ""); }
    public String getNdhmErrorCount() { return count("Ndhm", "", "error"); }

    public String getTotalRecordCount() {
        return String.valueOf(number("SELECT COUNT(*) FROM pendwebnic"));
    }

    public String getTotalPendingCount() {
        // Spans every service, rtype 14 included.
        return String.valueOf(number("SELECT COUNT(*) FROM pendwebnic WHERE " + PENDING));
    }

    public String getECpendCount() {
        // Two separate queries summed, e.g. 3 pending EC rows and 2 pending tracking rows give
        // "5".
        return String.valueOf(rows("EC", "0", "") + rows("ECTrackingDto", "0", ""));
    }

    public String getChildpendCount() {
        // The pending rows of the five child services, summed.
        return String.valueOf(rows("InfantNew", "0", "") + rows("InfantPNC", "0", "") + rows("ChildRegistration", "0", "")
                + rows("ChildTracking", "0", "") + rows("ChildMedical", "0", ""));
    }

    public String getRecordFailedSyncCount() {
        return String.valueOf(number("SELECT COUNT(*) FROM pendwebnic WHERE is_error = 1"));
    }

    // ---- local beneficiary records, found by hash code ----

    // Each returns the number of local rows whose value it changed.
    public int updateMotherRCHId(String rchId, String hashCode) {
        // "IS NOT" treats NULL as a value, so rows with no RCH id are updated while rows already
        // holding this id are skipped; the sum counts only real changes, e.g. one eligible-couple
        // row changed and the pregnant-woman row already current gives 1.
        return exec("UPDATE eligible_couple SET rch_id = ? WHERE hashcode = ? AND rch_id IS NOT ?", rchId, hashCode, rchId)
                + exec("UPDATE pregnant_woman SET rch_id = ? WHERE hashcode = ? AND rch_id IS NOT ?", rchId, hashCode, rchId);
    }

    public int updateChildRCHId(String rchId, String hashCode) {
        return exec("UPDATE infant SET rch_id = ? WHERE hashcode = ? AND rch_id IS NOT ?", rchId, hashCode, rchId)
                + exec("UPDATE child SET rch_id = ? WHERE hashcode = ? AND rch_id IS NOT ?", rchId, hashCode, rchId);
    }

    public int updateNDHMRCHId(String rchId, String hashCode) {
        return exec("UPDATE ndhm SET rch_id = ? WHERE hashcode = ? AND rch_id IS NOT ?", rchId, hashCode, rchId);
    }

    public int updateNDHMStatus(String status, String hashCode) {
        // Same rule as the RCH id updates: rows whose status already equals the new one are not
        // counted.
        return exec("UPDATE ndhm SET status = ? WHERE hashcode = ? AND status IS NOT ?", status, hashCode, status);
    }

    public void updateEcsWithFalseRCHID(String rchId, String hashCode) {
        // Sets the id even when it is unchanged, and returns no count.
        exec("UPDATE eligible_couple SET rch_id = ? WHERE hashcode = ?", rchId, hashCode);
    }

    public void updateInfantDetailsWithFalseRCHID(String rchId, String hashCode) {
        exec("UPDATE infant SET rch_id = ? WHERE hashcode = ?", rchId, hashCode);
    }

    public boolean isInfantRCHIDExists(String hashCode) {
        // IFNULL makes a NULL RCH id count as missing, the same as an empty one.
        return number("SELECT COUNT(*) FROM infant WHERE hashcode = ? AND IFNULL(rch_id, '') != ''", hashCode) > 0;
    }

    // The record is found by its hash code; mobileId is not needed for that.
    public void updateDeleteStatus_ECS(String flag, String mobileId, String hashCode) {
        exec("UPDATE eligible_couple SET is_deleted = ? WHERE hashcode = ?", flag, hashCode);
    }

    public void updateDeleteStatus_PW(String flag, String mobileId, String hashCode) {
        exec("UPDATE pregnant_woman SET is_deleted = ? WHERE hashcode = ?", flag, hashCode);
    }

    public void updateDeleteStatus_CR(String flag, String mobileId, String hashCode) {
        exec("UPDATE child SET is_deleted = ? WHERE hashcode = ?", flag, hashCode);
    }

    public void insertHealthIdData(ResponseHealthIdWithAadhaar r, String healthCard, String rchId, String hashCode, boolean consent,
                                   String consentDate, String createdOn, double nameMatchScore, String mobileId, String isSynced,
                                   String status, String stateCode, String districtCode) {
        // r must not be null, since its getters are called here. DatabaseUtils binds the boolean
        // consent as 1 or 0 and the score as a double, and the values follow the column order.
        insert("ndhm", "health_id_number, health_id, name, gender, year_of_birth, mobile, health_card, rch_id, hashcode,"
                        + " consent, consent_date, created_on, name_match_score, mobile_id, is_synced, status, state_code, district_code",
                r.getHealthIdNumber(), r.getHealthId(), r.getName(), r.getGender(), r.getYearOfBirth(), r.getMobile(),
                healthCard, rchId, hashCode, consent, consentDate, createdOn, nameMatchScore, mobileId, isSynced, status,
                stateCode, districtCode);
    }

    /** True when an ABHA record holds this number, or (when given) this address. */
    public boolean getCountNdhmRecordByHealthIdNumber(String healthIdNumber, String healthId) {
        // An empty healthId makes the second test false, and so does a null one, since comparing
        // with NULL is never true; e.g. a number not stored and an empty address give false.
        return number("SELECT COUNT(*) FROM ndhm WHERE health_id_number = ? OR (? != '' AND health_id = ?)",
                healthIdNumber, healthId, healthId) > 0;
    }

    // ---- location masters ----

    public void InsertMasterVillage(String districtCode, String blockCode, String facilityCode, String subCenterCode,
                                    String villageCode, String villageName) {
        // The master tables have no key, so inserting the same row twice stores it twice; the
        // deleteMaster methods empty a table whole.
        insert("master_village", "district_code, block_code, facility_code, subcenter_code, village_code, village_name",
                districtCode, blockCode, facilityCode, subCenterCode, villageCode, villageName);
    }

    public void InsertMasterSubcenter(String subCenterCode, String name, String facilityCode, String blockCode, String districtCode) {
        insert("master_subcenter", "subcenter_code, name, facility_code, block_code, district_code",
                subCenterCode, name, facilityCode, blockCode, districtCode);
    }

    public void InsertMasterFacility(String facilityCode, String name, String dcode, String districtId, String talukaCode,
                                     String blockCode, String facilityType) {
        insert("master_facility", "facility_code, name, dcode, district_id, taluka_code, block_code, facility_type",
                facilityCode, name, dcode, districtId, talukaCode, blockCode, facilityType);
    }

    public void InsertMasterBlock(String blockCode, String name, String talukaCode, String facilityCode, String districtCode) {
        insert("master_block", "block_code, name, taluka_code, facility_code, district_code",
                blockCode, name, talukaCode, facilityCode, districtCode);
    }

    public void deleteMasterVillage() {
        // A null where clause deletes every row of the table.
        getWritableDatabase().delete("master_village", null, null);
    }

    public void deleteMasterSubcenter() {
        getWritableDatabase().delete("master_subcenter", null, null);
    }

    public void deleteMasterFacility() {
        getWritableDatabase().delete("master_facility", null, null);
    }

    public void deleteMasterBlock() {
        getWritableDatabase().delete("master_block", null, null);
    }

    public void updateSubCenterAgainstCode(String subCenterCode, String name) {
        // Renames every village row that belongs to this subcenter code.
        exec("UPDATE village_details SET SubCenter_Name = ? WHERE HealthSubFacility_Code = ?", name, subCenterCode);
    }

    // ---- logs ----

    public void insertServerResonse(int type, String url, String service, String request, String response) {
        insert("server_response", "type, url, service, request, response", type, url, service, request, response);
    }

    public void insertNdhmServiceLog(int serviceType, int stateCode, String rchId, String pregId, String healthId,
                                     String healthIdNumber, String callDateTime, int responseCode, String duration,
                                     String request, String response, int anmId, String createdOn, String ipAddress,
                                     String macAddress, String flag, String isNew, String txnId, int source, int retry,
                                     int synced, String message, String remarks, String hashcode) {
        // Twenty-four columns and twenty-four values in the same order; insert makes one
        // placeholder per value, so a count mismatch fails as an SQL error.
        insert("ndhm_service_log", "service_type, state_code, rch_id, preg_id, health_id, health_id_number, call_date_time,"
                        + " response_code, duration, request, response, anm_id, created_on, ip_address, mac_address, flag, is_new,"
                        + " txn_id, source, retry, synced, message, remarks, hashcode",
                serviceType, stateCode, rchId, pregId, healthId, healthIdNumber, callDateTime, responseCode, duration,
                request, response, anmId, createdOn, ipAddress, macAddress, flag, isNew, txnId, source, retry, synced,
                message, remarks, hashcode);
    }

    // ---- helpers ----

    private static String url(String service) {
        // The endpoint string stored in a queue row's url column identifies its service. An
        // unknown name throws; "Ndhm" never arrives here because where handles it first.
        switch (service) {
            case "EC": return ApiEndPoint.ENDPOINT_EC_REG;
            case "ECTrackingDto": return ApiEndPoint.ENDPOINT_EC_TRACKING;
            case "PW": return ApiEndPoint.ENDPOINT_PW_REG;
            case "PWMedical": return ApiEndPoint.ENDPOINT_PW_MEDICAL;
            case "ANC": return ApiEndPoint.ENDPOINT_ANC_VISIT;
            case "Delivery": return ApiEndPoint.ENDPOINT_DELIVERY;
            case "MotherPNC": return ApiEndPoint.ENDPOINT_PNC_VISIT;
            case "InfantNew": return ApiEndPoint.ENDPOINT_INFANT_REGISTER;
            case "InfantPNC": return ApiEndPoint.ENDPOINT_INFANT_PNC;
            case "ChildRegistration": return ApiEndPoint.ENDPOINT_CHILD_REG;
            case "ChildTracking": return ApiEndPoint.ENDPOINT_CHILD_TRACKING;
            case "ChildMedical": return ApiEndPoint.ENDPOINT_CHILD_MEDICAL;
            default: throw new IllegalArgumentException(service);
        }
    }

    /**
     * The queue rows of a service ("Ndhm": rtype 61/62, else its endpoint) in a state: isError "error" the rows in
     * error; else isSent "4" all, "0" pending, "1" AIS-synced, "2" synced (each without error).
     */
    private static String where(String service, String isSent, String isError, List<String> args) {
        // E.g. where("PW", "0", "", args) returns "url = ? AND sent = ? AND is_error = 0" and adds
        // the PW endpoint and "0" to args.
        String where;
        if (service.equals("Ndhm")) {
            where = "rtype IN (61, 62)";
        } else {
            where = "url = ?";
            // The URL argument is added before the sent value, matching the order of the
            // placeholders.
            args.add(url(service));
        }
        // The error check comes first, so isSent is ignored for error counts.
        if ("error".equals(isError)) {
            return where + " AND is_error = 1";
        }
        if ("4".equals(isSent)) {
            return where;
        }
        // isSent is bound as text; the INTEGER sent column converts "0" to the number before
        // comparing.
        args.add(isSent);
        return where + " AND sent = ? AND is_error = 0";
    }

    private long rows(String service, String isSent, String isError) {
        List<String> args = new ArrayList<>();
        // The arguments are bound as strings, in the order where added them.
        return number("SELECT COUNT(*) FROM pendwebnic WHERE " + where(service, isSent, isError, args), args.toArray());
    }

    private String count(String service, String isSent, String isError) {
        return String.valueOf(rows(service, isSent, isError));
    }

    private Cursor queue(String where, String... args) {
        // Ordering by the autoincrement id lists rows oldest first. The caller must close the
        // cursor.
        return getReadableDatabase().rawQuery("SELECT * FROM pendwebnic WHERE " + where + " ORDER BY id", args);
    }

    private SQLiteStatement statement(String sql, Object... args) {
        // Reads compile on the writable database as well, so a single open connection serves both
        // reads and writes.
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // Placeholders count from 1. DatabaseUtils picks the binding by Java type: null binds
            // NULL, numbers bind as long or double, booleans as 1 or 0, and other objects as their
            // string form.
            DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
        }
        return statement;
    }

    private long number(String sql, Object... args) {
        try (SQLiteStatement statement = statement(sql, args)) {
            // Reads the first column of the first row; every query used here (COUNT, MAX or
            // IFNULL) returns exactly one row. try-with-resources closes the statement even when
            // the call throws.
            return statement.simpleQueryForLong();
        }
    }

    private int exec(String sql, Object... args) {
        try (SQLiteStatement statement = statement(sql, args)) {
            // Returns the number of rows the statement changed.
            return statement.executeUpdateDelete();
        }
    }

    private long insert(String table, String columns, Object... values) {
        // One placeholder per value, e.g. three values give "?, ?, ?"; the columns string must
        // name the same number of columns.
        String marks = TextUtils.join(", ", Collections.nCopies(values.length, "?"));
        try (SQLiteStatement statement = statement("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", values)) {
            // Returns the row id of the inserted row.
            return statement.executeInsert();
        }
    }
}
