/*
 * Builds and shows a blocking progress dialog whose content is made in code: a horizontal row
 * holding a spinner and the message.
 */
package org.pelrevik.dss.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class CustomProgressDialog {

    /** Shows a dialog that cannot be cancelled, with a spinner and the message; dismiss it when done. */
    public AlertDialog setProgressDialog(Context context, String message) {
        // Converts 16 dp to pixels by screen density, e.g. density 2.0 gives 32 px; the int cast
        // drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(layout)
                .create();
        // The dialog is shown before it is returned, so the caller only has to keep it in order to
        // dismiss it.
        dialog.show();
        return dialog;
    }
}
