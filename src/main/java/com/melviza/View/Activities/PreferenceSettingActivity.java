/*
 * Shows and saves the user's match filters: the interested-in choice, an age range, a search
 * radius, a location, and multi-choice interest, ethnicity and profession filters. onCreate
 * requests the meta lists, binds the views and fills them from the cached profile. getResponse
 * then routes the meta reply to getMeta, which marks the cached filter values as checked, and
 * routes the save reply to updatePreferenceSettings. The three string lists hold the current
 * selections and are rebuilt through showMultipleSelectionDialog and doneBtnMultipleSelection.
 * saveData sends every field with the access token, and only an accepted reply writes the same
 * values back into the cached profile and closes the screen.
 */
package com.melviza.View.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.github.guilhe.views.SeekBarRangedView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.Adapters.CustomAutocompleteAdapter;
import com.melviza.Adapters.MultipleSelectionAdapter;
import com.melviza.Adapters.MyInterestsAdapter;
import com.melviza.Modal.Pojo.PompMetaModal;
import com.melviza.Modal.Pojo.Profession;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.Constants;
import com.melviza.Utils.PreferenceServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click, seek bar and item-selection listener, so onClick tells the controls apart
 * by comparing view references.
 */
public class PreferenceSettingActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MultipleSelectionAdapter.ItemSelectionInterface {
    private ImageView backBtn, deleteBtn;
    private TextView doneBtn, distance, addressTxt, tv_female, tv_male, tv_both, autoCompleteTextView, nationalityEdt, professionEdt, tv_minimum_age, tv_maximum_age;
    private RelativeLayout searchLocationLyt;
    /**
     * Coordinates sent as latitude and longitude. They are filled from the profile, from a picked
     * place, or from the last known device location.
     */
    private double lng, lat;
    private SeekBar distanceSeekbar;
    private SeekBarRangedView rangeSeekBar;
    private RecyclerView interestsRecycler;
    private MyInterestsAdapter myInterestsAdapter;
    /**
     * Stays male when the profile has no interested-in value, since setDataFromPrefrences only
     * calls a selector when a value exists.
     */
    private byte interestedIn = Constants.INTERESTED_IN_MALE;
    /**
     * Holds miles while the seek bar drives it (progress times 2.5), and is multiplied by
     * feetPerMile when sent.
     */
    private double radius = 0;

    /**
     * Current selections as plain strings. intrstList is also handed to MyInterestsAdapter, so
     * changes to it show in the interests row after notifyAdapter.
     */
    private ArrayList<String> professionList = new ArrayList<>();
    private ArrayList<String> intrstList = new ArrayList<>();
    private ArrayList<String> ethinicityList = new ArrayList<>();

    private int feetPerMile = 5280;
    /**
     * Comma-joined forms of professionList and ethinicityList, shown in the text fields and sent
     * as filter_profession and filter_ethnicity.
     */
    private String profession = "";
    private String ethinicity = "";

    /**
     * Full option lists from the meta reply. Each Profession carries a checked flag that the
     * dialogs read and that getMeta presets from the cached filters.
     */
    private ArrayList<Profession> allInterests = new ArrayList<>();
    private ArrayList<Profession> allEthnicity = new ArrayList<>();
    private ArrayList<Profession> allProfession = new ArrayList<>();
    /**
     * Set only when a place is picked. saveData then stores the current time, which
     * setDataFromPrefrences checks before showing the cached address.
     */
    private boolean isAddressChanged = false;

