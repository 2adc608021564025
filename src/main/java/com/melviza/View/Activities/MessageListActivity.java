/*
 * Runs one chat conversation with another user. getPrefrences works out that user's profile and
 * the chat id from one of three intent extras. MessageListPresenter loads the messages and calls
 * back getMessagesResponse, which resets this user's unread count in the Firebase My_Chats tree.
 * Blocking and unblocking update a My_Chats entry, post a bus event and call the server. The label
 * of the block button is the only block state kept on screen. onNewIntent reruns the whole setup
 * chain against the new intent.
 */
package com.melviza.View.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.melviza.Adapters.MessageListAdapter;
import com.melviza.EventBus.Events;
import com.melviza.EventBus.GlobalBus;
import com.melviza.Modal.Pojo.ChatListPojo;
import com.melviza.Modal.Pojo.MessageListPojo;
import com.melviza.Modal.Pojo.MyUserListPojo;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.Presenter.MessageListPresenter;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.Constants;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Views.MessageListViews;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MessageListActivity extends BaseActivity implements MessageListViews, View.OnClickListener {
    EditText msgEdt;
    Button sendBtn;
    RecyclerView messageListRecycler;
    MessageListAdapter messageListAdapter;
    MessageListPresenter messageListPresenter;
    ImageView backBtn;
    TextView blockBtn,userName;
    MyUserListPojo friendsProfile;
    CircleImageView userImg;
    /**
     * Set in onBackPressed so that message callbacks arriving while the screen closes no longer
     * reset the unread count.
     */
    boolean isBackPressed = false;
    /**
     * Conversation key; stays empty until getPrefrences assigns it.
     */
    String chatId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The order matters. getPrefrences writes into userName and userImg, which findIds binds.
        // initPresenter needs the friendsProfile and chatId that getPrefrences sets.
        findIds();
        getPrefrences();
        initPresenter();
        setTextWatcher();
        setListToBottom();
    }

    private void setListToBottom() {
        messageListRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // The check fires only when the list's bottom edge moves up, that is, the view got
                // shorter. The 100 ms delay lets the new layout settle before scrolling to the
                // last item.
                if (bottom < oldBottom) {
                    messageListRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Any exception here, such as one from a missing adapter, is
                                // printed and ignored, so a layout change cannot crash the screen.
                                messageListRecycler.smoothScrollToPosition(
                                        messageListRecycler.getAdapter().getItemCount() - 1);

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }, 100);
                }
            }
        });
    }

    private void findIds() {
        msgEdt = findViewById(R.id.msgEdt);
        sendBtn = findViewById(R.id.sendBtn);
        messageListRecycler = findViewById(R.id.messageListRecycler);
        backBtn = findViewById(R.id.backBtn);
        blockBtn = findViewById(R.id.blockBtn);
        userName = findViewById(R.id.userName);
        userImg = findViewById(R.id.userImg);

        backBtn.setOnClickListener(this);
        blockBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        // Any non-null "user_deleted" extra hides the block button and leaves the avatar without a
        // click handler, so the profile screen cannot be opened.
        if (getIntent().getStringExtra("user_deleted")!=null){
            blockBtn.setVisibility(View.GONE);
        }else {
            userImg.setOnClickListener(this);
        }
    }

    private void initPresenter() {
        // friendsProfile must already be set by getPrefrences; the presenter receives it together
        // with blockBtn, which it updates.
        messageListPresenter = new MessageListPresenter(this, friendsProfile, this);
        messageListPresenter.getUnreadCount(blockBtn);
        messageListPresenter.getUnreadCountMy();
        // The presenter gets the chat id and the adapter field as it stands; getMessagesResponse
        // is its way back to this activity.
        messageListPresenter.getMessagesResponse(this, messageListAdapter, messageListRecycler,chatId);
    }

    public void getPrefrences() {
        // Three sources are tried in order: a UserDetailData extra, then a ChatListPojo extra,
        // then a ready MyUserListPojo under "friend_profile" together with a "chatId" string
        // extra.
        if (getIntent().getSerializableExtra("chat_detail_by_pomp")!=null) {
            UserDetailData userDetailData = (UserDetailData) getIntent().getSerializableExtra("chat_detail_by_pomp");
            // The picture URL is the profile's base URL followed by the path that
            // Utility.getProfilePic picks from the user's media; "22" is passed through as given.
            friendsProfile = new MyUserListPojo(userDetailData.getName(), PreferenceServices.getInstance().getUserProfile().getUrl() + Utility.getProfilePic(userDetailData.getUserMedia()),
                    "" + userDetailData.getId(), userDetailData.getDeviceToken(),
                    "22", Utility.getChatId(PreferenceServices.getInstance().getUserProfile().getData().getId(), userDetailData.getId()), userDetailData.getLatitude(),
                    userDetailData.getLongitude(), userDetailData.getSex());
           // The chat id is built by Utility.getChatId from the logged-in user's id and the other
           // user's id, the same value already stored in the profile.
           chatId = Utility.getChatId(PreferenceServices.getInstance().getUserProfile().getData().getId(), userDetailData.getId());
       } else if (getIntent().getSerializableExtra("chat_detail_by_chat")!=null) {
            ChatListPojo chatListPojo = (ChatListPojo) getIntent().getSerializableExtra("chat_detail_by_chat");
            friendsProfile = new MyUserListPojo(chatListPojo.getUserName(), chatListPojo.getUserImage(),
                    "" + chatListPojo.getUserId(), chatListPojo.getDeviceToken(),
                    "22", Utility.getChatId(PreferenceServices.getInstance().getUserProfile().getData().getId(), Integer.parseInt(chatListPojo.getUserId())),
                    chatListPojo.getLat(), chatListPojo.getLng(), chatListPojo.getGender());
            chatId = Utility.getChatId(PreferenceServices.getInstance().getUserProfile().getData().getId(), Integer.parseInt(chatListPojo.getUserId()));
        }else {
            friendsProfile = (MyUserListPojo) getIntent().getSerializableExtra("friend_profile");
            chatId = getIntent().getStringExtra("chatId");
        }
        userName.setText(friendsProfile.getUserName());

        RequestOptions requestOptions = new RequestOptions();
        // The placeholder shows while the picture loads and stays if loading fails.
        requestOptions.placeholder(R.drawable.placeholder_user);
        requestOptions.error(R.drawable.placeholder_user);
        // override(150, 150) has Glide decode the avatar at 150×150 pixels instead of its full
        // size.
        Glide.with(this).setDefaultRequestOptions(requestOptions).load(
                friendsProfile.getUserImage()).apply(new RequestOptions().override(150, 150))
                .into(userImg);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_messagelist;
    }

    @Override
    public void getResponse(String flag, JsonObject jsonObject) {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void getMessagesResponse(ArrayList<MessageListPojo> messages) {
        if (!isBackPressed) {
            // Whenever a non-empty list arrives, the string "0" is written to
            // My_Chats/<myId>/<chatId>/unreadCount, so the conversation counts as read while it is
            // open.
            if (messages.size() > 0) {
                //Set Unread Count Zero
                DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
                rootRef.child("My_Chats")
                        .child(String.valueOf(PreferenceServices.getInstance().getUserProfile().getData().getId()))
                        .child(Utility.getChatId(PreferenceServices.getInstance().getUserProfile().getData().getId(), Integer.parseInt(friendsProfile.getUserId())))
                        .child("unreadCount").setValue("0");
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view == sendBtn) {
            // For a deleted account, sending is refused with a toast and the presenter is never
            // called.
            if (getIntent().getStringExtra("user_deleted")!=null) {
                Toast.makeText(this, "This user account is no longer active." ,Toast.LENGTH_SHORT).show();
            }else {
                messageListPresenter.sendMessage(this, msgEdt, blockBtn);
            }
        } else if (view == blockBtn) {
            // The button label decides the action. "Block", trimmed and in any case, leads to the
            // block prompt; any other text leads to the unblock prompt.
            if (blockBtn.getText().toString().trim().equalsIgnoreCase("Block")) {
                showBlockAlert("Do you want to block this user");
            } else {
                showBlockAlert("Do you want to unblock this user");
            }

        } else if (view == backBtn) {
            onBackPressed();
        }else if (view==userImg){
            Bundle bundle = new Bundle();
            bundle.putString("id", "" + friendsProfile.getUserId());
            bundle.putString("myFriend", "yes");

            navigateToNextScreen(this, UserDetailActivity.class, bundle, false);

        }
    }

    /**
     * Writes the given string, "true" or "false" at its call sites, to
     * My_Chats/<myId>/<chatId>/blocked. Only the current user's copy of the entry changes.
     */
    private void changeBlockStatus(String blockUnBlock) {
        HashMap<String, Object> updateBlocked = new HashMap<>();
        updateBlocked.put("blocked", blockUnBlock);

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        rootRef.child("My_Chats")
                .child(String.valueOf(PreferenceServices.getInstance().getUserProfile().getData().getId()))
                .child(Utility.getChatId(PreferenceServices.getInstance().getUserProfile().getData().getId(), Integer.parseInt(friendsProfile.getUserId()))).child("blocked").setValue(blockUnBlock);


    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard(this);
        isBackPressed = true;
        // When the screen was opened from a profile or from the chat list, back goes to
        // HomeActivity with "fromNotification" set; otherwise the screen simply finishes without
        // an exit animation.
        if (getIntent().getSerializableExtra("chat_detail_by_pomp")!=null || getIntent().getSerializableExtra("chat_detail_by_chat")!=null){
            Bundle bundle = new Bundle();
            bundle.putString("fromNotification","yes");
            navigateToNextScreen(this,HomeActivity.class,bundle,true);
        }else {
            finish();
            overridePendingTransition(0, 0);
        }

    }

    private void setTextWatcher() {
        msgEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the look changes: trimmed-empty text such as "   " gives alpha 0.5, and the
                // button stays clickable.
                if (charSequence.toString().trim().length() > 0) {
                    sendBtn.setAlpha(1);
                } else {
                    sendBtn.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Server call tagged "block", sending the status constant and the other user's id with the
     * saved access token; getResponse receives the reply.
     */
    private void blockAndUnblockUser(String status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", status);
        params.put("user_id", "" + friendsProfile.getUserId());
        hitApiWithToken("block", false, ApiUrls.blockAndUnblockUser, params,
                PreferenceServices.getInstance().getUserProfile().getAccessToken());

    }

    /**
     * Reads this chat's entry once. If the entry does not exist, it creates both sides and sets
     * the button label to "Unblock". If it exists, only the blocked flag is set to "true".
     */
    private void getMyChats() {
        FirebaseDatabase.getInstance().getReference("My_Chats").child("" +
                PreferenceServices.getInstance().getUserProfile().getData().getId()).child(Utility.getChatId(
                PreferenceServices.getInstance().getUserProfile().getData().getId(),
                Integer.parseInt(friendsProfile.getUserId()))).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    ChatListPojo chatListPojo = dataSnapshot.getValue(ChatListPojo.class);
                    if (chatListPojo == null) {

                        Date c = Calendar.getInstance().getTime();
                        // Two-digit year and 12-hour clock with an AM/PM marker, formatted in the
                        // US locale so the marker text does not depend on the device language.
                        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy hh:mm:ss a", Locale.US);
                        String formattedDate = df.format(c);
                        ChatListPojo chatListMe = new ChatListPojo("" + PreferenceServices.getInstance().getUserProfile().getData().getId(),
                                PreferenceServices.getInstance().getUserProfile().getData().getName(), PreferenceServices.getInstance().getUserProfile().getUrl() +
                                Utility.getProfilePic(PreferenceServices.getInstance().getUserProfile().getData().getUserMedia()), "", "0", PreferenceServices.getInstance().getUserProfile().
                                getData().getDeviceToken(), "false", "no", formattedDate,
                                Utility.getChatId(PreferenceServices.getInstance().getUserProfile().getData().getId(), Integer.parseInt(friendsProfile.getUserId())),
                                PreferenceServices.getInstance().getUserProfile().getData().getLatitude(),
                                PreferenceServices.getInstance().getUserProfile().getData().getLongitude(), "22",
                                PreferenceServices.getInstance().getUserProfile().getData().getSex());
                        // Both new entries start with an unread count of "0", the same timestamp
                        // and the same chat id. The one stored under my id gets "true" in the
                        // seventh argument, and the one under the friend's id gets "false".
                        ChatListPojo chatListFriend = new ChatListPojo(friendsProfile.getUserId(), friendsProfile.getUserName(),
                                friendsProfile.getUserImage(), "", "0", friendsProfile.getDeviceToken(), "true", "no", formattedDate,
                                Utility.getChatId(PreferenceServices.getInstance().getUserProfile().getData().getId(), Integer.parseInt(friendsProfile.getUserId())),
                                friendsProfile.getLat(), friendsProfile.getLng(), friendsProfile.getAge(), friendsProfile.getGender());

                        // The entry under my id holds the friend's details and the entry under the
                        // friend's id holds mine, so each side sees the other person in its chat
                        // list.
                        FirebaseDatabase.getInstance().getReference("My_Chats").child("" +
                                PreferenceServices.getInstance().getUserProfile().getData().getId()).child(Utility.getChatId(
                                PreferenceServices.getInstance().getUserProfile().getData().getId(),
                                Integer.parseInt(friendsProfile.getUserId()))).setValue(chatListFriend);

                        FirebaseDatabase.getInstance().getReference("My_Chats").child(friendsProfile.getUserId()).child(Utility.getChatId(
                                PreferenceServices.getInstance().getUserProfile().getData().getId(),
                                Integer.parseInt(friendsProfile.getUserId()))).setValue(chatListMe);

                        // The label flips as soon as the writes are issued, without waiting for
                        // Firebase to confirm them.
                        blockBtn.setText("Unblock");


                    } else {
                        changeBlockStatus("true");

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void showBlockAlert(String message) {
        Utility.showAlert(MessageListActivity.this, "Block Alert", message, new AlertCallBack() {
            @Override
            public void yes() {

                if (blockBtn.getText().toString().trim().equalsIgnoreCase("Block")) {
                    // Blocking starts three things without waiting for each other: the Firebase
                    // entry, a bus event with remove "yes", and the server call.
                    getMyChats();  removeOrAddUser("yes");
                    blockAndUnblockUser(Constants.blockUser);
                } else {
                    removeOrAddUser("no");
                    // Unblocking resets the label to "Block" right away, so the next tap offers
                    // blocking again.
                    changeBlockStatus("false"); blockBtn.setText("Block");
                    blockAndUnblockUser(Constants.unblockUser);
                }
            }

            @Override
            public void no() {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that every getIntent call in the rerun setup reads the new extras
        // rather than the ones the activity started with.
        setIntent(intent);
        findIds();
        getPrefrences();
        initPresenter();
        setTextWatcher();
        setListToBottom();
    }


    /**
     * Posts Events.RemoveAndAddBlockUser on GlobalBus with "remove" set to "yes" or "no" and "id"
     * set to the other user's id, for any subscriber that tracks blocked users.
     */
    private void removeOrAddUser(String remove) {
        HashMap<String,String> params = new HashMap<>();
        params.put("remove",remove);
        params.put("id",friendsProfile.getUserId());
        Events.RemoveAndAddBlockUser removeAndAddBlockUser = new Events.RemoveAndAddBlockUser(params);
        GlobalBus.getBus().post(removeAndAddBlockUser);

    }
}
