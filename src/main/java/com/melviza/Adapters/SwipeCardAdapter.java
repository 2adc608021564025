/*
 * Binds UserDetailData to either swipe cards (cards_images_row when viewType is card) or list rows
 * (users_list_row otherwise). Each shows name and age, profession, distance in miles, a
 * Glide-loaded profile picture and, when the user has a video, a video icon. The favourite heart
 * toggles the row's is_fav value locally and reports the change through
 * FavouriteActionInterface.addToFav. The info button opens UserDetailActivity, and the video icon
 * opens UserVideoActivity. Only in grid mode does the view holder also wire cross, tick and
 * super-like buttons to performActionOnUser and the picture to the detail screen.
 */
package com.melviza.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.R;
import com.melviza.Utils.Constants;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.UserDetailActivity;
import com.melviza.View.Activities.UserVideoActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SwipeCardAdapter extends RecyclerView.Adapter<SwipeCardAdapter.Viewholder> {
    private Context context;
    private ArrayList<UserDetailData> cardsList;
    /**
     * Read both when inflating and in the holder constructor: card picks the card layout, grid
     * adds the action buttons, and any other value gets the list layout without them.
     */
    private String viewType;
    private String url;
    /**
     * Package-private and may be null; favourite and action taps then do nothing, not even the
     * local toggle.
     */
    FavouriteActionInterface favouriteActionInterface;

    public SwipeCardAdapter(Context context, ArrayList<UserDetailData> cardsList, String viewType, String url, FavouriteActionInterface favouriteActionInterface) {
        this.context = context;
        this.cardsList = cardsList;
        this.viewType = viewType;
        this.url = url;
        this.favouriteActionInterface = favouriteActionInterface;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int i) {
        // The int parameter is ignored, and the layout depends only on the adapter-wide viewType
        // string, so every row in one adapter shares a layout. Both layouts must contain card_img,
        // informationBtn and videoIcon, because those are used without a null check.
        View view = null;

        if (viewType.equalsIgnoreCase("card"))
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_images_row, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_list_row, parent, false);

        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final Viewholder holder, final int position) {

        // Resolved once per bind and captured, so the video tap below plays the path found at bind
        // time.
        final String videoUrl=Utility.getVideo(cardsList.get(position).getUserMedia());

        // An empty path hides the icon; any other value shows it and makes it tappable through the
        // listener below.
        if (videoUrl.equalsIgnoreCase(""))
            holder.videoIcon.setVisibility(View.GONE);
        else
            holder.videoIcon.setVisibility(View.VISIBLE);

        String profilePic = Utility.getProfilePic(cardsList.get(position).getUserMedia());
        // A null is_fav means not a favourite; any non-null value, which the toggle below sets to
        // the user id as a string, means favourite.
        if (cardsList.get(position).getIs_fav() == null) {
            holder.favouriteIcon.setImageResource(R.drawable.unfav);
        } else {
            holder.favouriteIcon.setImageResource(R.drawable.heart_on);
        }
        holder.userName.setText(Utility.makeCapitalLetterName(cardsList.get(position).getName()) + ", " + Utility.getAge(cardsList.get(position).getDob()));
        if (cardsList.get(position).getProfession() == null) {
            holder.userdesignation.setVisibility(View.GONE);
        } else {
            holder.userdesignation.setVisibility(View.VISIBLE);
            holder.userdesignation.setText(cardsList.get(position).getProfession().toString() + " ");
        }

        if (cardsList.get(position).getDistance() != null) {
            holder.distanceTxt.setVisibility(View.VISIBLE);
            // distance is given in feet; 5280 feet per mile
            double distanceInMile = (Double.parseDouble(cardsList.get(position).getDistance()) / 5280);
            holder.distanceTxt.setText(" " + String.format("%.2f", distanceInMile) + " Miles");
        } else {
            holder.distanceTxt.setVisibility(View.GONE);
        }

        // The shade and picture load with fixed override sizes and the RESOURCE disk cache; the
        // picture URL is the url prefix followed directly by the media path.
        Glide.with(context).load(R.drawable.shade__).apply(new RequestOptions().override(500, 650)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.shade);
        Glide.with(context).load(url + profilePic).apply(new RequestOptions().override(400, 400)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.cardImg);

        holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles from the current is_fav: a null value becomes the user id string with
                // makeFav 0 (add), and a non-null one becomes null with makeFav 1 (remove),
                // matching the addToFav contract.
                if (favouriteActionInterface != null) {
                    int makeFav = 0;
                    if (cardsList.get(position).getIs_fav() == null) {
                        makeFav = 0;
                        cardsList.get(position).setIs_fav(cardsList.get(position).getId() + "");
                        holder.favouriteIcon.setImageResource(R.drawable.heart_on);
                    } else {
                        makeFav = 1;
                        cardsList.get(position).setIs_fav(null);
                        holder.favouriteIcon.setImageResource(R.drawable.heart_off);
                    }
                    // The model is updated before the callback, so the receiver sees the new
                    // is_fav; notifyItemChanged then rebinds the row, which redraws the heart from
                    // that value.
                    favouriteActionInterface.addToFav(position, cardsList.get(position).getId(), makeFav);
                    notifyItemChanged(position);
                }
            }
        });

        // Uses the bind-time position both for openedUserPosition on the host activity and to read
        // the id passed to UserDetailActivity.
        holder.informationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).openedUserPosition = position;
                Bundle bundle = new Bundle();
                bundle.putString("id", cardsList.get(position).getId().toString());
                ((BaseActivity) context).navigateToNextScreen(context, UserDetailActivity.class, bundle, false);

            }
        });

        holder.videoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full video URL is the adapter's url prefix plus the captured path; the
                // slide-up animation requires context to be an Activity.
                context.startActivity(new Intent(context, UserVideoActivity.class).putExtra("user_video", url + videoUrl));
                ((Activity) context).overridePendingTransition(R.anim.bottom_up, R.anim.nothing);

            }
        });

    }


    @Override
    public int getItemCount() {
        return cardsList.size();
    }


    class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cardImg, favouriteIcon, shade, informationBtn,videoIcon;
        CircleImageView crossImg, tickImg, superLikeImg;
        TextView userName, distanceTxt, userdesignation;
        LinearLayout userProfessionLyt;
        CardView cardView;


        Viewholder(View itemView) {
            super(itemView);
            videoIcon = itemView.findViewById(R.id.videoIcon);
            userProfessionLyt = itemView.findViewById(R.id.userProfessionLyt);
            cardImg = itemView.findViewById(R.id.card_img);
            // Clips the picture to its view outline, which lets a rounded background trim its
            // corners.
            cardImg.setClipToOutline(true);
            cardView = itemView.findViewById(R.id.card_view);
            informationBtn = itemView.findViewById(R.id.informationBtn);
            favouriteIcon = itemView.findViewById(R.id.favourite_icon);
            shade = itemView.findViewById(R.id.shade);
            crossImg = itemView.findViewById(R.id.crossImg);
            tickImg = itemView.findViewById(R.id.tickImg);
            superLikeImg = itemView.findViewById(R.id.superLikeImg);
            distanceTxt = itemView.findViewById(R.id.distanceTxt);
            userName = itemView.findViewById(R.id.userName);
            userdesignation = itemView.findViewById(R.id.userdesignation);

            // Grid mode wires its actions once per holder, so these listeners read
            // getAdapterPosition at tap time, unlike the listeners set during bind.
            if (viewType.equalsIgnoreCase("grid")) {
                crossImg.setOnClickListener(this);
                tickImg.setOnClickListener(this);
                superLikeImg.setOnClickListener(this);

                cardImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) context).openedUserPosition = getAdapterPosition();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", cardsList.get(getAdapterPosition()).getId().toString());
                        ((BaseActivity) context).navigateToNextScreen(context, UserDetailActivity.class, bundle, false);

                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
            // A row already being removed (a second quick tap) has no adapter position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Each button maps to one type constant sent with the row's user id: cross to
            // DISLIKEUSER, tick to LIKEUSER and super-like to SUPERPOMPUSER.
            if (view == crossImg) {
                if (favouriteActionInterface != null) {
                    favouriteActionInterface.performActionOnUser(getAdapterPosition(), cardsList.get(getAdapterPosition()).getId(), Constants.DISLIKEUSER);
                }
            } else if (view == tickImg) {
                if (favouriteActionInterface != null) {
                    favouriteActionInterface.performActionOnUser(getAdapterPosition(), cardsList.get(getAdapterPosition()).getId(), Constants.LIKEUSER);
                }
            } else if (view == superLikeImg) {
                if (favouriteActionInterface != null) {
                    favouriteActionInterface.performActionOnUser(getAdapterPosition(), cardsList.get(getAdapterPosition()).getId(), Constants.SUPERPOMPUSER);
                }
            }
        }

    }

    public interface FavouriteActionInterface {
        /**
         * addToFav is 0 to add and 1 to remove.
         */
        void addToFav(int adapterPosition, int userId, int addToFav);

        /**
         * type carries DISLIKEUSER, LIKEUSER or SUPERPOMPUSER from the grid buttons, together with
         * the tapped row's current adapter position.
         */
        void performActionOnUser(int adapterPosition, int userId, int type);
    }

}
