/*
 * Shows a fixed list of forty identical user cards, each loading the same bundled photo. Tapping
 * any card asks the hosting BaseActivity to open UserDetailActivity, and no per-row data is bound.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melviza.R;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.UserDetailActivity;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.Viewholder> {
    private Context context;

    public UserListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_list_row,parent,false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, int position) {

      // Every row loads the same drawable, resized to 300x200 and cached as the transformed
      // resource.
      Glide.with(context).load(R.drawable.photo).apply(new RequestOptions().override(300,200)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewholder.userImg);

      // The cast means the context must be a BaseActivity, or a tap throws ClassCastException.
      viewholder.userLyt.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              ((BaseActivity)context).navigateToNextScreen(context, UserDetailActivity.class,false);

          }
      });

    }

    @Override
    public int getItemCount() {
        // Fixed count: the rows carry no data, so this only sets how many cards appear.
        return 40;
    }

    class Viewholder extends RecyclerView.ViewHolder {

        CardView userLyt;
        ImageView userImg;
        private Viewholder(View view) {
            super(view);
            userImg=view.findViewById(R.id.userImg);
            userLyt=view.findViewById(R.id.userLyt);
        }

    }
}
