/*
 * Drives the app end to end under Robolectric. Each test sets up preferences and a village as
 * login would, opens Home, taps through to SyncAll and presses its buttons. It then checks the
 * pendwebnic queue, the beneficiary tables, and the screen's counts, toasts and dialogs. A local
 * HTTP server started once per class answers the sync calls, so pushes, status checks and master
 * downloads run over real sockets. Mobile ids and case numbers come from one static counter, so
 * they stay distinct across tests.
 */
package org.pelrevik.eanmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrevik.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The app's start and its sync status screen as Home opens it, against the stand-in state server. */
@RunWith(RobolectricTestRunner.class)
public class SyncAllTest {
    /**
     * Row prefixes of SyncAll's count views. Each combines with a COUNTS suffix into an id name
     * such as tv_anc_error, so the status test covers all 13 × 5 views.
     */
    private static final String[] ROWS = {"ec", "ec_tracking", "pw", "pw_medical", "anc", "delivery", "mother_pnc", "infant",
            "infant_pnc", "child_registration", "child_tracking", "child_medical", "ndhm"};
    private static final String[] COUNTS = {"entered", "synced", "ais_synced", "pending", "error"};
    private static StandInServer server;
    private static int seq;
    private final Application app = RuntimeEnvironment.getApplication();
    private DBAdapter db;
    /**
     * Village code written into every queued message. It matches the village_details row set up
     * for each test unless a test changes both.
     */
    private String village = "80101";

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system pick a free port, which baseUrl then reports.
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A set-up device: its settings, its village and the endpoints, as login leaves them. */
    @Before
    public void setUpDevice() {
        // Sets preferences first, then the village row, then ApiEndPoint, which reads the saved
        // state and base URL.
        settings(server.baseUrl(), "1001");
        db = DBAdapter.getInstance(app);
        db.getSQLiteDataBaseObject().execSQL("INSERT INTO village_details (State_Code, District_Code, HealthBlock_Code,"
                + " Taluka_Code, HealthFacility_Type, HealthFacilityCode, HealthSubFacility_Code, SubCenter_Name, Village_Code,"
                + " Village_Name) VALUES (8, '81', '851', '811', '1', '801', '8011', 'SC Rampur', '80101', 'Rampur')");
        new ApiEndPoint(app, 8);
    }

    @Test
    public void homeOpensWithTheSettingsAndLeadsToSyncStatus() {
        // Blanking the static URLs shows that opening Home rebuilds them from the saved settings.
        ApiEndPoint.BASE_URL = ApiEndPoint.AUTHORIZATION_CHECK = "";
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("ANM ID: 1001\nServer: " + server.baseUrl(), text(home, R.id.tvHomeInfo));
        assertEquals(server.baseUrl() + "aisnotifications/isupdateavailable?stateId=%s", ApiEndPoint.AUTHORIZATION_CHECK);
        home.findViewById(R.id.btnSyncStatus).performClick();
        // The sync status button starts SyncAll with the ANM ID and the state code from
        // preferences as extras.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SyncAll.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("anm_id"));
        assertEquals("8", intent.getStringExtra("state_code"));

        // With neither a saved state nor a village, SyncAll still opens and shows zero counts.
        app.getSharedPreferences("scode", 0).edit().remove("state_code").commit();      // no state known yet
        db.getSQLiteDataBaseObject().execSQL("DELETE FROM village_details");
        assertEquals("0", text(openSyncAll(), R.id.tv_ec_entered));
    }

