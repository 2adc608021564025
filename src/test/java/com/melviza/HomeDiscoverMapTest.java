/*
 * Drives the home screen, the Discover card stack and grid, and the nearby map through
 * Robolectric, checking each action on screen and also through the API and Firebase. Each test
 * signs up its users, signs one in, stamps the location date and builds a HomeActivity, then polls
 * server-side results with waitFor. In the map test, fake replaces the map's remote side with
 * reflection proxies that record every added marker and every argument set on them. mapReady runs
 * the callbacks the map fragment queued, and listener digs the registered map listeners back out
 * by type. JUnit creates a new test instance for each method, so markerOptions, markers and
 * mapListeners start empty in every test.
 */
package com.melviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.Utils.PreferenceServices;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.HomeActivity;
import com.melviza.View.Activities.MessageListActivity;
import com.melviza.View.Activities.PrivacyPolicyActivity;
import com.melviza.View.Activities.SplashMainScreenActivity;
import com.melviza.View.Activities.UserDetailActivity;
import com.melviza.View.Fragments.ChatListFragment;
import com.melviza.View.Fragments.ContactUsFragment;
import com.melviza.View.Fragments.FavouritesFragment;
import com.melviza.View.Fragments.HomeFragment;
import com.melviza.View.Fragments.MyProfileFragment;
import com.melviza.View.Fragments.SuperLikeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home screen (tabs, drawer, logout), Discover and the map. Users live around lat 20-22. */
public class HomeDiscoverMapTest extends AppTestBase {

