/*
 * Loads the user's blocked users with an authorised GET, shows them in a RecyclerView, and filters
 * them by name as the search text changes. onCreate finds the views, sends the request, then
 * attaches the search watcher. getResponse fills a displayed list and a full copy, then builds the
 * adapter. The watcher rebuilds the displayed list from the copy and notifies the adapter. It does
 * nothing until that first response has arrived.
 */
package com.melviza.View.Activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.Adapters.BlockedUsersAdapter;
import com.melviza.Modal.Pojo.AllUserResponse;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.PreferenceServices;

import java.util.ArrayList;

public class BlockedUsersActivity extends BaseActivity implements View.OnClickListener {

    EditText searchEdt;
    RecyclerView blockedUsersRecycler;
    ImageView backBtn;
    public LinearLayout lytNoUsers;
    BlockedUsersAdapter blockedUsersAdapter;
    /**
     * The adapter holds this exact list, so filtering changes it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<UserDetailData> blockedUsersList;
    /**
     * The full result, kept unchanged so every search can start again from all blocked users.
     */
    public ArrayList<UserDetailData> blockedUsersListDummy;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar() may return null. The resulting exception is caught so the
            // screen still opens.
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views must be found before the request and the watcher, because both callbacks use them.
        findIds();
        getBlockedUsers();
        searchUsers();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_blocked_users;
    }

    @Override
    public void getResponse(String requestCode, JsonObject jsonObject) {
        if (requestCode.equalsIgnoreCase("blocked_users")) {
            AllUserResponse allUsersResponse = new Gson().fromJson(jsonObject, AllUserResponse.class);
            // A 401 reply arrives here with status false, so the lists, the empty-state view and
            // the adapter are all left untouched.
            if (allUsersResponse.getStatus()) {
                url = allUsersResponse.getUrl();
                // Two separate lists share the same items, so clearing the displayed one during a
                // search does not lose the full set.
                blockedUsersList = new ArrayList<>();
                blockedUsersListDummy = new ArrayList<>();
                blockedUsersList.addAll(allUsersResponse.getData());
                blockedUsersListDummy.addAll(allUsersResponse.getData());
                if (blockedUsersList.size() == 0)
                    lytNoUsers.setVisibility(View.VISIBLE);
                else lytNoUsers.setVisibility(View.GONE);
                // Each successful response builds a new adapter over the new list.
                setAdapter();
            }
        }

    }

    private void findIds() {
        searchEdt = findViewById(R.id.searchEdt);
        blockedUsersRecycler = findViewById(R.id.blockedUsersRecycler);
        lytNoUsers = findViewById(R.id.lytNoUsers);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }


    private void setAdapter() {
        blockedUsersRecycler.setLayoutManager(new LinearLayoutManager(this));
        blockedUsersAdapter = new BlockedUsersAdapter(this, blockedUsersList,url);
        blockedUsersRecycler.setAdapter(blockedUsersAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            hideSoftKeyboard(this);
            finish();
            // Passing 0, 0 turns off the closing animation.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard(this);
        super.onBackPressed();
    }

    private void getBlockedUsers() {
        // The loader is shown, and the token comes from the stored user profile.
        hitGetApiWithToken("blocked_users", true, ApiUrls.blockUsersListing, PreferenceServices.getInstance().getUserProfile().getAccessToken());

    }

    private void searchUsers() {
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to filter until the blocked users have been loaded
                if (blockedUsersAdapter == null) {
                    return;
                }
                // The match is a case-insensitive substring test on the name, so "an" keeps both
                // "Anna" and "Ryan".
                if (s.toString().length() > 0) {
                    blockedUsersList.clear();
                    for (UserDetailData userDetailData : blockedUsersListDummy) {
                        if (userDetailData.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                            blockedUsersList.add(userDetailData);
                        }
                    }
                    blockedUsersAdapter.notifyDataSetChanged();
                } else {
                    // An empty search restores every user from the full copy.
                    blockedUsersList.clear();
                    blockedUsersList.addAll(blockedUsersListDummy);
                    blockedUsersAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
