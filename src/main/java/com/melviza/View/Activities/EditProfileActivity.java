/*
 * Lets the signed-in user edit their profile: text fields, location, height, profession,
 * ethnicity, interests, a three-column photo grid and one video. Startup requests the server's
 * meta lists, reads the profile passed in the "user_detail" extra, fills the form and builds the
 * media grid. Each server call is tagged with a request code string ("meta", "edit", "image",
 * "delete", "swap_profile"), and getResponse routes each reply to its handler by that tag. Adapter
 * callbacks first store shared state (position, mediaId, type, order), and the later reply handler
 * reads it back. The selection dialogs and the Places, crop and camera results all write into the
 * same fields that updateUserDetail sends.
 */
package com.melviza.View.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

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
import com.hamsa.twosteppickerdialog.OnStepDataRequestedListener;
import com.hamsa.twosteppickerdialog.OnStepPickListener;
import com.hamsa.twosteppickerdialog.TwoStepPickerDialog;
import com.melviza.Adapters.CustomAutocompleteAdapter;
import com.melviza.Adapters.MultipleSelectionAdapter;
import com.melviza.Adapters.MyInterestsAdapter;
import com.melviza.Adapters.UserImagesAdapter;
import com.melviza.EventBus.Events;
import com.melviza.EventBus.GlobalBus;
import com.melviza.Modal.Pojo.InterestsPojo;
import com.melviza.Modal.Pojo.PompMetaModal;
import com.melviza.Modal.Pojo.Profession;
import com.melviza.Modal.Pojo.UploadMediaResponse;
import com.melviza.Modal.Pojo.UserMedia;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.Constants;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;

