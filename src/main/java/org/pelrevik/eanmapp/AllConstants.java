/*
 * Reads the app's version name from the package manager.
 */
package org.pelrevik.eanmapp;

import android.content.Context;
import android.content.pm.PackageManager;

public class AllConstants {

    public static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup yields an empty string, so callers never get an exception.
            return "";
        }
    }
}
