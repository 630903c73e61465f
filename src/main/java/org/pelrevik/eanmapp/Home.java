/*
 * Home screen that reads the saved state code and ANM ID from shared preferences, sets up
 * ApiEndPoint for that state, shows the ID with the server address, and opens SyncAll with both
 * values.
 */
package org.pelrevik.eanmapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        final String stateCode = getSharedPreferences(ApiEndPoint.STATECODEPREF, MODE_PRIVATE).getString("state_code", "");
        final String anmId = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("subid", "");
        // An empty state code skips the ApiEndPoint setup, so the server line shows whatever
        // BASE_URL already holds. A code that is not numeric makes parseInt throw.
        if (stateCode.length() > 0) {
            new ApiEndPoint(this, Integer.parseInt(stateCode));
        }
        TextView tvHomeInfo = findViewById(R.id.tvHomeInfo);
        tvHomeInfo.setText("ANM ID: " + anmId + "\nServer: " + ApiEndPoint.BASE_URL);
        findViewById(R.id.btnSyncStatus).setOnClickListener(v -> {
            Intent intent = new Intent(Home.this, SyncAll.class);
            intent.putExtra("anm_id", anmId);
            intent.putExtra("state_code", stateCode);
            startActivity(intent);
        });
    }
}