    @Test
    public void statusShowsTheCountsOfEveryServiceRow() {
        // One record in each state: H2a pending, H2b AIS-synced, H2c synced as a duplicate and H2d
        // in error. Every other count view must read 0.
        ec("H2a");
        db.deleteWeb(ec("H2b"));
        db.UpdateSyncInCaseDuplicate(String.valueOf(pw("H2c")));
        db.setError(anc("H2d", ""), "Invalid");
        SyncAll s = openSyncAll();
        Map<String, String> shown = Map.of("tv_ec_entered", "2", "tv_ec_pending", "1", "tv_ec_ais_synced", "1",
                "tv_pw_entered", "1", "tv_pw_synced", "1", "tv_anc_entered", "1", "tv_anc_error", "1");
        for (String row : ROWS) {
            for (String count : COUNTS) {
                String name = "tv_" + row + "_" + count;
                assertEquals(name, shown.getOrDefault(name, "0"), text(s, s.getResources().getIdentifier(name, "id", s.getPackageName())));
            }
        }
        // The totals read 4 entered, 3 sent and 1 remaining. Sent covers every record that has
        // left the pending state, including the one in error.
        assertEquals("4 3 1", text(s, R.id.totalInfor) + " " + text(s, R.id.sent) + " " + text(s, R.id.remain));
        assertTrue(text(s, R.id.sync_last).matches("\\d\\d-\\d\\d-\\d{4} .*"));
        assertEquals(View.GONE, s.findViewById(R.id.tvTrainingWarning).getVisibility());
        assertEquals(R.drawable.btn_internet2, shadowOf(s.findViewById(R.id.internet_status).getBackground()).getCreatedFromResId());
    }

    @Test
    public void syncAllPushesRecordsThenAppliesTheirRchStatus() throws Exception {
        beneficiary("eligible_couple", "H3");
        db.getSQLiteDataBaseObject().execSQL("INSERT INTO ndhm (hashcode, status) VALUES ('H3n', 'Pending')");
        int ecId = ec("H3"), ndhmId = ndhm("H3n", "108900000301"), mcpId = mcp("H3m");
        SyncAll s = openSyncAll();
        // The first sync pushes the EC, NDHM and MCP records, each reaching sent 1. It also stores
        // the server's status code and body for the NDHM call in server_response.
        tap(s, R.id.sync_syncall1);
        assertEquals("1 1 1", row(ecId, "sent") + " " + row(ndhmId, "sent") + " " + row(mcpId, "sent"));
        assertEquals("1", text(s, R.id.tv_ec_ais_synced));
        assertEquals("200\n{\"message\":\"NDHM Records saved successfully\"}",
                sql("SELECT response FROM server_response WHERE service = ?", ApiEndPoint.ENDPOINT_SAVE_NDHM_DATA));

        // The second sync fetches the status of records already at the AIS. The EC becomes sent 2
        // with Success and its new RCH ID is written to eligible_couple, and the NDHM record's RCH
        // ID and status reach the ndhm table.
        tap(s, R.id.sync_syncall1);
        assertEquals("2 Success", row(ecId, "sent || ' ' || rch_status"));
        assertTrue(sql("SELECT rch_id FROM eligible_couple WHERE hashcode = 'H3'").matches("108\\d{9}"));
        assertEquals("2", row(ndhmId, "sent"));
        assertEquals("108900000301 Success", sql("SELECT rch_id || ' ' || status FROM ndhm WHERE hashcode = 'H3n'"));
        assertEquals("1 1", text(s, R.id.tv_ec_synced) + " " + text(s, R.id.tv_ndhm_synced));
    }

    @Test
    public void resyncFailedRechecksFailedRecordsAndFetchesMissingHashCodes() throws Exception {
        beneficiary("eligible_couple", "H4");
        int ecId = ec("H4");
        int visit = anc("H4b", "108900000401");
        SyncAll s = openSyncAll();
        // Pushes both records first, so the server holds them before they are marked failed below.
        tap(s, R.id.sync_syncall1);
        db.setError(ecId, "Timeout");                    // failed on this tablet after the server took it
        db.setError(visit, "Timeout");                   // the server rejects it: 501, no registration
        int noHash = anc("", "108900000401");            // a visit queued with the RCH ID only
        // Resync failed makes the EC the server already has synced with its RCH ID, and stamps a
        // sync date on the rejected visit. It also gives the visit queued without a hash code H4b,
        // the hash the server holds for that RCH ID.
        tap(s, R.id.sync_syncall1faild);
        assertEquals("2 0", row(ecId, "sent || ' ' || is_error"));
        assertTrue(sql("SELECT rch_id FROM eligible_couple WHERE hashcode = 'H4'").matches("108\\d{9}"));
        assertEquals("H4b", row(noHash, "hashcode"));
        assertTrue(row(visit, "sync_date").matches("\\d\\d-\\d\\d-\\d{4} .*"));
    }