/**
 * Handles clicks on its own views and receives callbacks from the photo grid adapter (pick,
 * delete, make profile picture, record video) and from the selection dialog adapter (single pick).
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener, UserImagesAdapter.ClickImage, UserImagesAdapter.RecordVideoInterface, MultipleSelectionAdapter.ItemSelectionInterface {
    RecyclerView interestRecycler;
    ImageView deleteBtn;
    ImageView backBtn;
    EditText userNameEdt;
    TextView userProfessionEdt;
    ImageView deleteProfession;
    ImageView deleteNationality;
    EditText userStatusEdt;
    EditText aboutEdt;
    RecyclerView userImagesRecycler;
    TextView doneBtn;
    TextView autoCompleteTextView;
    RelativeLayout locationLyt;
    TextView locationEdt;
    TextView heightEdt;
    TextView nationalityEdt;
    UserModal userModal;
    /**
     * Request code for the video capture intent started by recordVideo and matched in
     * onActivityResult.
     */
    public static final int CAMERA_REQUEST_CODE_VEDIO = 100;
    EditText instagramEdt;
    EditText emailEdt;
    /**
     * Grid index stored by deleteImage or swapProfilePic and read when that call's reply arrives;
     * deleteMedia treats -1 as the video entry.
     */
    int position;
    CustomAutocompleteAdapter autocompleteAdapter;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The meta request is sent first so that its reply can fill the dialog lists while the
        // form is being built.
        hitGetApiWithToken("meta", true, ApiUrls.allMeta, PreferenceServices.getInstance().getUserProfile().getAccessToken());
        GlobalBus.getBus().register(this);
        // userModal must be read before findIds, because addInterestLists and every step after it
        // read its data.
        userModal = (UserModal) getIntent().getSerializableExtra("user_detail");
        findIds();
        setDataFromPrefrences();
        addMediaToList();
    }

    /**
     * Each tag matches the first argument given to hitApiWithToken, hitGetApiWithToken or
     * hitMultipartWithToken; a reply with an unknown tag is ignored.
     */
    @Override
    public void getResponse(String requestCode, JsonObject returnValue) {
        if (requestCode.equalsIgnoreCase("edit")) {
            editProfile(returnValue);
        } else if (requestCode.equalsIgnoreCase("image")) {
            addImage(returnValue);
        } else if (requestCode.equalsIgnoreCase("delete")) {
            deleteMedia(returnValue);
        } else if (requestCode.equalsIgnoreCase("swap_profile")) {
            swapProfile(returnValue);
        } else if (requestCode.equalsIgnoreCase("meta")) {
            getAllMeta(returnValue);
        }
    }

    /**
     * Places the uploaded media into the grid, using the order value stored by
     * selectImageFromAdapter before the picker opened.
     */
    private void addImage(JsonObject returnValue) {
        orderNew = Integer.parseInt(order);
        UploadMediaResponse uploadMediaResponse = new Gson().fromJson(returnValue, UploadMediaResponse.class);
        int dummyOrderNew = Integer.parseInt(order);
        // Order counts from two for list index zero: with order "3" and at least 2 items, index 1
        // is replaced; with fewer items the media is appended.
        if (mediaList.size() >= (dummyOrderNew - 1)) {
            mediaList.set(dummyOrderNew - 2, uploadMediaResponse.getMedia());
        } else {
            mediaList.add(uploadMediaResponse.getMedia());
        }
        // A new adapter is built over the same mediaList and the current video, so the grid is
        // redrawn from scratch.
        UserImagesAdapter userImagesAdapter = new UserImagesAdapter(this, mediaList, videoMedia, userModal.getUrl());
        userImagesRecycler.setAdapter(userImagesAdapter);
    }

    /**
     * Treats the edit as saved only when status is true and the message equals "Profile Updated."
     * ignoring case; after that it copies the form into the saved profile so other screens see the
     * change without another fetch.
     */
    private void editProfile(JsonObject returnValue) {
        if (returnValue != null) {
            boolean status = returnValue.get("status").getAsBoolean();
            if (status == true && returnValue.get("message").getAsString().equalsIgnoreCase("Profile Updated.")) {
                UserModal userModalPrefrences = PreferenceServices.getInstance().getUserProfile();
                userModalPrefrences.getData().setAddress(locationEdt.getText().toString().trim());
                // Turns the list's toString form into plain comma-separated text, e.g. [Music,
                // Travel] becomes "Music,Travel", the same format updateUserDetail sends.
                userModalPrefrences.getData().setInterest(intrstList.toString().replace("[", "").replace("]", "").replace(", ", ","));
                userModalPrefrences.getData().setProfession(userProfessionEdt.getText().toString().trim());
                userModalPrefrences.getData().setEthnicity(nationalityEdt.getText().toString().trim());
                userModalPrefrences.getData().setName(userNameEdt.getText().toString().trim());
                userModalPrefrences.getData().setStatus(userStatusEdt.getText().toString().trim());
                userModalPrefrences.getData().setHeight(heightEdt.getText().toString().trim());
                // lat and lng hold either the chosen place or the last device location, whichever
                // was set last.
                userModalPrefrences.getData().setLatitude(String.valueOf(lat));
                userModalPrefrences.getData().setLongitude(String.valueOf(lng));
                userModalPrefrences.getData().setAbout(aboutEdt.getText().toString().trim());
                userModalPrefrences.getData().setInsta(instagramEdt.getText().toString().trim());
                userModalPrefrences.getData().setEmail(emailEdt.getText().toString().trim());
                PreferenceServices.getInstance().saveUserProfile(userModalPrefrences);
                finish();
                overridePendingTransition(0, 0);
            } else {
                Toast.makeText(EditProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(EditProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after the server accepts the new profile image: the chosen entry moves to index 0 and
     * the default flags are swapped to match.
     */
    private void swapProfile(JsonObject returnValue) {
        if (returnValue != null) {
            boolean status = returnValue.get("status").getAsBoolean();
            if (status == true && returnValue.get("message").getAsString().equalsIgnoreCase("Set new Profile Image.")) {
                // Swaps the tapped entry with the current profile image at index 0; for position
                // 2, entries 0 and 2 trade places.
                Collections.swap(mediaList, position, 0);
                UserImagesAdapter userImagesAdapter = new UserImagesAdapter(this, mediaList, videoMedia, userModal.getUrl());
                userImagesRecycler.setAdapter(userImagesAdapter);
                mediaList.get(0).setDefult("1");
                mediaList.get(position).setDefult("0");
                UserModal userModalPrefrences = PreferenceServices.getInstance().getUserProfile();
                // Writes the reordered images into the saved profile, with the video entry that
                // addMediaToList kept apart.
                ArrayList<UserMedia> savedMedia = new ArrayList<>(mediaList);
                if (videoMedia != null) savedMedia.add(videoMedia);
                userModalPrefrences.getData().setUserMedia(savedMedia);
                PreferenceServices.getInstance().saveUserProfile(userModalPrefrences);
            } else {
                Toast.makeText(EditProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(EditProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the three dialog sources from the meta reply; nothing changes when status is false.
     */
    private void getAllMeta(JsonObject returnValue) {
        PompMetaModal pompMetaModal = new Gson().fromJson(returnValue, PompMetaModal.class);
        if (pompMetaModal.getStatus()) {
            if (pompMetaModal.getData().getInterest() != null) {
                allInterests.addAll(pompMetaModal.getData().getInterest());
                // allInterests is the same list handed to MyInterestsAdapter in findIds, so this
                // refresh also shows the newly added options.
                myInterestsAdapter.notifyAdapter(intrstList);
                if (allInterests.size() > 0) {
                    // Pre-ticks each interest option the user already has, matching after trimming
                    // and ignoring case, so "music " matches "Music".
                    for (int i = 0; i < allInterests.size(); i++) {
                        for (String s : intrstList) {
                            if (s.toLowerCase().trim().equalsIgnoreCase(allInterests.get(i).getValue().toLowerCase().trim())) {
                                allInterests.get(i).setCheckedStatus(true);
                            }
                        }
                    }
                }
            }
            if (pompMetaModal.getData().getEthnicity() != null) {
                allEthnicity = new ArrayList<>();
                allEthnicity.clear();
                allEthnicity.addAll(pompMetaModal.getData().getEthnicity());
                addEthinicityLists();
            }
            if (pompMetaModal.getData().getProfession() != null) {
                allProfession = new ArrayList<>();
                allProfession.addAll(pompMetaModal.getData().getProfession());
                addProofessionLists();
            }
        }
    }

    /**
     * Removes the deleted item locally only after the server confirms it with the message "Image
     * deleted.".
     */
    private void deleteMedia(JsonObject returnValue) {
        if (returnValue != null) {
            boolean status = returnValue.get("status").getAsBoolean();
            if (status == true && returnValue.get("message").getAsString().equalsIgnoreCase("Image deleted.")) {
                // position comes from the most recent deleteImage call; any other value removes
                // that photo from the list.
                if (position != -1) {
                    mediaList.remove(position);
                    UserImagesAdapter userImagesAdapter = new UserImagesAdapter(this, mediaList, videoMedia, userModal.getUrl());
                    userImagesRecycler.setAdapter(userImagesAdapter);
                } else {
                    // The video was deleted, so the grid is drawn with no video entry.
                    videoMedia = null;
                    UserImagesAdapter userImagesAdapter = new UserImagesAdapter(EditProfileActivity.this, mediaList, null, userModal.getUrl());
                    userImagesRecycler.setAdapter(userImagesAdapter);
                }

            } else {
                Toast.makeText(EditProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(EditProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds views, then wires listeners, loads the saved interests into intrstList and only then
     * builds the interest adapter over that list.
     */
    private void findIds() {
        deleteProfession = findViewById(R.id.deleteProfession);
        deleteNationality = findViewById(R.id.deleteNationality);
        deleteBtn = findViewById(R.id.deleteBtn);
        locationLyt = findViewById(R.id.locationLyt);
        doneBtn = findViewById(R.id.doneBtn);
        interestRecycler = findViewById(R.id.interestRecycler);
        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        backBtn = findViewById(R.id.backBtn);
        userNameEdt = findViewById(R.id.userNameEdt);
        userProfessionEdt = findViewById(R.id.userProfessionEdt);
        userStatusEdt = findViewById(R.id.userStatusEdt);
        aboutEdt = findViewById(R.id.abouEdt);
        heightEdt = findViewById(R.id.heightEdt);
        locationEdt = findViewById(R.id.locationEdt);
        nationalityEdt = findViewById(R.id.nationalityEdt);
        instagramEdt = findViewById(R.id.instagramEdit);
        emailEdt = findViewById(R.id.emailEdt);
        userImagesRecycler = findViewById(R.id.userImagesRecycler);
        clickListeners();
        addInterestLists();
        myInterestsAdapter = new MyInterestsAdapter(this, intrstList, allInterests);
        setInterestAdapter();
    }

    private void setInterestAdapter() {
        // Saved interests are shown as one horizontal scrolling row.
        interestRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        interestRecycler.setAdapter(myInterestsAdapter);
    }

    private void clickListeners() {
        locationLyt.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        heightEdt.setOnClickListener(this);
        userProfessionEdt.setOnClickListener(this);
        nationalityEdt.setOnClickListener(this);
        deleteProfession.setOnClickListener(this);
        deleteNationality.setOnClickListener(this);
        autoCompleteTextView.setOnClickListener(this);
    }

    /**
     * Dispatches on the view that was clicked; the profession, ethnicity and interest fields all
     * open the shared selection dialog, with selectionType and selectionParam set first for
     * selectItem and the adapter to read.
     */
    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            hideSoftKeyboard(this);
            finish();
            overridePendingTransition(0, 0);
        } else if (v == doneBtn) {
            // Checks the trimmed name: empty shows the first message, "Al" (2 characters) shows
            // the minimum-length message, and 3 or more characters sends the update.
            if (userNameEdt.getText().toString().trim().length() < 1) {
                Toast.makeText(this, "Please enter username", Toast.LENGTH_SHORT).show();
            } else if (userNameEdt.getText().toString().trim().length() < 3) {
                Toast.makeText(this, "Please enter minimum 3  characters in username", Toast.LENGTH_SHORT).show();
            } else {
                updateUserDetail();
            }
        } else if (v == locationLyt) {
            try {
                // Asks Places for only the coordinates, name and address; onActivityResult reads
                // the coordinates and name.
                List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS);
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(EditProfileActivity.this);
                // Request code 1 is matched in onActivityResult to read the chosen place.
                startActivityForResult(intent, 1);
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == deleteBtn) {
            // Clears the chosen place and goes back to the device location: the flags make
            // updateUserDetail save a date of 0, and getLocation refreshes lat and lng.
            locationEdt.setText("Current Location");
            deleteBtn.setVisibility(View.GONE);
            isAddressChanged = false;
            isCurrentLocationSet = true;
            getLocation();
        } else if (v == heightEdt) {
            showHeightPicker();
        } else if (v == userProfessionEdt) {
            selectionParam = "single";
            selectionType = Constants.profession;
            showMultipleSelectionDialog(selectionType, allProfession);
        } else if (v == nationalityEdt) {
            selectionParam = "single";
            selectionType = Constants.ethinicity;
            showMultipleSelectionDialog(selectionType, allEthnicity);
        } else if (v == autoCompleteTextView) {
            selectionParam = "multiple";
            selectionType = Constants.interest;
            showMultipleSelectionDialog(selectionType, allInterests);
        } else if (v == deleteProfession) {
            deleteProfession.setVisibility(View.GONE);
            userProfessionEdt.setText("");
            // Clearing the backing string, not just the label, is what makes updateUserDetail send
            // an empty profession.
            profession = "";
        } else if (v == deleteNationality) {
            nationalityEdt.setText("");
            ethinicity = "";
            deleteNationality.setVisibility(View.GONE);
        }
    }

    /**
     * Handles three results: the cropped photo (code 203), the Places pick (code 1) and the
     * recorded video.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // A successful crop returns a local file Uri, which uploadMedia sends with the
                // mediaId, type and order stored before the picker opened.
                imageUri = result.getUri();
                if (imageUri != null) {
                    uploadMedia("image");
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(">>>", "Place: " + place.getName() + ", " + place.getId());
                // A picked place replaces lat and lng, shows its name and sets the flags so the
                // next save records the current time.
                if (place != null) {
                    LatLng latLng = place.getLatLng();
                    lat = latLng.latitude;
                    lng = latLng.longitude;
                    locationEdt.setText(place.getName());
                    deleteBtn.setVisibility(View.VISIBLE);
                    isAddressChanged = true;
                    isCurrentLocationSet = false;
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(">>>", status.getStatusMessage());
            }
        } else if (requestCode == CAMERA_REQUEST_CODE_VEDIO) {
            // A video capture Uri is resolved to a file path and handed to UploadVideoActivity,
            // which does the upload.
            try {
                imageUri = data.getData();
                if (imageUri != null) {
                    imageUri = data.getData();
                    String path = getRealPathFromURI(imageUri);
                    File videoFile = new File(path);
                    Intent intent = new Intent(EditProfileActivity.this, UploadVideoActivity.class);
                    intent.putExtra("video_path", videoFile.getAbsolutePath());
                    intent.putExtra("WHO", "Video");
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A recording whose file could not be found is reported; a cancelled one is not.
                if (data != null)
                    Toast.makeText(EditProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void updateUserDetail() {
        // At most one flag is true: the place picker sets isAddressChanged and the delete button
        // sets isCurrentLocationSet, each clearing the other. When neither is set, the saved date
        // is left unchanged.
        if (isAddressChanged) {
            PreferenceServices.getInstance().saveDate(System.currentTimeMillis());
        }
        if (isCurrentLocationSet) {
            // A saved date of 0 is what setDataFromPrefrences reads as "show Current Location".
            PreferenceServices.getInstance().saveDate(0);
        }
        HashMap<String, Object> objectHashMap = new HashMap<>();
        // The name goes through Utility.makeCapitalLetterName before sending, while editProfile
        // saves the trimmed text as typed.
        objectHashMap.put("name", Utility.makeCapitalLetterName(userNameEdt.getText().toString().trim()));
        // profession and ethnicity come from their backing strings, which are set only by
        // selectItem, the initial load or the delete icons.
        objectHashMap.put("profession", profession);
        objectHashMap.put("status", userStatusEdt.getText().toString().trim());
        objectHashMap.put("about", aboutEdt.getText().toString().trim());
        objectHashMap.put("height", heightEdt.getText().toString().trim());
        objectHashMap.put("ethnicity", ethinicity);
        objectHashMap.put("latitude", lat);
        objectHashMap.put("longitude", lng);
        objectHashMap.put("address", locationEdt.getText().toString().trim());
        objectHashMap.put("insta", instagramEdt.getText().toString().trim());
        objectHashMap.put("email", emailEdt.getText().toString().trim());
        objectHashMap.put("interest", intrstList.toString().replace("[", "").replace("]", "").replace(", ", ","));
        hitApiWithToken("edit", true, ApiUrls.editProfileDetails, objectHashMap, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    /**
     * Fills the form from userModal. The location label is set only when latitude is present, and
     * it depends on the saved date as well as the address.
     */
    private void setDataFromPrefrences() {
        if (userModal.getData().getLatitude() != null) {
            lat = Double.parseDouble(userModal.getData().getLatitude());
            lng = Double.parseDouble(userModal.getData().getLongitude());
            lat = Double.parseDouble(userModal.getData().getLatitude());
            lng = Double.parseDouble(userModal.getData().getLongitude());
            // A saved date of 0 means the user last chose the device location, so the label reads
            // "Current Location" instead of the stored address.
            if (PreferenceServices.getInstance().getDate() == 0) {
                locationEdt.setText("Current Location");
            } else if (userModal.getData().getAddress() != null) {
                locationEdt.setText("" + userModal.getData().getAddress());
            } else {
                locationEdt.setText("");
            }
        }
        // The clear icon shows only for a real address, not for an empty label or "Current
        // Location".
        if (locationEdt.length() > 0 && !locationEdt.getText().toString().trim().equalsIgnoreCase("Current Location")) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
        userNameEdt.setText(userModal.getData().getName());
        // The profession and ethnicity clear icons appear only when the stored value is non-empty.
        if (userModal.getData().getProfession() != null) {
            userProfessionEdt.setText(userModal.getData().getProfession().toString());
            profession = userModal.getData().getProfession().toString();
            if (profession.length() > 0) {
                deleteProfession.setVisibility(View.VISIBLE);
            }
        }
        if (userModal.getData().getStatus() != null) {
            userStatusEdt.setText(userModal.getData().getStatus().toString());
        }
        if (userModal.getData().getAbout() != null) {
            aboutEdt.setText(userModal.getData().getAbout().toString());
        }
        if (userModal.getData().getHeight() != null) {
            heightEdt.setText(userModal.getData().getHeight().toString());
        }
        if (userModal.getData().getEthnicity() != null) {
            nationalityEdt.setText(userModal.getData().getEthnicity().toString());
            ethinicity = userModal.getData().getEthnicity().toString();
            if (ethinicity.length() > 0) {
                deleteNationality.setVisibility(View.VISIBLE);
            }
        }
        if (userModal.getData().getInsta() != null) {
            instagramEdt.setText(userModal.getData().getInsta().toString());
        }
        if (userModal.getData().getEmail() != null) {
            emailEdt.setText(userModal.getData().getEmail().toString());
        }
    }

    /**
     * Builds a multipart upload: the file goes in the "media" part, and the type, media_id and
     * order values stored by selectImageFromAdapter go in as text parts.
     */
    private void uploadMedia(String image) {
        // imageUri.getPath() is used as a file path, which works for the local file Uri that the
        // crop result returns.
        File file = new File(imageUri.getPath());
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("media", file.getName(), requestFile);
        RequestBody contentType = RequestBody.create(MediaType.parse("multipart/form-data"), type);
        RequestBody media_id = RequestBody.create(MediaType.parse("multipart/form-data"), mediaId);
        RequestBody orderBody = RequestBody.create(MediaType.parse("multipart/form-data"), order);
        HashMap<String, RequestBody> requestBodyHashMap = new HashMap<>();
        requestBodyHashMap.put("type", contentType);
        requestBodyHashMap.put("media_id", media_id);
        requestBodyHashMap.put("order", orderBody);
        // The parameter is used as the request code, so passing "image" routes the reply to
        // addImage.
        hitMultipartWithToken(image, body, true, ApiUrls.uploadMedia, requestBodyHashMap, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    /**
     * Splits the stored media into one video (type "1"), one profile image (default "1") and the
     * other photos; the profile image is then put at index 0.
     */
    private void addMediaToList() {
        mediaList.clear();
        if (userModal.getData().getUserMedia() != null) {
            UserMedia userMedia = null;
            for (byte i = 0; i < userModal.getData().getUserMedia().size(); i++) {
                // If several entries have type "1", the last one read becomes videoMedia.
                if (userModal.getData().getUserMedia().get(i).getType().equalsIgnoreCase("1")) {
                    videoMedia = userModal.getData().getUserMedia().get(i);
                } else if (userModal.getData().getUserMedia().get(i).getDefult().equalsIgnoreCase("1")) {
                    userMedia = userModal.getData().getUserMedia().get(i);
                } else {
                    mediaList.add(userModal.getData().getUserMedia().get(i));
                }
            }
            // The default (profile) image always goes first
            if (userMedia != null) {
                mediaList.add(0, userMedia);
            }
        }
        // The layout manager and adapter are set with or without media, so a new user has empty
        // slots to add photos.
        userImagesRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        UserImagesAdapter userImagesAdapter = new UserImagesAdapter(this, mediaList, videoMedia, userModal.getUrl());
        userImagesRecycler.setAdapter(userImagesAdapter);
    }

    /**
     * Stores the slot's media id, type and order before opening the picker, because the crop
     * result arrives later and uploadMedia reads these fields.
     */
    @Override
    public void selectImageFromAdapter(String mediaIdNew, String typeNew, String orderN, ImageView view) {
        mediaId = mediaIdNew;
        type = typeNew;
        order = orderN;
        pickImage(view);
    }

    /**
     * Stores pos so deleteMedia knows which entry to remove once the server replies.
     */
    @Override
    public void deleteImage(String id, String mediaType, String order, int pos) {
        position = pos;
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("media_id", id);
        objectHashMap.put("media_type", mediaType);
        objectHashMap.put("order", order);
        hitApiWithToken("delete", true, ApiUrls.deleteImage, objectHashMap, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    /**
     * Stores pos so swapProfile can move that entry to index 0 after the server accepts it.
     */
    @Override
    public void swapProfilePic(String id, int pos) {
        position = pos;
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("media_id", id);
        hitApiWithToken("swap_profile", true, ApiUrls.makeProfilePic, objectHashMap, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    /**
     * Splits the stored comma-separated interests, so "Music,Travel" gives two entries; an empty
     * stored string gives one empty entry.
     */
    private void addInterestLists() {
        if (userModal.getData().getInterest() != null) {
            ArrayList<String> interestList = new ArrayList<String>(Arrays.asList(userModal.getData().getInterest().toString().split(",")));
            intrstList.addAll(interestList);
        }
    }

    /**
     * Copies the trimmed profession values into professionList; showMultipleSelectionDialog clears
     * that list whenever the profession dialog opens.
     */
    private void addProofessionLists() {
        if (allProfession != null) {
            for (int i = 0; i < allProfession.size(); i++) {
                professionList.add(allProfession.get(i).getValue().trim());
            }
        }
    }

    private void addEthinicityLists() {
        if (allEthnicity != null) {
            for (int i = 0; i < allEthnicity.size(); i++) {
                ethinicityList.add(allEthnicity.get(i).getValue().trim());
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Receives events posted on the global bus while this screen is registered, from onCreate
     * until onDestroy, and redraws the grid with the event's media as the video.
     */
    @Subscribe
    public void getMessage(Events.ActivityToActivityData event) {
        videoMedia = event.getMedia();
        UserImagesAdapter userImagesAdapter = new UserImagesAdapter(this, mediaList, videoMedia, userModal.getUrl());
        userImagesRecycler.setAdapter(userImagesAdapter);
    }

    ArrayList<InterestsPojo> interestList = new ArrayList<>();
    String mediaId = "0";
    String type = "0";
    String order = "0";
    int orderNew = 1;
    ArrayList<UserMedia> mediaList = new ArrayList<>();
    UserMedia videoMedia;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    /**
     * Reverse-geocodes a coordinate and shows the first address line; an IOException leaves the
     * label unchanged.
     */
    private void getAddress(double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            locationEdt.setText(addresses.get(0).getAddressLine(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Limits the recording to 10 seconds; the intent starts only if some app can handle video
        // capture.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, CAMERA_REQUEST_CODE_VEDIO);
        }
    }

    /**
     * Reads the DATA column of the first row the content resolver returns for the Uri, and the
     * cursor is closed by try-with-resources.
     */
    public String getRealPathFromURI(Uri uri) {
        try (Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    double lat = 0;
    double lng = 0;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Updates lat and lng from the last known device location, without waiting for the result.
     */
    private void getLocation() {
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // Without fine or coarse permission the method returns, and the previous coordinates
            // stay.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A null last location leaves the earlier coordinates unchanged.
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

    /**
     * Opens a two-step picker with feet on the left (third entry selected at first) and inches on
     * the right (first entry selected at first).
     */
    private void showHeightPicker() {
        TwoStepPickerDialog.Builder builder = new TwoStepPickerDialog.Builder(this);
        builder.withBaseData(Utility.getFoots()).withOkButton("OK").withCancelButton("Cancel").withBaseOnLeft(true).withInitialBaseSelected(2).withInitialStepSelected(0).withOnStepDataRequested(new OnStepDataRequestedListener() {
            @Override
            public List<String> onStepDataRequest(int baseDataIndex) {
                return Utility.getInches();
            }
        });
        builder.withDialogListener(new OnStepPickListener() {
            @Override
            public void onStepPicked(int baseDataIndex, int stepIndex) {

                // Stores the height as the feet label, a space and the inches label, the same text
                // that updateUserDetail sends.
                heightEdt.setText(Utility.getFoots().get(baseDataIndex) + " " + Utility.getInches().get(stepIndex));
                Log.e(">>>", "" + baseDataIndex);
            }

            @Override
            public void onDismissed() {

            }
        });
        builder.build().show();
    }

    private Dialog dialog;
    private MyInterestsAdapter myInterestsAdapter;
    ArrayList<String> professionList = new ArrayList<>();
    ArrayList<String> intrstList = new ArrayList<>();
    ArrayList<String> ethinicityList = new ArrayList<>();
    String profession = "";
    String ethinicity = "";
    String selectionType = "";
    public ArrayList<Profession> allInterests = new ArrayList<>();
    public ArrayList<Profession> allEthnicity = new ArrayList<>();
    public ArrayList<Profession> allProfession = new ArrayList<>();
    boolean isAddressChanged = false;
    boolean isCurrentLocationSet = false;

    /**
     * Builds a full-screen searchable list over dataList; in single mode the adapter's pick
     * reaches selectItem, and in multiple mode Done calls doneBtnMultipleSelection.
     */
    public void showMultipleSelectionDialog(String title, ArrayList<Profession> dataList) {
        dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(R.layout.multiple_selection_dialog);
        // Any title other than profession or interest is handled as ethnicity.
        if (title.equalsIgnoreCase(Constants.profession)) {
            // Opening a dialog clears the matching string list.
            professionList.clear();
        } else if (title.equalsIgnoreCase(Constants.interest)) {
            // Interests stay until Done rebuilds them from the ticked rows, so back keeps them.
        } else {
            ethinicityList.clear();
        }

        // Both copies hold the same Profession objects: the adapter shows the filtered
        // dataListNew, and dataListDummy keeps every item so Done sees ticks on rows that the
        // search has hidden.
        ArrayList<Profession> dataListNew = new ArrayList<>(dataList);
        ArrayList<Profession> dataListDummy = new ArrayList<>(dataList);
        EditText searchEdt = dialog.findViewById(R.id.searchEdt);
        RecyclerView itemsRecycler = dialog.findViewById(R.id.itemsRecycler);

        itemsRecycler.setLayoutManager(new LinearLayoutManager(EditProfileActivity.this));
        ((SimpleItemAnimator) itemsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        MultipleSelectionAdapter multipleSelectionAdapter = new MultipleSelectionAdapter(EditProfileActivity.this, dataListNew, selectionParam);
        itemsRecycler.setAdapter(multipleSelectionAdapter);

        TextView headerTitle = dialog.findViewById(R.id.title);
        headerTitle.setText(title);

        TextView doneBtn = dialog.findViewById(R.id.back);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header "back" view acts as Done and passes the full list, so search
                // filtering never drops a selection.
                doneBtnMultipleSelection(dialog, dataListDummy, title);
            }
        });

        searchMeta(searchEdt, dataListNew, dataListDummy, multipleSelectionAdapter);
        dialog.show();
    }

    String selectionParam = "";

    /**
     * Filters dataListNew in place from the full list on each keystroke, using a case-insensitive
     * substring match: "eng" keeps "Engineer"; empty text restores every item.
     */
    private void searchMeta(EditText searchEdt, ArrayList<Profession> dataListNew, ArrayList<Profession> dataListDummy, MultipleSelectionAdapter multipleSelectionAdapter) {
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    dataListNew.clear();
                    for (Profession dta : dataListDummy
                    ) {
                        if (dta.getValue().toLowerCase().contains(s.toString().toLowerCase()))
                            dataListNew.add(dta);
                    }
                    multipleSelectionAdapter.notifyDataSetChanged();
                } else {
                    dataListNew.clear();
                    dataListNew.addAll(dataListDummy);
                    multipleSelectionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Only the interest dialog rebuilds intrstList, from every ticked item in the full list; for
     * other titles the loop adds nothing and the chips are just refreshed.
     */
    void doneBtnMultipleSelection(Dialog dialog, ArrayList<Profession> dataListDummy, String title) {
        hideSoftKeyboard(EditProfileActivity.this);
        dialog.dismiss();
        if (title.equalsIgnoreCase(Constants.interest)) {
            intrstList.clear();
        }
        for (Profession item : dataListDummy
        ) {
            if (item.getCheckedStatus() && title.equalsIgnoreCase(Constants.interest)) {
                intrstList.add(item.getValue());
            }
        }
        myInterestsAdapter.notifyAdapter(intrstList);
        // Scrolls the chip row to the last interest so the newest choice is in view.
        interestRecycler.scrollToPosition(intrstList.size() - 1);
    }

    /**
     * Single-pick callback from the selection adapter: it closes the dialog and writes the value
     * to whichever field selectionType names, with anything other than ethnicity treated as
     * profession.
     */
    @Override
    public void selectItem(String value) {
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();

        if (selectionType.equalsIgnoreCase(Constants.ethinicity)) {
            ethinicity = value;
            deleteNationality.setVisibility(View.VISIBLE);
            nationalityEdt.setText(value);
        } else {
            profession = value;
            deleteProfession.setVisibility(View.VISIBLE);
            userProfessionEdt.setText(value);
        }
    }
}
