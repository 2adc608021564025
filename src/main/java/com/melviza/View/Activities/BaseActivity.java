/*
 * Serves as the shared base for the app's screens: it sets the layout each subclass names, sets up
 * the Places SDK and PreferenceServices, and offers validation, date, keyboard, navigation,
 * fragment and image helpers. Its hit* methods send Retrofit requests, optionally behind a
 * ProgressHUD. Each reply goes through getData, which passes the JSON to the subclass's
 * getResponse under the request code the caller chose. A 401 reply is turned into a status-false
 * object before it is passed on. Subclasses must call super.onCreate first, because the content
 * view and preferences are only ready after it.
 */
package com.melviza.View.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.libraries.places.api.Places;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.Network.ApiClient;
import com.melviza.R;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.ProgressHUD;
import com.melviza.Utils.Utility;
import com.theartofdev.edmodo.cropper.CropImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity {

    public static boolean actionPerformed;
    ImageView imageView;
    Uri imageUri;
    /**
     * Each request that shows a loader overwrites this field, so it only ever refers to the newest
     * HUD. Each callback dismisses the HUD it captured as its own local loader.
     */
    ProgressHUD progressHUD;
    ImageView crossImage;
    public int openedUserPosition;

    // dialog listener
    public interface AlertCallBack {
        void yes();

        void no();
    }

    /**
     * @param savedInstanceState : get data from previous activity
     *                           set view at its creation
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before subclasses look up views. BlockedUsersActivity calls findViewById right
        // after super.onCreate, which needs this layout to be set already.
        setContentView(getLayoutResourceId());

        // initialize the Places SDK
       Places.initialize(BaseActivity.this, "YOUR_PLACES_API_KEY");
        // Create a new Places client instance.
        Places.createClient(this);

        // Initialised here so subclasses can call PreferenceServices.getInstance() from their own
        // onCreate, as BlockedUsersActivity does to read the access token.
        PreferenceServices.init(this);
    }


    public static boolean emailValidate(String emailEdtString) {
        String regExpn = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        final Pattern pattern = Pattern.compile(regExpn);
        final Matcher matcher = pattern.matcher(emailEdtString);
        return matcher.matches();
    }

    /**
     * Expects d/M/yyyy with optional leading zeros and years 1900 to 2099, so "5/3/2021" and
     * "05/03/2021" pass. Only the ranges of the fields are checked, so "31/02/2020" passes too.
     */
    public static boolean dateValidate(String dateEdtString) {
        String regExpn = "(0?[1-9]|[12][0-9]|3[01])/(0?[1-9]|1[012])/((19|20)\\d\\d)";
        final Pattern pattern = Pattern.compile(regExpn);
        final Matcher matcher = pattern.matcher(dateEdtString);
        return matcher.matches();
    }

    /**
     * Accepts 24-hour H:mm or HH:mm. "7:05" and "23:59" pass, while "24:00" and "7:5" fail.
     */
    public static boolean timeValidate(String timeEdtString) {
        String regExpn = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
        final Pattern pattern = Pattern.compile(regExpn);
        final Matcher matcher = pattern.matcher(timeEdtString);
        return matcher.matches();
    }

    /**
     * A Calendar set to 5 March 2021 gives "2021-03-05". A new formatter is made on each call, so
     * the method does not share one SimpleDateFormat between callers.
     */
    public String getFormattedDate(Calendar calendar) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        return sdf.format(calendar.getTime());
    }

    /**
     * Input like "2021-03-05 02:30:00" becomes "Mar 05, 2021". The month name comes from the
     * default locale, and "hh" is the 12-hour field. Input that does not parse is given back as it
     * is.
     */
    public String formatDate(String date){
        SimpleDateFormat spf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date newDate= null;
        try {
            newDate = spf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        spf= new SimpleDateFormat("MMM dd, yyyy");
        return newDate == null ? date : spf.format(newDate);
    }

    /**
     * @param activity : hide the keyboard after click on some specific  view in the app
     */
    public static void hideSoftKeyboard(Activity activity) {
        // getCurrentFocus() returns null when no view has focus. The resulting exception is
        // caught, so in that case nothing happens.
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Basic Navigation method to navigate to next screen with and without data.
     *
     * @param ct       is the current context
     * @param classs   is the Class of activity to navigate to
     * @param isFinish will finish the current activity
     */
    public void navigateToNextScreen(Context ct, Class<?> classs, boolean isFinish) {
        // The single-argument Intent is built from ct, but startActivity and finish act on this
        // activity.
        Intent intent = new Intent(ct, classs);
        startActivity(intent);
        if (isFinish) {
            finish();
        }
        // Called right after startActivity so the fade replaces the default transition for both
        // the new and the finishing screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    public void navigateToNextScreen(Context ct, Class<?> classs, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(ct, classs);
        // bundle is copied into the intent's extras; the target reads them from
        // getIntent().getExtras().
        intent.putExtras(bundle);
        startActivity(intent);
        if (isFinish) {
            finish();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * set layout id of every activity
     * @return Integer which is the xml id of the layout of activity
     */
    protected abstract int getLayoutResourceId();

    /**
     * Receives the result of every api call, identified by its request code
     */
    public abstract void getResponse(String requestCode, JsonObject jsonObject);

    /**
     * The current layout must contain R.id.container. replace removes whatever fragment was there,
     * and commit() applies the change asynchronously rather than at once.
     */
    public void setFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag).commit();
    }

    /**
     * This includes hit apis without token and with header as well as with multipart
     */

    public void hitApi(String type, boolean isShowLoader, String url, HashMap<String, Object> params) {
        // When the device is offline, only a network toast is shown; no loader is created and no
        // request is sent.
        if (Utility.isNetworkAvailable(BaseActivity.this)) {
            if (isShowLoader)
                progressHUD = ProgressHUD.show(BaseActivity.this, "Please Wait...", false, false, null);
            // Captured per call so this request's callbacks dismiss their own HUD even if a later
            // call replaces progressHUD.
            final ProgressHUD loader = isShowLoader ? progressHUD : null;
            Call<JsonObject> call;
            // The full address is ApiClient.baseUrl followed by the relative path the caller
            // passes, such as ApiUrls.blockUsersListing.
            call = ApiClient.getApiWithoutToken().hitApi(ApiClient.baseUrl + url, params);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                    // Every HTTP reply, including error codes, reaches getData, which picks
                    // between getResponse and a toast and then dismisses the loader.
                    getData(response, type, loader);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On a transport failure getResponse is never called, so the subclass gets no
                    // callback for this request code.
                    if (loader != null)
                        loader.dismiss();
                    Toast.makeText(BaseActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Utility.showNetworkToast(BaseActivity.this);
        }
    }

    public void hitApiWithToken(String type, boolean isShowLoader, String url, HashMap<String, Object> params, String token) {
        if (isShowLoader)
            progressHUD = ProgressHUD.show(BaseActivity.this, "Please Wait...", false, false, null);
        final ProgressHUD loader = isShowLoader ? progressHUD : null;
        Call<JsonObject> call;
        // The token goes in as a "Bearer <token>" authorization value together with a JSON content
        // type.
        call = ApiClient.getApi().hitApiWithToken(ApiClient.baseUrl + url, params, "application/json", "Bearer " + token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                getData(response, type, loader);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loader != null)
                    loader.dismiss();
                Toast.makeText(BaseActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * body carries the file part, and params carries the other form fields as RequestBody parts.
     */
    public void hitMultipartWithToken(String type, MultipartBody.Part body, boolean isShowLoader, String url, HashMap<String, RequestBody> params, String token) {
        if (isShowLoader)
            progressHUD = ProgressHUD.show(BaseActivity.this, "Please Wait...", false, false, null);
        final ProgressHUD loader = isShowLoader ? progressHUD : null;
        Call<JsonObject> call;
        call = ApiClient.getApi().hitMultipartApiWithToken(ApiClient.baseUrl + url, body, params, "application/json", "Bearer " + token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                getData(response, type, loader);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loader != null)
                    loader.dismiss();
                Toast.makeText(BaseActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void hitGetApiWithToken(String type, boolean isShowLoader, String url, String token) {
        if (isShowLoader)
            progressHUD = ProgressHUD.show(BaseActivity.this, "Please Wait...", false, false, null);
        final ProgressHUD loader = isShowLoader ? progressHUD : null;
        Call<JsonObject> call;
        call = ApiClient.getApi().hitGetApiWithToken(ApiClient.baseUrl + url, "application/json", "Bearer " + token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                getData(response, type, loader);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // This variant only dismisses the loader if it is still showing.
                if (loader != null && loader.isShowing())
                  loader.dismiss();
                Toast.makeText(BaseActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void hitGetApiWithoutToken(String type, boolean isShowLoader, String url) {
        if (isShowLoader)
            progressHUD = ProgressHUD.show(BaseActivity.this, "Please Wait...", false, false, null);
        final ProgressHUD loader = isShowLoader ? progressHUD : null;
        Call<JsonObject> call;
        call = ApiClient.getApi().hitGetApiWithoutToken(ApiClient.baseUrl + url);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                getData(response, type, loader);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loader != null)
                    loader.dismiss();
                Toast.makeText(BaseActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * @param response:   get response
     * @param type
     * @param loader: this request's loader, or null
     */
    public void getData(Response<JsonObject> response, String type, ProgressHUD loader) {
        // Only exactly 200 reaches getResponse with the real body. A 201, for example, passes
        // isSuccessful() but fails the code check and ends in the toast branch.
        if (response.isSuccessful() && response.code() == 200) {
            getResponse(type, response.body());
        } else if (response.code() == 401) {
            try {
                UserModal userModal = new UserModal();
                userModal.setStatus(false);
                String userString = new GsonBuilder().create().toJson(userModal);
                JsonParser jsonParser = new JsonParser();
                getResponse(type, (JsonObject) jsonParser.parse(userString));
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Toast.makeText(BaseActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(BaseActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
        }
        // The loader is this request's own, so another loaded call started from getResponse keeps
        // its loader.
        try {
            // Any exception from dismiss is logged and swallowed so it does not leave the Retrofit
            // callback.
            if (loader != null && loader.isShowing()) {
                loader.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param iv: to pick image form gallery
     */
    void pickImage(ImageView iv) {
        // Kept in the field so the target view is still known when the crop result comes back
        // under request code 203.
        imageView = iv;
        // The crop screen is fixed to a 6:7 aspect ratio and saves JPEG output at quality 80.
        startActivityForResult(CropImage.activity()
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .setAspectRatio(6, 7)
                .setOutputCompressQuality(80)
                .getIntent(this), 203);
    }

    /**
     * Renders a drawable resource into an ARGB_8888 bitmap at its intrinsic size.
     * Bitmap.createBitmap throws when either size is zero or negative, so the resource needs an
     * intrinsic width and height.
     */
    public Bitmap getBitmapFromVectorDrawable(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(this, drawableId);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the full canvas so the drawable fills the whole bitmap instead of
        // drawing at its default bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

}
