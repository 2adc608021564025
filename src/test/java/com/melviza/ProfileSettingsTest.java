/*
 * Drives the profile-related screens end to end: each test signs up users, signs one in, works the
 * screens with clicks and typed text, then checks the outcome in the stored PreferenceServices
 * profile, in the API's user data and, where it applies, in Firebase. A screen reached by a click
 * is built from the intent the previous activity started, through start, and dialogs are reached
 * through ShadowDialog. tick, place and crop answer the selection dialogs, the place picker and
 * the image cropper, while waitLoaded and noRequest read the loader dialog to tell whether a
 * request went out. Videos backs the video recording step with a content provider.
 */
package com.melviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BlockedUsersActivity;
import com.melviza.View.Activities.EditProfileActivity;
import com.melviza.View.Activities.HomeActivity;
import com.melviza.View.Activities.PreferenceSettingActivity;
import com.melviza.View.Activities.SplashMainScreenActivity;
import com.melviza.View.Activities.UploadVideoActivity;
import com.melviza.View.Activities.UserDetailActivity;
import com.melviza.View.Fragments.ContactUsFragment;
import com.suke.widget.SwitchButton;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Edit profile, preferences, the my-profile settings, blocked users and contact us, run
 * as a user runs them. The users of this class live around latitude 30.
 */
public class ProfileSettingsTest extends AppTestBase {

    /**
     * Edits every field from My Profile, then checks the saved profile on the server, in
     * preferences and on the profile screen once it resumes.
     */
    @Test
    public void editProfileFromMyProfileIsSavedAndShownAgain() throws Exception {
        JsonObject me = signUp("Edda", "2", "1", "1995-04-02", 30.0, 70.0);
        signIn(me);
        HomeActivity home = profileTab();
        home.findViewById(R.id.previewProfile).performClick();
        // The preview button starts UserDetailActivity; it is kept as a controller so it can be
        // paused and resumed later.
        ActivityController<UserDetailActivity> detail = Robolectric.buildActivity(UserDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        waitFor(() -> detail.get().findViewById(R.id.userDetailLyt).getVisibility() == View.VISIBLE);
        detail.get().findViewById(R.id.btnEditProfile).performClick();
        EditProfileActivity edit = start(detail.get(), EditProfileActivity.class);
        // waitLoaded needs the screen's loader dialog to exist and waits only for it to close.
        waitLoaded();

        type(edit, R.id.userNameEdt, "Edda Stone");
        type(edit, R.id.userStatusEdt, "Out hiking");
        type(edit, R.id.abouEdt, "Likes maps");
        type(edit, R.id.instagramEdit, "edda.s");
        edit.findViewById(R.id.heightEdt).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Only the second picker is set to 7; the first keeps its starting 5, which together give
        // "5 feet 7 inches".
        find(picker.getWindow().getDecorView(), NumberPicker.class).get(1).setValue(7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5 feet 7 inches", text(edit, R.id.heightEdt));
        edit.findViewById(R.id.userProfessionEdt).performClick();
        // Profession and nationality take a single value here and show it without a back click.
        tick("Doctor");
        edit.findViewById(R.id.nationalityEdt).performClick();
        tick("Asian");
        assertEquals("Doctor", text(edit, R.id.userProfessionEdt));
        assertEquals("Asian", text(edit, R.id.nationalityEdt));
        edit.findViewById(R.id.autoCompleteTextView).performClick();
        tick("Music");
        tick("Yoga");
        // Done with a search that hides the ticked rows keeps them.
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.searchEdt)).setText("Art");
        // Back closes the interest dialog; the two rows ticked before the "Art" search stay chosen
        // even though the search hides them.
        ShadowDialog.getLatestDialog().findViewById(R.id.back).performClick();
        idle();
        assertEquals("Music|Yoga|", texts(edit.findViewById(R.id.interestRecycler)));
        edit.findViewById(R.id.locationLyt).performClick();
        place(edit, "Harbour Street", 30.05, 70.05);
        assertEquals("Harbour Street", text(edit, R.id.locationEdt));

        edit.findViewById(R.id.doneBtn).performClick();
        waitFor(edit::isFinishing);
        // Fetched as the signed-in user; field turns a missing or null value into "".
        JsonObject saved = call(me, "api/auth/user/" + id(me), null).getAsJsonObject("data");
        // interest comes back joined with commas, and latitude and longitude are those of the
        // picked place.
        assertEquals("Edda Stone|Doctor|Asian|5 feet 7 inches|Music,Yoga|Harbour Street|30.05|70.05",
                String.join("|", field(saved, "name"), field(saved, "profession"), field(saved, "ethnicity"),
                        field(saved, "height"), field(saved, "interest"), field(saved, "address"),
                        field(saved, "latitude"), field(saved, "longitude")));
        UserDetailData stored = PreferenceServices.getInstance().getUserProfile().getData();
        assertEquals("5 feet 7 inches|Music,Yoga|Doctor|30.05", String.join("|", stored.getHeight(),
                stored.getInterest(), stored.getProfession(), stored.getLatitude()));

        // Pausing and resuming the detail screen makes it read the profile again, so the new
        // height shows once that finishes.
        detail.pause().resume();
        waitFor(() -> text(detail.get(), R.id.heightTxt).equals("5 feet 7 inches"));
        // The name line is the name, " , " and the age Utility.getAge computes from the birth
        // date.
        assertEquals("Edda Stone , " + Utility.getAge("1995-04-02") + "|Doctor|Asian|Out hiking|Likes maps|edda.s|Music,Yoga", String.join("|",
                text(detail.get(), R.id.userName), text(detail.get(), R.id.professionTxt),
                text(detail.get(), R.id.nationalityTxt), text(detail.get(), R.id.statusTxt),
                text(detail.get(), R.id.aboutTxt), text(detail.get(), R.id.instagramTxt),
                text(detail.get(), R.id.interestsTxt)));
    }

