/*
 * Static helpers shared by screens: starting async tasks in parallel, one lazily built HTTP
 * client, reading a request body as text, and showing an alert dialog or a toast.
 */
package org.pelrevik.eanmapp;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Buffer;

public class AppUtils {

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // THREAD_POOL_EXECUTOR lets tasks run side by side; plain execute() would queue them one
        // after another on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    private static OkHttpClient okHttpClient;

    // Checks certificates and host names as the platform does. One client serves every call, sharing its connections and threads.
    public static synchronized OkHttpClient getUnsafeOkHttpClient() {
        // The client is built on the first call; synchronized keeps two threads from each building
        // one.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public static String bodyToString(Request request) {
        // A request without a body, such as a GET, gives an empty string.
        if (request.body() == null) {
            return "";
        }
        try {
            Buffer buffer = new Buffer();
            // The body is written into an okio buffer and read back as UTF-8 text; an IOException
            // also yields an empty string.
            request.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "";
        }
    }

    public static void showAlertDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
