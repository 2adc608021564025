/*
 * Lists the users the signed-in user has blocked, each row showing a picture, a capitalised name
 * and an unblock control. Tapping unblock asks for confirmation. On yes, the row's user id goes to
 * the block/unblock endpoint with the unblock status, and the matching My_Chats entry in Firebase
 * is read once and its blocked flag set to "false". The user is then dropped from this adapter's
 * list and from the activity's blockedUsersListDummy. The context must be a BlockedUsersActivity
 * that is also a BaseActivity, since both casts are made on it.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melviza.Modal.Pojo.ChatListPojo;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.Constants;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.BlockedUsersActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUsersAdapter.Viewholder> {

    private Context context;
    private ArrayList<UserDetailData> blockedUsersList;
    /**
     * Base address put in front of each user's profile picture path.
     */
    private String url;

    public BlockedUsersAdapter(Context context, ArrayList<UserDetailData> blockedList, String url){
        this.context = context;
        this.blockedUsersList = blockedList;
        this.url = url;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocked_users_row, parent, false);
        Viewholder viewholder = new Viewholder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(final Viewholder holder, final int position) {

        // The picture is requested at 200 by 200, and the resized result is what Glide keeps in
        // its disk cache.
        Glide.with(context)
                .load(url + Utility.getProfilePic(blockedUsersList.get(position).getUserMedia()))
                .apply(new RequestOptions().override(200, 200))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(holder.userImg);

        holder.userName.setText(Utility.makeCapitalLetterName(blockedUsersList.get(position).getName()));

        // The position is captured when the row is bound, and that value is what the alert and the
        // unblock step act on.
        holder.unblockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.showBlockAlert(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return blockedUsersList.size();
    }

    class Viewholder extends RecyclerView.ViewHolder {

        CircleImageView userImg;
        TextView userName;
        TextView unblockTxt;

        Viewholder(View itemView) {
            super(itemView);
            userImg = itemView.findViewById(R.id.userImg);
            userName = itemView.findViewById(R.id.userName);
            unblockTxt = itemView.findViewById(R.id.unblockTxt);
        }

        private void showBlockAlert(final int position) {
            Utility.showAlert(context, "Block Alert",
                    "Do you want to unblock this user", new BaseActivity.AlertCallBack() {

                        @Override
                        public void yes() {

                            blockAndUnblockUser(position);
                        }

                        @Override
                        public void no() {
                        }
                    });
        }

        private void blockAndUnblockUser(int position){

            // The own id and the other user's id, in that order, build the chat key used under
            // My_Chats.
            int mUserId = PreferenceServices.getInstance().getUserProfile().getData().getId();
            int mFUserId = blockedUsersList.get(position).getId();

            // Request body handed to the activity's hitApiWithToken under the tag "block", with
            // the stored access token; the user id is sent as text, so id 42 becomes "42".
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("status", Constants.unblockUser);
            hashMap.put("user_id", blockedUsersList.get(position).getId() + "");

            ((BaseActivity) context).hitApiWithToken("block", false, ApiUrls.blockAndUnblockUser, hashMap, PreferenceServices.getInstance().getUserProfile().getAccessToken());

            HashMap<String, Object> userHashData = new HashMap<>();
            userHashData.put("blocked", "false");

            String mChatId = Utility.getChatId(mUserId, mFUserId);
            // Runs before the removals below because getChatDetail reads
            // blockedUsersList.get(position) to build its Firebase path.
            getChatDetail(position, mChatId);

            ((BlockedUsersActivity) context).blockedUsersListDummy.remove(blockedUsersList.get(position));
            // Removal by index comes after the activity's list and the Firebase path have both
            // read this user at position.
            blockedUsersList.remove(position);
            notifyItemRemoved(position);//item removed from recylerview
            // Rebinds the rows from the removed slot onward so their click handlers take their new
            // positions; removing index 1 of 4 leaves 3 rows and marks rows 1 onward.
            notifyItemRangeChanged(position, blockedUsersList.size());//refresh recyclerview

            // The empty-state layout appears once the last blocked user is gone.
            if(blockedUsersList.size() == 0) {
                ((BlockedUsersActivity) context).lytNoUsers.setVisibility(View.VISIBLE);
            } else {
                ((BlockedUsersActivity) context).lytNoUsers.setVisibility(View.GONE);
            }
        }
    }

    private void getChatDetail(int position, final String chatId) {

        FirebaseDatabase.getInstance().getReference()
                .child("My_Chats")
                .child(PreferenceServices.getInstance().getUserProfile().getData().getId() + "")
                .child(Utility.getChatId(PreferenceServices.getInstance().getUserProfile().getData().getId(), blockedUsersList.get(position).getId()))
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        // Only a chat that deserialises to ChatListPojo gets its flag written, so
                        // no My_Chats entry is created for a user who was never chatted with.
                        if(snapshot != null) {

                            ChatListPojo chatListPojo = snapshot.getValue(ChatListPojo.class);
                            if (chatListPojo != null) {
                                FirebaseDatabase.getInstance().getReference()
                                        .child("My_Chats")
                                        .child(PreferenceServices.getInstance().getUserProfile().getData().getId()+"")
                                        .child(chatId)
                                        .child("blocked")
                                        .setValue("false");
                            }
                        }
                    }

                    // Read failures are ignored; the server call and the list removal have already
                    // happened by the time this could run.
                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });

    }
}
