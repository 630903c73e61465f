/*
 * Keeps the five views of the shared header layout, each found once by ID. It has no inflate
 * method. bind wraps a header view that was already inflated inside a screen layout, which is how
 * both screen bindings use it.
 */
package org.pelrevik.eanmapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.pelrevik.eanmapp.R;

/** Binding of res/layout/header.xml, written as the data-binding compiler would generate it. */
public class HeaderBinding {

    private final LinearLayout rootView;
    public final ImageView homeScreenCapture;
    public final ToggleButton internetStatus;
    public final TextView tvback;
    public final TextView tvheading;
    public final TextView tvhome;

    private HeaderBinding(LinearLayout rootView) {
        this.rootView = rootView;
        homeScreenCapture = rootView.findViewById(R.id.home_screen_capture);
        internetStatus = rootView.findViewById(R.id.internet_status);
        tvback = rootView.findViewById(R.id.tvback);
        tvheading = rootView.findViewById(R.id.tvheading);
        tvhome = rootView.findViewById(R.id.tvhome);
    }

    /**
     * The argument must be a LinearLayout. Any other view type throws ClassCastException, and null
     * fails when the constructor calls findViewById.
     */
    public static HeaderBinding bind(View rootView) {
        return new HeaderBinding((LinearLayout) rootView);
    }

    public View getRoot() {
        return rootView;
    }
}
