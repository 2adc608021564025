package com.melviza.View.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.Adapters.SideMenuAdapter;
import com.melviza.Modal.Pojo.PompMetaModal;
import com.melviza.Modal.Pojo.PrivacyPolicyModal;
import com.melviza.Modal.Pojo.SidemenuPojo;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.PreferenceServices;
import com.melviza.View.Fragments.ChatListFragment;
import com.melviza.View.Fragments.DiscoverFragment;
import com.melviza.View.Fragments.FavouritesFragment;
import com.melviza.View.Fragments.HomeFragment;
import com.melviza.View.Fragments.MapFragment;
import com.melviza.View.Fragments.MyProfileFragment;
import com.melviza.View.Fragments.SuperLikeFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main screen: a header, the tab fragment in R.id.container, a bottom bar of five tabs and a side
 * menu. The fragments reach the header views and the settings below through public fields.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These indexes are positions in TITLES and in tabs; all three orders must match.
     */
    private static final int TAB_HOME = 0, TAB_FAVOURITES = 1, TAB_SUPER_LIKES = 2, TAB_CHATS = 3, TAB_PROFILE = 4;
    private static final String[] TITLES = {"Discover", "Favourites", "Super Likes", "Chats", "Profile"};

    // Header views used by the fragments.
    public View hideMeLyt;
    /** Checked = card view, unchecked = grid view; DiscoverFragment listens to it. */
    public CompoundButton listBtn;
    public View incomingLyt, outgoingLyt;
    public ImageView incomingImg, outgoingImg;

    /** "1"/"0" flags of the signed-in user, read and changed by MyProfileFragment. */
    public String hideMe = "0", notification = "1";
    /** Pages for the side menu; empty until the "webPages" reply arrives. */
    public PrivacyPolicyModal privacyPolicy = new PrivacyPolicyModal(), faq = new PrivacyPolicyModal();

    DrawerLayout drawerLayout;
    RelativeLayout bottomLyt;
    RecyclerView sideMenuRecycler;
    TextView menuBtn, titleTxt;
    TextView[] tabs;
    /**
     * Stays -1 until the first selectTab, so the first tap on any tab always selects it.
     */
    int currentTab = -1;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar() returns null under a theme without an action bar; the catch keeps
        // onCreate running.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findIds();
        setSideMenu();
        // Runs before the first tab is shown, so fragments find hideMe and notification already
        // set.
        loadUserSettings();
        // The reply comes back to getResponse under "webPages". Until then the side menu pages are
        // empty models.
        hitGetApiWithoutToken("webPages", false, ApiUrls.webPages);
        // Registered before the first selectTab so the first fragment's attach also resets the
        // header. The true flag also reports child fragments, which is how a nested
        // DiscoverFragment or MapFragment is seen.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(headerCallbacks, true);
        if (savedInstanceState != null) {
            // Rebuilds the saved tab. Without saved state, a launch from a chat notification opens
            // Chats.
            selectTab(savedInstanceState.getInt("tab", TAB_HOME));
        } else {
            selectTab(isFromNotification(getIntent()) ? TAB_CHATS : TAB_HOME);
        }
    }

    private void findIds() {
        drawerLayout = findViewById(R.id.drawerLayout);
        sideMenuRecycler = findViewById(R.id.sideMenuRecycler);
        bottomLyt = findViewById(R.id.bottomLyt);
        menuBtn = findViewById(R.id.menuBtn);
        titleTxt = findViewById(R.id.titleTxt);
        listBtn = findViewById(R.id.listBtn);
        hideMeLyt = findViewById(R.id.hideMeLyt);
        incomingLyt = findViewById(R.id.incomingLyt);
        outgoingLyt = findViewById(R.id.outgoingLyt);
        incomingImg = findViewById(R.id.incomingImg);
        outgoingImg = findViewById(R.id.outgoingImg);
        tabs = new TextView[]{findViewById(R.id.homeTab), findViewById(R.id.favouritesTab),
                findViewById(R.id.superLikesTab), findViewById(R.id.chatsTab), findViewById(R.id.profileTab)};
        menuBtn.setOnClickListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    private void setSideMenu() {
        ArrayList<SidemenuPojo> sideMenuList = new ArrayList<>();
        sideMenuList.add(new SidemenuPojo("Contact Us", android.R.drawable.ic_dialog_email));
        sideMenuList.add(new SidemenuPojo("Privacy Policy", android.R.drawable.ic_menu_info_details));
        sideMenuList.add(new SidemenuPojo("Terms & Policy", android.R.drawable.ic_menu_agenda));
        sideMenuList.add(new SidemenuPojo("FAQs", android.R.drawable.ic_menu_help));
        sideMenuList.add(new SidemenuPojo("Logout", android.R.drawable.ic_lock_power_off));
        sideMenuRecycler.setLayoutManager(new LinearLayoutManager(this));
        sideMenuRecycler.setAdapter(new SideMenuAdapter(this, sideMenuList, drawerLayout, bottomLyt, "home"));
    }

    /**
     * Reads the flags from the stored profile and creates this user's Firebase node, which
     * MyProfileFragment updates and the logout/delete paths remove.
     */
    private void loadUserSettings() {
        UserModal userModal = PreferenceServices.getInstance().getUserProfile();
        // Without a stored profile the defaults "0" and "1" stay and no Firebase node is written.
        if (userModal == null || userModal.getData() == null) {
            return;
        }
        UserDetailData data = userModal.getData();
        if (data.getHideMe() != null) hideMe = data.getHideMe();
        if (data.getNotifications() != null) notification = data.getNotifications();

        HashMap<String, Object> user = new HashMap<>();
        user.put("id", "" + data.getId());
        user.put("name", data.getName());
        user.put("notificationStatus", notification);
        // setValue replaces the whole node, so any other children under users/<id> are dropped on
        // each launch.
        FirebaseDatabase.getInstance().getReference("users").child("" + data.getId()).setValue(user);
    }

    private static boolean isFromNotification(Intent intent) {
        // The literal is the receiver, so a missing extra gives false rather than an exception.
        return "yes".equalsIgnoreCase(intent.getStringExtra("fromNotification"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that a later getIntent() sees the newest intent, not the launching one.
        setIntent(intent);
        if (isFromNotification(intent)) {
            selectTab(TAB_CHATS);
        }
    }

    /**
     * Highlights the tab, sets the title and shows its fragment; the header views are reset by
     * headerCallbacks when the fragment attaches.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.colorPrimary : R.color.gray));
        }
        // tab must be 0 to 4. Other values throw here, even though the switch below falls back to
        // Home.
        titleTxt.setText(TITLES[tab]);
        Fragment fragment;
        switch (tab) {
            case TAB_FAVOURITES:
                fragment = new FavouritesFragment();
                break;
            case TAB_SUPER_LIKES:
                fragment = new SuperLikeFragment();
                break;
            case TAB_CHATS:
                fragment = new ChatListFragment();
                break;
            case TAB_PROFILE:
                fragment = new MyProfileFragment();
                break;
            default:
                fragment = new HomeFragment();
                break;
        }
        setFragment(fragment, TITLES[tab]);
    }

    /**
     * Header defaults, set as each fragment attaches (before its onViewCreated, where it may adjust
     * them): the card/grid switch only with Discover, the incoming/outgoing toggles only on the
     * super-likes tab, the hidden notice off. Fragments outside R.id.container (Glide's request
     * manager, added when a list first loads an image) leave them as they are.
     */
    private final FragmentManager.FragmentLifecycleCallbacks headerCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
            // The Discover and Map checks come before the container check because those fragments
            // can be children of a tab fragment.
            if (f instanceof DiscoverFragment) {
                // A new DiscoverFragment starts in card view; drop the listener of the previous one first.
                listBtn.setOnCheckedChangeListener(null);
                // The listener is already null, so this does not reach the previous fragment.
                listBtn.setChecked(true);
                listBtn.setVisibility(View.VISIBLE);
            } else if (f instanceof MapFragment) {
                listBtn.setVisibility(View.GONE);
            } else if (f.getParentFragment() == null && f.getId() == R.id.container) {
                int superLikesVisibility = f instanceof SuperLikeFragment ? View.VISIBLE : View.GONE;
                listBtn.setVisibility(View.GONE);
                incomingLyt.setVisibility(superLikesVisibility);
                outgoingLyt.setVisibility(superLikesVisibility);
                hideMeLyt.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view == menuBtn) {
            drawerLayout.openDrawer(Gravity.START);
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            // Tapping the tab already shown does nothing, so its fragment is not recreated.
            if (view == tabs[i] && i != currentTab) {
                selectTab(i);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (currentTab != TAB_HOME) {
            selectTab(TAB_HOME);
        } else {
            // The splash/OTP screens may still be below in the task; back from Home leaves the app.
            finishAffinity();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same "tab" key.
        outState.putInt("tab", currentTab);
    }

    @Override
    public void getResponse(String requestCode, JsonObject jsonObject) {
        if (requestCode.equalsIgnoreCase("webPages")) {
            PompMetaModal data = new Gson().fromJson(jsonObject, PompMetaModal.class);
            if (data.getStatus() && data.getData() != null) {
                // Only the first page of each list is used. A missing or empty list keeps the
                // previous model.
                if (data.getData().getPrivacy() != null && !data.getData().getPrivacy().isEmpty()) {
                    privacyPolicy = data.getData().getPrivacy().get(0);
                }
                if (data.getData().getFaq() != null && !data.getData().getFaq().isEmpty()) {
                    faq = data.getData().getFaq().get(0);
                }
            }
        } else if (requestCode.equalsIgnoreCase("logout")) {
            // SideMenuAdapter has already cleared the session and opened the splash screen.
        }
    }
}