    @Test
    public void tappingACountListsExactlyThoseRecords() {
        int first = ec("H5a"), second = ec("H5b");
        db.deleteWeb(ec("H5c"));
        anc("H5d", "");
        SyncAll s = openSyncAll();
        // The pending count opens BeneficiarySyncPending with only the two pending EC records, in
        // queue order; each line is the mobile id, two spaces and the record's state. The
        // AIS-synced EC and the ANC record are left out.
        s.findViewById(R.id.tv_ec_pending).performClick();
        BeneficiarySyncPending list = Robolectric.buildActivity(BeneficiarySyncPending.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        ListAdapter lines = ((ListView) list.findViewById(R.id.lvSyncRecords)).getAdapter();
        assertEquals(2, lines.getCount());
        assertEquals(row(first, "mobile_id") + "  Pending", lines.getItem(0));
        assertEquals(row(second, "mobile_id") + "  Pending", lines.getItem(1));
    }

    @Test
    public void updateLocationMasterFillsTheMastersOrShowsTheError() throws Exception {
        // A successful update fills the village, block and facility masters for state 8 and
        // refreshes the sub-centre name in village_details.
        tap(openSyncAll(), R.id.updateLocationMaster);
        assertEquals(app.getString(R.string.location_master_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("3 2 SC Rampur", sql("SELECT (SELECT COUNT(*) FROM master_village) || ' ' || (SELECT COUNT(*) FROM"
                + " master_block) || ' ' || (SELECT SubCenter_Name FROM village_details)"));
        assertEquals("801:851 802:852 803:852", sql("SELECT group_concat(f, ' ') FROM (SELECT facility_code || ':' || block_code f"
                + " FROM master_facility ORDER BY facility_code)"));

        db.getSQLiteDataBaseObject().execSQL("UPDATE village_details SET State_Code = 19");   // no master for this state
        tap(openSyncAll(), R.id.updateLocationMaster);
        assertEquals(app.getString(R.string.lb_ma_more1), ShadowToast.getTextOfLatestToast());

        // Starting and then stopping a server leaves a base URL on which nothing answers.
        StandInServer gone = StandInServer.start(0);
        settings(gone.baseUrl(), "1001");
        gone.stop();
        // Clears the earlier toast, so the last check can only pass on a new one.
        ShadowToast.reset();
        tap(openSyncAll(), R.id.updateLocationMaster);
        assertEquals(app.getString(R.string.lb_ma_more1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateBeneficiaryDataAppliesRchIdsFromTheVillageLists() throws Exception {
        // Both the queued messages and the device's village use 80102, so the village lists the
        // server returns include these records.
        village = "80102";
        db.getSQLiteDataBaseObject().execSQL("UPDATE village_details SET Village_Code = '80102'");
        beneficiary("eligible_couple", "H7");
        ec("H7");
        ec("H7b");                                      // a woman the server lists who is not on this tablet
        SyncAll s = openSyncAll();
        tap(s, R.id.sync_syncall1);
        tap(s, R.id.sync_syncall1);                     // the server has given her an RCH ID
        String rchId = sql("SELECT rch_id FROM eligible_couple");
        ndhm("H7", rchId);                              // her ABHA record, which names no village
        tap(s, R.id.sync_syncall1);
        db.getSQLiteDataBaseObject().execSQL("UPDATE eligible_couple SET rch_id = ''");   // restored without the IDs
        beneficiary("ndhm", "H7");
        // With the IDs cleared and an ndhm row added without one, the update fills both tables
        // from the village lists and reports 2 records. A second run finds nothing left to fill.
        assertEquals("2 records updated from RCH", updateBeneficiaryData(s));
        assertEquals("2 records updated from RCH", ShadowToast.getTextOfLatestToast());
        assertEquals(rchId + " " + rchId, sql("SELECT e.rch_id || ' ' || n.rch_id FROM eligible_couple e, ndhm n"));
        assertEquals("No record to update", updateBeneficiaryData(s));
    }

    @Test
    public void screenCaptureWritesAFile() {
        SyncAll s = openSyncAll();
        // The capture is written as one non-empty file under the app's external Pictures
        // directory.
        s.findViewById(R.id.home_screen_capture).performClick();
        File[] files = s.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        assertEquals(app.getString(R.string.screen_captured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAppWithoutAStoreShowsNoPrompt() {
        SyncAll s = openSyncAll();
        // Called directly. With no app store on the device, no prompt dialog appears after the
        // main looper runs.
        s.UpdateApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rejectionCodes_duplicateCountsAsSynced_501MarksTheRecordInError() throws Exception {
        // The first two EC records share one case number.
        int first = ec("H10a", "same"), copy = ec("H10b", "same"), visit = anc("H10c", "");   // visit of no registration
        SyncAll s = openSyncAll();
        tap(s, R.id.sync_syncall1);
        tap(s, R.id.sync_syncall1);
        // After two syncs the first EC is synced with Success, and the copy counts as synced
        // without error as a duplicate. The visit is in error with code 501.
        assertEquals("2 Success", row(first, "sent || ' ' || rch_status"));
        assertEquals("2 0", row(copy, "sent || ' ' || is_error"));
        assertEquals("1 501", row(visit, "is_error || ' ' || error"));
        assertEquals("2 1", text(s, R.id.tv_ec_synced) + " " + text(s, R.id.tv_anc_error));
    }

    @Test
    public void pushAnswers_duplicateAtAis_alreadyExists_http400() throws Exception {
        beneficiary("eligible_couple", "H11");
        int stuck = queue("woman-de/ec/retired", "1", "H11s", "", "{}");   // the server answers 404: stays pending
        int ecId = ec("H11");
        int again = queue(ApiEndPoint.ENDPOINT_EC_REG, "1", "H11", "", row(ecId, "msg"));
        // A message that is not JSON goes into error with a readable reason instead of being sent.
        int broken = queue(ApiEndPoint.ENDPOINT_EC_REG, "1", "H11x", "", "not json");
        SyncAll s = openSyncAll();
        tap(s, R.id.sync_syncall1);
        assertEquals("0 0 1", row(stuck, "sent || ' ' || is_error") + " " + row(ecId, "sent"));
        assertEquals("1", row(again, "sent"));                       // "Duplicate at AIS Server"
        assertEquals("1 Invalid record: the message is not JSON", row(broken, "is_error || ' ' || error"));
        tap(s, R.id.sync_syncall1);
        beneficiary("pregnant_woman", "H11");                       // registered as pregnant after her RCH ID came
        int pwId = pw("H11");
        tap(s, R.id.sync_syncall1);                                  // "The record already exists with RCH ID: ..."
        assertEquals("1", row(pwId, "sent"));
        // The RCH ID from the already-exists reply is written to pregnant_woman and matches the
        // one eligible_couple got.
        String rchId = sql("SELECT rch_id FROM eligible_couple");
        assertTrue(rchId.matches("108\\d{9}"));
        assertEquals(rchId, sql("SELECT rch_id FROM pregnant_woman"));
    }

    @Test
    public void syncAllStopsWhenNotAuthorizedOfflineOrUnanswered() throws Exception {
        // The server does not know ANM ID 9999, so the sync stops at the authorization check with
        // a dialog.
        settings(server.baseUrl(), "9999");
        SyncAll s = openSyncAll();
        tap(s, R.id.sync_syncall1);
        assertEquals(app.getString(R.string.invalid_anm_message), dialogMessage());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the sync stops before any call. The saved network info is
        // restored for the next step.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(s, R.id.sync_syncall1);
        assertEquals(app.getString(R.string.lb_wst_pcyi), dialogMessage());
        shadowOf(cm).setActiveNetworkInfo(online);

        StandInServer gone = StandInServer.start(0);
        settings(gone.baseUrl(), "1001");
        gone.stop();
        tap(openSyncAll(), R.id.sync_syncall1);
        // A server that does not answer ends the sync with the could-not-connect dialog.
        assertEquals(app.getString(R.string.could_not_connect), dialogMessage());
    }

    // ---- shared steps ----

    private void settings(String baseUrl, String anmId) {
        // Writes state 8, the base URL and the ANM ID into the two preference files the app reads
        // at start.
        app.getSharedPreferences("scode", 0).edit().putString("state_code", "8").putString("base_url", baseUrl).commit();
        app.getSharedPreferences("MyPrefs", 0).edit().putString("subid", anmId).commit();
    }

    /** Queues a record as the data-entry screens do; returns its queue id. */
    private int queue(String url, String rtype, String hash, String rchId, String msg) {
        // Each record gets a fresh mobile id M<n> from the shared counter, and the state is always
        // 8.
        return (int) db.sendGPRSNICregNew(msg, null, 0, "M" + (++seq), rchId, url, rtype, "8", hash, "", null);
    }

    /**
     * Builds a one-element JSON array with the case number, hash code, current village and ANM
     * 1001. The service-specific wrappers below embed it.
     */
    private String entry(String caseNo, String hash) {
        return "[{\"case_no\":\"" + caseNo + "\",\"hashcode\":\"" + hash + "\",\"village_code\":\"" + village
                + "\",\"anm_id\":\"1001\"}]";
    }

    private int ec(String hash) {
        // Draws a fresh case number on every call, so only records built with the two-argument
        // form can share one.
        return ec(hash, "c" + (++seq));
    }

    private int ec(String hash, String caseNo) {
        return queue(ApiEndPoint.ENDPOINT_EC_REG, "1", hash, "", "{\"ecxml\":{\"coupleEntryList\":" + entry(caseNo, hash) + "}}");
    }

    private int pw(String hash) {
        return queue(ApiEndPoint.ENDPOINT_PW_REG, "3", hash, "", "{\"MRXml\":{\"pwRegistrationDtos\":" + entry("c" + (++seq), hash) + "}}");
    }

    private int anc(String hash, String rchId) {
        return queue(ApiEndPoint.ENDPOINT_ANC_VISIT, "5", hash, rchId, "{\"newDataSet\":{\"records\":" + entry("c" + (++seq), hash) + "}}");
    }

    /**
     * The health ID number ends in a fresh counter value, so no two NDHM records built here share
     * one.
     */
    private int ndhm(String hash, String rchId) {
        return queue(ApiEndPoint.ENDPOINT_SAVE_NDHM_DATA, "62", hash, rchId, "{\"ndhmXml\":{\"ndhmDetails\":[{\"State_Code\":\"8\","
                + "\"Registration_No\":\"" + rchId + "\",\"HealthIdNumber\":\"91-0000-0000-" + (++seq) + "\",\"Hashcode\":\"" + hash
                + "\",\"anm_id\":\"1001\"}]}}");
    }

    private int mcp(String hash) {
        return queue(ApiEndPoint.ENDPOINT_MCP_DATA, "14", hash, "", "{\"mcp_card_no\":\"" + (++seq) + "\",\"village_code\":\"" + village + "\"}");
    }

    private void beneficiary(String table, String hash) {
        db.getSQLiteDataBaseObject().execSQL("INSERT INTO " + table + " (hashcode) VALUES (?)", new Object[]{hash});
    }

    /**
     * Returns the first column of the first row. DatabaseUtils.stringForQuery throws when the
     * query returns no row.
     */
    private String sql(String query, String... args) {
        return DatabaseUtils.stringForQuery(db.getSQLiteDataBaseObject(), query, args);
    }

    private String row(int id, String column) {
        return sql("SELECT " + column + " FROM pendwebnic WHERE id = ?", String.valueOf(id));
    }

    /**
     * Opens UpdateBeneficiaryDataFromRch from SyncAll's intent and waits until its result text no
     * longer starts with Updating.
     */
    private static String updateBeneficiaryData(SyncAll s) throws InterruptedException {
        s.findViewById(R.id.updateBeneficiary).performClick();
        UpdateBeneficiaryDataFromRch update = Robolectric.buildActivity(UpdateBeneficiaryDataFromRch.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        waitUntil(() -> !text(update, R.id.tvUpdateResult).startsWith("Updating"));
        return text(update, R.id.tvUpdateResult);
    }

    private static SyncAll openSyncAll() {
        // Always goes through Home, so SyncAll receives the same extras a user's tap would give
        // it.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.btnSyncStatus).performClick();
        return Robolectric.buildActivity(SyncAll.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps a button and waits until the work behind its progress dialog is done. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Done when the latest dialog is not a showing ProgressDialog, so a button that shows no
        // progress dialog returns after the first pass.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Allows background work 20 seconds. Each pass runs pending main-looper tasks so posted UI
        // updates happen before the check, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static String dialogMessage() {
        // Reads the message text of the most recent dialog, so a dialog must have been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
