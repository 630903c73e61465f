/*
 * Static helper that captures an activity's current window as a JPEG file in the app's external
 * Pictures directory.
 */
package org.pelrevik.eanmapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SuperActivity {

    // Draws the window into a bitmap and writes it as a JPEG under the app's Pictures folder.
    public static File takeScreenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "screenshot_" + System.currentTimeMillis() + ".jpg");
        // The image is compressed at quality 90 of 100. A write failure returns null instead of
        // the file, so callers must handle null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
