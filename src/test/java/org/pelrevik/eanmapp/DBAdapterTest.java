/*
 * Runs DBAdapter against its real SQLite database under Robolectric and follows queued records
 * through their states. A record is pending when queued and AIS-synced after deleteWeb. It becomes
 * synced after a successful status update or UpdateSyncInCaseDuplicate, and goes into error after
 * setError. Each count method is checked against the matching getSyncRecords list. The updates
 * that write RCH IDs, hash codes and ABHA records are checked by querying the beneficiary tables
 * directly.
 */
package org.pelrevik.eanmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrevik.eanmapp.ndhm.pojo.create.ResponseHealthIdWithAadhaar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync queue's states and counts, and the local records the sync updates. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private DBAdapter db;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // ApiEndPoint must be built before any test reads its ENDPOINT constants, which the queue
        // helper passes as each record's URL. With state 8 the saved base URL is kept.
        ctx.getSharedPreferences(ApiEndPoint.STATECODEPREF, Context.MODE_PRIVATE).edit()
                .putString("state_code", "8").putString("base_url", "http://127.0.0.1:1/").commit();
        new ApiEndPoint(ctx, 8);
        db = DBAdapter.getInstance(ctx);
    }

    /**
     * Queues an empty JSON message with no RCH ID under mobile id m-<hash>. The returned row id is
     * the queue id that every later state change takes.
     */
    private int queue(String url, String rtype, String hash) {
        return (int) db.sendGPRSNICregNew("{}", null, 0, "m-" + hash, "", url, rtype, "8", hash, "", null);
    }

    private static int rows(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Expects at least one row and reads the id of the first, which the queue lists in insertion
     * order.
     */
    private static int firstId(Cursor c) {
        c.moveToFirst();
        int id = c.getInt(c.getColumnIndex("id"));
        c.close();
        return id;
    }

    @Test
    public void queuedRecordGoesPendingThenAisSyncedThenSynced() {
        int id = queue(ApiEndPoint.ENDPOINT_EC_REG, "1", "h1");
        assertEquals(id, firstId(db.getPdataList_New()));
        assertEquals("1", db.getEligibleCouplePendingCount());
        assertEquals("1", db.getECpendCount());

        // Marks the record as received by the AIS server, so it leaves the pending list and its
        // count moves from pending to AIS-synced.
        db.deleteWeb(id);
        assertEquals(0, rows(db.getPdataList_New()));
        assertEquals(id, firstId(db.getAisSyncedDataList()));
        assertEquals("0", db.getEligibleCouplePendingCount());
        assertEquals("1", db.getEligibleCoupleSyncedAISCount());

        // A Pending status reply leaves the record AIS-synced. Only Success with flag 1 makes it
        // synced, which takes it off the AIS list and out of the overall pending total.
        db.updateSyncStatusInDb(id, 1, "h1", "Pending", "0", "");
        assertEquals("1", db.getEligibleCoupleSyncedAISCount());
        db.updateSyncStatusInDb(id, 1, "h1", "Success", "0", "1");
        assertEquals(0, rows(db.getAisSyncedDataList()));
        assertEquals("0", db.getEligibleCoupleSyncedAISCount());
        assertEquals("1", db.getEligibleCoupleSyncedCount());
        assertEquals("1", db.getEligibleCoupleTotalCount());
        assertEquals("0", db.getTotalPendingCount());
    }

    @Test
    public void errorLeavesPendingUntilTheRecordIsReset() {
        int id = queue(ApiEndPoint.ENDPOINT_ANC_VISIT, "5", "h1");
        // An error takes the record off the pending list and counts it both as failed and as an
        // ANC error.
        db.setError(id, "bad record");
        assertEquals(0, rows(db.getPdataList_New()));
        assertEquals(id, firstId(db.getFailedRecords()));
        assertEquals("0", db.getAncPendingCount());
        assertEquals("1", db.getAncErrorCount());
        assertEquals("1", db.getRecordFailedSyncCount());

        // Resetting by hash code puts the record back on the pending list and clears the failed
        // count.
        db.updateAllRecordsinPendWebNic("h1");
        assertEquals(id, firstId(db.getPdataList_New()));
        assertEquals("0", db.getRecordFailedSyncCount());

        // An incremental error with code 501 puts the record in error again and raises its retry
        // count from 0 to 1. The retry count is looked up by mobile id.
        db.setIncrementalError("h1", 0L, "501");
        assertEquals("1", db.getAncErrorCount());
        assertEquals(1, db.getRetryCount("m-h1"));
    }

    @Test
    public void eachCountIsTheLengthOfItsList() {
        // Each service gets four records: one left pending, one AIS-synced, one synced as a
        // duplicate and one in error. So every total is 4 and every other count is 1.
        String[] services = {"EC", "ANC", "ChildMedical", "Ndhm"};
        String[] urls = {ApiEndPoint.ENDPOINT_EC_REG, ApiEndPoint.ENDPOINT_ANC_VISIT, ApiEndPoint.ENDPOINT_CHILD_MEDICAL,
                ApiEndPoint.ENDPOINT_SAVE_NDHM_DATA};
        String[] rtypes = {"1", "5", "13", "62"};
        for (int s = 0; s < services.length; s++) {
            queue(urls[s], rtypes[s], "p" + s);
            db.deleteWeb(queue(urls[s], rtypes[s], "a" + s));
            db.UpdateSyncInCaseDuplicate(String.valueOf(queue(urls[s], rtypes[s], "s" + s)));
            db.setError(queue(urls[s], rtypes[s], "e" + s), "x");
        }
        String[][] counts = {
                {db.getEligibleCoupleTotalCount(), db.getEligibleCouplePendingCount(), db.getEligibleCoupleSyncedAISCount(),
                        db.getEligibleCoupleSyncedCount(), db.getEligibleCoupleErrorCount()},
                {db.getAncTotalCount(), db.getAncPendingCount(), db.getAncSyncedAisCount(), db.getAncSyncedCount(),
                        db.getAncErrorCount()},
                {db.getChildMedicalTotalCount(), db.getChildMedicalPendingCount(), db.getChildMedicalSyncedAisCount(),
                        db.getChildMedicalSyncedCount(), db.getChildMedicalErrorCount()},
                {db.getNdhmTotalCount(), db.getNdhmPendingCount(), db.getNdhmSyncedAisCount(), db.getNdhmSyncedCount(),
                        db.getNdhmErrorCount()}};
        // The sent code for each column: 4 lists all records, 0 pending ones, 1 AIS-synced ones
        // and 2 synced ones. The error column passes an empty code with the error flag instead.
        String[] sent = {"4", "0", "1", "2", ""};
        for (int s = 0; s < services.length; s++) {
            assertEquals(services[s], "4", counts[s][0]);
            for (int k = 0; k < sent.length; k++) {
                String error = k == 4 ? "error" : "";
                assertEquals(services[s] + k, counts[s][k], String.valueOf(rows(db.getSyncRecords(services[s], sent[k], error))));
            }
        }
        assertEquals("1", counts[0][1]);
        assertEquals("1", counts[0][4]);
        // Four services times four records gives 16 in all, and the four pending ones make the
        // overall pending total.
        assertEquals("16", db.getTotalRecordCount());
        assertEquals("4", db.getTotalPendingCount());
        assertEquals("1", db.getECpendCount());
        assertEquals("1", db.getChildpendCount());
    }

    @Test
    public void mcpDataIsQueuedApartFromOtherRecordsInOrder() {
        // An MCP record queued between two others goes only to the MCP list. The general list
        // holds the other two, oldest first.
        int first = queue(ApiEndPoint.ENDPOINT_PW_REG, "3", "h1");
        int mcp = queue(ApiEndPoint.ENDPOINT_MCP_DATA, "14", "h2");
        queue(ApiEndPoint.ENDPOINT_DELIVERY, "6", "h3");
        assertEquals(mcp, firstId(db.getPending_MCPdata()));
        assertEquals(1, rows(db.getPending_MCPdata()));
        assertEquals(2, rows(db.getPdataList_New()));
        assertEquals(first, firstId(db.getPdataList_New()));

        // Marking the MCP record sent empties the MCP list and leaves the general list unchanged.
        db.updateSentForMCVRecord(mcp);
        assertEquals(0, rows(db.getPending_MCPdata()));
        assertEquals(2, rows(db.getPdataList_New()));
    }

    @Test
    public void rchIdAndHashCodeReachTheirRecords() {
        SQLiteDatabase sql = db.getSQLiteDataBaseObject();
        for (String table : new String[]{"eligible_couple", "pregnant_woman", "infant", "child"}) {
            for (String hash : new String[]{"h1", "h2"}) {
                ContentValues row = new ContentValues();
                row.put("hashcode", hash);
                sql.insert(table, null, row);
            }
        }
        // A mother's RCH ID goes to the eligible_couple and pregnant_woman rows with that hash
        // code, and a child's goes to the infant and child rows. Rows with the other hash keep a
        // null rch_id.
        db.updateMotherRCHId("108000000001", "h1");
        db.updateChildRCHId("208000000002", "h2");
        assertEquals("108000000001", rchId("eligible_couple", "h1"));
        assertEquals("108000000001", rchId("pregnant_woman", "h1"));
        assertEquals(null, rchId("eligible_couple", "h2"));
        assertEquals("208000000002", rchId("infant", "h2"));
        assertEquals("208000000002", rchId("child", "h2"));
        assertEquals(null, rchId("child", "h1"));

        // Of the two records queued without a hash code, only the one with a real RCH ID is listed
        // as needing one; the one with RCH ID 0 is not. Filling its hash code by RCH ID removes it
        // from the list.
        db.sendGPRSNICregNew("{}", null, 0, "m1", "108000000001", ApiEndPoint.ENDPOINT_PW_REG, "3", "8", "", "", null);
        db.sendGPRSNICregNew("{}", null, 0, "m2", "0", ApiEndPoint.ENDPOINT_PW_REG, "3", "8", "", "", null);
        assertEquals(1, rows(db.emptyHashcode()));
        db.updateHashCode("108000000001", "h1", "1");
        assertEquals(0, rows(db.emptyHashcode()));
    }

    private String rchId(String table, String hash) {
        // Expects exactly the one row inserted above for that table and hash. The table name comes
        // only from the fixed list in the test.
        Cursor c = db.getSQLiteDataBaseObject().rawQuery("SELECT rch_id FROM " + table + " WHERE hashcode = ?", new String[]{hash});
        c.moveToFirst();
        String id = c.getString(0);
        c.close();
        return id;
    }

    @Test
    public void storedAbhaNumberIsFoundAgain() {
        ResponseHealthIdWithAadhaar abha = new Gson().fromJson(
                "{\"name\":\"Sunita Devi\",\"healthIdNumber\":\"91-1234-5678-9012\",\"healthId\":\"sunita@abdm\"}",
                ResponseHealthIdWithAadhaar.class);
        // The lookup matches on the health ID number, or on the health ID when one is passed. An
        // unknown number with an empty health ID finds nothing.
        assertFalse(db.getCountNdhmRecordByHealthIdNumber("91-1234-5678-9012", ""));
        db.insertHealthIdData(abha, null, "108000000001", "h1", true, "01-01-2024", "01-01-2024", 85.5, "m1", "0",
                "Pending", "8", "1");
        assertTrue(db.getCountNdhmRecordByHealthIdNumber("91-1234-5678-9012", ""));
        assertTrue(db.getCountNdhmRecordByHealthIdNumber("91-0000-0000-0000", "sunita@abdm"));
        assertFalse(db.getCountNdhmRecordByHealthIdNumber("91-0000-0000-0000", ""));
    }
}
