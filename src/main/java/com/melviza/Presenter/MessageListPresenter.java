/*
 * Runs one chat between the signed-in user and a friend in Firebase. The constructor derives the
 * shared chat id and this user's delete key, and getUnreadCount and getUnreadCountMy keep live
 * copies of both users' entries for the chat. getUnreadCount must run before getUnreadCountMy,
 * because it stores the block button the other writes to. sendMessage reads both cached entries
 * and the button text to decide whether to send and whether to create or update each entry, while
 * getMessagesResponse keeps the shared message list and its adapter current.
 */
package com.melviza.Presenter;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melviza.Adapters.MessageListAdapter;
import com.melviza.Modal.Pojo.ChatListPojo;
import com.melviza.Modal.Pojo.MessageListPojo;
import com.melviza.Modal.Pojo.MyUserListPojo;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.Utils.Constants;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Views.MessageListViews;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One conversation in Firebase: the messages under Messages/<chat id>, and each user's entry for
 * the chat under My_Chats/<user id>/<chat id> (last message, time, unread count, blocked).
 */
public class MessageListPresenter {
    /**
     * The other user; its id, name, image, token, location, age and gender fill this user's entry
     * when the first message creates it.
     */
    private MyUserListPojo friendsProfile;
    private MessageListViews messageListViews;
    /**
     * myId is the signed-in user's id as a string; chatId is the same for both users; a message
     * whose deleteBy child is "1" is skipped in getMessagesResponse.
     */
    private String myId, chatId, deleteBy;
    /**
     * Set by getUnreadCount and written by getUnreadCountMy; sendMessage also reads its text as
     * this user's block state.
     */
    private TextView blockBtn;
    /**
     * Latest copies of the two entries, null until their listener fires or while the entry is
     * missing; sendMessage creates an entry in full when its copy is null.
     */
    private ChatListPojo myChat, friendChat;
    /**
     * Cleared and refilled in place on each change, and shared with the adapter built in
     * getMessagesResponse.
     */
    private ArrayList<MessageListPojo> messageList = new ArrayList<>();

    public MessageListPresenter(Context context, MyUserListPojo friendsProfile, MessageListViews messageListViews) {
        this.friendsProfile = friendsProfile;
        this.messageListViews = messageListViews;
        int me = PreferenceServices.getInstance().getUserProfile().getData().getId();
        // The friend's id is stored as a string; a value that is not a plain integer makes
        // parseInt throw NumberFormatException.
        int friend = Integer.parseInt(friendsProfile.getUserId());
        myId = "" + me;
        chatId = Utility.getChatId(me, friend);
        // Each user marks the messages they delete under their own key.
        deleteBy = me < friend ? Constants.deleteBySmall : Constants.deleteByLarge;
    }

    /**
     * The path My_Chats/<userId>/<chatId>; passing the friend's id reaches their entry for the
     * same chat.
     */
    private DatabaseReference myChats(String userId) {
        return FirebaseDatabase.getInstance().getReference("My_Chats").child(userId).child(chatId);
    }

