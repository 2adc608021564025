/*
 * Feeds a list of drawable resource ids to an AdapterView of image cards, loading each id into its
 * row's image through Glide at up to 400 by 400. Rows are recycled with a ViewHolder kept in each
 * view's tag, and the favourite icon only shows a short toast.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melviza.R;

import java.util.ArrayList;

public class CardsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> cardsList;

    public CardsAdapter(Context context, ArrayList<Integer> cardsList) {
        this.context = context;
        this.cardsList = cardsList;
    }

    @Override
    public int getCount() {
        return cardsList.size();
    }

    @Override
    public Object getItem(int i) {
        return cardsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder mainViewHolder = null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates only when no recycled view is offered; otherwise the holder stored in the
        // recycled view's tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.cards_images_row, viewGroup, false);
            mainViewHolder = new ViewHolder(view);
            view.setTag(mainViewHolder);
        } else {
            mainViewHolder = (ViewHolder) view.getTag();
        }

        Glide.with(context)
                .load(cardsList.get(i))
                .apply(new RequestOptions().override(400, 400))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(mainViewHolder.cardImg);

        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        mainViewHolder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "added to favourite", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    private class ViewHolder {

        CardView cardView;
        ImageView cardImg, informationBtn, favouriteIcon;

        ViewHolder(final View rowView) {

            cardImg = rowView.findViewById(R.id.card_img);
            // Clips the image to its view outline, so its corners follow the background's shape.
            cardImg.setClipToOutline(true);

            cardView = rowView.findViewById(R.id.card_view);
            informationBtn = rowView.findViewById(R.id.informationBtn);
            favouriteIcon = rowView.findViewById(R.id.favourite_icon);
        }
    }
}
