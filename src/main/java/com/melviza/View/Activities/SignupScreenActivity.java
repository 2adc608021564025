/*
 * Collects sign-up details over two card steps and sends them as one multipart request. onCreate
 * binds the views and asks for the web pages content without a token; getResponse stores the
 * privacy policy and FAQ entries from that reply. The first card takes a cropped profile photo, a
 * name and a birth date, and btnNext checks these before it swaps card1 for card2, where gender,
 * interest and an age range are chosen. The choices sit in the fields gender, interested, imageUri
 * and strDate, and the age labels. hitSignUpApi reads them once the policy box is ticked, and on a
 * 201 reply with a true status it saves the login state and profile and opens the home screen.
 */
package com.melviza.View.Activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.github.guilhe.views.SeekBarRangedView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.Location.GPSFuseTracker;
import com.melviza.Modal.Pojo.PompMetaModal;
import com.melviza.Modal.Pojo.PrivacyPolicyModal;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.Network.ApiClient;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.Constants;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.ProgressHUD;
import com.melviza.Utils.Utility;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupScreenActivity extends BaseActivity implements View.OnClickListener {

    TextView privacyPolicyTxt, tcTxt, tv_male, tv_female, tv_other, tv_maleInterested, tv_femaleInterested, tv_otherInterested, tv_dob, tv_maximum_age, tv_minimum_age;
    /**
     * Starts as the male-interest constant and is changed only by the three interest options in
     * onClick; hitSignUpApi sends it as decimal text.
     */
    byte interested = Constants.INTERESTED_IN_MALE;
    /**
     * Refilled with today's date each time the date picker opens. They serve as the dialog's first
     * shown date and as the month and day of its latest allowed date.
     */
    private int mYear, mMonth, mDay;
    Button btn_continue, btnNext;
    SeekBarRangedView rangeSeekBar;
    RelativeLayout datePickerLyt;
    Uri imageUri;
    ImageView iv_date_picker, iv_upload_image, iv_profile_pic, btn_back;
    CheckBox policyCheckbox;
    EditText name;
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    CardView card1, card2;
    /**
     * Set to 1, 2 or 0 by the male, female and other options in onClick. It starts at 1, so a user
     * who never taps an option is sent as 1.
     */
    byte gender = 1;
    /**
     * Written only in onDateSet, through getFormattedDate, and sent as the birth date by
     * hitSignUpApi.
     */
    String strDate;
    /**
     * One instance is reused for every pick; onDateSet overwrites its year, month and day each
     * time.
     */
    Calendar calendar = Calendar.getInstance();
    boolean permissionAllowed = false;
    AppBarLayout headerLyt;
    GPSFuseTracker gpsFuseTracker;
    ArrayAdapter<String> gender_adapter;
    ImageView backBtn;
    /**
     * Read once in onCreate; hitSignUpApi swaps a null value for an empty string before building
     * the request.
     */
    String firebaseToken;
    /**
     * Both start as empty models so that the policy links can read them before the webPages reply
     * arrives.
     */
    PrivacyPolicyModal privacyPolicy = new PrivacyPolicyModal(), faq = new PrivacyPolicyModal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        // Views must be bound here, before the token fetch and the request, because the listeners
        // and selectAge rely on them.
        findIds();

        firebaseToken = FirebaseInstanceId.getInstance().getToken();
        // The "webPages" tag passed here is the one getResponse matches to parse the reply.
        hitGetApiWithoutToken("webPages", true, ApiUrls.webPages);
    }

    @Override
    public void getResponse(String from, JsonObject jsonObject) {
        // Replies under any other tag are ignored here.
        if (from.equalsIgnoreCase("webPages")) {
            PompMetaModal data = new Gson().fromJson(jsonObject, PompMetaModal.class);
            // Only a true status updates the entries. Of each list only the first element is kept,
            // and a null list leaves the empty default in place.
            if (data.getStatus()) {
               if(data.getData().getPrivacy()!=null){
                   privacyPolicy = data.getData().getPrivacy().get(0);
               }
               if(data.getData().getFaq()!=null){
                   faq = data.getData().getFaq().get(0);
               }
            }
        }
    }

    private void findIds() {
        privacyPolicyTxt = findViewById(R.id.privacyPolicyTxt);
        tcTxt = findViewById(R.id.tcTxt);
        policyCheckbox = findViewById(R.id.policyCheckbox);
        name = findViewById(R.id.et_first_name);
        datePickerLyt = findViewById(R.id.datePickerLyt);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        tv_minimum_age = findViewById(R.id.tv_minimum_age);
        tv_maximum_age = findViewById(R.id.tv_maximum_age);
        btn_continue = findViewById(R.id.btn_continue);
        tv_male = findViewById(R.id.tv_male);
        tv_female = findViewById(R.id.tv_female);
        tv_other = findViewById(R.id.tv_other);
        tv_maleInterested = findViewById(R.id.tv_male_interested);
        tv_femaleInterested = findViewById(R.id.tv_female_interested);
        tv_otherInterested = findViewById(R.id.other_interested);
        iv_profile_pic = findViewById(R.id.iv_profile_pic);
        iv_upload_image = findViewById(R.id.iv_upload_image);
        tv_dob = findViewById(R.id.tv_dob);
        btnNext = findViewById(R.id.btn_next);
        btn_back = findViewById(R.id.btn_back);
        iv_date_picker = findViewById(R.id.iv_date_picker);
        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);

        // Every clickable view shares this activity as its listener, so onClick tells them apart
        // by comparing view references.
        btn_continue.setOnClickListener(this);
        tv_male.setOnClickListener(this);
        tv_female.setOnClickListener(this);
        tv_other.setOnClickListener(this);
        tv_maleInterested.setOnClickListener(this);
        tv_femaleInterested.setOnClickListener(this);
        tv_otherInterested.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        iv_upload_image.setOnClickListener(this);
        datePickerLyt.setOnClickListener(this);
        tcTxt.setOnClickListener(this);
        privacyPolicyTxt.setOnClickListener(this);

        SpannableString content = new SpannableString("Privacy Policy");
        // The span runs from index 0 to the text's length, so the whole label is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        privacyPolicyTxt.setText(content);

        content = new SpannableString("Terms & Policy");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tcTxt.setText(content);

        // The seek bar is wired only after its views are bound above.
        selectAge();
    }


    private void selectImage() {
        // The crop screen returns a JPEG at quality 80, cropped to a 6:7 width to height ratio.
        Intent in = CropImage.activity()
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .setOutputCompressQuality(80)
                .setAspectRatio(6, 7)
                .getIntent(SignupScreenActivity.this);
        // The same code 203 is checked in onActivityResult to pick out this result.
        startActivityForResult(in, 203);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 203) {
            // The crop result is read first, but its URI is used only when resultCode is
            // RESULT_OK. A cancelled crop keeps any image chosen before.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageUri = result.getUri();
                if (imageUri != null)
                    iv_profile_pic.setImageURI(imageUri);
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_signup_screen;
    }


    @Override
    public void onClick(View v) {
        // Each branch handles one view. Views without a branch do nothing.
        if (v == datePickerLyt) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            // Launch Date Picker Dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Display Selected date in textbox
                            tv_dob.setText(dayOfMonth + "-"
                                    + (monthOfYear + 1) + "-" + year);
                            // monthOfYear is zero-based, so the text above adds 1 while the
                            // calendar takes it as is. Picking the third month gives monthOfYear
                            // 2, and the label shows 3.
                            calendar.set(year, monthOfYear, dayOfMonth);
                            strDate = getFormattedDate(calendar);
                        }
                    }, mYear, mMonth, mDay);

            // Users must be at least 18 years old
            int yearsBack = 18;
            int y = Calendar.getInstance().get(Calendar.YEAR);
            // The limit is today's month and day in the year 18 years back, at 00:00, so any later
            // birth date cannot be chosen.
            y = y - yearsBack;

            Calendar maxDate = Calendar.getInstance();
            maxDate.set(y, mMonth, mDay, 0, 0);

            Date date = new Date();
            // The Date only carries the calendar's milliseconds through unchanged to setMaxDate.
            date.setTime(maxDate.getTimeInMillis());
            datePickerDialog.getDatePicker().setMaxDate(date.getTime());
            datePickerDialog.show();
        } else if (v == btnNext) {
            // Checks run in order: image, empty name, name under 3 trimmed characters, date. The
            // first one that fails shows its message and keeps card1 open. A name of "Al" passes
            // the empty check and stops at the 3-character one.
            if (imageUri == null) {
                Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
            } else if (name.getText().toString().trim().length() < 1) {
                Toast.makeText(this, "Please enter name", Toast.LENGTH_SHORT).show();
            } else if (name.getText().toString().trim().length() < 3) {
                Toast.makeText(this, "Please enter minimum 3 characters in name", Toast.LENGTH_SHORT).show();
            } else if (tv_dob.getText().toString().length() < 1) {
                Toast.makeText(this, "Please select date", Toast.LENGTH_SHORT).show();
            } else {
                // Passing every check hides the first card and shows the second, where gender,
                // interest and age range are chosen.
                card1.setVisibility(View.GONE);
                card2.setVisibility(View.VISIBLE);
            }
        } else if (v == iv_upload_image) {
            selectImage();
        } else if (v == btn_back) {
            onBackPressed();
        } else if (v == tv_male) {
            // Each of the three gender branches colours the chosen label primary and the other two
            // black. It then gives each label a background by position (left, middle, right),
            // using the coloured form only for the chosen one.
            gender = 1;
            tv_male.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_female.setTextColor(getResources().getColor(R.color.black));
            tv_other.setTextColor(getResources().getColor(R.color.black));
            tv_male.setBackground(getResources().getDrawable(R.drawable.textview_background_colored_left));
            tv_female.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tv_other.setBackground(getResources().getDrawable(R.drawable.textview_background_right));
            // Re-centres the chosen label's text after its background is replaced.
            tv_male.setGravity(Gravity.CENTER);

        } else if (v == tv_female) {
            gender = 2;
            tv_female.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_male.setTextColor(getResources().getColor(R.color.black));
            tv_other.setTextColor(getResources().getColor(R.color.black));
            tv_female.setBackground(getResources().getDrawable(R.drawable.textview_background_colored));
            tv_male.setBackground(getResources().getDrawable(R.drawable.textview_background_left));
            tv_other.setBackground(getResources().getDrawable(R.drawable.textview_background_right));
            tv_female.setGravity(Gravity.CENTER);
        } else if (v == tv_other) {
            gender = 0;
            tv_other.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_female.setTextColor(getResources().getColor(R.color.black));
            tv_male.setTextColor(getResources().getColor(R.color.black));
            tv_other.setBackground(getResources().getDrawable(R.drawable.textview_background_colored_right));
            tv_female.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tv_male.setBackground(getResources().getDrawable(R.drawable.textview_background_left));
            tv_other.setGravity(Gravity.CENTER);
        } else if (v == btn_continue) {
            // The request is sent only while the policy box is ticked; otherwise a message asks
            // the user to agree.
            if (policyCheckbox.isChecked()) {
                hitSignUpApi();
            } else {
                Toast.makeText(this, "Please agree to Terms & Policy", Toast.LENGTH_SHORT).show();
            }
        } else if (v == backBtn) {
            finish();
            overridePendingTransition(0, 0);
        } else if (v == tv_maleInterested) {
            // The three interest branches mirror the gender ones, but they store Constants values
            // in interested instead of plain numbers.
            interested = Constants.INTERESTED_IN_MALE;
            tv_maleInterested.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_femaleInterested.setTextColor(getResources().getColor(R.color.black));
            tv_otherInterested.setTextColor(getResources().getColor(R.color.black));
            tv_maleInterested.setBackground(getResources().getDrawable(R.drawable.textview_background_colored_left));
            tv_femaleInterested.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tv_otherInterested.setBackground(getResources().getDrawable(R.drawable.textview_background_right));
            tv_maleInterested.setGravity(Gravity.CENTER);
        } else if (v == tv_femaleInterested) {
            interested = Constants.INTERESTED_IN_FEMALE;
            tv_femaleInterested.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_maleInterested.setTextColor(getResources().getColor(R.color.black));
            tv_otherInterested.setTextColor(getResources().getColor(R.color.black));
            tv_femaleInterested.setBackground(getResources().getDrawable(R.drawable.textview_background_colored));
            tv_maleInterested.setBackground(getResources().getDrawable(R.drawable.textview_background_left));
            tv_otherInterested.setBackground(getResources().getDrawable(R.drawable.textview_background_right));
            tv_femaleInterested.setGravity(Gravity.CENTER);
        } else if (v == tv_otherInterested) {
            interested = Constants.INTERESTED_IN_OTHER;
            tv_otherInterested.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_femaleInterested.setTextColor(getResources().getColor(R.color.black));
            tv_maleInterested.setTextColor(getResources().getColor(R.color.black));
            tv_otherInterested.setBackground(getResources().getDrawable(R.drawable.textview_background_colored_right));
            tv_femaleInterested.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tv_maleInterested.setBackground(getResources().getDrawable(R.drawable.textview_background_left));
            tv_otherInterested.setGravity(Gravity.CENTER);
        } else if (v == privacyPolicyTxt) {
            Bundle bundle = new Bundle();
            // PrivacyPolicyActivity receives a screen title and the policy text as bundle extras.
            bundle.putString("title", "Privacy Policy");
            // privacyPolicy is filled by the webPages reply; before it arrives its text is null.
            bundle.putString("policyText", privacyPolicy.getValue());
            navigateToNextScreen(this, PrivacyPolicyActivity.class, bundle, false);
        } else if (v == tcTxt) {
            Bundle bundle = new Bundle();
            // Opens the same screen under the Terms & Policy title, also passing the privacyPolicy
            // text.
            bundle.putString("title", "Terms & Policy");
            bundle.putString("policyText", privacyPolicy.getValue());
            navigateToNextScreen(this, PrivacyPolicyActivity.class, bundle, false);
        }
    }

    private void selectAge() {
        // The same vector icon, drawn as a bitmap, serves as both the normal and the pressed
        // thumb.
        rangeSeekBar.setThumbsImage(getBitmapFromVectorDrawable(R.drawable.ic_thumb));
        rangeSeekBar.setThumbPressedImage(getBitmapFromVectorDrawable(R.drawable.ic_thumb));
        rangeSeekBar.setOnSeekBarRangedChangeListener(new SeekBarRangedView.OnSeekBarRangedChangeListener() {
            @Override
            public void onChanging(SeekBarRangedView view, float min, float max) {
                // The float values are cut to ints, so a thumb at 24.7 shows "24". hitSignUpApi
                // later reads these labels as the age range.
                tv_maximum_age.setText(String.valueOf((int) max));
                tv_minimum_age.setText(String.valueOf((int) min));
            }

            @Override
            public void onChanged(SeekBarRangedView view, float min, float max) {
            }
        });
    }


    @Override
    public Bitmap getBitmapFromVectorDrawable(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(this, drawableId);

        // Below Lollipop the drawable is wrapped by DrawableCompat and mutated, so later changes
        // do not reach the shared resource instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // The bitmap takes the drawable's own width and height. createBitmap rejects sizes that
        // are not positive, so the drawable must report an intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the canvas size makes the drawable fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private void hitSignUpApi() {

        if (firebaseToken == null) {
            firebaseToken = "";
        }

        String phone = "";
        // The phone number comes from the "phone" extra of the launching intent; when it is
        // absent, an empty string is sent.
        if (getIntent().getStringExtra("phone") != null) {
            phone = getIntent().getStringExtra("phone");
        } else {
            phone = "";
        }

        TimeZone currentTimeZone = TimeZone.getDefault();

        // The file is built from the cropped image URI's path. btnNext makes sure imageUri is set
        // before card2 and its continue button are shown.
        File avatarFile = new File(imageUri.getPath());
        RequestBody avatarBody = RequestBody.create(MediaType.parse("multipart/form-data"), avatarFile);
        // The image goes in a form part named "avatar", under the file's own name.
        MultipartBody.Part avatarPart = MultipartBody.Part.createFormData("avatar", avatarFile.getName(), avatarBody);

        // The name is trimmed and passed through Utility.makeCapitalLetterName before it is sent.
        RequestBody requestName = RequestBody.create(MediaType.parse("multipart/form-data"), Utility.makeCapitalLetterName(name.getText().toString().trim()));
        RequestBody requestPhone = RequestBody.create(MediaType.parse("multipart/form-data"), phone);
        RequestBody requestDob = RequestBody.create(MediaType.parse("multipart/form-data"), strDate);
        RequestBody requestGender = RequestBody.create(MediaType.parse("multipart/form-data"), "" + gender);
        RequestBody requestInterestedin = RequestBody.create(MediaType.parse("multipart/form-data"), "" + interested);
        // The range is sent as "min-max" from the two labels, so minimum 18 and maximum 30 give
        // "18-30".
        RequestBody requestAgeRange = RequestBody.create(MediaType.parse("multipart/form-data"), (tv_minimum_age.getText().toString().trim()) + "-" + (tv_maximum_age.getText().toString().trim()));
        // Latitude and longitude come from static fields on SplashMainScreenActivity.
        RequestBody requestLat = RequestBody.create(MediaType.parse("multipart/form-data"), SplashMainScreenActivity.lat);
        RequestBody requestLng = RequestBody.create(MediaType.parse("multipart/form-data"), SplashMainScreenActivity.lng);
        RequestBody requestDeviceToken = RequestBody.create(MediaType.parse("multipart/form-data"), firebaseToken);
        // The device's default time zone is sent by its ID string.
        RequestBody requestTimeZone = RequestBody.create(MediaType.parse("multipart/form-data"), currentTimeZone.getID());
        RequestBody requestType = RequestBody.create(MediaType.parse("multipart/form-data"), "1");

        // The progress view is shown before the call is queued and is dismissed in both callbacks.
        progressHUD = ProgressHUD.show(this, "Please wait", false, false, null);
        ApiClient.getApiWithoutToken().signUpUser(avatarPart, requestName, requestPhone, requestDob,
                requestGender, requestInterestedin, requestAgeRange, requestLat, requestLng, requestDeviceToken,
                requestTimeZone, requestType).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only status 201 counts as success. Any other reply, even another 2xx code such
                // as 200, shows the generic error.
                if (response.isSuccessful() && response.code() == 201) {
                    UserModal data = new Gson().fromJson(response.body(), UserModal.class);
                    // The body's own status flag must also be true before the login flag and
                    // profile are saved and the home screen opens.
                    if (data.getStatus()) {
                        PreferenceServices.getInstance().saveUserLoginStatus(true);
                        PreferenceServices.getInstance().saveUserProfile(data);
                        navigateToNextScreen(SignupScreenActivity.this, HomeActivity.class, true);
                    } else {
                        Toast.makeText(SignupScreenActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SignupScreenActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                }
                // Runs after both branches, so the progress view closes whether or not sign-up
                // succeeded.
                progressHUD.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure hides the progress view and says that sign-up failed.
                progressHUD.dismiss();
                Toast.makeText(SignupScreenActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setGenderSelection(TextView tvMale, TextView tvFemale, TextView tvOther) {

    }
}
