// Stand-in for Firebase Authentication (not served here): checks a phone credential against the
// code that PhoneAuthProvider issued for its verification id. Nothing leaves the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Succeeds only if the credential's code is the one issued for its verification id. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String issued = PhoneAuthProvider.issuedCode(credential.verificationId);
        if (issued == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification ID used to create the phone auth credential is invalid."));
        } else if (!issued.equals(credential.getSmsCode())) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        } else {
            source.setResult(new AuthResult());
        }
        return source.getTask();
    }
}
