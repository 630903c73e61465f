/*
 * Screen that starts its work as soon as it is created. For each village in the local database it
 * fetches the mother, child and NDHM records that the server queues for this ANM, then writes each
 * record's RCH ID into the local row with the same hash code. onCreate reads the ANM and state
 * codes and starts the task. doInBackground does all network and database work, apply decides for
 * each record whether a local row changed, and onPostExecute shows the count on the UI thread.
 */
package org.pelrevik.eanmapp;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

// Refreshes the RCH IDs of the ANM's records from the server, village by village.
public class UpdateBeneficiaryDataFromRch extends AppCompatActivity {
    /**
     * These values index the endpoint array and bound the loop from MOTHER to NDHM. A new kind
     * therefore needs its endpoint at the matching array position.
     */
    private static final int MOTHER = 0, CHILD = 1, NDHM = 2;
    private DBAdapter mydb;
    private TextView tvUpdateResult;
    private String anmId, stateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_beneficiary_data);
        TextView tvheading = findViewById(R.id.header).findViewById(R.id.tvheading);
        tvheading.setText("Update Beneficiary Data");
        tvUpdateResult = findViewById(R.id.tvUpdateResult);
        mydb = DBAdapter.getInstance(getApplicationContext());
        anmId = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("subid", "");
        stateCode = getSharedPreferences(ApiEndPoint.STATECODEPREF, MODE_PRIVATE).getString("state_code", "");
        // The background task reads anmId, stateCode and mydb, so they must be set before this
        // call.
        AppUtils.executeAsyncTask(new UpdateFromRch());
    }

    class UpdateFromRch extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            String[] endpoints = {ApiEndPoint.ENDPOINT_MOTHER_QUEUE_DATA, ApiEndPoint.ENDPOINT_CHILD_QUEUE_DATA,
                    ApiEndPoint.ENDPOINT_NDHM_QUEUE_DATA};
            int updated = 0;
            // Each cursor row is one village with its sub-centre code. With no rows, nothing is
            // fetched and the result is 0.
            Cursor cursor = mydb.getVillageDetails1();
            while (cursor.moveToNext()) {
                String village = cursor.getString(cursor.getColumnIndex("Village_Code"));
                String subCenter = cursor.getString(cursor.getColumnIndex("HealthSubFacility_Code"));
                for (int kind = MOTHER; kind <= NDHM; kind++) {
                    // Each endpoint is a format pattern filled with anmId, sub-centre code,
                    // village code and state code as positional arguments.
                    String url = String.format(endpoints[kind], anmId, subCenter, village, stateCode);
                    try {
                        Request request = new Request.Builder().url(url).build();
                        Response response = AppUtils.getUnsafeOkHttpClient().newCall(request).execute();
                        String body = response.body().string();
                        // Every response is logged to the database before its status is checked,
                        // including failures.
                        mydb.insertServerResonse(5, url, "UPDATE_BENEFICIARY", AppUtils.bodyToString(request), response.code() + "\n" + body);
                        // Only status 200 is parsed. Other codes are logged and skipped without an
                        // update.
                        if (response.code() == 200) {
                            JSONArray records = new JSONObject(body).getJSONArray("Records");
                            for (int i = 0; i < records.length(); i++) {
                                if (apply(kind, records.getJSONObject(i))) {
                                    updated++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
            return updated;
        }

        private boolean apply(int kind, JSONObject record) {
            String hashCode = record.optString("hashCode");
            // Child records carry the RCH ID under child_registration_no, and the other kinds
            // under registration_no.
            String rchId = record.optString(kind == CHILD ? "child_registration_no" : "registration_no");
            // optString yields an empty string for a missing key. Empty or "0" means the server
            // has no RCH ID yet, so the record is skipped.
            if (rchId.isEmpty() || rchId.equals("0")) {
                return false;
            }
            // A record counts only when it changed a local row: the server also lists what this device doesn't hold.
            if (kind == MOTHER) {
                return mydb.updateMotherRCHId(rchId, hashCode) > 0;
            } else if (kind == CHILD) {
                return mydb.updateChildRCHId(rchId, hashCode) > 0;
            }
            // An NDHM record updates both the RCH ID and the sync status. It counts once if either
            // update touches a row, for example 0 + 1 > 0.
            return mydb.updateNDHMRCHId(rchId, hashCode) + mydb.updateNDHMStatus(record.optString("rch_sync_status"), hashCode) > 0;
        }

        @Override
        protected void onPostExecute(Integer updated) {
            // A total of 3 gives "3 records updated from RCH", and 0 gives the no-record message.
            String message = updated > 0 ? updated + " records updated from RCH" : "No record to update";
            tvUpdateResult.setText(message);
            AppUtils.showToast(UpdateBeneficiaryDataFromRch.this, message);
        }
    }
}
