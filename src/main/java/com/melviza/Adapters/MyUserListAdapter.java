/*
 * Binds each friend to a row with name and avatar, building the avatar address from the base url
 * given to the constructor plus the path Utility.getProfilePic picks from the friend's media. A
 * tap hands the friend to MessageListActivity through the hosting BaseActivity.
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
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.R;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.MessageListActivity;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The row of friends (matches) above the chats; a tap opens the conversation with that friend.
 */
public class MyUserListAdapter extends RecyclerView.Adapter<MyUserListAdapter.Viewholder> {
    private Context context;
    private ArrayList<UserDetailData> friendsList;
    /**
     * Base address that the media paths are joined to.
     */
    private String url;

    public MyUserListAdapter(Context context, ArrayList<UserDetailData> friendsList, String url) {
        this.context = context;
        this.friendsList = friendsList;
        this.url = url;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_user_list_row, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        UserDetailData friend = friendsList.get(position);
        holder.userName.setText(friend.getName());
        // Plain concatenation: a base "B/" and a path "p.jpg" give "B/p.jpg", so the base must
        // already end with its own separator; the placeholder covers both loading and failure.
        Glide.with(context).load(url + Utility.getProfilePic(friend.getUserMedia()))
                .apply(new RequestOptions().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user))
                .into(holder.userImg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Uses the key chat_detail_by_pomp rather than the chat list's
                // chat_detail_by_chat, so the conversation screen is opened from a user record,
                // not from a chat entry.
                bundle.putSerializable("chat_detail_by_pomp", friend);
                ((BaseActivity) context).navigateToNextScreen(context, MessageListActivity.class, bundle, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friendsList.size();
    }

    class Viewholder extends RecyclerView.ViewHolder {
        CircleImageView userImg;
        TextView userName;

        private Viewholder(View itemView) {
            super(itemView);
            userImg = itemView.findViewById(R.id.userImg);
            userName = itemView.findViewById(R.id.userName);
        }
    }
}
