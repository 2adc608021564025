/*
 * Shows the user's favourite profiles as cards in a RecyclerView, one row per entry of a list that
 * the caller passes in and the adapter edits in place. Each row shows the name and age, the
 * profession and distance when present, and a picture loaded with Glide from the url prefix plus
 * the media path. Tapping the picture stores the row index in FavouritesFragment.pos and opens
 * UserDetailActivity with the user's id. Tapping the heart reports the id through
 * FavouriteInterface and drops the row, showing the empty-state layout once none remain.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.R;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.UserDetailActivity;
import com.melviza.View.Fragments.FavouritesFragment;

import java.util.ArrayList;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.Viewholder> {
    /**
     * This is the same list object the caller passed in, so removals made by unfavouriting are
     * visible to the caller.
     */
    private ArrayList<UserDetailData> favouritesList;
    private FavouriteInterface favouriteInterface;
    /**
     * These empty-state views belong to the screen; the adapter only makes noUsersLyt visible and
     * sets the no_fav text, and never hides them again.
     */
    private TextView notFoundTxt;
    private LinearLayout noUsersLyt;
    /**
     * The prefix is joined directly with the result of Utility.getProfilePic to form each image
     * address.
     */
    private String url;
    Context context;


    public FavouritesAdapter(Context context,
                             ArrayList<UserDetailData> favouritesList,
                             String url,
                             FavouriteInterface favouriteInterface,
                             LinearLayout noUsersLyt,
                             TextView notFoundTxt) {
        this.context = context;
        this.favouritesList = favouritesList;
        this.url = url;
        this.favouriteInterface = favouriteInterface;
        this.notFoundTxt = notFoundTxt;
        this.noUsersLyt = noUsersLyt;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_list_row, parent, false);//Inflating the layout
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, final int position) {
        holder.userName.setText(Utility.makeCapitalLetterName(favouritesList.get(position).getName())
                + ", " + Utility.getAge(favouritesList.get(position).getDob()));
        // Both branches set visibility because recycled rows keep the state from their earlier
        // binding.
        if (favouritesList.get(position).getProfession()==null) {
            holder.userdesignation.setVisibility(View.GONE);
        }
        else{
            holder.userdesignation.setVisibility(View.VISIBLE);
            holder.userdesignation.setText(favouritesList.get(position).getProfession().toString());
        }
        if (favouritesList.get(position).getDistance() != null){
            holder.distanceTxt.setVisibility(View.VISIBLE);
            // The distance string is treated as feet, so dividing by 5280 gives miles: 7920
            // becomes 1.50 and the text reads " 1.50 Miles". A non-numeric string makes
            // parseDouble throw.
            double miles = Double.parseDouble(favouritesList.get(position).getDistance()) / 5280;
            holder.distanceTxt.setText(" "+String.format("%.2f", miles)+" Miles");
        }
        else  holder.distanceTxt.setVisibility(View.GONE);
        // The shade overlay is the same drawable on every row, sized to 500 by 650 and cached as
        // the decoded resource.
        Glide.with(context).load(R.drawable.shade__)
                .apply(new RequestOptions().override(500, 650))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(holder.shade);
        Glide.with(context).load(url+ Utility.getProfilePic(favouritesList.get(position).getUserMedia()))
                .apply(new RequestOptions().override(400, 400))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(holder.cardImg);
        holder.cardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index goes into a static field before navigating, and the cast requires the
                // context to be a BaseActivity.
                FavouritesFragment.pos=position;
                Bundle bundle = new Bundle();
                bundle.putString("id", ""+favouritesList.get(position).getId());
                ((BaseActivity)context).navigateToNextScreen(context, UserDetailActivity.class, bundle, false);
            }
        });

        // Every row starts with the filled heart, since each entry in this list is a favourite.
        holder.favourite_icon.setImageResource(R.drawable.heart_on);
        holder.favourite_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.favourite_icon.setImageResource(R.drawable.unfav);
                // Without a listener, only the icon changes and the row stays in the list.
                if(favouriteInterface!=null){
                    favouriteInterface.unFavouriteUser(favouritesList.get(position).getId());
                    // The id is reported before the removal, because after remove(position) that
                    // index holds the next user. notifyItemRangeChanged rebinds the later rows so
                    // their click handlers capture their new positions.
                    favouritesList.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, favouritesList.size());
                    if(favouritesList.size()==0){
                        noUsersLyt.setVisibility(View.VISIBLE);
                        notFoundTxt.setText(context.getResources().getString(R.string.no_fav));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return favouritesList.size();
    }

    /**
     * Caches the row's views once per inflated layout, and hides the button bar for every row of
     * this list.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView cardImg,favourite_icon,shade;
        TextView userName,userdesignation,distanceTxt;
        RelativeLayout btnsLyt;
        LinearLayout userProfessionLyt;

        public Viewholder(View itemView) {
            super(itemView);
            userProfessionLyt = itemView.findViewById(R.id.userProfessionLyt);
            btnsLyt = itemView.findViewById(R.id.btnsLyt);
            btnsLyt.setVisibility(View.GONE);
            cardImg = itemView.findViewById(R.id.card_img);
            shade = itemView.findViewById(R.id.shade);
            favourite_icon = itemView.findViewById(R.id.favourite_icon);
            distanceTxt = itemView.findViewById(R.id.distanceTxt);
            userName = itemView.findViewById(R.id.userName);
            userdesignation = itemView.findViewById(R.id.userdesignation);
        }
    }
    public interface FavouriteInterface{
         void unFavouriteUser(int id);
    }
}
