/*
 * Declares the Retrofit calls the screens make: generic POST, multipart and GET calls whose full
 * address is passed with each call, plus a sign-up call bound to a fixed path. Every call hands
 * back the reply as a raw Gson JsonObject, which the caller parses itself. The token variants send
 * the Accept and Authorization values the caller passes in.
 */
package com.melviza.Network;

import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * The server's calls. The url is the full address (ApiClient.baseUrl + an ApiUrls path); params go
 * as a JSON body, so null values are left out.
 */
public interface ApiInterface {

    /**
     * Plain JSON POST with no headers added, for calls that need no signed-in user.
     */
    @POST
    Call<JsonObject> hitApi(@Url String url, @Body HashMap<String, Object> params);

    /**
     * Same body as hitApi; the token string is sent as the Authorization value exactly as given,
     * so any scheme prefix must already be part of it.
     */
    @POST
    Call<JsonObject> hitApiWithToken(@Url String url, @Body HashMap<String, Object> params,
                                     @Header("Accept") String accept, @Header("Authorization") String token);

    /**
     * One file part plus one text part per map entry, named by its key; the file part's own form
     * name is set where it is built, such as "media" in UploadVideoActivity.
     */
    @Multipart
    @POST
    Call<JsonObject> hitMultipartApiWithToken(@Url String url, @Part MultipartBody.Part file,
                                              @PartMap HashMap<String, RequestBody> params,
                                              @Header("Accept") String accept, @Header("Authorization") String token);

    /**
     * GET with no body, so any query must already be in url.
     */
    @GET
    Call<JsonObject> hitGetApiWithToken(@Url String url, @Header("Accept") String accept,
                                        @Header("Authorization") String token);

    @GET
    Call<JsonObject> hitGetApiWithoutToken(@Url String url);

    /**
     * A relative path, so it resolves against ApiClient.baseUrl; avatar is the only file part and
     * each other field is its own text part.
     */
    @Multipart
    @POST("api/auth/signup")
    Call<JsonObject> signUpUser(@Part MultipartBody.Part avatar, @Part("name") RequestBody name,
                                @Part("phone") RequestBody phone, @Part("dob") RequestBody dob,
                                @Part("gender") RequestBody gender, @Part("interested_in") RequestBody interestedIn,
                                @Part("age_prefrences") RequestBody ageRange, @Part("latitude") RequestBody lat,
                                @Part("longitude") RequestBody lng, @Part("device_token") RequestBody deviceToken,
                                @Part("timezone") RequestBody timeZone, @Part("device") RequestBody type);
}
