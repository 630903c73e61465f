/*
 * The start: runs the app on this machine the way its user does, under Robolectric. It starts the stand-in state server
 * (port -Dstandin.port, 18089 by default), sets up a device as its login leaves it (settings, its village, the
 * beneficiaries) with three records queued the way the data-entry screens queue them, opens Home, goes to
 * Sync Status, taps Sync All twice and prints what the screens show.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package org.pelrevik.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrevik.eanmapp.ApiEndPoint;
import org.pelrevik.eanmapp.DBAdapter;
import org.pelrevik.eanmapp.Home;
import org.pelrevik.eanmapp.R;
import org.pelrevik.eanmapp.SyncAll;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app end to end under Robolectric against a StandInServer on loopback. It writes the
 * preferences and database rows a logged-in device would have and queues three records through
 * DBAdapter. It then opens Home and the sync status screen, taps Sync All twice and prints each
 * screen's counts. The server is stopped in a finally block, so a failing run does not leave the
 * port bound.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String[][] ROWS = {{"EC registration", "ec"}, {"EC tracking", "ec_tracking"},
            {"PW registration", "pw"}, {"PW medical", "pw_medical"}, {"ANC", "anc"}, {"Delivery", "delivery"},
            {"Mother PNC", "mother_pnc"}, {"Infant", "infant"}, {"Infant PNC", "infant_pnc"},
            {"Child registration", "child_registration"}, {"Child tracking", "child_tracking"},
            {"Child medical", "child_medical"}, {"NDHM", "ndhm"}};

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("standin.port", 18089));
        System.out.println("Stand-in state server at " + server.baseUrl());
        try {
            run(server);
        } finally {
            server.stop();
        }
    }

    private void run(StandInServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("scode", 0).edit().putString("state_code", "8").putString("base_url", server.baseUrl()).commit();
        app.getSharedPreferences("MyPrefs", 0).edit().putString("subid", "1001").commit();
        // The host's media provider, through which the ABHA screens write the card.
        Robolectric.setupContentProvider(MediaStandInProvider.class, android.provider.MediaStore.AUTHORITY);
        DBAdapter db = DBAdapter.getInstance(app);
        SQLiteDatabase sql = db.getSQLiteDataBaseObject();
        sql.execSQL("INSERT INTO village_details (State_Code, District_Code, HealthBlock_Code, Taluka_Code, HealthFacility_Type,"
                + " HealthFacilityCode, HealthSubFacility_Code, SubCenter_Name, Village_Code, Village_Name)"
                + " VALUES (8, '81', '851', '811', '1', '801', '8011', 'SC Rampur', '80101', 'Rampur')");
        sql.execSQL("INSERT INTO eligible_couple (hashcode, mobile_id) VALUES ('HC-W-1', 'M-1')");
        sql.execSQL("INSERT INTO infant (hashcode, mobile_id) VALUES ('HC-C-1', 'M-3')");
        new ApiEndPoint(app, 8);
        String fields = "\"village_code\":\"80101\",\"anm_id\":\"1001\",\"State_Code\":\"8\"";
        db.sendGPRSNICregNew("{\"ecxml\":{\"coupleEntryList\":[{\"case_no\":\"1\",\"woman_name\":\"Sunita Devi\"," + fields + "}]}}",
                null, 0, "M-1", "", ApiEndPoint.ENDPOINT_EC_REG, "1", "8", "HC-W-1", "", null);
        db.sendGPRSNICregNew("{\"newDataSet\":{\"records\":[{\"case_no\":\"1\",\"anc_no\":\"1\",\"weight\":\"54\"," + fields + "}]}}",
                null, 0, "M-2", "", ApiEndPoint.ENDPOINT_ANC_VISIT, "5", "8", "HC-W-1", "", null);
        db.sendGPRSNICregNew("{\"newDataSet\":{\"records\":[{\"case_no\":\"1\",\"infant_name\":\"Baby of Sunita\"," + fields + "}]}}",
                null, 0, "M-3", "", ApiEndPoint.ENDPOINT_INFANT_REGISTER, "9", "8", "HC-C-1", "", null);
        System.out.println("Queued: EC registration, ANC visit (same woman), infant registration");

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        System.out.println("Home shows: " + text(home, R.id.tvHomeInfo).replace("\n", " | "));
        home.findViewById(R.id.btnSyncStatus).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        System.out.println("Sync Status tapped: opens " + intent.getComponent().getShortClassName() + " with anm_id="
                + intent.getStringExtra("anm_id") + " state_code=" + intent.getStringExtra("state_code"));
        SyncAll syncAll = Robolectric.buildActivity(SyncAll.class, intent).setup().get();
        print(syncAll, "Sync status screen");
        for (int i = 1; i <= 2; i++) {
            syncAll.findViewById(R.id.sync_syncall1).performClick();
            waitForTasks();
            String toast = ShadowToast.getTextOfLatestToast();
            System.out.println("Sync All #" + i + " done. Toast: " + (toast == null ? "none" : toast) + "; dialog: " + dialog());
            print(syncAll, "Sync status screen after Sync All #" + i);
        }
        for (String table : new String[]{"eligible_couple", "infant"}) {
            try (Cursor c = sql.rawQuery("SELECT hashcode, rch_id FROM " + table, null)) {
                while (c.moveToNext()) {
                    System.out.println("Local " + table + " " + c.getString(0) + ": RCH ID " + c.getString(1));
                }
            }
        }
    }

    private static void print(SyncAll s, String title) {
        System.out.println("== " + title + " ==");
        System.out.println(String.format("%-20s %8s %8s %11s %8s %6s", "Service", "Entered", "Synced", "AIS synced", "Pending", "Error"));
        for (String[] row : ROWS) {
            String[] n = new String[5];
            String[] kinds = {"entered", "synced", "ais_synced", "pending", "error"};
            for (int i = 0; i < 5; i++) {
                n[i] = text(s, s.getResources().getIdentifier("tv_" + row[1] + "_" + kinds[i], "id", s.getPackageName()));
            }
            System.out.println(String.format("%-20s %8s %8s %11s %8s %6s", row[0], n[0], n[1], n[2], n[3], n[4]));
        }
        int internet = shadowOf(s.findViewById(R.id.internet_status).getBackground()).getCreatedFromResId();
        System.out.println("Total " + text(s, R.id.totalInfor) + ", sent " + text(s, R.id.sent) + ", remaining "
                + text(s, R.id.remain) + "; last sync " + text(s, R.id.sync_last) + "; internet "
                + (internet == R.drawable.btn_internet2 ? "online" : "offline"));
    }

    /**
     * Robolectric runs main-looper tasks only when the looper is idled, so this keeps idling until
     * the latest dialog is no longer a showing progress dialog or 30 seconds pass; a timeout is
     * not reported.
     */
    private static void waitForTasks() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
                && System.currentTimeMillis() < end);
    }

    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || d instanceof ProgressDialog) {
            return "none";
        }
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
