/*
 * Sends Retrofit requests for fragment subclasses and routes each result back to them. Every hit
 * method can show a ProgressHUD, then enqueues an asynchronous call whose URL is ApiClient.baseUrl
 * plus the given path. On a reply it hands the response and that request's own loader to getData.
 * getData passes a 200 body, or a built status-false object for a 401, to the subclass's
 * getResponse under the caller's tag, and then dismisses the loader. A network failure instead
 * dismisses the loader and shows a toast. The fragment must be attached first, because context is
 * only set in onAttach.
 */
package com.melviza.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.Network.ApiClient;
import com.melviza.Utils.ProgressHUD;
import com.melviza.Utils.Utility;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base for fragments that call the API, each call with its own loader, and hand every usable
 * reply to getResponse under the tag the caller passed in. The subclass must implement both
 * abstract methods.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Last loader shown by any hit method; a later request overwrites it, so the callbacks use
     * their own captured copy rather than this field.
     */
    ProgressHUD progressHUD;
    /**
     * Set in onAttach; loaders and toasts are built from it, so calling a hit method before
     * attachment hands them null.
     */
    Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The subclass supplies the whole view; whatever it returns, null included, becomes the
        // fragment's view.
        return provideYourFragmentView(inflater, container, savedInstanceState);
    }


    /*inflate your activity layout here!*/
    public abstract View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent,
                                                 Bundle savedInstanceState);

    /**
     * Receives every 200 body and the 401 substitute from getData, always with the tag the request
     * was made with, so subclasses branch on tag.
     */
    public abstract void getResponse(final String tag, JsonObject jsonObject);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Posts map to the given path without an auth token. Only this method checks connectivity
     * first; when offline it shows the network toast, sends nothing and shows no loader.
     */
    public void hitApi(final String tag, final boolean showLoader, String url, HashMap<String, Object> map) {
        if (Utility.isNetworkAvailable(context)) {
            // Each request keeps its own loader, so a second request with the loader on does not
            // leave the first one on screen.
            if (showLoader)
                progressHUD = ProgressHUD.show(context, "Please Wait...",
                        false, false, null);
            final ProgressHUD loader = showLoader ? progressHUD : null;
            Call<JsonObject> call = ApiClient.getApiWithoutToken()
                    .hitApi(ApiClient.baseUrl + url, map);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    getData(response, tag, loader);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (loader != null)
                        loader.dismiss();
                    Toast.makeText(context, "Something went wrong..", Toast.LENGTH_SHORT).show();
                }

            });
        } else
            Utility.showNetworkToast(context);
    }

    /**
     * Same flow as hitApi, but through the authenticated client, passing "application/json" and
     * "Bearer " plus token to the API method. No connectivity check is made here, so an offline
     * device ends in onFailure.
     */
    public void hitApiWithToken(final String tag, final boolean showLoader, String url,
                                HashMap<String, Object> map, String token) {
        if (showLoader)
            progressHUD = ProgressHUD.show(context, "Please Wait...",
                    false, false, null);
        final ProgressHUD loader = showLoader ? progressHUD : null;
        Call<JsonObject> call = ApiClient.getApi()
                .hitApiWithToken(ApiClient.baseUrl + url, map,
                        "application/json", "Bearer " + token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                getData(response, tag, loader);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loader != null)
                    loader.dismiss();
                Toast.makeText(context, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * showLoader is not final; the callbacks read the final loader instead.
     */
    public void hitMultipartWithToken(final String tag, MultipartBody.Part filePart, boolean showLoader, String url,
                                      HashMap<String, RequestBody> map, String token) {
        // Sends filePart together with the text parts in map as one multipart request; everything
        // else is handled as in hitApiWithToken.
        if (showLoader) {
            progressHUD = ProgressHUD.show(context, "Please Wait..."
                    , false, false, null);
        }
        final ProgressHUD loader = showLoader ? progressHUD : null;
        Call<JsonObject> call = ApiClient.getApi()
                .hitMultipartApiWithToken(ApiClient.baseUrl + url,
                        filePart, map, "application/json",
                        "Bearer " + token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                getData(response, tag, loader);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loader != null)
                    loader.dismiss();
                Toast.makeText(context, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * GET variant with no body, only the path and the two header values; results go through
     * getData like the other calls.
     */
    public void hitGetApiWithToken(final String tag, final boolean showLoader, String url, String token) {
        if (showLoader) {
            progressHUD = ProgressHUD.show(context, "Please Wait..."
                    , false, false, null);
        }
        final ProgressHUD loader = showLoader ? progressHUD : null;
        Call<JsonObject> call = ApiClient.getApi()
                .hitGetApiWithToken(ApiClient.baseUrl + url,
                        "application/json",
                        "Bearer " + token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                getData(response, tag, loader);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loader != null)
                    loader.dismiss();
                Toast.makeText(context, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * Only a successful response whose code is exactly 200 reaches getResponse with its body; a
     * 201 or 204, though successful, falls through to the toast branch.
     */
    public void getData(Response response, String tag, ProgressHUD loader) {
        if (response.isSuccessful() && response.code() == 200) {
            getResponse(tag, (JsonObject) response.body());
        } else {
            // For 401 the subclass still gets a call: a fresh UserModal with status false is
            // serialised by Gson and re-parsed into a JsonObject, so the failure arrives through
            // the same getResponse path as a normal reply.
            if (response.code() == 401) {
                try {
                    UserModal userModal = new UserModal();
                    userModal.setStatus(false);
                    Gson gson = new GsonBuilder().create();
                    String json = gson.toJson(userModal);
                    JsonParser parser = new JsonParser();
                    JsonObject mJson = (JsonObject) parser.parse(json);
                    getResponse(tag, mJson);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Something went wrong..", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }
        }
        // The loader closes in every branch, but only after getResponse returns, so work done
        // inside getResponse happens while it is still visible.
        if (loader != null)
            loader.dismiss();
    }

    private boolean checkInternetConnectivity() {
        return true;
    }
}
