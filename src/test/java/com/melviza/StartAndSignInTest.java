/*
 * Drives the launcher screen and the phone sign-in screen in Robolectric, with users made through
 * the inherited signUp and signIn helpers. launch() builds SplashMainScreenActivity from the
 * package's launch intent with fine location granted. otpFrom() fills in the country code and
 * phone, taps continue, and builds OtpActivity from the intent the splash started. enterCode()
 * types a code, taps Verify and polls until the OTP screen starts its next activity. Tests chain
 * these helpers and then check toasts, the intents started and what PreferenceServices holds
 * afterwards.
 */
package com.melviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melviza.Utils.PreferenceServices;
import com.melviza.View.Activities.HomeActivity;
import com.melviza.View.Activities.OtpActivity;
import com.melviza.View.Activities.SignupScreenActivity;
import com.melviza.View.Activities.SplashMainScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher and the phone sign-in. */
public class StartAndSignInTest extends AppTestBase {

    /** Starts the app from its launcher intent, as the home screen does, with location allowed. */
    static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so any permission check the splash makes during
        // setup() already finds location allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The launch intent carries the MAIN action and LAUNCHER category, so the splash receives
        // the same intent a home screen would send.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start, resume and makes the activity visible before it is returned.
        return Robolectric.buildActivity(SplashMainScreenActivity.class, launcher).setup().get();
    }

    /** Delivers a location fix to the launcher's location listener. */
    static void fix(Activity splash, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // simulateLocation hands the fix to the listeners registered on the shadow LocationManager
        // of the splash's context.
        shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling runs any callbacks the fix posted to the main looper before the caller reads
        // their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches a fresh splash on each call, so every OtpActivity it returns starts from a new
     * launch.
     */
    static OtpActivity otpFor(String countryCode, String phone) {
        return otpFrom(launch(), countryCode, phone);
    }

    /** Phone entry on the launcher -> OtpActivity, which has been told the code was sent. */
    static OtpActivity otpFrom(Activity splash, String countryCode, String phone) {
        ((EditText) splash.findViewById(R.id.countryCodeEdt)).setText(countryCode);
        ((EditText) splash.findViewById(R.id.phoneEdt)).setText(phone);
        // On valid input this records an intent rather than starting a real activity; Robolectric
        // only queues it.
        splash.findViewById(R.id.continueBtn).performClick();
        // getNextStartedActivity removes the intent from the queue, so a later call returns the
        // next one or null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building from the recorded intent hands OtpActivity the phone and country_code extras
        // the splash put in it.
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, next).setup().get();
        // Runs the work OtpActivity posted during setup before the caller types a code.
        shadowOf(Looper.getMainLooper()).idle();
        return otp;
    }

    /** Types the code and taps Verify; returns the screen opened after the server's reply. */
    static Intent enterCode(OtpActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.otpView)).setText(code);
        otp.findViewById(R.id.btn_verify).performClick();
        // A one-element array lets the lambda below store a value, since a lambda cannot assign a
        // local variable.
        Intent[] next = new Intent[1];
        // The intent is saved inside the condition because getNextStartedActivity removes it;
        // polling it again would return null and lose it.
        waitFor(() -> (next[0] = shadowOf(otp).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Test of a signed-out launch: the phone entry rules, and that the splash takes only one
     * location fix.
     */
    @Test
    public void signedOutLaunchShowsPhoneEntryAndTakesOneLocationFix() {
        Activity splash = launch();
        // Two fixes are delivered, but the static fields below still hold the first one, 10.25 and
        // 77.5, so the second is ignored.
        fix(splash, 10.25, 77.5);
        fix(splash, 11.0, 78.0);
        assertEquals("10.25", SplashMainScreenActivity.lat);
        assertEquals("77.5", SplashMainScreenActivity.lng);

        EditText phone = splash.findViewById(R.id.phoneEdt);
        splash.findViewById(R.id.continueBtn).performClick();
        // An empty phone gives the phone message first.
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());
        ((EditText) splash.findViewById(R.id.countryCodeEdt)).setText("");
        phone.setText("555 123-400");
        splash.findViewById(R.id.continueBtn).performClick();
        // Once a phone is typed, an empty country code gives its own message.
        assertEquals("Please enter country code", ShadowToast.getTextOfLatestToast());
        // Nothing was popped from the queue yet, so null here means neither tap started an
        // activity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        ((EditText) splash.findViewById(R.id.countryCodeEdt)).setText("+91");
        splash.findViewById(R.id.continueBtn).performClick();
        Intent otp = shadowOf(splash).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        // The entered "555 123-400" arrives with its space and dash removed, as "555123400".
        assertEquals("555123400", otp.getStringExtra("phone"));
        // The "+91" typed in the field arrives as "91", without the plus.
        assertEquals("91", otp.getStringExtra("country_code"));
    }

    @Test
    public void signedInLaunchOpensHome() throws Exception {
        // Signing in before launch means the splash finds a stored login and skips the phone
        // entry.
        signIn(signUp("Stella", "2", "1", "1995-01-01", 10.1, 77.1));
        Activity splash = launch();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself once it has handed over to Home.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void knownPhoneSignsInToHomeWithProfileStored() throws Exception {
        JsonObject user = signUp("Kiran", "1", "2", "1990-06-15", 10.2, 77.2);
        String phone = user.getAsJsonObject("data").get("phone").getAsString();
        // substring(2) drops the leading "+1" from the stored phone, because the country code goes
        // into its own field.
        OtpActivity otp = otpFor("1", phone.substring(2));
        // The OTP screen shows the code with a plus and a trailing space: "+1 ".
        assertEquals("+1 ", ((TextView) otp.findViewById(R.id.countryCodeTxt)).getText().toString());

        // codeFor takes the full number with its country code, the same form the server stores.
        Intent home = enterCode(otp, codeFor(phone));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(otp.isFinishing());
        assertTrue(PreferenceServices.getInstance().getUserLoginStatus());
        // The stored profile is what the server returned for this phone, so its id matches the
        // user made by signUp.
        assertEquals(id(user), (int) PreferenceServices.getInstance().getUserProfile().getData().getId());
        assertEquals("Kiran", PreferenceServices.getInstance().getUserProfile().getData().getName());
    }

    @Test
    public void codeIsCheckedAndUnknownOrBlockedPhonesAreRouted() throws Exception {
        String phone = newPhone();
        OtpActivity otp = otpFor("1", phone);
        String code = codeFor("+1" + phone);
        ((EditText) otp.findViewById(R.id.otpView)).setText(code.substring(1));
        otp.findViewById(R.id.btn_verify).performClick();
        assertEquals("Please enter the 6 digit code", ShadowToast.getTextOfLatestToast());
        ((EditText) otp.findViewById(R.id.otpView)).setText(code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btn_verify).performClick();
        // The failure toast comes from a callback on the main looper, so the looper is idled
        // before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid code entered", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceServices.getInstance().getUserLoginStatus());

        // The correct code for a phone with no account routes to sign-up and passes the full
        // number, "+1" plus the digits.
        Intent signup = enterCode(otp, code);
        assertEquals(SignupScreenActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals("+1" + phone, signup.getStringExtra("phone"));

        JsonObject blocked = signUp("Blocked", "1", "2", "1990-06-15", 10.3, 77.3);
        server.blockByAdmin(id(blocked));
        String blockedPhone = blocked.getAsJsonObject("data").get("phone").getAsString();
        OtpActivity blockedOtp = otpFor("1", blockedPhone.substring(2));
        ((EditText) blockedOtp.findViewById(R.id.otpView)).setText(codeFor(blockedPhone));
        blockedOtp.findViewById(R.id.btn_verify).performClick();
        // The reply arrives asynchronously, so the test waits for the OTP screen to finish rather
        // than checking at once.
        waitFor(blockedOtp::isFinishing);
        assertEquals("You are blocked by admin.", ShadowToast.getTextOfLatestToast());
        // A blocked user gets a toast and a closed screen, with no activity started.
        assertNull(shadowOf(blockedOtp).getNextStartedActivity());
        assertFalse(PreferenceServices.getInstance().getUserLoginStatus());

        // No code was sent (the number is too short): Verify says so and the loader goes.
        OtpActivity unsent = otpFor("1", "12");
        ((EditText) unsent.findViewById(R.id.otpView)).setText("123456");
        unsent.findViewById(R.id.btn_verify).performClick();
        assertEquals("Verification Failed", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the loader opened by the Verify tap.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resendCountsDownThenSendsANewCode() {
        String phone = "+1" + newPhone();
        OtpActivity otp = otpFor("1", phone.substring(2));
        TextView resend = otp.findViewById(R.id.tv_resend);
        // Tapping resend starts the countdown; the log count below shows that no new code is sent
        // at the tap itself.
        resend.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds in, the label reads 20, so the countdown runs about 30 seconds.
        assertEquals("Resend code in:20", resend.getText().toString());
        assertFalse(resend.isEnabled());
        // Counts the lines logged under that tag that mention this number; the single line here is
        // the first send from the continue tap.
        assertEquals(1, ShadowLog.getLogsForTag("PhoneAuthStandIn").stream().filter(l -> l.msg.contains(phone)).count());

        // Ten plus 21 seconds takes the clock past the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("Resend Code", resend.getText().toString());
        assertTrue(resend.isEnabled());
        // The second logged send is the new code, sent when the countdown ended.
        assertEquals(2, ShadowLog.getLogsForTag("PhoneAuthStandIn").stream().filter(l -> l.msg.contains(phone)).count());
        // codeFor gives the latest code, and it is accepted; a phone with no account goes on to
        // sign-up.
        Intent signup = enterCode(otp, codeFor(phone));
        assertEquals(SignupScreenActivity.class.getName(), signup.getComponent().getClassName());
    }
}
