package com.melviza.Network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the server at baseUrl. baseUrl must end with "/"; it points at
 * the server on this machine and may be changed before a call (the tests point it at theirs).
 * Replies are handed to the callbacks on the main thread, where the screens handle them.
 * fcmUrl is where chat pushes are posted (FCM's legacy send address unless pointed elsewhere).
 */
public class ApiClient {

    public static String baseUrl = "http://127.0.0.1:8080/";
    public static String fcmUrl = "https://fcm.googleapis.com/fcm/send";

    /**
     * Sends no token itself; calls that need one pass the Authorization header per request.
     */
    public static ApiInterface getApi() {
        return getApiWithoutToken();
    }

    /**
     * A new Retrofit is built on every call, so a baseUrl changed just before the call is used.
     * Replies are posted to the main looper, so callbacks may touch views.
     */
    public static ApiInterface getApiWithoutToken() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiInterface.class);
    }
}
