/*
 * Launcher that either sends a signed-in user straight to HomeActivity or collects a phone number
 * for OtpActivity. For everyone else it first asks for location permission, then starts a tracker
 * whose first fix fills the static lat and lng and stops further updates. The permission result
 * reuses the same start path, and a guard stops a second tracker from starting. onDestroy stops
 * the tracker if it is still waiting for a fix.
 */
package com.melviza.View.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.melviza.Location.GPSFuseTracker;
import com.melviza.R;
import com.melviza.Utils.PreferenceServices;

/**
 * Launcher. A signed-in user goes straight to HomeActivity; anyone else enters a phone number,
 * which OtpActivity verifies. Meanwhile one location fix is taken for the sign-up request.
 */
public class SplashMainScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Coordinates of the first fix, read by SignupScreenActivity; empty (never null) until then.
     */
    public static String lat = "", lng = "";

    /**
     * Matched in onRequestPermissionsResult so that only this request starts location.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 102;

    EditText countryCodeEdt, phoneEdt;
    Button continueBtn;
    GPSFuseTracker gpsFuseTracker;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_splash_main_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The early return skips the views and location, so lat and lng stay as they were for a
        // signed-in user.
        if (PreferenceServices.getInstance().getUserLoginStatus()) {
            navigateToNextScreen(this, HomeActivity.class, true);
            return;
        }
        findIds();
        // Either coarse or fine permission is enough to start the tracker.
        if (hasLocationPermission()) {
            accessLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    private void findIds() {
        countryCodeEdt = findViewById(R.id.countryCodeEdt);
        phoneEdt = findViewById(R.id.phoneEdt);
        continueBtn = findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(this);
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the first fix only, then stops the updates.
     */
    private void accessLocation() {
        // Keeps a later permission result or repeat call from starting a second tracker.
        if (gpsFuseTracker != null) {
            return;
        }
        gpsFuseTracker = new GPSFuseTracker(this, new GPSFuseTracker.iLocationCallback() {
            @Override
            public void onLocationUpdate(Location location) {
                // Stored through string concatenation, so a latitude of 12.5 becomes "12.5".
                lat = "" + location.getLatitude();
                lng = "" + location.getLongitude();
                // Stopping on the first update means later movement on this screen is not
                // recorded.
                gpsFuseTracker.stopLocationUpdates();
            }
        });
        gpsFuseTracker.startLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Rechecks the permissions instead of reading grantResults, so granting only one of
            // the two is enough.
            if (hasLocationPermission()) {
                accessLocation();
            } else {
                Toast.makeText(this, "Location permission is needed to find people near you", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == continueBtn) {
            // Digits only: OtpActivity adds the "+" itself.
            String countryCode = countryCodeEdt.getText().toString().replaceAll("[^0-9]", "");
            // Every non-digit is removed, so "98765 43210" becomes "9876543210".
            String phone = phoneEdt.getText().toString().replaceAll("[^0-9]", "");
            if (countryCode.isEmpty()) {
                Toast.makeText(this, "Please enter country code", Toast.LENGTH_SHORT).show();
            } else if (phone.isEmpty()) {
                Toast.makeText(this, "Please enter phone number", Toast.LENGTH_SHORT).show();
            } else {
                hideSoftKeyboard(this);
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                bundle.putString("country_code", countryCode);
                navigateToNextScreen(this, OtpActivity.class, bundle, false);
            }
        }
    }

    @Override
    public void getResponse(String requestCode, JsonObject jsonObject) {
        // No API calls here.
    }

    @Override
    protected void onDestroy() {
        // The tracker can still be running if no fix arrived; it stays null when the screen left
        // at once for a signed-in user.
        if (gpsFuseTracker != null) {
            gpsFuseTracker.stopLocationUpdates();
        }
        super.onDestroy();
    }
}
