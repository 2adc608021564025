/*
 * Collects the age range and gender the user is interested in, and takes one location fix.
 * onCreate hides the action bar and asks for location permission when both coarse and fine are
 * missing. It then starts tracking, binds the views and wires the range bar, in that order. The
 * range bar's listener copies both thumb values into two text views. Tapping a gender option only
 * restyles the three options. Continue opens HomeActivity without passing the age range, gender or
 * coordinates.
 */
package com.melviza.View.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.innovattic.rangeseekbar.RangeSeekBar;
import com.melviza.Location.GPSFuseTracker;
import com.melviza.R;

public class InterestedInActivity extends BaseActivity implements View.OnClickListener {
    RangeSeekBar rangeSeekBar;
    TextView tv_minimum_age,tv_maximum_age,tv_male,tv_female,tv_other;
    ImageView backBtn;
    Button btn_continue;
    GPSFuseTracker gpsFuseTracker;
    String lat, lng;
    /**
     * Matched in onRequestPermissionsResult so that only the answer to this request triggers a new
     * tracker.
     */
    final int LOCATION_PERMISSION_REQUEST_CODE = 102;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch prints
            // the resulting exception so the screen still loads.
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The prompt appears only when both permissions are missing; if either one is already
        // granted, no request is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Runtime permission requests exist from API 23 (M); on older versions permissions are
            // granted at install, so there is nothing to ask.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The result comes back in onRequestPermissionsResult under this request code.
                requestPermissions(new String[]{
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
        // Tracking starts before the user answers the permission prompt; after a grant,
        // onRequestPermissionsResult replaces it with a new tracker.
        accessLocation();
        // findIds must run before selectAge, because selectAge attaches its listener to the
        // rangeSeekBar field that findIds fills.
        findIds();
        selectAge();
    }

    private void selectAge() {
        rangeSeekBar.setSeekBarChangeListener(new RangeSeekBar.SeekBarChangeListener() {
            @Override
            public void onStartedSeeking() {

            }

            @Override
            public void onStoppedSeeking() {

            }

            @Override
            public void onValueChanged(int minThumbValue, int maxThumbValue) {
                // The listener receives whole numbers, so dragging the thumbs to 25 and 40 shows
                // "25" and "40".
                tv_maximum_age.setText(String.valueOf(maxThumbValue));
                tv_minimum_age.setText(String.valueOf(minThumbValue));

            }
        });
    }
    private void accessLocation() {
        // Takes one fix and then stops, so lat and lng hold the first location delivered and stay
        // null until one arrives. A tracker made before is stopped first.
        if (gpsFuseTracker != null) {
            gpsFuseTracker.stopLocationUpdates();
        }
        gpsFuseTracker = new GPSFuseTracker(this, new GPSFuseTracker.iLocationCallback() {
            @Override
            public void onLocationUpdate(Location location) {
                // Stored as strings by concatenating with an empty string; a latitude of 12.5
                // becomes "12.5".
                lat = "" + location.getLatitude();
                lng = "" + location.getLongitude();
                // Stopping inside the callback keeps only the first fix. It refers to the field,
                // which already holds this tracker once the callback runs.
                gpsFuseTracker.stopLocationUpdates();

                Toast.makeText(InterestedInActivity.this, "" + lat + "   " + lng, Toast.LENGTH_SHORT).show();
            }
        });
        gpsFuseTracker.startLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {

            boolean isGranted;
            // grantResults follows the request order, so index 0 is ACCESS_COARSE_LOCATION and it
            // alone decides. An empty array, as when the dialog is dismissed, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
                accessLocation();

            } else {
                isGranted = false;
            }

            if (!isGranted) {
                Toast.makeText(InterestedInActivity.this, "Cannot use this feature without requested permission", Toast.LENGTH_SHORT).show();
            }
        }

    }
    private void findIds() {
        rangeSeekBar= findViewById(R.id.rangeSeekBar);
        // The listener is attached later in selectAge, so these starting values of 18 and 100 do
        // not pass through it to the text views.
        rangeSeekBar.setMinThumbValue(18);
        rangeSeekBar.setMaxThumbValue(100);

        tv_minimum_age=findViewById(R.id.tv_minimum_age);
        tv_maximum_age=findViewById(R.id.tv_maximum_age);
        backBtn=findViewById(R.id.btn_back);
        btn_continue=findViewById(R.id.btn_continue);
        // All five clickable views report to this activity, and onClick tells them apart by
        // reference.
        btn_continue.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        tv_male=findViewById(R.id.tv_male);
        tv_female=findViewById(R.id.tv_female);
        tv_other=findViewById(R.id.tv_other);
        tv_male.setOnClickListener(this);
        tv_female.setOnClickListener(this);
        tv_other.setOnClickListener(this);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_interested_in;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker is always set here, because onCreate calls accessLocation unconditionally.
        gpsFuseTracker.stopLocationUpdates();
    }

    @Override
    public void getResponse(String flag, JsonObject jsonObject) {

    }

    @Override
    public void onClick(View view) {
        if(view==btn_continue){
            navigateToNextScreen(this,HomeActivity.class,true);
        }else if(view==backBtn){
            finish();
            // Passing 0 for both animations turns off the exit transition.
            overridePendingTransition(0,0);
        }else if(view==tv_male){
            // Each branch colours the chosen option with colorPrimary and resets the other two to
            // black. It also swaps the backgrounds: male uses the left drawable, female the middle
            // one and other the right one, with a coloured variant for the selection.
            tv_male.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_female.setTextColor(getResources().getColor(R.color.black));
            tv_other.setTextColor(getResources().getColor(R.color.black));
            tv_male.setBackground(getResources().getDrawable(R.drawable.textview_background_colored_left));
            tv_female.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tv_other.setBackground(getResources().getDrawable(R.drawable.textview_background_right));
            tv_male.setGravity(Gravity.CENTER);
        }else if(view==tv_female){
            tv_female.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_male.setTextColor(getResources().getColor(R.color.black));
            tv_other.setTextColor(getResources().getColor(R.color.black));
            tv_female.setBackground(getResources().getDrawable(R.drawable.textview_background_colored));
            tv_male.setBackground(getResources().getDrawable(R.drawable.textview_background_left));
            tv_other.setBackground(getResources().getDrawable(R.drawable.textview_background_right));
            tv_female.setGravity(Gravity.CENTER);
        }else if(view==tv_other){
            tv_other.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_female.setTextColor(getResources().getColor(R.color.black));
            tv_male.setTextColor(getResources().getColor(R.color.black));
            tv_other.setBackground(getResources().getDrawable(R.drawable.textview_background_colored_right));
            tv_female.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tv_male.setBackground(getResources().getDrawable(R.drawable.textview_background_left));
            tv_other.setGravity(Gravity.CENTER);
        }
    }
}
