/*
 * Exercises the profile screen (UserDetailActivity), the video player, the report dialog, the
 * own-profile preview and the match screen against the test server. Each test makes users with
 * signUp and shapes server state with the other users' tokens: calls through call, and media sent
 * by upload. It then signs in as one user and builds the activities with Robolectric. Results are
 * read back from the server through seenBy, favourites and server.reports(), and polled with
 * waitFor because the app's requests finish asynchronously. profile() opens a detail screen by
 * user id and waits for it to load. topCard() idles the main looper and returns the first card of
 * the Discover stack, or null.
 */
package com.melviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.Utils.PreferenceServices;
import com.melviza.View.Activities.EditProfileActivity;
import com.melviza.View.Activities.HomeActivity;
import com.melviza.View.Activities.MatchActivity;
import com.melviza.View.Activities.UserDetailActivity;
import com.melviza.View.Activities.UserVideoActivity;
import com.melviza.View.Fragments.ChatListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The user profile (UserDetailActivity) and the match screen. Users live around lat 24-26. */
public class UserProfileAndMatchTest extends AppTestBase {

    @Test
    public void profileFromDiscoverCardShowsDetailsPlaysVideoAndActs() throws Exception {
        // Una, Dan and Ned share a longitude; Dan is 0.1 degrees of latitude north of Una, and Ned
        // 0.01 degrees beyond him.
        JsonObject me = signUp("Una", "2", "0", "1995-01-01", 24.0, 20.0);
        JsonObject dan = signUp("Dan", "1", "0", "1990-01-01", 24.1, 20.0);
        signUp("Ned", "1", "0", "1990-01-01", 24.11, 20.0);
        Map<String, Object> about = new HashMap<>();
        about.put("profession", "Pilot");
        about.put("about", "Flies low");
        about.put("interest", "Golf,Chess");
        about.put("insta", "@dan");
        // These fields are set with Dan's own token, and the detail screen shows them below.
        call(dan, "api/auth/edit_profile", about);
        upload(dan, "beach.jpg", "0");
        // After these two uploads the images pager has two pages and the indicator has two dots.
        upload(dan, "hello.mp4", "1");
        signIn(me);
        PreferenceServices.getInstance().saveDate(System.currentTimeMillis());
        // The controller is kept so that Home can be paused and resumed at the end of the test.
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        // The card stack fills in after a server reply; topCard idles the looper on each poll.
        waitFor(() -> topCard(home) != null);
        topCard(home).findViewById(R.id.informationBtn).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The card passes the user id as a string extra, which is the form profile() also uses.
        assertEquals("" + id(dan), open.getStringExtra("id"));

        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, open).setup().get();
        // The detail layout only becomes visible once the profile has loaded, so it serves as the
        // load signal.
        waitFor(() -> detail.findViewById(R.id.userDetailLyt).getVisibility() == View.VISIBLE);
        // Here the name and age are separated by " , " with a space, unlike the Discover card's
        // "Ned, ".
        assertTrue(text(detail, R.id.userName).startsWith("Dan , "));
        // 0.1 degrees of latitude is about 11.12 km, or about 6.91 miles, shown with a leading
        // space.
        assertEquals(" 6.91 Miles", text(detail, R.id.locationDistance));
        assertEquals("Pilot", text(detail, R.id.professionTxt));
        assertEquals("Flies low", text(detail, R.id.aboutTxt));
        assertEquals("Golf,Chess", text(detail, R.id.interestsTxt));
        assertEquals("@dan", text(detail, R.id.instagramTxt));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.imagesPager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.view_pager_indicator)).getChildCount());
        // The edit button is hidden because this profile is not the signed-in user's.
        assertEquals(View.GONE, detail.findViewById(R.id.editProfileBtn).getVisibility());

        // The play button opens the video screen with the video's full address; close leaves it.
        detail.findViewById(R.id.playBtn).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserVideoActivity.class.getName(), video.getComponent().getClassName());
        // The extra is the server base URL plus media/u, Dan's id, an underscore, digits and .mp4.
        assertTrue(video.getStringExtra("user_video").matches(server.baseUrl() + "media/u" + id(dan) + "_\\d+\\.mp4"));
        UserVideoActivity player = Robolectric.buildActivity(UserVideoActivity.class, video).setup().get();
        player.findViewById(R.id.closeBtn).performClick();
        assertTrue(player.isFinishing());

        // The heart adds Dan to the favourites (the Discover card follows) and removes him again.
        ImageView heart = detail.findViewById(R.id.favouriteBtn);
        heart.performClick();
        // The icon changes at the tap itself, before the server confirms it.
        assertEquals(R.drawable.favourite_icon, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The favourites JSON is searched for the quoted name, so a name that only contains "Dan"
        // would not match.
        waitFor(() -> favourites(me).contains("\"Dan\""));
        // The Discover card's heart now shows on as well; topCard idles first so the update is
        // drawn.
        assertEquals(R.drawable.heart_on, icon(topCard(home).findViewById(R.id.favourite_icon)));
        heart.performClick();
        assertEquals(R.drawable.heart_round, shadowOf(heart.getDrawable()).getCreatedFromResId());
        waitFor(() -> !favourites(me).contains("\"Dan\""));
        assertEquals(R.drawable.unfav, icon(topCard(home).findViewById(R.id.favourite_icon)));

        // Like: no match yet, so a toast; the swipe buttons lock; back on Discover the card is gone.
        detail.findViewById(R.id.likeBtn).performClick();
        assertEquals("Your match request sent", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.findViewById(R.id.likeBtn).isEnabled());
        assertFalse(detail.findViewById(R.id.dislikeBtn).isEnabled());
        assertFalse(detail.findViewById(R.id.superLike).isEnabled());
        // seenBy(dan, me) reads Una's record as Dan sees it; a one-sided like shows match "0".
        waitFor(() -> "0".equals(seenBy(dan, me).get("match").getAsString()));
        // Pausing and resuming Home lets it reload the stack, after which Dan's card is gone and
        // Ned is on top.
        homeController.pause().resume();
        assertTrue(text(topCard(home), R.id.userName).startsWith("Ned, "));
    }

    @Test
    public void superLikeOnAnAdmirerShowsMatchAndDislikeLeaves() throws Exception {
        JsonObject me = signUp("Vic", "1", "0", "1990-01-01", 24.5, 20.0);
        JsonObject ray = signUp("Ray", "2", "0", "1996-01-01", 24.501, 20.0);
        JsonObject sam = signUp("Sam", "2", "0", "1996-01-01", 24.502, 20.0);
        Map<String, Object> like = new HashMap<>();
        // Ray likes Vic first with her own token, so Vic's super like turns into a mutual match.
        like.put("user_id", id(me));
        like.put("swipe", "0");
        call(ray, "api/auth/approachability", like);
        signIn(me);

        UserDetailActivity detail = profile(ray);
        detail.findViewById(R.id.superLike).performClick();
        // The match popup is posted to the main looper, so the looper is idled before it is read.
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("You and Ray like each other.", ((TextView) popup.findViewById(R.id.userName)).getText().toString());
        popup.findViewById(R.id.keepSwipingBtn).performClick();
        assertFalse(popup.isShowing());
        // Once matched, the record Ray sees shows match "1".
        waitFor(() -> "1".equals(seenBy(ray, me).get("match").getAsString()));
        // Matched users cannot be swiped again.
        assertFalse(profile(ray).findViewById(R.id.likeBtn).isEnabled());

        UserDetailActivity other = profile(sam);
        other.findViewById(R.id.dislikeBtn).performClick();
        // A dislike closes the profile straight away, without waiting for the server.
        assertTrue(other.isFinishing());
        // Polls until the record carries main_id, meaning the swipe has been stored; a dislike
        // then shows match "3".
        waitFor(() -> seenBy(sam, me).has("main_id"));
        assertEquals("3", seenBy(sam, me).get("match").getAsString());
    }

    @Test
    public void reportNeedsAReasonThenShowsReported() throws Exception {
        JsonObject me = signUp("Wes", "1", "0", "1990-01-01", 25.0, 20.0);
        JsonObject tom = signUp("Tom", "1", "0", "1990-01-01", 25.001, 20.0);
        signIn(me);
        UserDetailActivity detail = profile(tom);
        detail.findViewById(R.id.reportUserBtn).performClick();
        // Idles the looper so the report dialog is shown before it is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.otherReasonLyt).performClick();
        // Choosing "other reason" moves the tick to the fourth option and clears the first.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tick4).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tick1).getVisibility());
        dialog.findViewById(R.id.submitReportBtn).performClick();
        // With "other reason" chosen, an empty text is refused and the dialog stays open.
        assertEquals("Please enter reason", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.otherReasonEdt)).setText("Fake profile");
        dialog.findViewById(R.id.submitReportBtn).performClick();
        assertFalse(dialog.isShowing());
        // Once the report is stored, the button reads "Reported" and the favourite and like
        // buttons are disabled.
        waitFor(() -> text(detail, R.id.reportUserBtn).equals("Reported"));
        assertFalse(detail.findViewById(R.id.favouriteBtn).isEnabled());
        assertFalse(detail.findViewById(R.id.likeBtn).isEnabled());
        // The newest report is the last one in the server's list.
        JsonObject report = server.reports().get(server.reports().size() - 1);
        assertEquals(id(tom), report.get("report_user_id").getAsInt());
        assertEquals("Other reason", report.get("reason").getAsString());
        assertEquals("Fake profile", report.get("msg").getAsString());
        // Opened again later, the profile still shows the report.
        assertEquals("Reported", text(profile(tom), R.id.reportUserBtn));
    }

    @Test
    public void ownProfilePreviewLeadsToEditProfile() throws Exception {
        JsonObject me = signUp("Zoe", "2", "0", "1995-01-01", 25.5, 20.0);
        signIn(me);
        // Stores the current time with saveDate before Home is built, as the Discover test also
        // does.
        PreferenceServices.getInstance().saveDate(System.currentTimeMillis());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.profileTab).performClick();
        // Idles the looper so the profile tab's content exists before previewProfile is looked up.
        idle();
        home.findViewById(R.id.previewProfile).performClick();
        UserDetailActivity own = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> own.findViewById(R.id.userDetailLyt).getVisibility() == View.VISIBLE);
        // Previewing your own profile uses the same " , " name format as another user's profile.
        assertTrue(text(own, R.id.userName).startsWith("Zoe , "));
        assertEquals(View.VISIBLE, own.findViewById(R.id.editProfileBtn).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.reportUserBtn).getVisibility());
        // On your own profile the like, dislike and super like row and the report button are
        // hidden.
        assertEquals(View.GONE, own.findViewById(R.id.btnsLyt).getVisibility());
        own.findViewById(R.id.btnEditProfile).performClick();
        Intent edit = shadowOf(own).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // EditProfileActivity receives the loaded profile as a serializable UserModal whose id is
        // the signed-in user's.
        assertEquals(id(me), (int) ((UserModal) edit.getSerializableExtra("user_detail")).getData().getId());
    }

    @Test
    public void matchScreenSendMessageOpensTheChatsTab() throws Exception {
        signIn(signUp("Ada", "2", "0", "1995-01-01", 26.0, 20.0));
        // Built with no extras, because the send-message path below does not depend on who
        // matched.
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class).setup().get();
        match.findViewById(R.id.sendMessageBtn).performClick();
        assertTrue(match.isFinishing());
        // The intent MatchActivity started is passed to Home, which then opens on the chats tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(match).getNextStartedActivity()).setup().get();
        idle();
        // The container holds ChatListFragment, not the Discover stack that Home shows by default
        // in the other tests.
        assertEquals(ChatListFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals("Chats", text(home, R.id.titleTxt));
    }

    // ---------------------------------------------------------------- helpers

    private static UserDetailActivity profile(JsonObject user) {
        // Opens the screen the way a Discover card does, with the user id as a string extra named
        // "id".
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("id", "" + id(user))).setup().get();
        // Returns only once the profile has loaded and its layout is visible.
        waitFor(() -> detail.findViewById(R.id.userDetailLyt).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Sends a multipart form with a two-byte "media" file and a "type" field, authorised by the
     * user's access_token.
     */
    private static void upload(JsonObject user, String name, String type) throws IOException {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("media", name, RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{1, 2}))
                .addFormDataPart("type", type).build();
        // The response is closed without its status or body being read.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "api/auth/upload_media")
                .header("Authorization", "Bearer " + user.get("access_token").getAsString()).post(body).build()).execute().close();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; tasks delayed into the future stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a TextView of an activity; the View overload below does the same within a card or
     * dialog.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        // Returns the resource id the view's drawable was inflated from, which lets tests compare
        // it with R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static View topCard(HomeActivity home) {
        idle();
        // Looks up the RecyclerView with id container inside the cardView layout, which is the
        // Discover stack.
        RecyclerView stack = home.findViewById(R.id.cardView).findViewById(R.id.container);
        // Null until a layout manager is set or position 0 is laid out, so waitFor can poll this
        // safely.
        return stack.getLayoutManager() == null ? null : stack.getLayoutManager().findViewByPosition(0);
    }

    private static JsonObject seenBy(JsonObject viewer, JsonObject other) {
        // Returns the other user's record, as the viewer sees it, from the reply's "data" object.
        return get(viewer, "api/auth/user/" + id(other)).getAsJsonObject("data");
    }

    private static String favourites(JsonObject user) {
        // The whole reply as text, so callers can check it by substring.
        return get(user, "api/auth/favorites").toString();
    }

    private static JsonObject get(JsonObject user, String path) {
        try {
            // Passes null as the parameters, because these reads send no fields.
            return call(user, path, null);
        } catch (IOException e) {
            // Turns the checked IOException into an unchecked one, so seenBy and favourites can be
            // called inside lambdas without a try block.
            throw new RuntimeException(e);
        }
    }
}