    private CustomAutocompleteAdapter autocompleteAdapter;

    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_preference_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding the action bar is wrapped so that a missing bar does not stop the screen from
        // loading.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The meta request starts before the views and adapter exist. getMeta uses
        // myInterestsAdapter through addInterestLists, so it relies on the reply arriving after
        // onCreate has finished.
        hitGetApiWithToken("meta", true, ApiUrls.allMeta, PreferenceServices.getInstance().getUserProfile().getAccessToken());
        findIds();
        // selectAge sets the 18 to 75 bounds before setDataFromPrefrences moves the thumbs to the
        // cached range.
        selectAge();
        setDataFromPrefrences();
    }

    @Override
    public void getResponse(String tag, JsonObject response) {
        // Tags must match those passed to hitApiWithToken and hitGetApiWithToken; any other tag is
        // ignored.
        if (tag.equalsIgnoreCase("updatePreferenceSetting")) {
            updatePreferenceSettings(response);
        } else if (tag.equalsIgnoreCase("meta")) {
            getMeta(response);
        }
    }

    private void getMeta(JsonObject response) {
        Gson gson = new Gson();
        PompMetaModal pompMetaModal = gson.fromJson(response, PompMetaModal.class);
        // Nothing is filled when the status is false, which leaves all three option lists empty
        // and the dialogs with nothing to show.
        if (pompMetaModal.getStatus()) {
            if (pompMetaModal.getData().getInterest() != null) {
                allInterests.addAll(pompMetaModal.getData().getInterest());
                addInterestLists();
                // Marks each option whose value matches a cached interest after trimming, ignoring
                // case; for example, a cached "Music " checks the option "music". Each option is
                // compared with every cached entry, so duplicate entries only set the same flag
                // twice.
                if (allInterests.size() > 0) {
                    for (int i = 0; i < allInterests.size(); i++) {
                        for (String item : intrstList) {
                            if ((item.toLowerCase().trim()).equalsIgnoreCase((allInterests.get(i).getValue()).toLowerCase().trim())) {
                                allInterests.get(i).setCheckedStatus(true);
                            }
                        }
                    }
                }
            }

            if (pompMetaModal.getData().getEthnicity() != null) {
                allEthnicity.addAll(pompMetaModal.getData().getEthnicity());
                if (PreferenceServices.getInstance().getUserProfile().getData().getFilterEthnicity() != null) {
                    // The cached filter is a comma-joined string, so "A,B" becomes ["A","B"].
                    // Entries are trimmed when compared, so "A, B" matches as well.
                    ArrayList<String> myList = new ArrayList<String>(Arrays.asList((PreferenceServices.getInstance().getUserProfile().getData().getFilterEthnicity().toString()).split(",")));
                    ethinicityList.addAll(myList);
                    if (ethinicityList.size() > 0) {
                        for (int i = 0; i < allEthnicity.size(); i++) {
                            for (String ethnicity : ethinicityList) {
                                if ((ethnicity.toLowerCase().trim()).equalsIgnoreCase((allEthnicity.get(i).getValue()).toLowerCase().trim())) {
                                    allEthnicity.get(i).setCheckedStatus(true);
                                }
                            }
                        }
                    }
                }
            }

            if (pompMetaModal.getData().getProfession() != null) {
                allProfession.addAll(pompMetaModal.getData().getProfession());
                if (PreferenceServices.getInstance().getUserProfile().getData().getFilterProfession() != null) {
                    // Same split and match as for ethnicity, applied here to the cached profession
                    // filter.
                    ArrayList<String> myList = new ArrayList<String>(Arrays.asList((PreferenceServices.getInstance().getUserProfile().getData().getFilterProfession().toString()).split(",")));
                    professionList.addAll(myList);
                    if (professionList.size() > 0) {
                        for (int i = 0; i < allProfession.size(); i++) {
                            for (String prof : professionList) {
                                if ((prof.toLowerCase().trim()).equalsIgnoreCase((allProfession.get(i).getValue()).toLowerCase().trim())) {
                                    allProfession.get(i).setCheckedStatus(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void findIds() {
        ids();
        clickListeners();
        // Both the normal and pressed thumbs use the same bitmap, so pressing a thumb does not
        // change its look.
        rangeSeekBar.setThumbsImage(getBitmapFromVectorDrawable(R.drawable.ic_thumb));
        rangeSeekBar.setThumbPressedImage(getBitmapFromVectorDrawable(R.drawable.ic_thumb));

        // Built over intrstList and allInterests, the same instances that getMeta and the dialog
        // later fill, so the adapter sees their updates.
        myInterestsAdapter = new MyInterestsAdapter(this, intrstList, allInterests);
        setAdapters();
    }

    private void setAdapters() {
        // Selected interests are shown in one horizontal row.
        interestsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        interestsRecycler.setAdapter(myInterestsAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            hideSoftKeyboard(this);
            finish();
            // Zero animation ids turn off the exit transition.
            overridePendingTransition(0, 0);
        } else if (v == tv_male) {
            selectMaleInterestedIn();
        } else if (v == tv_female) {
            selectFemaleInterestedIn();
        } else if (v == tv_both) {
            selectBothInterestedIn();
        } else if (v == searchLocationLyt) {
            try {
                // Only the coordinates, name and address are requested; onActivityResult uses the
                // coordinates and name.
                List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS);
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                        .build(this);
                // Request code 1 is the value onActivityResult checks.
                startActivityForResult(intent, 1);
                overridePendingTransition(0, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (v == doneBtn) {
            saveData();
        } else if (v == deleteBtn) {
            // Removing the place falls back to the device's last known location for the
            // coordinates. That lookup is asynchronous, so lat and lng change only when it
            // succeeds.
            addressTxt.setText("");
            deleteBtn.setVisibility(View.GONE);
            getLocation();
        } else if (v == nationalityEdt) {
            // Each dialog gets the full option list for its kind. The title also picks which
            // selection list the dialog clears and refills.
            showMultipleSelectionDialog(Constants.ethinicity, allEthnicity);
        } else if (v == professionEdt) {
            showMultipleSelectionDialog(Constants.profession, allProfession);
        } else if (v == autoCompleteTextView) {
            showMultipleSelectionDialog(Constants.interest, allInterests);
        }
    }

    private void selectAge() {
        // Ages run from 18 to 75, with the lower thumb starting at 18. The labels update only
        // while a thumb is being dragged.
        rangeSeekBar.setMinValue(18);
        rangeSeekBar.setSelectedMinValue(18);
        rangeSeekBar.setMaxValue(75);
        rangeSeekBar.setOnSeekBarRangedChangeListener(new SeekBarRangedView.OnSeekBarRangedChangeListener() {
            @Override
            public void onChanging(SeekBarRangedView seekBarRangedView, float minValue, float maxValue) {
                // Thumb values are floats and are cut to whole years, so 24.9 shows as 24.
                tv_maximum_age.setText(String.valueOf((int) maxValue));
                tv_minimum_age.setText(String.valueOf((int) minValue));
            }

            @Override
            public void onChanged(SeekBarRangedView seekBarRangedView, float minValue, float maxValue) {

            }
        });
    }

    // Each seekbar step is 2.5 miles
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 4 gives 10.0 miles, shown as "10 Miles". Odd steps keep a half, so
        // progress 3 gives 7.5 but shows 7.
        radius = progress * 2.5;
        distance.setText((int) radius + " Miles");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are only passed to the base class.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(">>>", "Place: " + place.getName() + ", " + place.getId());
                if (place != null) {
                    LatLng latLng = place.getLatLng();
                    // Only a successful pick changes the coordinates and marks the address as
                    // changed; a cancelled picker keeps the previous values.
                    lat = latLng.latitude;
                    lng = latLng.longitude;
                    addressTxt.setText(place.getName());
                    deleteBtn.setVisibility(View.VISIBLE);
                    isAddressChanged = true;
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // Errors are only logged, leaving the form unchanged.
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(">>>", status.getStatusMessage());
            }
        }
    }

    private void setDataFromPrefrences() {
        // Fills every control from the cached profile. Each part is skipped when its value is
        // null, leaving the defaults set in onCreate.
        UserModal userModal = PreferenceServices.getInstance().getUserProfile();
        if (userModal.getData().getFilterProfession() != null) {
            professionEdt.setText(userModal.getData().getFilterProfession().toString().trim());
            profession = userModal.getData().getFilterProfession().toString().trim();
        }

        if (userModal.getData().getFilterEthnicity() != null) {
            nationalityEdt.setText(userModal.getData().getFilterEthnicity().toString().trim());
            ethinicity = userModal.getData().getFilterEthnicity().toString().trim();
        }

        if (userModal.getData().getLatitude() != null) {
            // Longitude is parsed whenever latitude is present, so the two are expected to be
            // stored together.
            lat = Double.parseDouble(userModal.getData().getLatitude());
            lng = Double.parseDouble(userModal.getData().getLongitude());
            // A saved date of zero means no place was ever picked and saved, so the address stays
            // blank even though coordinates are loaded.
            if (PreferenceServices.getInstance().getDate() == 0) {
                addressTxt.setText("");
            } else if (userModal.getData().getAddress() != null) {
                addressTxt.setText("" + userModal.getData().getAddress());
            } else {
                addressTxt.setText("");
            }
        }

        if (userModal.getData().getInterestedIn() != null) {
            // Codes "1", "2" and "0" pick male, female and both; any other value falls back to
            // male.
            if (userModal.getData().getInterestedIn().equalsIgnoreCase("1")) {
                selectMaleInterestedIn();
            } else if (userModal.getData().getInterestedIn().equalsIgnoreCase("2")) {
                selectFemaleInterestedIn();
            } else if (userModal.getData().getInterestedIn().equalsIgnoreCase("0")) {
                selectBothInterestedIn();
            } else {
                selectMaleInterestedIn();
            }
        }

        if (userModal.getData().getAgePrefrences() != null) {
            // Stored as "min-max"; for example, "25-40" gives 25 and 40 for the labels and thumbs.
            // The bounds are set again so the selected values fall inside 18 to 75.
            String[] parts = userModal.getData().getAgePrefrences().split("-");
            String part1 = parts[0];
            String part2 = parts[1];
            tv_minimum_age.setText(part1);
            tv_maximum_age.setText(part2);
            rangeSeekBar.setMinValue(18);
            rangeSeekBar.setSelectedMinValue(Float.parseFloat(part1));
            rangeSeekBar.setMaxValue(75);
            rangeSeekBar.setSelectedMaxValue(Float.parseFloat(part2));
        }

        if (userModal.getData().getRadius() != null) {
            radius = Double.parseDouble(userModal.getData().getRadius());
            // Stored radius is in feet; convert to miles
            double range = Double.parseDouble(userModal.getData().getRadius()) / feetPerMile;
            // Example: 52800 feet is 10 miles, and 10 / 2.5 gives progress 4, with the label
            // showing "10 Miles". Fractions are dropped at each cast.
            distanceSeekbar.setProgress((int) (range / 2.5));
            distance.setText((int) range + " Miles");
        }

        // The clear button shows only when an address is on screen.
        if (addressTxt.length() > 0) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
    }

    private void selectMaleInterestedIn() {
        // Each of the three selectors stores one code and highlights one segment, resetting the
        // other two to black text and plain backgrounds. The left and right ends use edge-shaped
        // drawables; the middle one does not.
        interestedIn = Constants.INTERESTED_IN_MALE;
        tv_male.setTextColor(getResources().getColor(R.color.colorPrimary));
        tv_female.setTextColor(getResources().getColor(R.color.black));
        tv_both.setTextColor(getResources().getColor(R.color.black));
        tv_male.setBackground(getResources().getDrawable(R.drawable.textview_background_colored_left));
        tv_female.setBackground(getResources().getDrawable(R.drawable.textview_background));
        tv_both.setBackground(getResources().getDrawable(R.drawable.textview_background_right));
        tv_male.setGravity(Gravity.CENTER);
    }

    private void selectFemaleInterestedIn() {
        interestedIn = Constants.INTERESTED_IN_FEMALE;
        tv_female.setTextColor(getResources().getColor(R.color.colorPrimary));
        tv_male.setTextColor(getResources().getColor(R.color.black));
        tv_both.setTextColor(getResources().getColor(R.color.black));
        tv_female.setBackground(getResources().getDrawable(R.drawable.textview_background_colored));
        tv_male.setBackground(getResources().getDrawable(R.drawable.textview_background_left));
        tv_both.setBackground(getResources().getDrawable(R.drawable.textview_background_right));
        tv_female.setGravity(Gravity.CENTER);
    }

    private void selectBothInterestedIn() {
        interestedIn = Constants.INTERESTED_IN_OTHER;
        tv_both.setTextColor(getResources().getColor(R.color.colorPrimary));
        tv_female.setTextColor(getResources().getColor(R.color.black));
        tv_male.setTextColor(getResources().getColor(R.color.black));
        tv_both.setBackground(getResources().getDrawable(R.drawable.textview_background_colored_right));
        tv_female.setBackground(getResources().getDrawable(R.drawable.textview_background));
        tv_male.setBackground(getResources().getDrawable(R.drawable.textview_background_left));
        tv_both.setGravity(Gravity.CENTER);
    }

    private void addInterestLists() {
        // Loads cached interests into intrstList and the row. An empty string is skipped so that
        // no blank entry is added.
        if (PreferenceServices.getInstance().getUserProfile().getData().getFilterInterest() != null) {
            if (!PreferenceServices.getInstance().getUserProfile().getData().getFilterInterest().toString().equalsIgnoreCase("")) {
                ArrayList<String> myList = new ArrayList<String>(Arrays.asList((PreferenceServices.getInstance().getUserProfile().getData().getFilterInterest().toString()).split(",")));
                intrstList.addAll(myList);
                // Refreshes the interests row, so myInterestsAdapter must already exist.
                myInterestsAdapter.notifyAdapter(intrstList);
            }
        }
    }

    private void getAddress(double lat, double lng) {
        // Turns coordinates into the first address line of the closest match, using the device
        // locale.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = null;
            // Asks for at most one result.
            addresses = geocoder.getFromLocation(lat, lng, 1);
            String address = addresses.get(0).getAddressLine(0);
            addressTxt.setText(address);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getLocation() {
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // Without fine or coarse location permission it returns quietly, keeping the current
            // coordinates.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        lat = location.getLatitude();
                        lng = location.getLongitude();
                    }
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard(this);
        super.onBackPressed();
    }

    public void showMultipleSelectionDialog(String title, ArrayList<Profession> dataList) {
        // A full-screen light dialog with no title bar. It cannot be cancelled, so the done button
        // is the only way to close it and store the choices.
        final Dialog dialog = new Dialog(PreferenceSettingActivity.this, android.R.style.Theme_Light_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dialog.setContentView(R.layout.multiple_selection_dialog);
        dialog.setCancelable(false);


        // The matching selection list is emptied now and rebuilt from the checked items when done
        // is tapped. The title decides which list, and anything that is not profession or interest
        // counts as ethnicity.
        if (title.equalsIgnoreCase(Constants.profession)) {
            professionList.clear();
        } else if (title.equalsIgnoreCase(Constants.interest)) {
            intrstList.clear();
        } else {
            ethinicityList.clear();
        }
        // Two shallow copies: dataListNew is what the adapter shows and gets filtered, while
        // dataListDummy stays complete. Both hold the same Profession objects as dataList, so a
        // checked flag set through either is seen in all of them.
        final ArrayList<Profession> dataListNew = new ArrayList<>(dataList);
        final ArrayList<Profession> dataListDummy = new ArrayList<>(dataList);
        EditText searchEdt = dialog.findViewById(R.id.searchEdt);
        RecyclerView itemsRecycler = dialog.findViewById(R.id.itemsRecycler);
        itemsRecycler.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) itemsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        final MultipleSelectionAdapter multipleSelectionAdapter = new MultipleSelectionAdapter(this, dataListNew, "multiple");
        itemsRecycler.setAdapter(multipleSelectionAdapter);
        TextView titleTxt = dialog.findViewById(R.id.title);
        titleTxt.setText(title);
        TextView doneBtnTxt = dialog.findViewById(R.id.back);
        doneBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full list is passed, not the filtered one.
                doneBtnMultipleSelection(dialog, dataListDummy, title);
            }
        });

        searchEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Filters by case-insensitive substring; typing "eng" keeps "Engineer" and
                // "Engineering".
                if (cs.toString().length() > 0) {
                    dataListNew.clear();
                    for (Profession item : dataListDummy) {
                        if (item.getValue().toLowerCase().contains(cs.toString().toLowerCase())) {
                            dataListNew.add(item);
                        }
                    }
                    multipleSelectionAdapter.notifyDataSetChanged();
                } else {
                    // An empty query restores every option in its original order.
                    dataListNew.clear();
                    dataListNew.addAll(dataListDummy);
                    multipleSelectionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        dialog.show();
    }

    @Override
    public void selectItem(String selectedVal) {

    }

    void ids() {
        // Must run before clickListeners and any other code that touches these fields, or they are
        // still null.
        deleteBtn = findViewById(R.id.deleteBtn);
        addressTxt = findViewById(R.id.addressTxt);
        distance = findViewById(R.id.distance);
        searchLocationLyt = findViewById(R.id.searchLocationLyt);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        tv_minimum_age = findViewById(R.id.tv_minimum_age);
        tv_maximum_age = findViewById(R.id.tv_maximum_age);
        tv_male = findViewById(R.id.tv_male_interested);
        tv_female = findViewById(R.id.tv_female_interested);
        tv_both = findViewById(R.id.other_interested);
        interestsRecycler = findViewById(R.id.interestsRecycler);
        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        professionEdt = findViewById(R.id.professionEdt);
        nationalityEdt = findViewById(R.id.nationalityEdt);

        distanceSeekbar = findViewById(R.id.distanceSeekbar);

        backBtn = findViewById(R.id.backBtn);
        doneBtn = findViewById(R.id.doneBtn);

    }

    void clickListeners() {
        backBtn.setOnClickListener(this);
        tv_male.setOnClickListener(this);
        tv_female.setOnClickListener(this);
        tv_both.setOnClickListener(this);
        // The seek bar reports to onProgressChanged, which keeps radius and the distance label in
        // step.
        distanceSeekbar.setOnSeekBarChangeListener(this);
        searchLocationLyt.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        nationalityEdt.setOnClickListener(this);
        professionEdt.setOnClickListener(this);
        autoCompleteTextView.setOnClickListener(this);
    }

    void saveData() {
        // The time is stored only when a new place was picked. A zero date would make
        // setDataFromPrefrences hide the cached address on the next visit.
        if (isAddressChanged) {
            Date date = new Date(System.currentTimeMillis());
            long millis = date.getTime();
            PreferenceServices.getInstance().saveDate(millis);
        }
        HashMap map = new HashMap<>();
        map.put("filter_profession", profession);
        map.put("filter_ethnicity", ethinicity);
        // The address text may be empty after the clear button is used, while latitude and
        // longitude still hold coordinates.
        map.put("address", addressTxt.getText().toString().trim());
        map.put("latitude", lat);
        map.put("longitude", lng);
        // The byte code is sent as a string such as "1", the same form setDataFromPrefrences reads
        // back.
        map.put("interested_in", "" + interestedIn);
        map.put("age_prefrences", tv_minimum_age.getText().toString().trim() + "-" + tv_maximum_age.getText().toString().trim());
        // Radius goes out in feet, so 10 miles becomes 52800.0.
        map.put("radius", feetPerMile * radius);
        // List toString gives "[Music, Art]"; removing the brackets and ", " yields "Music,Art",
        // the form getMeta splits again.
        map.put("filter_interest", intrstList.toString().replace("[", "").replace("]", "").replace(", ", ","));

        // The reply comes back through getResponse under this tag.
        hitApiWithToken("updatePreferenceSetting", true, ApiUrls.uploadPrefSetting, map, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    private void updatePreferenceSettings(JsonObject response) {
        if (response != null) {
            // Success needs both a true status and this exact message, compared ignoring case.
            // Anything else only shows a toast and keeps the screen open.
            if (response.get("status").getAsBoolean()
                    && response.get("message").getAsString().equalsIgnoreCase("Preferences Settings Updated.")) {
                UserModal userModal = PreferenceServices.getInstance().getUserProfile();
                // Writes the sent values into the cached profile so that setDataFromPrefrences
                // shows them on the next visit.
                userModal.getData().setAddress(addressTxt.getText().toString().trim());
                userModal.getData().setFilterInterest(intrstList.toString().replace("[", "").replace("]", "").replace(", ", ","));
                userModal.getData().setFilterProfession(profession);
                userModal.getData().setFilterEthnicity(ethinicity);
                userModal.getData().setInterestedIn(String.valueOf(interestedIn));
                userModal.getData().setAgePrefrences(tv_minimum_age.getText().toString().trim() + "-" + tv_maximum_age.getText().toString().trim());
                // The cached radius is rebuilt from the seekbar progress rather than from radius.
                // Progress times 5280 times 2.5 gives the same feet value as feetPerMile * radius,
                // because onProgressChanged sets radius to progress * 2.5.
                userModal.getData().setRadius(String.valueOf(distanceSeekbar.getProgress() * feetPerMile * 2.5));
                userModal.getData().setLatitude(String.valueOf(lat));
                userModal.getData().setLongitude(String.valueOf(lng));

                // Saving before finish keeps the cache in step with what was sent.
                PreferenceServices.getInstance().saveUserProfile(userModal);

                finish();
                overridePendingTransition(0, 0);
            } else {
                Toast.makeText(PreferenceSettingActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(PreferenceSettingActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    void doneBtnMultipleSelection(Dialog dialog, ArrayList<Profession> itemList, String title) {
        hideSoftKeyboard(this);
        // The dialog closes first. The selection list was cleared when the dialog opened, so it is
        // refilled here from scratch.
        dialog.dismiss();
        // itemList is the full list, so checked items hidden by an active search are collected
        // too.
        for (Profession item : itemList) {
            if (item.getCheckedStatus()) {
                if (title.equalsIgnoreCase(Constants.profession)) {
                    professionList.add(item.getValue());
                } else if (title.equalsIgnoreCase(Constants.interest)) {
                    intrstList.add(item.getValue());
                } else {
                    ethinicityList.add(item.getValue());
                }
            }
        }
        // Both strings are rebuilt on every close, but only the list named by the title changed,
        // so the other keeps its earlier value.
        profession = (professionList.toString().replace("[", "").replace("]", "").replace(", ", ","));
        ethinicity = (ethinicityList.toString().replace("[", "").replace("]", "").replace(", ", ","));
        professionEdt.setText(profession);
        nationalityEdt.setText(ethinicity);

        // Only the interest dialog touches the row, which scrolls to the last entry so that new
        // picks are visible.
        if (title.equalsIgnoreCase(Constants.interest)) {
            myInterestsAdapter.notifyAdapter(intrstList);
            interestsRecycler.scrollToPosition(intrstList.size() - 1);
        }
    }
}
