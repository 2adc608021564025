/*
 * Lists users in rows of the users_list_row layout, one UserDetailData each, showing name and age,
 * profession, distance in miles and a profile picture loaded by Glide from url plus the media
 * path. The type string picks the mode. For Constants.RECEIVE_SUPER_POMP each row shows tick and
 * cross buttons, and their taps go through the view holder to PompInterface.acceptRejectPomp with
 * ACCEPT_POMP or REJECT_POMP. In any other mode those buttons stay hidden. Tapping the picture
 * records the row on the host BaseActivity and opens UserDetailActivity with the user's id.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SuperLikesAdapter extends RecyclerView.Adapter<SuperLikesAdapter.Viewholder> {
    private Context context;
    /**
     * Held by reference; positions reported to PompInterface are indexes into this same list.
     */
    private ArrayList<UserDetailData> pompsList;
    /**
     * Compared case-insensitively with Constants.RECEIVE_SUPER_POMP on every bind to decide
     * whether the accept and reject buttons show.
     */
    private String type;
    /**
     * Prefix joined directly before each media path, so it must carry any separator itself.
     */
    private String url;
    /**
     * May be null; taps on tick or cross then do nothing.
     */
    private PompInterface pompInterface;

    public SuperLikesAdapter(Context context, ArrayList<UserDetailData> pompsList, String type, String url, PompInterface pompInterface) {
        this.context = context;
        this.pompsList = pompsList;
        this.type = type;
        this.url = url;
        this.pompInterface = pompInterface;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_list_row, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(SuperLikesAdapter.Viewholder holder, final int position) {
        String  profilePic = Utility.getProfilePic(pompsList.get(position).getUserMedia());

        // The shared row layout's favourite heart is hidden in this list.
        holder.favouriteIcon.setVisibility(View.GONE);

        // Visibility is set in both branches because recycled holders keep whatever an earlier
        // bind left.
        if(type.equalsIgnoreCase(Constants.RECEIVE_SUPER_POMP)){
            holder.tickImg.setVisibility(View.VISIBLE);
            holder.crossImg.setVisibility(View.VISIBLE);
        }else{
            holder.crossImg.setVisibility(View.GONE);
            holder.tickImg.setVisibility(View.GONE);
        }

        // The super-like button of the shared layout is likewise hidden.
        holder.superLikeImg.setVisibility(View.GONE);

        holder.userName.setText(Utility.makeCapitalLetterName(pompsList.get(position).getName()) +", "+Utility.getAge(pompsList.get(position).getDob()));
        // A null profession hides the line; otherwise its toString is shown with a trailing space.
        if(pompsList.get(position).getProfession()==null) {
            holder.userdesignation.setVisibility(View.GONE);
        }else{
            holder.userdesignation.setVisibility(View.VISIBLE);
            holder.userdesignation.setText(pompsList.get(position).getProfession().toString()+" ");
        }
        if(pompsList.get(position).getDistance()!=null){
            holder.distanceTxt.setVisibility(View.VISIBLE);
            // distance is given in feet; 5280 feet per mile
            double distanceInMile= Double.parseDouble(pompsList.get(position).getDistance())/5280;
            // The mile value is rounded to a whole number before formatting, so 7920 feet gives
            // 1.5, rounds to 2 and shows as 2.00 Miles.
            String distance= String.valueOf(Math.round(distanceInMile));
            holder.distanceTxt.setText(" "+String.format("%.2f",Double.parseDouble(distance))+" Miles");

        }else {
            holder.distanceTxt.setVisibility(View.GONE);
        }
        // The shade overlay and the profile picture are sized to 500x650 and 400x400 and cached on
        // disk as transformed resources.
        Glide.with(context).load(R.drawable.shade__).apply(new RequestOptions().override(500, 650)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.shade);
        Glide.with(context).load(url+profilePic).apply(new RequestOptions().override(400, 400)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.cardImg);


        holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "added to favourite", Toast.LENGTH_SHORT).show();
            }
        });

        // Uses the position captured at bind, stores it in the host's openedUserPosition, then
        // opens UserDetailActivity with the user id as a string.
        holder.cardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)context).openedUserPosition=position;
                Bundle bundle= new Bundle();
                bundle.putString("id",""+pompsList.get(position).getId());
                ((BaseActivity) context).navigateToNextScreen(context, UserDetailActivity.class, bundle,false);
            }
        });

    }

    @Override
    public int getItemCount() {
        return pompsList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView   cardImg, favouriteIcon, shade,informationBtn;
        CircleImageView crossImg, tickImg, superLikeImg;
        TextView userName,  distanceTxt,userdesignation;
        LinearLayout userProfessionLyt;
        CardView cardView;

        public Viewholder(View itemView) {
            super(itemView);

            userProfessionLyt = itemView.findViewById(R.id.userProfessionLyt);
            superLikeImg = itemView.findViewById(R.id.superLikeImg);
            cardImg = itemView.findViewById(R.id.card_img);
            favouriteIcon = itemView.findViewById(R.id.favourite_icon);
            shade = itemView.findViewById(R.id.shade);
            crossImg = itemView.findViewById(R.id.crossImg);
            distanceTxt = itemView.findViewById(R.id.distanceTxt);
            userName = itemView.findViewById(R.id.userName);
            userdesignation = itemView.findViewById(R.id.userdesignation);
            tickImg = itemView.findViewById(R.id.tickImg);
            // Listeners are attached once per holder here, not on each bind, so onClick works out
            // the row from getAdapterPosition at tap time.
            crossImg.setOnClickListener(this);
            tickImg.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at tap time rather than the bound position, so it follows
            // later inserts and removals; a row already being removed has none.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Identity comparison on the tapped view picks the status sent with the row's user id;
            // for example, cross sends REJECT_POMP.
            if (view == crossImg) {
                if (pompInterface != null) {
                    pompInterface.acceptRejectPomp(getAdapterPosition(), pompsList.get(getAdapterPosition()).getId(), Constants.REJECT_POMP);
                }
            } else if (view == tickImg) {
                if (pompInterface != null) {
                    pompInterface.acceptRejectPomp(getAdapterPosition(), pompsList.get(getAdapterPosition()).getId(), Constants.ACCEPT_POMP);
                }
            }

        }

    }

    /**
     * Callback given to the constructor; it receives the row position and user id for each accept
     * or reject tap.
     */
    public interface PompInterface {
        /**
         * status is one of the ACCEPT_POMP or REJECT_POMP constants.
         */
        void acceptRejectPomp(int adapterPosition, int userId, byte status);

    }
}
