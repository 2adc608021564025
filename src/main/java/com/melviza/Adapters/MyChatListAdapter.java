/*
 * Binds each ChatListPojo to a row with the partner's name, the last message, a time text, an
 * unread badge and a Glide-loaded avatar. A tap packs the whole chat into a Bundle and asks the
 * hosting context, which must be a BaseActivity, to open MessageListActivity.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melviza.Modal.Pojo.ChatListPojo;
import com.melviza.R;
import com.melviza.Utils.Constants;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.MessageListActivity;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The recent chats: partner, last message, how long ago and the unread count. A tap opens the
 * conversation; a partner whose account is gone is opened as deleted.
 */
public class MyChatListAdapter extends RecyclerView.Adapter<MyChatListAdapter.Viewholder> {
    private Context context;
    /**
     * Held by reference; changes to it show only after the owner notifies the adapter.
     */
    private ArrayList<ChatListPojo> chatList;

    public MyChatListAdapter(Context context, ArrayList<ChatListPojo> chatList) {
        this.context = context;
        this.chatList = chatList;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_chat_list_row, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        ChatListPojo chat = chatList.get(position);
        holder.userName.setText(chat.getUserName());
        holder.lastMessage.setText(chat.getLastMessage());
        // Utility.getTime receives Utility.getMessageTime() and the row's stored time string, and
        // the text it returns is shown as is.
        holder.messageTime.setText(Utility.getTime(Utility.getMessageTime(), chat.getMessageTime()));
        // The badge shows only for a non-null count other than the exact string "0": null or "0"
        // hide it, while "3" shows 3.
        boolean unread = chat.getUnreadCount() != null && !chat.getUnreadCount().equals("0");
        holder.unreadCount.setVisibility(unread ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden, so a recycled row never keeps another
        // chat's count.
        holder.unreadCount.setText(chat.getUnreadCount());
        // The placeholder shows while loading and again if the image fails.
        Glide.with(context).load(chat.getUserImage())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user))
                .into(holder.userImg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Works because ChatListPojo is Serializable; the key is chat_detail_by_chat.
                bundle.putSerializable("chat_detail_by_chat", chat);
                // Matched ignoring case; a null user name would throw here when the row is tapped.
                if (chat.getUserName().equalsIgnoreCase(Constants.XPOMPUSER)) {
                    bundle.putString("user_deleted", "yes");
                }
                ((BaseActivity) context).navigateToNextScreen(context, MessageListActivity.class, bundle, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    class Viewholder extends RecyclerView.ViewHolder {
        CircleImageView userImg;
        TextView userName, lastMessage, messageTime, unreadCount;

        private Viewholder(View itemView) {
            super(itemView);
            userImg = itemView.findViewById(R.id.userImg);
            userName = itemView.findViewById(R.id.userName);
            lastMessage = itemView.findViewById(R.id.lastMessage);
            messageTime = itemView.findViewById(R.id.messageTime);
            unreadCount = itemView.findViewById(R.id.unreadCount);
        }
    }
}
