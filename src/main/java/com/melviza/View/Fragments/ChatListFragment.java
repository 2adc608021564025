/*
 * Shows the user's chats and a horizontal strip of friends, with one search box filtering both.
 * Loading happens in a chain: onViewCreated requests friends, and the friends reply fills the
 * friend lists and asks ChatsPresenter for chats. When the chats arrive in getMyChats, they are
 * sorted newest first and matched to friends in removeDeletedUsers, which also builds the friends
 * adapter. Each displayed list has a Dummy twin holding the unfiltered entries that search filters
 * from. Block and unblock events from GlobalBus then add or remove friends in the strip.
 */
package com.melviza.View.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.Adapters.MyChatListAdapter;
import com.melviza.Adapters.MyUserListAdapter;
import com.melviza.EventBus.Events;
import com.melviza.EventBus.GlobalBus;
import com.melviza.Modal.Pojo.AllUserResponse;
import com.melviza.Modal.Pojo.ChatListPojo;
import com.melviza.Modal.Pojo.MyUserListPojo;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.Presenter.ChatsPresenter;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.Constants;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.HomeActivity;
import com.melviza.View.Views.ChatViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class ChatListFragment extends BaseFragment implements ChatViews {
    private EditText searchEdt;
    private RecyclerView usersRecyclerView, chatsRecyclerView;
    /**
     * Shadows BaseFragment's field of the same name; onAttach sets both, since super.onAttach runs
     * first.
     */
    private Context context;
    /**
     * Base address taken from the friends reply and put in front of each friend's profile picture
     * path.
     */
    private String url;
    private MyUserListAdapter myUserListAdapter;
    private MyChatListAdapter myChatListAdapter;
    private TextView myPompsTxt;
    /**
     * Chats on screen; myChatListDummy holds the same entries unfiltered, and search refills this
     * list from it.
     */
    private ArrayList<ChatListPojo> myChatList = new ArrayList<>();
    private ArrayList<ChatListPojo> myChatListDummy = new ArrayList<>();
    private ArrayList<MyUserListPojo> myUserList = new ArrayList<>();
    /**
     * Friends shown in the strip and shared with MyUserListAdapter; friendsListDummy is its
     * unfiltered copy, and both drop blocked friends.
     */
    private ArrayList<UserDetailData> friendsList = new ArrayList<>();
    private ArrayList<UserDetailData> friendsListDummy = new ArrayList<>();
    /**
     * The whole friends reply, blocked friends included; used to name chats and to restore a
     * friend on unblock.
     */
    private ArrayList<UserDetailData> newFriendList = new ArrayList<>();

    @Nullable
    @Override
    public View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_chat, parent, false);
    }

    @Override
    public void getResponse(String tag, JsonObject jsonObject) {
        if (tag.equalsIgnoreCase("friends")) {
            AllUserResponse allUserResponse = new Gson().fromJson(jsonObject,
                    AllUserResponse.class);
            // A false status hides the label and ends the chain here, so chats are never requested
            // and the friend adapter is never made; the search box then does nothing.
            if (allUserResponse.getStatus()) {
                url = allUserResponse.getUrl();
                // The lists are cleared first, so a second "friends" reply (a recreated view)
                // does not duplicate entries.
                friendsList.clear();
                newFriendList.clear();
                friendsListDummy.clear();
                friendsList.addAll(allUserResponse.getData());
                newFriendList.addAll(allUserResponse.getData());
                friendsListDummy.addAll(allUserResponse.getData());
                // Chats are requested only after the friend lists are filled, because
                // removeDeletedUsers needs newFriendList to name each chat.
                new ChatsPresenter(context, this).getMyChats();
                if (friendsList.size() > 0){
                    myPompsTxt.setVisibility(View.VISIBLE);
                }
            } else {
                myPompsTxt.setVisibility(View.GONE);
                Toast.makeText(context, "No friends found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host activity must be a HomeActivity: the cast below throws ClassCastException
        // otherwise.
        super.onViewCreated(view, savedInstanceState);
        // Unregistered in onDestroyView, so a recreated view registers again.
        GlobalBus.getBus().register(this);
        ((HomeActivity) context).hideMeLyt.setVisibility(View.GONE);
        // The chat adapter and search listener are set up before the friends request, so the
        // adapter exists when removeDeletedUsers notifies it.
        findIds(view);
        initPresenter();
    }

    private void findIds(View view) {
        searchEdt = view.findViewById(R.id.searchEdt);
        usersRecyclerView = view.findViewById(R.id.usersRecyclerView);
        chatsRecyclerView = view.findViewById(R.id.chatsRecyclerView);
        myPompsTxt = view.findViewById(R.id.myPompsTxt);
        setAdapter();
        searchUsers();
    }

    private void setAdapter() {
        // The adapter wraps myChatList itself, so changing that list in place and calling
        // notifyDataSetChanged updates the screen.
        myChatListAdapter = new MyChatListAdapter(context, myChatList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        chatsRecyclerView.setLayoutManager(layoutManager);
        chatsRecyclerView.setAdapter(myChatListAdapter);
    }

    private void initPresenter() {
        getFriends();
    }

    @Override
    public void getMyChats(ArrayList<ChatListPojo> myChats) {
        myChatList.clear();
        myChatListDummy.clear();
        class StringDateComparator implements Comparator<ChatListPojo> {
            /**
             * Times are parsed as two-digit day/month/year with a 12-hour clock and AM/PM marker,
             * in the US locale.
             */
            private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss a", Locale.US);

            @Override
            public int compare(ChatListPojo lhs, ChatListPojo rhs) {
                try {
                    // The arguments are swapped so later messages sort first: 09:00:00 PM comes
                    // before 09:00:00 AM on the same day. A time that fails to parse makes the
                    // pair compare equal.
                    return dateFormat.parse(rhs.getMessageTime()).compareTo(dateFormat.parse(lhs.getMessageTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        }
        Collections.sort(myChats, new StringDateComparator());
        myChatList.addAll(myChats);
        myChatListDummy.addAll(myChats);
        // Runs only after the sort, because it pairs myChatList and myChatListDummy by index, and
        // both hold the sorted order here.
        removeDeletedUsers();
    }

    @Override
    public void showError(String errMsg) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GlobalBus.getBus().unregister(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void getFriends() {
        hitGetApiWithToken("friends", true, ApiUrls.myFriends,
                PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    private void searchUsers() {
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // myUserListAdapter is created in removeDeletedUsers; nothing to filter until the
                // chats have loaded
                if (myUserListAdapter == null) {
                    return;
                }
                // Matching is a case-insensitive substring test, so typing "an" keeps "Daniel".
                // Chats match on user name and friends on name.
                if (s.toString().length() > 0) {
                    myChatList.clear();
                    for (ChatListPojo chatListPojo : myChatListDummy) {
                        if (chatListPojo.getUserName().toLowerCase().contains(s.toString().toLowerCase()))
                            myChatList.add(chatListPojo);
                    }
                    myChatListAdapter.notifyDataSetChanged();

                    friendsList.clear();
                    for (UserDetailData userDetailData : friendsListDummy) {
                        if (userDetailData.getName().toLowerCase().contains(s.toString().toLowerCase()))
                            friendsList.add(userDetailData);
                    }
                    myUserListAdapter.notifyDataSetChanged();
                } else {
                    myChatList.clear();
                    myChatList.addAll(myChatListDummy);
                    myChatListAdapter.notifyDataSetChanged();

                    friendsList.clear();
                    friendsList.addAll(friendsListDummy);
                    myUserListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Each chat's user id must be a decimal string, because it is parsed with Integer.parseInt to
     * compare with friend ids; a non-number throws NumberFormatException.
     */
    private void removeDeletedUsers() {
        for (int i = 0; i < myChatList.size(); i++) {
            int userId = Integer.parseInt(myChatList.get(i).getUserId());
            boolean isFound = false;
            for (int j = 0; j < newFriendList.size(); j++) {
                int userIdNew = newFriendList.get(j).getId();
                if (userId == userIdNew) {
                    isFound = true;
                    myChatList.get(i).setUserName(newFriendList.get(j).getName());
                    myChatList.get(i).setUserImage(url + Utility.getProfilePic(newFriendList.get(j).getUserMedia()));

                    myChatListDummy.get(i).setUserName(newFriendList.get(j).getName());
                    myChatListDummy.get(i).setUserImage(url + Utility.getProfilePic(newFriendList.get(j).getUserMedia()));
                    break;
                }
            }
            // A chat whose user is not among the friends keeps its place but shows an empty image
            // and the Constants.XPOMPUSER name.
            if (!isFound) {
                myChatList.get(i).setUserImage("");
                myChatList.get(i).setUserName(Constants.XPOMPUSER);

                myChatListDummy.get(i).setUserImage("");
                myChatListDummy.get(i).setUserName(Constants.XPOMPUSER);
            }
        }

        // Drops friends whose blocked flag is "1"; a null flag counts as not blocked. Removing by
        // index from both lists relies on them holding the same order, as the friends reply left
        // them. The i-- re-checks the slot the next element moved into: with blocked friends at 2
        // and 3, removing 2 shifts the other to 2, which is checked next.
        for (int i = 0; i < friendsList.size(); i++) {
            if (friendsList.get(i).getBlocked() != null) {
                if (friendsList.get(i).getBlocked().equalsIgnoreCase("1")) {
                    friendsList.remove(i);
                    friendsListDummy.remove(i);
                    i--;
                }
            }
        }
        // A new adapter bound to friendsList is made on each call; once it exists, the search
        // listener starts filtering.
        myUserListAdapter = new MyUserListAdapter(context, friendsList, url);
        usersRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        usersRecyclerView.setAdapter(myUserListAdapter);
        myUserListAdapter.notifyDataSetChanged();
        myChatListAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void getMessage(Events.RemoveAndAddBlockUser removeAndAddBlockUser) {
        // A "remove" value of "yes" takes the friend with the matching id out of the strip. Any
        // other value puts that friend from newFriendList back at the front of both lists. Ids are
        // compared as text.
        HashMap<String, String> eventBusData = removeAndAddBlockUser.getEventBusData();
        if (eventBusData.get("remove").equalsIgnoreCase("yes")) {
            for (int i = 0; i < friendsList.size(); i++) {
                if (eventBusData.get("id").equalsIgnoreCase("" + friendsList.get(i).getId())) {
                    // The removed object is passed on, so friendsListDummy drops that same friend
                    // by equality rather than by index.
                    friendsListDummy.remove(friendsList.remove(i));
                    break;
                }
            }
        } else {
            for (int i = 0; i < newFriendList.size(); i++) {
                if (eventBusData.get("id").equalsIgnoreCase("" + newFriendList.get(i).getId())) {
                    friendsListDummy.add(0, newFriendList.get(i));
                    friendsList.add(0, newFriendList.get(i));
                    break;
                }
            }
        }
        myUserListAdapter.notifyDataSetChanged();
    }
}
