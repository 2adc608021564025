// Stand-in for Firebase phone sign-in (not served here): instead of sending an SMS it makes a
// random 6-digit code, writes it to the log (tag "PhoneAuthStandIn") and reports onCodeSent.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthStandIn";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Codes stay here for the life of the process. Firebase's expire, so in this stub an old code
     * never times out.
     */
    private static final Map<String, String> codesByVerificationId = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Issues a new code for phoneNumber ("+" and country code, then the number). A number that is
     * not in that form gets onVerificationFailed instead. timeout is accepted but there is no
     * automatic retrieval, so onVerificationCompleted is never called.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit,
                                  Activity activity, final OnVerificationStateChangedCallbacks callbacks) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{6,15}")) {
            final FirebaseException error = new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect: " + phoneNumber);
            mainHandler.post(() -> callbacks.onVerificationFailed(error));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            codesByVerificationId.put(verificationId, code);
        }
        Log.i(TAG, "Verification code for " + phoneNumber + " is " + code);
        mainHandler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** Like Firebase's, refuses to build a credential without a verification id. */
    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        if (verificationId == null || verificationId.isEmpty()) {
            throw new IllegalArgumentException("A credential needs the verification id from onCodeSent");
        }
        return new PhoneAuthCredential(verificationId, code);
    }

    static String issuedCode(String verificationId) {
        synchronized (PhoneAuthProvider.class) {
            return verificationId == null ? null : codesByVerificationId.get(verificationId);
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