    /**
     * Walks every bottom tab and opens each side-menu row, then logs out and checks that both the
     * API token and the Firebase user node are gone.
     */
    @Test
    public void homeTabsDrawerRowsAndLogout() throws Exception {
        JsonObject me = signUp("Hal", "1", "0", "1990-01-01", 20.0, 20.0);
        signIn(me);
        // A location date of now keeps the "Location Set up" dialog, which the stale-date test
        // triggers, from opening over the screen.
        PreferenceServices.getInstance().saveDate(System.currentTimeMillis());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // tabs, shown and titles are parallel arrays: entry i is the tab to click, the fragment
        // class expected in R.id.container and the title text. The home tab comes last, so the
        // loop leaves Discover shown.
        int[] tabs = {R.id.favouritesTab, R.id.superLikesTab, R.id.chatsTab, R.id.profileTab, R.id.homeTab};
        Class<?>[] shown = {FavouritesFragment.class, SuperLikeFragment.class, ChatListFragment.class, MyProfileFragment.class, HomeFragment.class};
        String[] titles = {"Favourites", "Super Likes", "Chats", "Profile", "Discover"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(shown[i], home.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            assertEquals(titles[i], text(home, R.id.titleTxt));
        }

        // The FAQs row below must carry the FAQ text in its policyText extra, so the menu is
        // opened only once home.faq holds a value.
        waitFor(() -> home.faq.getValue() != null);
        home.findViewById(R.id.menuBtn).performClick();
        idle();
        RecyclerView rows = home.findViewById(R.id.sideMenuRecycler);
        // Row 0 starts ContactUsFragment as an activity; getNextStartedActivity also consumes each
        // intent it returns, so later calls see only later starts.
        rows.getChildAt(0).performClick();
        assertEquals(ContactUsFragment.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Rows 1 to 3 each open PrivacyPolicyActivity; each pair is the expected title extra and a
        // phrase its policyText must contain, and the first two pages share one phrase.
        String[][] pages = {{"Privacy Policy", "Melviza keeps your name"}, {"Terms & Policy", "Melviza keeps your name"}, {"FAQs", "What is a pomp?"}};
        for (int i = 0; i < pages.length; i++) {
            rows.getChildAt(i + 1).performClick();
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(PrivacyPolicyActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i][0], page.getStringExtra("title"));
            assertTrue(page.getStringExtra("policyText").contains(pages[i][1]));
        }

        // Logout: "No" keeps everything; "Yes" ends the token, clears the state and opens the splash.
        rows.getChildAt(4).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // After "No" the user is still logged in and nothing was started; the null check works
        // only because the earlier intents were already consumed.
        assertTrue(PreferenceServices.getInstance().getUserLoginStatus());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The dialog is opened a second time for the "Yes" path, since the negative button
        // dismissed the first one.
        rows.getChildAt(4).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SplashMainScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(PreferenceServices.getInstance().getUserLoginStatus());
        // Logout also resets the stored location date to 0.
        assertEquals(0, PreferenceServices.getInstance().getDate());
        // waitFor repeats the request until the old token is refused with "Unauthenticated.".
        waitFor(() -> "Unauthenticated.".equals(get(me, "api/auth/favorites").get("message").getAsString()));
        // node[0] is whether users/<id> exists and starts true, so the final assertFalse passes
        // only if the listener really reported a missing node; node[1] marks that the listener
        // ran.
        boolean[] node = {true, false};
        FirebaseDatabase.getInstance().getReference("users").child("" + id(me)).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { node[0] = s.exists(); node[1] = true; }
            public void onCancelled(DatabaseError e) { }
        });
        waitFor(() -> node[1]);
        assertFalse(node[0]);
    }

    /**
     * Works through the card stack with the heart, tick, cross, super like and a drag, and checks
     * the match code the server then reports for each user.
     */
    @Test
    public void discoverCardsButtonsSwipeFavouriteAndMatchPopup() throws Exception {
        // The viewer and the four others sit 0.001 degrees of latitude apart, about 0.07 miles
        // each, so all of them are nearby.
        JsonObject me = signUp("Mia", "2", "0", "1995-01-01", 20.5, 20.0);
        JsonObject ann = signUp("Ann", "2", "0", "1996-01-01", 20.501, 20.0);
        JsonObject bea = signUp("Bea", "2", "0", "1996-01-01", 20.502, 20.0);
        JsonObject cat = signUp("Cat", "2", "0", "1996-01-01", 20.503, 20.0);
        JsonObject dee = signUp("Dee", "2", "0", "1996-01-01", 20.504, 20.0);
        // The first other user likes the viewer beforehand with swipe code "0", so the later tick
        // on her is mutual and brings up the match popup.
        swipe(ann, me, "0");
        signIn(me);
        PreferenceServices.getInstance().saveDate(System.currentTimeMillis());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // top idles the looper and reads the top card's name, so this waits until the stack is
        // filled.
        waitFor(() -> top(home) != null);
        assertTrue(top(home).startsWith("Ann, "));
        assertTrue(((TextView) topCard(home).findViewById(R.id.distanceTxt)).getText().toString().endsWith(" Miles"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottomBtnLyt).getVisibility());

        // The heart adds Ann to the favourites and then takes her off again.
        ImageView heart = topCard(home).findViewById(R.id.favourite_icon);
        // The click sets heart_on at once, before the server answers; favourites is then polled
        // until the user is listed.
        heart.performClick();
        assertEquals(R.drawable.heart_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        waitFor(() -> favourites(me).contains("\"Ann\""));
        // topCard idles before its lookup, so the icon checked here is the one on the card as it
        // is bound now.
        heart = topCard(home).findViewById(R.id.favourite_icon);
        assertEquals(R.drawable.heart_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        // Removing shows heart_off right away; once the card is rebound after idle it shows unfav,
        // a different drawable from heart_off.
        assertEquals(R.drawable.heart_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
        waitFor(() -> !favourites(me).contains("\"Ann\""));
        idle();
        assertEquals(R.drawable.unfav, shadowOf(((ImageView) topCard(home).findViewById(R.id.favourite_icon)).getDrawable()).getCreatedFromResId());

        // Tick on Ann, who liked Mia first: the match popup; its send message opens the chat.
        home.findViewById(R.id.tickImg).performClick();
        // idleFor runs the main-looper tasks due within one second, so the card's tick and its
        // popup have happened before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("You and Ann like each other.", ((TextView) popup.findViewById(R.id.userName)).getText().toString());
        popup.findViewById(R.id.sendMessageBtn).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the matched user as a serialized UserDetailData under
        // "chat_detail_by_pomp"; its id must be the liker's.
        assertEquals(id(ann), (int) ((UserDetailData) chat.getSerializableExtra("chat_detail_by_pomp")).getId());
        // Match code "1" on the liker's side marks the mutual like.
        waitFor(() -> "1".equals(seenBy(ann, me).get("match").getAsString()));
        assertTrue(top(home).startsWith("Bea, "));

        // Cross on Bea: a dislike, and no popup for her.
        home.findViewById(R.id.crossImg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(top(home).startsWith("Cat, "));
        waitFor(() -> seenBy(bea, me).has("main_id"));
        // main_id is waited for first so the record exists; code "3" then marks the dislike given
        // by the cross.
        assertEquals("3", seenBy(bea, me).get("match").getAsString());
        // Still the same dialog object as the match popup, so no new dialog was created for the
        // dislike.
        assertTrue(popup == ShadowDialog.getLatestDialog());

        // Super like on Cat: she finds Mia in her incoming pomps.
        home.findViewById(R.id.superLikeImg).performClick();
        idle();
        assertTrue(top(home).startsWith("Dee, "));
        // Built once outside the lambda, so every poll posts the same action "1" request for the
        // super-liked user's incoming list.
        Map<String, Object> incoming = new HashMap<>();
        incoming.put("action", "1");
        waitFor(() -> post(cat, "api/auth/pomp_user", incoming).toString().contains("\"Mia\""));

        // Dragging Dee's card to the right likes her; with no card left the empty view shows.
        RecyclerView stack = stack(home);
        // Each pair is an action and an x position: down at 50, moves to 70 and then 250, up at
        // 250, a 200-pixel drag to the right.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 70}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 250}};
        for (int[] e : drag) {
            // obtain takes downTime, eventTime, action, x, y and metaState; all four events share
            // a downTime of 0 and a y of 200.
            stack.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), e[0], e[1], 200, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the last card gone top returns null, the empty layout shows and the bottom buttons
        // are hidden.
        assertNull(top(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.lytNoUsers).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bottomBtnLyt).getVisibility());
        // The right drag records code "0", the same as a like.
        waitFor(() -> "0".equals(seenBy(dee, me).get("match").getAsString()));
    }

    /**
     * Acts on users from the grid, checks that a double tap counts once, then switches back to the
     * cards and rebuilds the card view.
     */
    @Test
    public void gridViewActsOnUsersAndSwitchesBack() throws Exception {
        JsonObject me = signUp("Gus", "1", "0", "1990-01-01", 21.0, 20.0);
        JsonObject eve = signUp("Eve", "2", "0", "1996-01-01", 21.001, 20.0);
        JsonObject fay = signUp("Fay", "2", "0", "1996-01-01", 21.002, 20.0);
        signUp("Ida", "2", "0", "1996-01-01", 21.003, 20.0);
        signIn(me);
        PreferenceServices.getInstance().saveDate(System.currentTimeMillis());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> top(home) != null);
        home.listBtn.performClick();
        idle();
        RecyclerView grid = home.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.cardView).getVisibility());
        // Three users sign up next to the viewer, so the grid lays out three rows.
        assertEquals(3, grid.getChildCount());
        assertTrue(text(grid.getChildAt(0), R.id.userName).startsWith("Eve, "));

        // A tick on the first row removes it, and the next user moves into position 0.
        grid.getChildAt(0).findViewById(R.id.tickImg).performClick();
        idle();
        assertTrue(text(grid.getChildAt(0), R.id.userName).startsWith("Fay, "));
        // A second quick tap on the cross, as the card goes, does nothing more.
        View cross = grid.getChildAt(0).findViewById(R.id.crossImg);
        // Two clicks on the same cross before idle: had the second one acted, the adapter would
        // hold 0 rows instead of 3 minus the tick minus one cross, which is 1.
        cross.performClick();
        cross.performClick();
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        // The tick gave code "0" to the first grid user and the cross gave "3" to the second.
        waitFor(() -> "0".equals(seenBy(eve, me).get("match").getAsString()) && seenBy(fay, me).has("main_id"));
        assertEquals("3", seenBy(fay, me).get("match").getAsString());

        // listBtn toggles, so a second press brings back the card stack, with the one user left on
        // top.
        home.listBtn.performClick();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardView).getVisibility());
        assertTrue(top(home).startsWith("Ida, "));

        // The cards' view made again (detach, attach) loads the users once more.
        Fragment discover = home.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.container);
        // Discover is the fragment in R.id.container of the child manager belonging to the
        // activity's container fragment; detach then attach with commitNow destroys and rebuilds
        // its view synchronously.
        discover.getParentFragmentManager().beginTransaction().detach(discover).commitNow();
        discover.getParentFragmentManager().beginTransaction().attach(discover).commitNow();
        // The user who was never acted on is back on top after the reload.
        waitFor(() -> top(home) != null);
        assertTrue(top(home).startsWith("Ida, "));
    }

    /**
     * A location date 25 hours old opens the "Location Set up" dialog before any users load;
     * declining it still loads an empty Discover and stamps the date anew.
     */
    @Test
    public void staleLocationAsksFirstAndNoUsersShowsEmptyView() throws Exception {
        JsonObject me = signUp("Lou", "1", "0", "1990-01-01", 21.5, 20.0);
        signIn(me);
        // 25 * 3600 * 1000 ms is 90,000,000 ms, that is 25 hours before now.
        PreferenceServices.getInstance().saveDate(System.currentTimeMillis() - 25 * 3600 * 1000L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location Set up", shadowOf(ask).getTitle().toString());
        // While the dialog is up nothing has loaded yet, so the empty view is still hidden.
        assertEquals(View.GONE, home.findViewById(R.id.lytNoUsers).getVisibility());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> home.findViewById(R.id.lytNoUsers).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.bottomBtnLyt).getVisibility());
        // The stored date was written again within the last 60,000 ms, after the negative button.
        assertTrue(System.currentTimeMillis() - PreferenceServices.getInstance().getDate() < 60000);
    }

    // ---------------------------------------------------------------- map

    private final List<MarkerOptions> markerOptions = new ArrayList<>();
    /**
     * Every Marker the test built for an addMarker call, in call order; markerOptions holds that
     * call's options at the same index.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Every argument of a one-argument void call on any fake, in call order; listener searches
     * these for the registered map listeners.
     */
    private final List<Object> mapListeners = new ArrayList<>();

    /**
     * Loads the map around the viewer, opens a user's profile from a marker, searches a place and
     * loads the users there, then checks that two users sharing one name keep their own markers.
     */
    @Test
    public void mapShowsNearbyMarkersOpensProfilesAndSearchesPlaces() throws Exception {
        JsonObject me = signUp("Max", "1", "0", "1990-01-01", 22.0, 20.0);
        // This user is 0.001 degrees away and so the only one near the viewer; the two others sit
        // about one degree of latitude, roughly 69 miles, further north, close to the place
        // searched later.
        JsonObject dan = signUp("Dan", "1", "0", "1990-01-01", 22.001, 20.001);
        Map<String, Object> pilot = new HashMap<>();
        pilot.put("profession", "Pilot");
        call(dan, "api/auth/edit_profile", pilot);
        JsonObject kim = signUp("Kim", "2", "0", "1992-01-01", 23.001, 20.0);
        JsonObject otherKim = signUp("Kim", "2", "0", "1992-01-01", 23.002, 20.0);
        signIn(me);
        PreferenceServices.getInstance().saveDate(System.currentTimeMillis());
        BaseActivity.actionPerformed = false; // a profile action in an earlier test would reload the map once more
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // nearByBtn swaps in the map fragment, nested in R.id.container of the container
        // fragment's child manager.
        home.findViewById(R.id.nearByBtn).performClick();
        idle();
        Fragment map = home.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.container);
        // The camera-update factory and GoogleMap both get proxies from fake, so every map call
        // the fragment makes lands in the proxy handler.
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class));
        GoogleMap googleMap = new GoogleMap(fake(IGoogleMapDelegate.class));
        // Runs the callbacks queued so far with the fake map; the listeners and markers they set
        // are what the checks below read.
        mapReady(map, googleMap);
        // idleFor lets the requests and delayed posts started from onMapReady finish, within five
        // seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only one user is nearby, so exactly one addMarker call is expected.
        waitFor(() -> markers.size() == 1);
        assertEquals(22.001, markerOptions.get(0).getPosition().latitude, 1e-9);
        assertEquals(20.001, markerOptions.get(0).getPosition().longitude, 1e-9);
        assertEquals("Dan", markers.get(0).getTitle());

        // Tapping the marker gives Dan's info window; tapping the window opens his profile.
        listener(GoogleMap.OnMarkerClickListener.class).onMarkerClick(markers.get(0));
        // The info window adapter builds the window view for the marker; its age line ends with
        // the profession after a dot.
        View window = listener(GoogleMap.InfoWindowAdapter.class).getInfoWindow(markers.get(0));
        assertEquals("Dan", text(window, R.id.userName));
        assertTrue(text(window, R.id.userAge).endsWith(".Pilot"));
        listener(GoogleMap.OnInfoWindowClickListener.class).onInfoWindowClick(markers.get(0));
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the user's id as the String extra "id".
        assertEquals("" + id(dan), profile.getStringExtra("id"));

        // The place search moves the map to the picked place and loads the users there.
        map.getView().findViewById(R.id.searchLyt).performClick();
        // Clicking searchLyt starts the place picker; its intent is used both to build the picker
        // and to deliver the picker's result.
        Intent search = shadowOf(home).getNextStartedActivity();
        // The picker's form has EditTexts tagged name, latitude and longitude and a button tagged
        // ok.
        Activity picker = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        ((EditText) picker.getWindow().getDecorView().findViewWithTag("name")).setText("Kimtown");
        ((EditText) picker.getWindow().getDecorView().findViewWithTag("latitude")).setText("23.0");
        ((EditText) picker.getWindow().getDecorView().findViewWithTag("longitude")).setText("20.0");
        picker.getWindow().getDecorView().findViewWithTag("ok").performClick();
        // receiveResult hands the picker's result code and intent to the home activity; the map
        // fragment then shows the place name and its clear button.
        shadowOf(home).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Kimtown", text(map.getView(), R.id.searchPlaceEdt));
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.clearAddress).getVisibility());
        // Runs only the callbacks queued since the last mapReady, which removed the earlier ones.
        mapReady(map, googleMap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // markers is never cleared, so 3 is the one earlier marker plus the two users near the
        // place; index 0 stays the first user and 1 and 2 are the new ones.
        waitFor(() -> markers.size() == 3);
        assertEquals("Kim", markers.get(1).getTitle());
        assertEquals(23.001, markerOptions.get(1).getPosition().latitude, 1e-9);

        // Two users with one name: each marker opens its own user's profile.
        for (JsonObject user : List.of(kim, otherKim)) {
            // Both markers share one title, so the profile id shows whether each marker is bound
            // to its own user; user == kim compares the JsonObjects by identity.
            Marker marker = markers.get(user == kim ? 1 : 2);
            listener(GoogleMap.OnMarkerClickListener.class).onMarkerClick(marker);
            listener(GoogleMap.OnInfoWindowClickListener.class).onInfoWindowClick(marker);
            assertEquals("" + id(user), shadowOf(home).getNextStartedActivity().getStringExtra("id"));
        }
    }

    /** Runs the map callbacks the fragment queued on its SupportMapFragment (they never run here). */
    @SuppressWarnings("unchecked")
    private static void mapReady(Fragment map, GoogleMap googleMap) throws Exception {
        // The map fragment keeps its SupportMapFragment in its child manager under
        // R.id.mapMerchantDetail.
        Fragment support = map.getChildFragmentManager().findFragmentById(R.id.mapMerchantDetail);
        // field finds the support fragment's DeferredLifecycleHelper and then the first List field
        // inside it, used as the queue of pending OnMapReadyCallbacks.
        List<OnMapReadyCallback> queued = field(field(support, DeferredLifecycleHelper.class), List.class);
        // Iterates a copy because each callback is removed from the live list inside the loop;
        // removing it also keeps a later mapReady from running it twice.
        for (OnMapReadyCallback callback : new ArrayList<>(queued)) {
            queued.remove(callback);
            callback.onMapReady(googleMap);
        }
    }

    /** The map's remote side: keeps what is set, gives it back when read, records markers and listeners. */
    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type) {
        Map<Class<?>, Object> kept = new HashMap<>();
        // Each proxy has its own kept map, so a value set on one fake is returned only by that
        // same fake.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            // addMarker records the options and returns a new zzah fake, which is also wrapped in
            // a Marker here; reads such as getTitle on that Marker go to the same proxy and return
            // what the app set on it.
            if (method.getName().equals("addMarker")) {
                markerOptions.add((MarkerOptions) args[0]);
                zzah marker = fake(zzah.class);
                markers.add(new Marker(marker));
                return marker;
            }
            // A one-argument void call counts as a setter: its argument is kept under the
            // parameter type and recorded in mapListeners. A call taking a String, for example,
            // makes a later read returning String give that value back.
            if (args != null && args.length == 1 && result == void.class) {
                kept.put(method.getParameterTypes()[0], args[0]);
                mapListeners.add(args[0]);
                return null;
            }
            // A read whose return type matches a kept parameter type gets that value; otherwise an
            // interface result gets a new fake, so chained calls keep working.
            if (kept.containsKey(result)) return kept.get(result);
            if (result.isInterface()) return fake(result);
            // The primitive defaults here are false, 0 and 0f; any other return type, including
            // void and a String never set, gets null.
            if (result == boolean.class) return false;
            if (result == int.class) return 0;
            return result == float.class ? (Object) 0f : null;
        });
    }

    /**
     * found is overwritten on every match, so the listener comes from the most recently recorded
     * wrapper that holds one; null when none was registered.
     */
    private <T> T listener(Class<T> type) throws Exception {
        T found = null;
        for (Object wrapper : mapListeners) {
            // A null argument is skipped; field returns null for a wrapper with no field of this
            // type, which leaves found unchanged.
            T t = wrapper == null ? null : field(wrapper, type);
            if (t != null) found = t;
        }
        return found;
    }

    /**
     * Returns the value of the first field assignable to type, searching the object's class and
     * then each superclass, or null when none matches; setAccessible lets it read private fields.
     */
    private static <T> T field(Object o, Class<T> type) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return type.cast(f.get(o));
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The card stack is the RecyclerView with id container inside cardView.
     */
    private static RecyclerView stack(HomeActivity home) {
        return home.findViewById(R.id.cardView).findViewById(R.id.container);
    }

    private static View topCard(HomeActivity home) {
        idle();
        // Before the stack has a layout manager there is no card, so null comes back; otherwise
        // the top card is the view at position 0, or null when the stack is empty.
        return stack(home).getLayoutManager() == null ? null : stack(home).getLayoutManager().findViewByPosition(0);
    }

    private static String top(HomeActivity home) {
        View card = topCard(home);
        return card == null ? null : text(card, R.id.userName);
    }

    /**
     * Posts a swipe from one user on another to approachability with the other's id and the swipe
     * code, where "0" is the like used above.
     */
    private static void swipe(JsonObject from, JsonObject to, String swipe) throws IOException {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", id(to));
        params.put("swipe", swipe);
        call(from, "api/auth/approachability", params);
    }

    /** The other user as the viewer sees it (match, main_id, ...). */
    private static JsonObject seenBy(JsonObject viewer, JsonObject other) {
        return get(viewer, "api/auth/user/" + id(other)).getAsJsonObject("data");
    }

    private static String favourites(JsonObject user) {
        return get(user, "api/auth/favorites").toString();
    }

    /**
     * A null params map goes straight to call.
     */
    private static JsonObject get(JsonObject user, String path) {
        return post(user, path, null);
    }

    /**
     * IOException becomes a RuntimeException so these helpers can be used inside waitFor lambdas.
     */
    private static JsonObject post(JsonObject user, String path, Map<String, Object> params) {
        try {
            return call(user, path, params);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
