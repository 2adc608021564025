/*
 * Builds the whole info window for a map marker from the UserDetailData stored as its tag: a
 * capitalised name, the age followed by the profession, and a round profile picture loaded with
 * Picasso. The map draws an info window as a still image, so the picture load reports back through
 * MarkerCallback, which re-shows the window so the loaded picture gets drawn. The view profile
 * button's listener asks the activity, which must be a BaseActivity, to open UserDetailActivity.
 */
package com.melviza.Adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.R;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.UserDetailActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Custom marker show user information
 */

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

    MarkerOptions markerOpt;
    private Activity context;
    /**
     * profileImage is fixed at construction, so every marker this adapter serves loads the same
     * picture.
     */
    String url, profileImage;

    public CustomInfoWindowAdapter(Activity context, String url, String profileImage){
        this.context = context;
        this.url = url;
        this.profileImage = profileImage;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // The marker's tag must be a UserDetailData whose dob reads as yyyy-MM-dd.
        View view = context.getLayoutInflater().inflate(R.layout.custominfowindow, null);

        UserDetailData userData = (UserDetailData) marker.getTag();

        TextView userName = view.findViewById(R.id.userName);
        TextView userAge = view.findViewById(R.id.userAge);
        Button viewProfileBtn = view.findViewById(R.id.viewProfileBtn);
        CircleImageView userImg = view.findViewById(R.id.userImg);

        // Age in whole years, one less while this year's birthday is still ahead.
        int finalAge = Integer.parseInt(Utility.getAge(userData.getDob()));

        // An age of 27 with profession "Engineer" reads "27.Engineer"; with no profession it reads
        // just "27".
        if(userData.getProfession() != null){
            userAge.setText(String.valueOf(finalAge) + "." + userData.getProfession());
        } else
            userAge.setText(String.valueOf(finalAge));

        userName.setText(Utility.makeCapitalLetterName(userData.getName()));

        // The picture is resized to 200 by 200 and centre-cropped, and the placeholder shows in
        // the first snapshot until the load finishes.
        Picasso.with(context)
                .load(url + profileImage)
                .resize(200,200)
                .centerCrop()
                .placeholder(R.drawable.placeholder_user)
                .into(userImg, new MarkerCallback(marker));

        viewProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).navigateToNextScreen(context, UserDetailActivity.class, false);
            }
        });

        return view;
    }

    /**
     * Because getInfoWindow returns a view, the map does not use this for this adapter's windows.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Callback used to refresh InfoWindow after image is loaded asynchronously
     **/

    public class MarkerCallback implements Callback {
        /**
         * The marker whose window gets redrawn; when null, nothing is done.
         */
        Marker marker = null;

        MarkerCallback(Marker marker){
            this.marker = marker;
        }

        @Override
        public void onError() {
            Log.e(getClass().getSimpleName(),
                    "Error loading thumbnail!");
        }

        @Override
        public void onSuccess() {
            // Hiding and showing again makes the map take a new snapshot that includes the loaded
            // image; the isInfoWindowShown check skips this if the window was closed meanwhile.
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
        }
    }
}