    /**
     * Checks the name rules, that saved interests come ticked, and that clearing profession and
     * location saves them empty.
     */
    @Test
    public void editProfileRulesNameChecksSavedInterestsAndClearedFields() throws Exception {
        // Interests and profession are saved through the API before the screen opens, so it loads
        // them.
        JsonObject me = signUp("Finn", "1", "2", "1990-06-01", 30.1, 70.1);
        Map<String, Object> profile = new HashMap<>();
        profile.put("interest", "Music,Travel");
        profile.put("profession", "Chef");
        call(me, "api/auth/edit_profile", profile);
        signIn(me);
        EditProfileActivity edit = openEdit(me);
        waitLoaded();

        // A single space is refused as an empty name.
        type(edit, R.id.userNameEdt, " ");
        edit.findViewById(R.id.doneBtn).performClick();
        assertEquals("Please enter username", ShadowToast.getTextOfLatestToast());
        // Two characters fall under the three-character minimum.
        type(edit, R.id.userNameEdt, "Fi");
        edit.findViewById(R.id.doneBtn).performClick();
        assertEquals("Please enter minimum 3  characters in username", ShadowToast.getTextOfLatestToast());
        // Neither refusal sent a request, so no loader dialog is showing.
        noRequest();

        // The saved interests come ticked in the dialog; leaving it with back keeps them.
        edit.findViewById(R.id.autoCompleteTextView).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> ticked = new ArrayList<>();
        for (CheckBox row : find(dialog.findViewById(R.id.itemsRecycler), CheckBox.class)) {
            if (row.isChecked()) ticked.add(row.getText().toString());
        }
        // Only rows whose CheckBox is checked are collected, in row order.
        assertEquals("[Music, Travel]", ticked.toString());
        // Leaving with back, not the done button, still keeps the ticked interests.
        dialog.onBackPressed();
        type(edit, R.id.userNameEdt, "Finn");
        edit.findViewById(R.id.deleteProfession).performClick();
        // deleteBtn empties the location, which then reads "Current Location".
        edit.findViewById(R.id.deleteBtn).performClick();
        assertEquals("Current Location", text(edit, R.id.locationEdt));
        edit.findViewById(R.id.doneBtn).performClick();
        waitFor(edit::isFinishing);
        JsonObject saved = call(me, "api/auth/user/" + id(me), null).getAsJsonObject("data");
        assertEquals("Music,Travel|", field(saved, "interest") + "|" + field(saved, "profession"));
        // Saving with the location cleared sets the stored location date to 0.
        assertEquals(0, PreferenceServices.getInstance().getDate());

        // A profile without a media list still gets the six photo slots.
        UserModal noMedia = new com.google.gson.Gson().fromJson(call(me, "api/auth/user/" + id(me), null), UserModal.class);
        // The media list is set to null on a copy parsed from the API before the screen receives
        // it as "user_detail".
        noMedia.getData().setUserMedia(null);
        EditProfileActivity blank = Robolectric.buildActivity(EditProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditProfileActivity.class).putExtra("user_detail", noMedia)).setup().get();
        // The photo grid still has six slots with no media at all.
        assertEquals(6, ((RecyclerView) blank.findViewById(R.id.userImagesRecycler)).getAdapter().getItemCount());
    }

    /**
     * Adds, replaces, promotes and deletes photos in the edit grid, records a video into the first
     * slot, and checks that deletions leave the other slots right.
     */
    @Test
    public void photosAreAddedReplacedMadeProfileAndDeletedAndARecordedVideoAppears() throws Exception {
        JsonObject me = signUp("Gina", "2", "1", "1993-02-03", 30.2, 70.2);
        signIn(me);
        EditProfileActivity edit = openEdit(me);
        waitLoaded();
        RecyclerView grid = edit.findViewById(R.id.userImagesRecycler);
        // A 60 by 70 pixel JPEG in a temp file is the picture every crop returns.
        File jpeg = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(60, 70, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // The user's first media entry after sign-up; the last check shows it was deleted along
        // the way.
        int avatar = media(me).get(0).getAsJsonObject().get("id").getAsInt();

        // Slot 0 holds the video and slot 1 the profile photo, so slot 2 is the first extra photo
        // slot.
        slot(grid, 2).findViewById(R.id.videoImg).performClick();
        crop(edit, jpeg);
        // The new photo becomes media entry 1 and its slot shows the set-as-profile button.
        waitFor(() -> media(me).size() == 2 && slot(grid, 2).findViewById(R.id.profilePhotoBtn).isShown());
        JsonObject added = media(me).get(1).getAsJsonObject();
        assertEquals("Set as profile photo", text(slot(grid, 2), R.id.profilePhotoBtn));

        RecyclerView.Adapter<?> before = grid.getAdapter();
        slot(grid, 2).findViewById(R.id.videoImg).performClick();
        crop(edit, jpeg);
        // A new adapter on the grid signals that the media list was reloaded after the replace.
        waitFor(() -> grid.getAdapter() != before);
        JsonObject replaced = media(me).get(1).getAsJsonObject();
        // Replacing keeps the media id and changes only the media value.
        assertEquals(added.get("id"), replaced.get("id"));
        assertFalse(added.get("media").equals(replaced.get("media")));

        // Promoting moves the photo to media entry 0, marked with defult "1", slot 1 then reads
        // "Profile photo", and the stored profile must list it first too.
        slot(grid, 2).findViewById(R.id.profilePhotoBtn).performClick();
        waitFor(() -> text(slot(grid, 1), R.id.profilePhotoBtn).equals("Profile photo")
                && PreferenceServices.getInstance().getUserProfile().getData().getUserMedia().get(0).getId()
                == replaced.get("id").getAsInt());
        assertEquals("1", media(me).get(0).getAsJsonObject().get("defult").getAsString());
        assertEquals(replaced.get("id"), media(me).get(0).getAsJsonObject().get("id"));

        // Recording: the camera app answers with a content Uri whose DATA column is the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // The camera activity is registered for ACTION_VIDEO_CAPTURE in the default category, so
        // the capture intent has an activity to go to.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Record");
        IntentFilter records = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        records.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(edit.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(edit.getPackageManager()).addIntentFilterForActivity(camera, records);
        // Videos answers queries for authority videos.test, turning the Uri's path back into the
        // file path.
        Robolectric.setupContentProvider(Videos.class, "videos.test");
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        slot(grid, 0).findViewById(R.id.videoImg).performClick();
        // The capture request comes from the started-for-result queue and is answered with
        // RESULT_OK and a content Uri holding the temp file's absolute path.
        Intent record = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(record, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://videos.test" + video.getAbsolutePath())));
        // The recorded clip opens UploadVideoActivity, whose upload finishes that screen.
        UploadVideoActivity upload = start(edit, UploadVideoActivity.class);
        upload.findViewById(R.id.uploadBtn).performClick();
        waitFor(upload::isFinishing);
        // type "1" marks the video, now media entry 0; its slot shows the cross__ delete icon
        // rather than plus_icon.
        assertEquals("1", media(me).get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(R.drawable.cross__, icon(slot(grid, 0)));

        // The video is deleted; a later photo delete must not bring it back.
        slot(grid, 0).findViewById(R.id.crossImg).performClick();
        // Deleting the video turns slot 0 back to plus_icon.
        waitFor(() -> icon(slot(grid, 0)) == R.drawable.plus_icon);
        slot(grid, 3).findViewById(R.id.videoImg).performClick();
        crop(edit, jpeg);
        waitFor(() -> slot(grid, 3).findViewById(R.id.profilePhotoBtn).isShown());
        JsonObject third = media(me).get(2).getAsJsonObject();
        // Slot 2 now holds the sign-up photo, which the promotion swapped out; deleting it shifts
        // the slot 3 photo down and empties slot 3.
        slot(grid, 2).findViewById(R.id.crossImg).performClick();
        waitFor(() -> !slot(grid, 3).findViewById(R.id.profilePhotoBtn).isShown());
        // The photo delete left the video slot empty.
        assertEquals(R.drawable.plus_icon, icon(slot(grid, 0)));

        // The slots close up on both sides, so the first empty slot takes a new photo.
        slot(grid, 3).findViewById(R.id.videoImg).performClick();
        crop(edit, jpeg);
        waitFor(() -> slot(grid, 3).findViewById(R.id.profilePhotoBtn).isShown());
        com.google.gson.JsonArray kept = media(me);
        // Three photos remain, the promoted one, the one shifted down and the new one, so the new
        // photo filled the free slot after them.
        assertEquals(3, kept.size());
        assertEquals(replaced.get("id"), kept.get(0).getAsJsonObject().get("id"));
        assertEquals(third, kept.get(1));
        // Neither kept id is the sign-up photo's, confirming it was the one deleted.
        assertTrue(avatar != replaced.get("id").getAsInt() && avatar != third.get("id").getAsInt());
    }

    /**
     * Sets every preference filter, checks that they are saved and shown again, and that Discover
     * then shows only the one user who passes all of them.
     */
    @Test
    public void preferencesAreSavedAndDiscoverFollowsThem() throws Exception {
        // Born 25 years and 10 days before today, so the age is 25 on any run day.
        String young = LocalDate.now().minusYears(25).minusDays(10).toString();
        JsonObject me = signUp("Hugo", "1", "0", "1992-01-01", 30.3, 70.3);
        // Each row is name, gender code, birth date, latitude, profession, ethnicity and
        // interests; the first user passes every filter and each other fails exactly one: gender
        // "1", an older birth date, latitude 31.8, latitude 30.3, Chef, Black, or no Music.
        for (String[] u : new String[][]{{"Ann", "2", young, "31.52", "Doctor", "Asian", "Art,Music"},
                {"Bob", "1", young, "31.52", "Doctor", "Asian", "Music"},
                {"Cora", "2", "1975-01-01", "31.52", "Doctor", "Asian", "Music"},
                {"Dana", "2", young, "31.8", "Doctor", "Asian", "Music"},
                {"Eve", "2", young, "30.3", "Doctor", "Asian", "Music"},
                {"Fay", "2", young, "31.52", "Chef", "Asian", "Music"},
                {"Gwen", "2", young, "31.52", "Doctor", "Black", "Music"},
                {"Hope", "2", young, "31.52", "Doctor", "Asian", "Art,Travel"}}) {
            // Users at latitude 30.3 sit at the viewer's own longitude 70.3; the rest are at 71.5,
            // the longitude of the place picked later.
            JsonObject other = signUp(u[0], u[1], "0", u[2], Double.parseDouble(u[3]), u[3].equals("30.3") ? 70.3 : 71.5);
            Map<String, Object> profile = new HashMap<>();
            profile.put("profession", u[4]);
            profile.put("ethnicity", u[5]);
            profile.put("interest", u[6]);
            call(other, "api/auth/edit_profile", profile);
        }
        signIn(me);
        HomeActivity home = profileTab();
        home.findViewById(R.id.preferenceLyt).performClick();
        PreferenceSettingActivity pref = start(home, PreferenceSettingActivity.class);
        waitLoaded();

        // Picks women, stored as interested_in "2".
        pref.findViewById(R.id.tv_female_interested).performClick();
        View ages = pref.findViewById(R.id.rangeSeekBar);
        // drag moves the minimum thumb right from x 0 until its label reads 20.
        drag(ages, 0, pref.findViewById(R.id.tv_minimum_age), "20");
        // The maximum thumb starts one pixel inside the right edge and moves left until its label
        // reads 30.
        drag(ages, ages.getWidth() - 1, pref.findViewById(R.id.tv_maximum_age), "30");
        ((SeekBar) pref.findViewById(R.id.distanceSeekbar)).setProgress(4);
        // Unlike on the edit screen, these dialogs need back to close.
        pref.findViewById(R.id.professionEdt).performClick();
        tick("Doctor");
        ShadowDialog.getLatestDialog().findViewById(R.id.back).performClick();
        pref.findViewById(R.id.nationalityEdt).performClick();
        tick("Asian");
        ShadowDialog.getLatestDialog().findViewById(R.id.back).performClick();
        pref.findViewById(R.id.autoCompleteTextView).performClick();
        // Only Music is ticked; "Art" is merely typed into the search and back closes without
        // ticking it.
        tick("Music");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.searchEdt)).setText("Art");
        ShadowDialog.getLatestDialog().findViewById(R.id.back).performClick();
        pref.findViewById(R.id.searchLocationLyt).performClick();
        place(pref, "Lake View", 31.5, 71.5);
        pref.findViewById(R.id.doneBtn).performClick();
        waitFor(pref::isFinishing);

        // The fields are interested_in, age range, radius, profession, ethnicity and interest
        // filters, address, latitude and longitude; 52800.0 is the radius for 10 miles, 10 × 5280
        // feet.
        String expected = "2|20-30|52800.0|Doctor|Asian|Music|Lake View|31.5|71.5";
        UserDetailData stored = PreferenceServices.getInstance().getUserProfile().getData();
        assertEquals(expected, String.join("|", stored.getInterestedIn(), stored.getAgePrefrences(),
                stored.getRadius(), stored.getFilterProfession(), stored.getFilterEthnicity(),
                stored.getFilterInterest(), stored.getAddress(), stored.getLatitude(), stored.getLongitude()));
        JsonObject saved = call(me, "api/auth/user/" + id(me), null).getAsJsonObject("data");
        assertEquals(expected, String.join("|", field(saved, "interested_in"), field(saved, "age_prefrences"),
                field(saved, "radius"), field(saved, "filter_profession"), field(saved, "filter_ethnicity"),
                field(saved, "filter_interest"), field(saved, "address"), field(saved, "latitude"),
                field(saved, "longitude")));

        // A fresh screen must show the saved values, with the distance label reading "10 Miles"
        // for radius 52800.0.
        PreferenceSettingActivity again = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        assertEquals("20|30|10 Miles|Doctor|Asian|Lake View|Music|", String.join("|",
                text(again, R.id.tv_minimum_age), text(again, R.id.tv_maximum_age), text(again, R.id.distance),
                text(again, R.id.professionEdt), text(again, R.id.nationalityEdt), text(again, R.id.addressTxt),
                texts(again.findViewById(R.id.interestsRecycler))));
        // Saving again without changes must keep the radius and the age range.
        again.findViewById(R.id.doneBtn).performClick();
        waitFor(again::isFinishing);
        assertEquals("52800.0|20-30", field(call(me, "api/auth/user/" + id(me), null).getAsJsonObject("data"), "radius")
                + "|" + PreferenceServices.getInstance().getUserProfile().getData().getAgePrefrences());

        // 31.52 is 0.02 degrees of latitude, about 1.4 miles, from the picked place, while 31.8 is
        // 0.3 degrees, about 21 miles, outside the 10-mile radius.
        HomeActivity discover = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> texts(discover.getWindow().getDecorView()).contains("Ann, 25"));
        String shown = texts(discover.getWindow().getDecorView());
        // The name is the assert message, so a failure says which user was shown.
        for (String other : new String[]{"Bob", "Cora", "Dana", "Eve", "Fay", "Gwen", "Hope"}) {
            assertFalse(other, shown.contains(other));
        }
    }

    /**
     * Turns hide-me on and notifications off from My Profile, checks both hold in a new
     * HomeActivity, then deletes the account.
     */
    @Test
    public void hideMeAndNotificationsHoldAfterRestartAndDeleteAccountLeaves() throws Exception {
        JsonObject me = signUp("Ines", "2", "1", "1991-03-03", 30.4, 70.4);
        signIn(me);
        HomeActivity home = profileTab();
        ((SwitchButton) home.findViewById(R.id.hideMeSwitch)).toggle(false);
        // Each toggle is saved before the next one: hide_me becomes "1" and notifications "0".
        waitFor(() -> "1".equals(PreferenceServices.getInstance().getUserProfile().getData().getHideMe()));
        ((SwitchButton) home.findViewById(R.id.notificationSwitch)).toggle(false);
        waitFor(() -> "0".equals(PreferenceServices.getInstance().getUserProfile().getData().getNotifications()));
        JsonObject saved = call(me, "api/auth/user/" + id(me), null).getAsJsonObject("data");
        assertEquals("1|0", field(saved, "hide_me") + "|" + field(saved, "notifications"));
        // The notification setting is also written to Firebase under
        // users/<id>/notificationStatus.
        assertEquals("0", firebase("users/" + id(me) + "/notificationStatus"));

        // A newly built HomeActivity must show both switches as saved.
        HomeActivity restarted = profileTab();
        assertTrue(((SwitchButton) restarted.findViewById(R.id.hideMeSwitch)).isChecked());
        assertFalse(((SwitchButton) restarted.findViewById(R.id.notificationSwitch)).isChecked());

        restarted.findViewById(R.id.deleteAccountLyt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(restarted::isFinishing);
        assertEquals(SplashMainScreenActivity.class.getName(),
                shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceServices.getInstance().getUserLoginStatus());
        // Deleting removes the user's Firebase node, and the token is refused afterwards.
        assertNull(firebase("users/" + id(me)));
        assertEquals("Unauthenticated.", call(me, "api/auth/user/" + id(me), null).get("message").getAsString());
    }

    /**
     * Lists two blocked users, unblocks one with a chat and one without, and checks the Firebase
     * chat flag and the empty state.
     */
    @Test
    public void blockedUsersAreListedAndUnblockRestoresTheChat() throws Exception {
        JsonObject me = signUp("Jora", "2", "1", "1994-05-05", 30.5, 70.5);
        JsonObject bea = signUp("Bea", "2", "1", "1994-05-05", 30.5, 70.5);
        JsonObject cal = signUp("Cal", "1", "2", "1994-05-05", 30.5, 70.5);
        signIn(me);
        // Before any blocks the list screen shows its empty layout.
        BlockedUsersActivity none = Robolectric.buildActivity(BlockedUsersActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.lytNoUsers).isShown());
        // Blocks go through the API with status "1", before the list screen is built.
        for (JsonObject other : new JsonObject[]{bea, cal}) {
            Map<String, Object> block = new HashMap<>();
            block.put("user_id", "" + id(other));
            block.put("status", "1");
            call(me, "api/auth/block_user", block);
        }
        // The chat path uses Utility.getChatId of the two ids; only one blocked user gets a chat,
        // marked blocked "true".
        String beaChat = "My_Chats/" + id(me) + "/" + Utility.getChatId(id(me), id(bea));
        Map<String, Object> chat = new HashMap<>();
        chat.put("userName", "Bea");
        chat.put("blocked", "true");
        FirebaseDatabase.getInstance().getReference(beaChat).setValue(chat);
        signIn(me);
        HomeActivity home = profileTab();
        home.findViewById(R.id.blockedLyt).performClick();
        BlockedUsersActivity blocked = start(home, BlockedUsersActivity.class);
        RecyclerView list = blocked.findViewById(R.id.blockedUsersRecycler);
        // The most recently blocked user is listed first.
        waitFor(() -> texts(list).equals("Cal|Unblock|Bea|Unblock|"));

        unblock(list, 1);
        // Unblocking a user with a chat sets its blocked flag to "false".
        waitFor(() -> "false".equals(firebase(beaChat + "/blocked")));
        assertEquals("Cal|Unblock|", texts(list));
        // The search filters the full list, which no longer holds Bea.
        ((EditText) blocked.findViewById(R.id.searchEdt)).setText("a");
        idle();
        // "a" matches both names, so a single row proves the unblocked user left the full list and
        // not only the shown one.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cal|Unblock|", texts(list));
        unblock(list, 0);
        waitFor(() -> blocked.findViewById(R.id.lytNoUsers).isShown());
        // Unblocking a user who had no chat does not create a chat node.
        assertNull(firebase("My_Chats/" + id(me) + "/" + Utility.getChatId(id(me), id(cal))));
        // With no one blocked, the listing answers with its empty message.
        assertEquals("No blocked users found.", call(me, "api/auth/block_user_listing", null).get("message").getAsString());
    }

    /**
     * Checks the contact form refuses an empty title and a blank message, then sends a trimmed
     * message to the server.
     */
    @Test
    public void contactUsSendsTheMessageAndEmptyFieldsAreRefused() throws Exception {
        JsonObject me = signUp("Kai", "1", "2", "1989-07-07", 30.6, 70.6);
        signIn(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.sideMenuRecycler);
        // The Contact Us row is found by its title text and clicked through the title's parent
        // view.
        for (TextView title : find(menu, TextView.class)) {
            if (title.getText().toString().equals("Contact Us")) ((View) title.getParent()).performClick();
        }
        ContactUsFragment contact = start(home, ContactUsFragment.class);
        // Counted before submitting, so the new message sits at index before.
        int before = server.contactMessages().size();
        contact.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        type(contact, R.id.titleEdt, "App idea");
        // Whitespace alone counts as no message.
        type(contact, R.id.msgEdt, "  ");
        contact.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        noRequest();
        // The trailing space is dropped in what the server receives.
        type(contact, R.id.msgEdt, "Add dark mode ");
        contact.findViewById(R.id.submitButton).performClick();
        waitFor(contact::isFinishing);
        assertEquals("Thanks for contacting us.", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.contactMessages().size());
        JsonObject sent = server.contactMessages().get(before);
        assertEquals(id(me) + "|App idea|Add dark mode", sent.get("user_id").getAsInt() + "|"
                + sent.get("title").getAsString() + "|" + sent.get("msg").getAsString());
    }

    /** Answers a content query with one row whose DATA column is the Uri's path, as a media store does. */
    public static class Videos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the screen's loader (the ProgressHUD of its first request) is gone. */
    private static void waitLoaded() {
        // getLatestDialog must not be null here; the wait ends once that dialog is no longer
        // showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** No request went out: a request would show its loader. */
    private static void noRequest() {
        // Passes when no dialog was ever shown or the latest one is closed.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    /**
     * Each call builds a new HomeActivity and switches it to the profile tab.
     */
    private static HomeActivity profileTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.profileTab).performClick();
        idle();
        return home;
    }

    /**
     * Fetches the user's data from the API and hands it over as the "user_detail" extra.
     */
    private static EditProfileActivity openEdit(JsonObject me) throws Exception {
        JsonObject detail = call(me, "api/auth/user/" + id(me), null);
        UserModal user = new com.google.gson.Gson().fromJson(detail, UserModal.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class).putExtra("user_detail", user);
        return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    }

    /**
     * Takes and consumes the next started intent, checks its target class, builds that activity
     * from it and idles.
     */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Types the value into the open selection dialog's search box and taps the matching row. */
    private static void tick(String value) {
        // The search first filters the rows to the value, the row with exactly that text is
        // clicked, and the search is then cleared so the full list shows for the next tick.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchEdt)).setText(value);
        idle();
        for (CheckBox row : find(dialog.findViewById(R.id.itemsRecycler), CheckBox.class)) {
            if (row.getText().toString().equals(value)) row.performClick();
        }
        ((EditText) dialog.findViewById(R.id.searchEdt)).setText("");
        idle();
    }

    /** Fills the Places form the host opened and hands its result back. */
    private static void place(Activity host, String name, double lat, double lng) {
        // The host must have started the picker for a result; the same request intent carries the
        // form's result back.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity form = Robolectric.buildActivity(AutocompleteActivity.class, request).setup().get();
        View root = form.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("name")).setText(name);
        ((EditText) root.findViewWithTag("latitude")).setText("" + lat);
        ((EditText) root.findViewWithTag("longitude")).setText("" + lng);
        root.findViewWithTag("ok").performClick();
        shadowOf(host).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Runs the cropper the host opened: the gallery answers with the file, the crop goes back. */
    private static void crop(Activity host, File image) {
        // The cropper first starts its own image pick, answered with the file's Uri; the cropper's
        // result then goes back to the host.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(host).receiveResult(request, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Drags the thumb nearest fromX until the label shows the value. */
    private static void drag(View bar, float fromX, TextView label, String value) {
        // Every event uses t as both its down time and its event time.
        long t = SystemClock.uptimeMillis();
        float x = fromX;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        // Stops once the label matches or x leaves the range 0 to the bar's width; the assert
        // below fails if the value was never reached.
        while (!label.getText().toString().equals(value) && x >= 0 && x <= bar.getWidth()) {
            // From x 0 the thumb moves right in half-pixel steps, from any other start it moves
            // left.
            x += fromX == 0 ? 0.5f : -0.5f;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 1, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(value, label.getText().toString());
    }

    /**
     * Clicks the row's unblock text and confirms with the dialog's positive button.
     */
    private static void unblock(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.unblockTxt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View slot(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The delete icon's resource id tells an empty slot (plus_icon) from a filled one (cross__).
     */
    private static int icon(View slot) {
        return shadowOf(((ImageView) slot.findViewById(R.id.crossImg)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The IOException is rethrown unchecked so this can be called from waitFor lambdas.
     */
    private static com.google.gson.JsonArray media(JsonObject me) {
        try {
            return call(me, "api/auth/user/" + id(me), null).getAsJsonObject("data").getAsJsonArray("user_media");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static Object firebase(String path) {
        // value[1] marks that the listener ran, because value[0] is null whenever the path holds
        // nothing.
        Object[] value = {null, null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> value[1] != null);
        return value[0];
    }

    /**
     * A missing key and a JSON null both give "".
     */
    private static String field(JsonObject data, String name) {
        return data.has(name) && !data.get(name).isJsonNull() ? data.get(name).getAsString() : "";
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of the shown TextViews under root, each followed by "|". */
    private static String texts(View root) {
        StringBuilder out = new StringBuilder();
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && view.length() > 0) out.append(view.getText()).append('|');
        }
        return out.toString();
    }

    /**
     * Depth-first, each view before its children and the children in index order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
