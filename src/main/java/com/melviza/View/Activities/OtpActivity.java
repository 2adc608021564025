/*
 * Verifies a phone number with a one-time SMS code through Firebase phone authentication, then
 * logs the user in through the app's own API. onCreate reads the number and country code from the
 * intent, wires the views and starts verification at once. The SMS callbacks store the
 * verification id, and either an auto-retrieved credential or a code typed into the PinView leads
 * to hitLoginApi, the typed code first passing a Firebase sign-in. getResponse then sends the user
 * to the home screen, out of the app when blocked, or to signup.
 */
package com.melviza.View.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.chaos.view.PinView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.ProgressHUD;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class OtpActivity extends BaseActivity implements View.OnClickListener {
    PinView otpView;
    private FirebaseAuth mAuth;
    ImageView backBtn;
    TextView tvPhone;
    TextView countryCodeTxt;
    TextView textView;
    TextView tv_resend_code;
    /**
     * Combined as "+" + countryCode + phoneNumber wherever the full number is needed, so country
     * code 44 and 7000000000 give +447000000000.
     */
    String phoneNumber = "";
    Button btn_verify;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks
        mCallbacks;
    /**
     * Stays empty until onCodeSent fills it; an empty value tells onVerificationCompleted that no
     * code has been sent yet.
     */
    String  mVerificationId = "";
    String code = "";
    String countryCode = "";
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    CountDownTimer resendTimer;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_otp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Wrapped in try because getSupportActionBar returns null when the theme has no action
            // bar.
            getSupportActionBar().hide();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Shown before verification starts; onCodeSent, onVerificationFailed or the login response
        // later dismisses it.
        progressHUD = ProgressHUD.show(OtpActivity.this, "Please Wait...", false, false, null);
        FirebaseApp.initializeApp(this);
        PreferenceServices.init(this);
        // Must run before findIds and requestOtp, which both read phoneNumber and countryCode.
        getIntentvalues();
        findIds();
        requestOtp();
    }

    @Override
    public void getResponse(String apicallName, JsonObject jsonObject) {
        // Only the response named "login", sent by hitLoginApi, is handled.
        if (apicallName.equalsIgnoreCase("login")) {
            UserModal mModel = new Gson().fromJson(jsonObject, UserModal.class);
            if (progressHUD != null && progressHUD.isShowing()) {
                progressHUD.dismiss();
            }
            // A false status opens the signup screen with the full number under "phone" instead of
            // logging in.
            if (mModel.getStatus()) {
                // Only an admin_block value of "0" lets the user in; any other value shows a toast
                // and closes every activity of the task.
                if(mModel.getData().getAdmin_block().equalsIgnoreCase("0")) {
                PreferenceServices.getInstance().saveUserLoginStatus(true);
                PreferenceServices.getInstance().saveUserProfile(mModel);
                // The current time is stored only once: when the profile has a non-blank address
                // and getDate() still returns 0.
                if (mModel.getData().getAddress() != null && !mModel.getData().getAddress().toString().trim().equalsIgnoreCase("") && PreferenceServices.getInstance().getDate() == 0) {
                    long date = new Date(System.currentTimeMillis()).getTime();
                    PreferenceServices.getInstance().saveDate(date);
                }
                navigateToNextScreen(OtpActivity.this, HomeActivity.class,true);
            }
            else
            {
                Toast.makeText(OtpActivity.this, "You are blocked by admin.", Toast.LENGTH_SHORT).show();
                finishAffinity();
            }
            } else {
                Bundle mBundle=new Bundle();
                mBundle.putString("phone","+"+countryCode+phoneNumber);
               navigateToNextScreen(OtpActivity.this, SignupScreenActivity.class,mBundle,true);
            }
        }
    }

    private void getIntentvalues() {
        Bundle bundle = getIntent().getExtras();
        // Without extras both fields keep their empty defaults; a missing key gives null.
        if (bundle != null) {
            phoneNumber = bundle.getString("phone");
            countryCode=bundle.getString("country_code");
        }
    }

    private void findIds() {
        textView = findViewById(R.id.textView);
        tv_resend_code = findViewById(R.id.tv_resend);
        tvPhone = findViewById(R.id.tv_phone);
        countryCodeTxt= findViewById(R.id.countryCodeTxt);
        countryCodeTxt.setText("+"+countryCode+" ");
        textView.setText("Please enter verification code sent to");
        tvPhone.setText(phoneNumber);
        tv_resend_code.setOnClickListener(this);
        otpView = findViewById(R.id.otpView);
        mAuth = FirebaseAuth.getInstance();
        backBtn = findViewById(R.id.backBtn);
        btn_verify = findViewById(R.id.btn_verify);
        btn_verify.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        btn_verify.setOnClickListener(this);
    }

    /**
     * Builds fresh callbacks and asks Firebase to send a code to the full number, with a 60 second
     * timeout tied to this activity; the resend timer calls it again.
     */
    private void requestOtp() {
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // getSmsCode can be null when verification completes without an SMS, so the
                // PinView is filled only when a code exists.
                code=phoneAuthCredential.getSmsCode();
                if(code!=null)
                    otpView.setText(code);
                // The login call fires from here only while onCodeSent has not stored an id; once
                // a code was sent, the user must still tap verify.
                if (mVerificationId == null || mVerificationId.equalsIgnoreCase("")) {
                    otpView.setText(code);
                    hitLoginApi();
                }

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Toast.makeText(OtpActivity.this, "Verification Failed", Toast.LENGTH_SHORT).show();
                // Besides the generic toast, invalid-credential and too-many-requests errors also
                // show Firebase's own message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(OtpActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } else if ((e instanceof FirebaseTooManyRequestsException)) {
                    Toast.makeText(OtpActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
                if (progressHUD != null && progressHUD.isShowing())
                    progressHUD.dismiss();
            }


            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // Kept for verifyVerificationCode, which pairs it with the typed code to build a
                // credential.
                mVerificationId = verificationId;
                if (progressHUD != null && progressHUD.isShowing()) {
                   progressHUD.dismiss();
                    // The keyboard is forced open only when this callback is the one that
                    // dismisses the loader.
                    try {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+"+countryCode+phoneNumber, 60, TimeUnit.SECONDS, this, mCallbacks);
    }

    private void verifyVerificationCode(String code) {
        try {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithPhoneAuthCredential(credential);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // No code was sent to check against, so the loader goes and the user is told.
            if (progressHUD != null && progressHUD.isShowing())
                progressHUD.dismiss();
            Toast.makeText(OtpActivity.this, "Verification Failed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * On success the login API runs and the loader stays up until getResponse; on failure the
     * loader goes and the toast reads "Invalid code entered" for an invalid-credential error,
     * otherwise a generic message.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        hitLoginApi();
                    } else {
                        String message = "Somthing went wrong";
                        if (progressHUD != null && progressHUD.isShowing())
                            progressHUD.dismiss();
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                            message = "Invalid code entered";
                        }
                        Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                }
            });
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn)
        {
            onBackPressed();
        }
        else if(view == btn_verify)
        {
            // Only the length is checked: "12345" shows the hint, while six or more characters go
            // on to Firebase.
            if(otpView.getText().toString().length()<6) {
                Toast.makeText(OtpActivity.this, R.string.enter_otp, Toast.LENGTH_SHORT).show();
            }
            else
            {
                progressHUD = ProgressHUD.show(OtpActivity.this, "Please Wait...", false, false, null);
                verifyVerificationCode( otpView.getText().toString());
            }
        } else if (view==tv_resend_code){
// Counts down 30 s in 1 s ticks, showing for example "Resend code in:29" at 29400 ms left; the
// link stays disabled meanwhile and a new code is requested only in onFinish.
resendTimer = new CountDownTimer(30000, 1000) {

    public void onTick(long millisUntilFinished) {
        tv_resend_code.setEnabled(false);
        tv_resend_code.setClickable(false);
        tv_resend_code.setFocusable(false);
        tv_resend_code.setText("Resend code in:"+millisUntilFinished / 1000);
    }

    public void onFinish() {
        tv_resend_code.setEnabled(true);
        tv_resend_code.setClickable(true);
        tv_resend_code.setFocusable(true);
        requestOtp();
        tv_resend_code.setText("Resend Code");
    }
}.start();
        }
    }

    private void hitLoginApi() {
        // Sends the full number, the device's Firebase Instance ID token and a device value of 1;
        // the reply reaches getResponse under the name "login".
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", "+"+countryCode+phoneNumber);
        params.put("device_token", FirebaseInstanceId.getInstance().getToken());
        params.put("device", 1);
        hitApi("login", false, ApiUrls.login, params);
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard(OtpActivity.this);
        finish();
        // Passing 0 and 0 closes the screen without an exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending onFinish from calling requestOtp after the activity is gone.
        if (resendTimer != null)
            resendTimer.cancel();
    }

}
