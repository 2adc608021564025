/*
 * Loads the signed-in user's chat list from Firebase and hands it to a ChatViews screen. The
 * listener stays attached, so every later change delivers the whole list again, while loading is
 * shown only once, before the first reply.
 */
package com.melviza.Presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melviza.Modal.Pojo.ChatListPojo;
import com.melviza.Utils.PreferenceServices;
import com.melviza.View.Views.ChatViews;

import java.util.ArrayList;

/**
 * Reads the signed-in user's chats, My_Chats/<my id> in Firebase, and hands them to the screen
 * again whenever they change.
 */
public class ChatsPresenter {
    private ChatViews chatViews;

    public ChatsPresenter(Context context, ChatViews chatViews) {
        this.chatViews = chatViews;
    }

    /**
     * Call once per screen: each call attaches its own listener, and each listener delivers the
     * full list on every change.
     */
    public void getMyChats() {
        chatViews.showLoading();
        // Needs a stored profile, since the child key is the user's numeric id turned into a
        // string by the "" + concatenation.
        FirebaseDatabase.getInstance().getReference("My_Chats")
                .child("" + PreferenceServices.getInstance().getUserProfile().getData().getId())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        ArrayList<ChatListPojo> chatList = new ArrayList<>();
                        for (DataSnapshot chat : dataSnapshot.getChildren()) {
                            // getValue maps each child's fields onto ChatListPojo by name.
                            chatList.add(chat.getValue(ChatListPojo.class));
                        }
                        // The list is rebuilt from the snapshot on each change, so the screen
                        // should replace what it shows rather than append.
                        chatViews.hideLoading();
                        chatViews.getMyChats(chatList);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        chatViews.hideLoading();
                        // In Firebase, a cancelled listener, such as one refused by the database
                        // rules, gets no further updates.
                        chatViews.showError(databaseError.getMessage());
                    }
                });
    }
}
