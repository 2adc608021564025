/*
 * Robolectric tests that drive phone sign-up from the splash screen through a code entry into
 * SignupScreenActivity, then fill both of its cards and land on HomeActivity, checking what
 * PreferenceServices stores. Helpers chain in order: signupScreen yields the screen, pickPhoto and
 * pickBirthDate fill the first card, drag moves the range bar, next polls for a started activity,
 * and page opens PrivacyPolicyActivity and returns what its web view shows. Other tests open the
 * policy and FAQ pages from the sign-up links and the home drawer, and check the interested-in
 * screen. Tests write static state (SplashMainScreenActivity.lat and lng, ApiClient.baseUrl) and
 * read the PreferenceServices singleton.
 */
package com.melviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.Network.ApiClient;
import com.melviza.Utils.PreferenceServices;
import com.melviza.View.Activities.HomeActivity;
import com.melviza.View.Activities.InterestedInActivity;
import com.melviza.View.Activities.PrivacyPolicyActivity;
import com.melviza.View.Activities.SignupScreenActivity;
import com.melviza.View.Activities.SplashMainScreenActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** Sign-up, the policy pages and the interested-in screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpAndPagesTest extends AppTestBase {

    /**
     * Texts the pages are checked for: the privacy text must appear on both the privacy and the
     * terms page, the FAQ text in the FAQ row's extra.
     */
    private static final String PRIVACY = "We never sell your data.", FAQ = "What is a pomp?";

    /** Phone sign-in from the launcher with a phone the server does not know: the sign-up screen, pages loaded. */
    private static SignupScreenActivity signupScreen(Activity splash, String phone) {
        // The code is looked up under the full number, "+1" plus the phone, matching the country
        // code "1" given to otpFrom.
        Intent intent = StartAndSignInTest.enterCode(StartAndSignInTest.otpFrom(splash, "1", phone),
                codeFor("+1" + phone));
        SignupScreenActivity signup = Robolectric.buildActivity(SignupScreenActivity.class, intent).setup().get();
        // Returns only after the latest dialog has closed, so whatever the screen fetched on start
        // has arrived before callers click its links.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return signup;
    }

    /** Taps the photo, picks a fresh JPEG in the cropper and hands the crop back. */
    private static void pickPhoto(SignupScreenActivity signup) throws Exception {
        signup.findViewById(R.id.iv_upload_image).performClick();
        // The photo tap must start an activity for result with request code 203; that intent is
        // reused to build the cropper and later to route its result back.
        ShadowActivity.IntentForResult crop = shadowOf(signup).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // A real 60x80 JPEG in the cache directory gives the cropper a file it can decode.
        File jpeg = new File(signup.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // On setup the cropper starts its own picker; answering it with the file URI stands in for
        // choosing a picture.
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // Delivering the cropper's result under the original crop intent lets sign-up match it to
        // request 203.
        shadowOf(signup).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Clearing here keeps the photo flow's intents out of later getNextStartedActivity and
        // next checks, such as the assertNull after a refused continue.
        shadowOf(signup).clearNextStartedActivities();
    }

    /**
     * Month is zero-based as in DatePickerDialog.updateDate: (1996, 2, 9) shows "9-3-1996" and is
     * stored as "1996-03-09". Idling runs posted main-thread work before callers assert; the
     * dialog is returned so its limits can be read.
     */
    private static DatePickerDialog pickBirthDate(SignupScreenActivity signup, int year, int month, int day) {
        signup.findViewById(R.id.datePickerLyt).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Drags along the middle of the view from x1 to x2 (shares of its width). */
    private static void drag(View view, float x1, float x2) {
        // All three events share one timestamp and the vertical middle; x1 and x2 are fractions of
        // the width, so drag(bar, 1f, 0.5f) presses the right end and moves it to the middle.
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1 * view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2 * view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2 * view.getWidth(), y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity) {
        // A one-slot array carries the value out of the lambda, since getNextStartedActivity
        // removes the intent it returns and must be captured on the poll that finds it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the page the intent asks for and returns the HTML its web view shows, or else the address it loads. */
    private static String page(Intent intent, String title) {
        // Fails unless the intent targets PrivacyPolicyActivity and the page shows the expected
        // title and finishes on its back button.
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        assertEquals(title, text(page, R.id.title));
        page.findViewById(R.id.backBtn).performClick();
        assertTrue(page.isFinishing());
        WebView web = page.findViewById(R.id.privacyPolicyWebView);
        // Prefers the HTML given to loadDataWithBaseURL, falls back to the last loaded address,
        // and yields null when neither happened.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? shadowOf(web).getLastLoadedUrl() : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newPhoneSignsUpAndOpensHomeWithProfileStored() throws Exception {
        Activity splash = StartAndSignInTest.launch();
        // The fix set here is expected back in the stored profile as latitude "10.5" and longitude
        // "76.25".
        StartAndSignInTest.fix(splash, 10.5, 76.25);
        String phone = newPhone();
        SignupScreenActivity signup = signupScreen(splash, phone);
        pickPhoto(signup);
        ((EditText) signup.findViewById(R.id.et_first_name)).setText(" anita ");
        pickBirthDate(signup, 1996, 2, 9);
        assertEquals("9-3-1996", text(signup, R.id.tv_dob));
        // Female is expected to store sex "2"; other_interested below stores interested-in "0".
        signup.findViewById(R.id.tv_female).performClick();
        signup.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A valid first card hides card1, moving to the second step.
        assertEquals(View.GONE, signup.findViewById(R.id.card1).getVisibility());

        signup.findViewById(R.id.other_interested).performClick();
        // The layout gives the age bar the range 18-100, so its middle is 59.
        drag(signup.findViewById(R.id.rangeSeekBar), 1f, 0.5f);
        assertEquals("59", text(signup, R.id.tv_maximum_age));
        signup.findViewById(R.id.policyCheckbox).performClick();
        signup.findViewById(R.id.btn_continue).performClick();
        assertEquals(HomeActivity.class.getName(), next(signup).getComponent().getClassName());
        assertTrue(signup.isFinishing());

        assertTrue(PreferenceServices.getInstance().getUserLoginStatus());
        UserDetailData me = PreferenceServices.getInstance().getUserProfile().getData();
        assertEquals("Anita", me.getName());
        assertEquals("1996-03-09", me.getDob());
        assertEquals("2", me.getSex());
        assertEquals("0", me.getInterestedIn());
        // The minimum age is read off the screen, so only the dragged maximum and the "min-max"
        // format are fixed here.
        assertEquals(text(signup, R.id.tv_minimum_age) + "-59", me.getAgePrefrences());
        assertEquals("10.5", me.getLatitude());
        assertEquals("76.25", me.getLongitude());
        // Exactly one media entry, the cropped photo.
        assertEquals(1, me.getUserMedia().size());
    }

    @Test
    public void signUpChecksEachStepAndWorksWithoutALocationFix() throws Exception {
        // Empty static coordinates stand for no location fix; the stored latitude must then be
        // null.
        SplashMainScreenActivity.lat = "";
        SplashMainScreenActivity.lng = "";
        SignupScreenActivity signup = signupScreen(StartAndSignInTest.launch(), newPhone());
        View nextBtn = signup.findViewById(R.id.btn_next);
        EditText name = signup.findViewById(R.id.et_first_name);
        // Each click of next stops at the first failing field, in the order image, name present,
        // trimmed name of at least 3 characters (" Al " fails), then date.
        nextBtn.performClick();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        pickPhoto(signup);
        nextBtn.performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        name.setText(" Al ");
        nextBtn.performClick();
        assertEquals("Please enter minimum 3 characters in name", ShadowToast.getTextOfLatestToast());
        name.setText("Ali");
        nextBtn.performClick();
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, signup.findViewById(R.id.card1).getVisibility());

        // The picker must not allow any date later than 18 years ago today.
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        DatePickerDialog dialog = pickBirthDate(signup, 2000, 0, 1);
        assertTrue(dialog.getDatePicker().getMaxDate() <= adult.getTimeInMillis());
        nextBtn.performClick();
        // Continue without the policy checkbox shows a toast and starts nothing.
        signup.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please agree to Terms & Policy", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signup).getNextStartedActivity());

        signup.findViewById(R.id.policyCheckbox).performClick();
        signup.findViewById(R.id.btn_continue).performClick();
        assertEquals(HomeActivity.class.getName(), next(signup).getComponent().getClassName());
        UserDetailData me = PreferenceServices.getInstance().getUserProfile().getData();
        // With no gender, interest or range chosen, the stored defaults are sex "1", interested-in
        // "1" and ages "18-100".
        assertEquals("1", me.getSex());
        assertEquals("1", me.getInterestedIn());
        assertEquals("18-100", me.getAgePrefrences());
        assertNull(me.getLatitude());
    }

    @Test
    public void policyLinksAndDrawerOpenTheServersPages() throws Exception {
        SignupScreenActivity signup = signupScreen(StartAndSignInTest.launch(), newPhone());
        signup.findViewById(R.id.privacyPolicyTxt).performClick();
        // Both sign-up links must open a page containing the privacy text.
        assertTrue(page(shadowOf(signup).getNextStartedActivity(), "Privacy Policy").contains(PRIVACY));
        signup.findViewById(R.id.tcTxt).performClick();
        assertTrue(page(shadowOf(signup).getNextStartedActivity(), "Terms & Policy").contains(PRIVACY));

        // With the pages not loaded (no server), a link opens an empty page.
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        // Built while the base URL points at an unreachable loopback port, so its start-up
        // requests fail with the error toast.
        SignupScreenActivity offline = Robolectric.buildActivity(SignupScreenActivity.class).setup().get();
        waitFor(() -> "Something went wrong..".equals(ShadowToast.getTextOfLatestToast()));
        // Restores the server address for the rest of the test; the screen already built keeps its
        // failed state.
        ApiClient.baseUrl = server.baseUrl();
        offline.findViewById(R.id.tcTxt).performClick();
        // Nothing was loaded, so page returns null.
        assertNull(page(shadowOf(offline).getNextStartedActivity(), "Terms & Policy"));

        signIn(signUp("Drawer", "1", "2", "1990-01-01", 10.6, 76.6));
        PreferenceServices.getInstance().saveDate(System.currentTimeMillis());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until home holds its FAQ data before the drawer rows are used.
        waitFor(() -> home.faq.getValue() != null);
        home.findViewById(R.id.menuBtn).performClick();
        RecyclerView menu = home.findViewById(R.id.sideMenuRecycler);
        String[][] rows = {{"Privacy Policy", PRIVACY}, {"Terms & Policy", PRIVACY}, {"FAQs", FAQ}};
        for (String[] row : rows) {
            // Only children the RecyclerView has laid out are scanned; a missing row leaves no
            // started intent and fails on the next line.
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (row[0].equals(((TextView) menu.getChildAt(i).findViewById(R.id.sideMenuTitle)).getText().toString())) {
                    menu.getChildAt(i).findViewById(R.id.sideMenuLyt).performClick();
                }
            }
            Intent intent = shadowOf(home).getNextStartedActivity();
            // The page text travels in the "policyText" extra.
            assertTrue(intent.getStringExtra("policyText").contains(row[1]));
            String shown = page(intent, row[0]);
            // The FAQ page loads an https address instead of the extra's HTML; on failure the
            // message shows what was loaded.
            assertTrue(shown, row[1].equals(FAQ) ? shown.startsWith("https://") : shown.contains(row[1]));
        }
    }

    @Test
    public void interestedInChoiceContinuesToHome() {
        ActivityController<InterestedInActivity> controller = Robolectric.buildActivity(InterestedInActivity.class).setup();
        InterestedInActivity screen = controller.get();
        TextView female = screen.findViewById(R.id.tv_female);
        female.performClick();
        // The chosen option turns the primary colour and the other two turn black.
        int primary = screen.getResources().getColor(R.color.colorPrimary), black = screen.getResources().getColor(R.color.black);
        assertEquals(primary, female.getCurrentTextColor());
        assertEquals(black, ((TextView) screen.findViewById(R.id.tv_male)).getCurrentTextColor());
        assertEquals(black, ((TextView) screen.findViewById(R.id.tv_other)).getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing near the left end moves the lower thumb to the middle, reading 50, while the
        // upper stays at 100.
        drag(screen.findViewById(R.id.rangeSeekBar), 0.1f, 0.5f);
        assertEquals("50", text(screen, R.id.tv_minimum_age));
        assertEquals("100", text(screen, R.id.tv_maximum_age));
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The grant starts a new tracker in place of the first; leaving the screen stops it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(102, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.pause().stop().destroy();
        // After destroy no location listener remains registered.
        assertTrue(shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }
}