    /**
     * Follows the friend's entry of this chat: its unread count and whether the friend blocked
     * this user.
     */
    public void getUnreadCount(TextView blockBtn) {
        this.blockBtn = blockBtn;
        myChats(friendsProfile.getUserId()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Refreshed on every change, and null again if the friend's entry is removed.
                friendChat = dataSnapshot.getValue(ChatListPojo.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                messageListViews.showError(databaseError.getMessage());
            }
        });
    }

    /**
     * Follows this user's entry of the chat; its blocked flag is shown on the block button.
     */
    public void getUnreadCountMy() {
        myChats(myId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                myChat = dataSnapshot.getValue(ChatListPojo.class);
                // Only the exact string "true" counts as blocked; a missing entry shows "Block".
                blockBtn.setText(myChat != null && "true".equals(myChat.getBlocked()) ? "Unblock" : "Block");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                messageListViews.showError(databaseError.getMessage());
            }
        });
    }

    /**
     * Shows the messages of the chat, less those this user deleted, and follows new ones.
     */
    public void getMessagesResponse(Context context, MessageListAdapter adapter, RecyclerView recyclerView, String chatId) {
        // The chatId parameter, not the field, names the adapter's chat and the Messages path
        // below. A passed adapter is reused; otherwise a new one wraps messageList, so both read
        // the same list.
        MessageListAdapter messageListAdapter = adapter != null ? adapter
                : new MessageListAdapter(context, messageList, chatId, deleteBy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Keeps a short conversation pinned to the bottom of the view.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageListAdapter);
        messageListViews.showLoading();
        FirebaseDatabase.getInstance().getReference("Messages").child(chatId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                messageList.clear();
                for (DataSnapshot message : dataSnapshot.getChildren()) {
                    // Only the string "1" under this user's delete key hides a message; a missing
                    // key keeps it.
                    if (!"1".equals(message.child(deleteBy).getValue())) {
                        messageList.add(message.getValue(MessageListPojo.class));
                    }
                }
                messageListAdapter.notifyDataSetChanged();
                if (messageList.size() > 0) {
                    // After each change the view moves to the newest message, the last index.
                    recyclerView.scrollToPosition(messageList.size() - 1);
                }
                messageListViews.hideLoading();
                messageListViews.getMessagesResponse(messageList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                messageListViews.hideLoading();
                messageListViews.showError(databaseError.getMessage());
            }
        });
    }

    /**
     * Sends the typed message unless either user blocked the other: the message is added to the
     * chat, both users' entries get it as the last message (the friend's unread count goes up),
     * and the friend is notified.
     */
    public void sendMessage(Context context, EditText msgEdt, TextView blockBtn) {
        String message = msgEdt.getText().toString().trim();
        // Text that is empty or only whitespace after trim sends nothing.
        if (message.length() == 0) {
            return;
        }
        // This user's block state comes from the button text set by getUnreadCountMy, and the
        // friend's from the cached friendChat.
        if (blockBtn.getText().toString().trim().equalsIgnoreCase("Unblock")
                || (friendChat != null && "true".equals(friendChat.getBlocked()))) {
            Toast.makeText(context, "You can't send messages to this user.", Toast.LENGTH_SHORT).show();
            return;
        }
        String time = Utility.getMessageTime();
        // push() makes a new key that sorts after earlier pushes, keeping messages in send order;
        // the same key is stored inside the message.
        DatabaseReference messageRef = FirebaseDatabase.getInstance().getReference("Messages").child(chatId).push();
        messageRef.setValue(new MessageListPojo(messageRef.getKey(), myId, message, time));

        UserModal me = PreferenceServices.getInstance().getUserProfile();
        // This user's entry as the friend sees it; it is written in full only when the friend has
        // no entry, and is also passed with the notification.
        ChatListPojo chatListMe = new ChatListPojo(myId, me.getData().getName(),
                me.getUrl() + Utility.getProfilePic(me.getData().getUserMedia()), message, "1",
                me.getData().getDeviceToken(), "false", "no", time, chatId, me.getData().getLatitude(),
                me.getData().getLongitude(), Utility.getAge(me.getData().getDob()), me.getData().getSex());
        // With no cached entry the whole entry is written; otherwise only the listed fields
        // change, so the friend's blocked flag is left as it is.
        if (friendChat == null) {
            myChats(friendsProfile.getUserId()).setValue(chatListMe);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("lastMessage", message);
            map.put("messageTime", time);
            // Based on the cached copy: an unreadCount of "4" is stored as "5". The count is kept
            // as a string, and a non-numeric value makes parseInt throw.
            map.put("unreadCount", "" + (Integer.parseInt(friendChat.getUnreadCount()) + 1));
            myChats(friendsProfile.getUserId()).updateChildren(map);
        }
        if (myChat == null) {
            // First message on this side: this user's entry is built from the friend's profile,
            // with "0" where the friend's entry has "1".
            myChats(myId).setValue(new ChatListPojo(friendsProfile.getUserId(), friendsProfile.getUserName(),
                    friendsProfile.getUserImage(), message, "0", friendsProfile.getDeviceToken(), "false", "no", time,
                    chatId, friendsProfile.getLat(), friendsProfile.getLng(), friendsProfile.getAge(), friendsProfile.getGender()));
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("lastMessage", message);
            map.put("messageTime", time);
            // This user's own unreadCount is left as it is.
            myChats(myId).updateChildren(map);
        }
        msgEdt.setText("");
        // The Firebase writes above are started but not awaited, so the notification can go out
        // before they finish.
        Utility.sendNotifications(chatListMe, friendsProfile.getDeviceToken(), message, me.getData().getName(), "android");
    }
}
