package org.pelrevik.dss.restservices;

import android.os.Handler;
import android.os.Looper;

import org.pelrevik.eanmapp.ApiEndPoint;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Retrofit clients for the ABHA calls on the state server (ApiEndPoint.BASE_URL). */
public class ApiClient {

    /** JSON bodies. */
    public static Retrofit getNDHMAuthClient() {
        return builder().addConverterFactory(GsonConverterFactory.create()).build();
    }

    /** Plain text bodies first (the ABHA card), JSON otherwise. */
    public static Retrofit getNDHMAuthClient1() {
        return builder().addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    private static Retrofit.Builder builder() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request line and status only: the bodies carry Aadhaar numbers, OTPs and tokens.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
        // Callbacks run on the main thread, since they update the views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(ApiEndPoint.BASE_URL)
                .client(client)
                .callbackExecutor(mainHandler::post);
    }
}
