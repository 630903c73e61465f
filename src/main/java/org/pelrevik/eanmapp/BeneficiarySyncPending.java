/*
 * Screen listing the queue rows behind one count of the sync status screen. The service name, sent
 * state and error flag arrive as intent extras and pass unchanged to DBAdapter.getSyncRecords,
 * which applies the same filter as the count. Each row becomes one text line of an id and a status
 * in a plain ArrayAdapter list.
 */
package org.pelrevik.eanmapp;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

// The queued records behind one count of the sync status screen.
public class BeneficiarySyncPending extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beneficiary_sync_pending);
        String whichService = getIntent().getStringExtra("whichService");
        String isSent = getIntent().getStringExtra("isSent");
        String isError = getIntent().getStringExtra("isError");
        TextView tvheading = findViewById(R.id.header).findViewById(R.id.tvheading);
        tvheading.setText(whichService);

        ArrayList<String> lines = new ArrayList<>();
        Cursor cursor = DBAdapter.getInstance(getApplicationContext()).getSyncRecords(whichService, isSent, isError);
        while (cursor.moveToNext()) {
            String rchId = cursor.getString(cursor.getColumnIndex("rch_id"));
            // The RCH id is shown when the record has one; null, empty or "0" means none yet, so
            // the mobile id is shown instead.
            String id = (rchId == null || rchId.isEmpty() || rchId.equals("0"))
                    ? cursor.getString(cursor.getColumnIndex("mobile_id")) : rchId;
            lines.add(id + "  " + status(cursor));
        }
        cursor.close();
        // A placeholder line, so a filter that matches nothing still shows text rather than a
        // blank list.
        if (lines.isEmpty()) {
            lines.add("No records");
        }
        ListView listView = findViewById(R.id.lvSyncRecords);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    /**
     * Error text wins, then any RCH status, then the sent code; e.g. is_error 0, empty rch_status
     * and sent 1 give "AIS synced".
     */
    private static String status(Cursor cursor) {
        if (cursor.getInt(cursor.getColumnIndex("is_error")) == 1) {
            return cursor.getString(cursor.getColumnIndex("error"));
        }
        String rchStatus = cursor.getString(cursor.getColumnIndex("rch_status"));
        if (rchStatus != null && !rchStatus.isEmpty()) {
            return rchStatus;
        }
        switch (cursor.getInt(cursor.getColumnIndex("sent"))) {
            case 1:
                return "AIS synced";
            case 2:
                return "Synced";
            default:
                return "Pending";
        }
    }
}
