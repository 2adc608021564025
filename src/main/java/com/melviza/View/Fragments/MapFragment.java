/*
 * Shows a Google map centred on the user's stored profile coordinates, or on a place picked from
 * the Places autocomplete screen, and marks nearby users on it. Each recentre clears the map,
 * starts the ripple and schedules a nearby-users request. The response fills myUserList, and
 * getMapUsers draws one marker per user, later swapping in a circular icon made from the
 * Glide-loaded profile picture. Tapping a marker shows a custom info window, and tapping that
 * window opens the user's detail screen. The shared fields lat, lng, gmap, myUserList and url
 * carry the state between these steps, and gmap must be set before any response arrives.
 */
package com.melviza.View.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.Adapters.CustomInfoWindowAdapter;
import com.melviza.Modal.Pojo.AllUserResponse;
import com.melviza.Modal.Pojo.PlaceModal;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.HomeActivity;
import com.melviza.View.Activities.UserDetailActivity;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MapFragment extends BaseFragment implements View.OnClickListener {
    private double currentLat = 30.70253;
    private double currentLong =  76.69212;
    private Context mContext;

    private SupportMapFragment mapFragment;
    ImageView clearAddress;
    /**
     * Base address from the last nearby_users response. Each marker's picture is loaded from this
     * plus the user's picture path, and it is also handed to the info window adapter.
     */
    String url;
    /**
     * Users from the latest response, rebuilt on each successful one. getMapUsers and the marker
     * click listener both read it, and the listener matches markers against these same objects.
     */
    private ArrayList<UserDetailData> myUserList;
    GoogleMap gmap;
    private TextView searchPlaceEdt;
    private RippleBackground rippleBackground;
    private RelativeLayout searchLyt;

    private static final int DURATION = 3000;
    /**
     * Holds the delayed nearby-users request; addMarkerToGoogleMap and onDestroy remove everything
     * queued on it.
     */
    private final Handler handler = new Handler();

    /**
     * Centre of the search: the profile's stored coordinates or the last place chosen in
     * autocomplete. The delayed request reads them when it runs, not when it is posted, so it
     * always uses the centre current at that moment.
     */
    private Double lat;
    private Double lng;
    private List<PlaceModal> placeModals;
    private ArrayAdapter adapter;

    @Override
    public View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, parent, false);
    }

    @Override
    public void getResponse(String tag, JsonObject jsonObject) {
        // Only the nearby_users tag is handled; responses under any other tag are ignored.
        if (tag.equalsIgnoreCase("nearby_users")) {
            AllUserResponse response = new Gson().fromJson(jsonObject, AllUserResponse.class);
            if (response.getStatus()) {
                url = response.getUrl();
                // The old list is replaced, not extended, and the map was already cleared when the
                // centre was set, so getMapUsers draws only this result.
                myUserList = new ArrayList<>();
                myUserList.addAll(response.getData());
                getMapUsers();
            } else {
                // No markers are drawn on failure, so the ripple has to be stopped here; otherwise
                // getMapUsers stops it.
                rippleBackground.stopRippleAnimation();
                Toast.makeText(context,"No users found.",Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile stores coordinates as strings, e.g. "30.70253" parses to 30.70253;
        // parseDouble throws on null or non-numeric text.
        lat=Double.parseDouble(PreferenceServices.getInstance().getUserProfile().getData().getLatitude());
        lng=Double.parseDouble(PreferenceServices.getInstance().getUserProfile().getData().getLongitude());
        findIds(view);
        ((HomeActivity)context).hideMeLyt.setVisibility(View.GONE);
        placeModals = new ArrayList<>();
        adapter = new ArrayAdapter(context, R.layout.dialog_spinner_item, placeModals.toArray(new PlaceModal[placeModals.size()]));
        // Must run after findIds, because it uses mapFragment and rippleBackground.
        addMarkerToGoogleMap();
    }



    private void findIds(View view) {
        clearAddress=view.findViewById(R.id.clearAddress);
        searchPlaceEdt=view.findViewById(R.id.searchPlaceEdt);
        rippleBackground=view.findViewById(R.id.ripple);
        searchLyt=view.findViewById(R.id.searchLyt);
        // The map is a child fragment declared in the inflated layout, so it can only be found
        // through the child fragment manager after inflation.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapMerchantDetail);
        searchLyt.setOnClickListener(this);
        clearAddress.setOnClickListener(this);
    }

    private void addMarkerToGoogleMap() {
        // The map arrives asynchronously, so all work needing GoogleMap runs in the callback; each
        // call registers a new callback.
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {

                try {
                    // Removes the previous search's markers before the new centre is used.
                    googleMap.clear();
                    gmap = googleMap;
                    LatLng latlng = new LatLng(lat, lng);
                    // The camera jumps to the centre first, then zooms to level 15 with an
                    // animation that no later move interrupts.
                    gmap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                    gmap.animateCamera(CameraUpdateFactory.zoomTo(15));
                    rippleBackground.startRippleAnimation();
                    // The request is sent 4000 ms later, so the ripple shows for at least that
                    // long. A pending request is dropped when the centre changes again or the
                    // fragment goes away.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                          getNearByUsers(""+lat,""+lng);
                        }
                    }, 4000);
                   // Listeners are registered again on every recentre; each setter replaces the
                   // map's previous listener.
                   markerListener(googleMap);
                    windowListener();


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }
    /**
     * Markers are matched to users by the user object in their tag, so users sharing a name each
     * open their own info window. Returning true turns off the default camera move.
     */
    private void markerListener(GoogleMap googleMap){
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                for (int j = 0; j < myUserList.size(); j++) {
                    // Users at latitude 0 got no marker in getMapUsers, so they are skipped here
                    // as well.
                    if (Double.parseDouble(myUserList.get(j).getLatitude()) != 0) {
                        // A reference comparison: the tag is the very UserDetailData object stored
                        // in getMapUsers, so only the user this marker was built for matches.
                        if (marker.getTag() == myUserList.get(j)) {
                            String profilePic=Utility.getProfilePic(myUserList.get(j).getUserMedia());
                            CustomInfoWindowAdapter infoWindow = new CustomInfoWindowAdapter(((Activity) mContext), url, profilePic);
                            // Anchor values are fractions of the marker image, so 1.335 places the
                            // window's anchor about a third of a marker width past its right edge,
                            // and 1.07 just below its bottom.
                            marker.setInfoWindowAnchor((float) 1.335, (float) 1.07);
                            // The adapter is set map-wide on each tap, built with the tapped
                            // user's picture, so the window shown always belongs to the last
                            // marker tapped.
                            googleMap.setInfoWindowAdapter(infoWindow);
                            marker.showInfoWindow();
                        }
                    }
                }

                return true;
            }
        });

    }
    private void windowListener(){


        gmap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // getMapUsers tags every marker with its UserDetailData.
                UserDetailData userDetailData=(UserDetailData) marker.getTag();
                Bundle bundle=new Bundle();
                // The user's id is passed as a string under the key "id".
                bundle.putString("id", userDetailData.getId()+"");
                ((BaseActivity)context).navigateToNextScreen(context,UserDetailActivity.class,bundle,false);

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onClick uses to start the autocomplete screen.
        if (requestCode == 1) {
            // Check that the result was from the autocomplete widget.
            if (resultCode == Activity.RESULT_OK) {
                // Get the user's selected place from the Intent.
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(">>>", "Place: " + place.getName() + ", " + place.getId());

                if (place != null) {
                    LatLng latLng = place.getLatLng();
                    // The chosen place becomes the new centre; addMarkerToGoogleMap then reloads
                    // the map and reschedules the search around it.
                    this.lat = latLng.latitude;
                    this.lng = latLng.longitude;

                    searchPlaceEdt.setText(place.getName());
                    if (gmap != null) {
                        gmap.clear();
                    }
                    // The clear button appears only once a place is chosen; tapping it returns the
                    // search to the profile location.
                    clearAddress.setVisibility(View.VISIBLE);
                    addMarkerToGoogleMap();
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // On an autocomplete error the status is only logged and the centre stays
                // unchanged.
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(">>>", status.getStatusMessage());
            }

        }
    }


    /**
     * Renders a user picture into the circular marker layout off-screen. The view is measured with
     * no size limits, so it takes its natural size. It is laid out at that size and drawn onto a
     * new ARGB_8888 bitmap of the same size, which becomes the marker icon. Needs mContext from
     * onAttach.
     */
    private Bitmap getMarkerBitmapFromView(Bitmap userImage) {

        View customMarkerView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.circularmarker_img, null);
        ImageView markerImageView = customMarkerView.findViewById(R.id.profile_image);
        markerImageView.setImageBitmap(userImage);
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // SRC_IN keeps the source only where the destination has alpha, and a new bitmap is fully
        // transparent, so the canvas stays transparent and areas the layout leaves undrawn stay
        // see-through.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for calls made from map callbacks: the marker layout inflater and the activity
        // passed to the info window adapter.
        this.mContext = context;
    }


    @Override
    public void onResume() {
        // The SupportMapFragment's lifecycle calls are forwarded here as well.
        mapFragment.onResume();
        // BaseActivity.actionPerformed is a static flag. When it is set, the map is rebuilt on
        // return and the flag is reset, so the reload happens once.
        if (BaseActivity.actionPerformed) {
            if (gmap != null) {
                gmap.clear();
            }
            BaseActivity.actionPerformed = false;
            addMarkerToGoogleMap();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending nearby-users request so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        mapFragment.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    @Override
    public void onClick(View view) {
        if(view==searchLyt) {
            try {
                // Set the fields to specify which types of place data to
// return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME);

// Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build((BaseActivity) context);
                startActivityForResult(intent, 1);
                ((Activity) context).overridePendingTransition(0, 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(view==clearAddress){
            // Clearing sends the centre back to the profile's stored location and searches there
            // again.
            lat=Double.parseDouble(PreferenceServices.getInstance().getUserProfile().getData().getLatitude());
            lng=Double.parseDouble(PreferenceServices.getInstance().getUserProfile().getData().getLongitude());
            if (gmap != null) {
                gmap.clear();
            }
           searchPlaceEdt.setText("");
           clearAddress.setVisibility(View.GONE);
           addMarkerToGoogleMap();
        }
    }

    /**
     * Coordinates travel as strings built from the doubles, e.g. 30.70253 becomes "30.70253".
     */
    private void getNearByUsers(String lat, String lng) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("latitude", lat);
        map.put("longitude", lng);
         if(PreferenceServices.getInstance().getUserProfile().getData().getRadius()!=null){
             map.put("radius",PreferenceServices.getInstance().getUserProfile().getData().getRadius());
         }else{
             // A missing radius is sent as an empty string rather than being left out of the
             // request.
             map.put("radius","");
         }
        // The reply comes back through getResponse under the tag nearby_users.
        hitApiWithToken("nearby_users", false, ApiUrls.nearByUsers, map, PreferenceServices.getInstance().getUserProfile().getAccessToken());

    }

    /*Add users*/
    private void getMapUsers() {
        // Each user with a non-zero latitude gets a marker; users at latitude 0 stay off the map.
        for (int j = 0; j < myUserList.size(); j++) {
            if (Double.parseDouble(myUserList.get(j).getLatitude()) != 0) {
                Double latitude = Double.parseDouble(myUserList.get(j).getLatitude());
                Double longitude = Double.parseDouble(myUserList.get(j).getLongitude());
                LatLng latLng = new LatLng(latitude, longitude);
                String profilePic=Utility.getProfilePic(myUserList.get(j).getUserMedia());
                // The marker starts with the default icon, which is replaced once the picture
                // arrives, so it shows even while loading is slow.
                Marker marker = gmap.addMarker(new MarkerOptions().position(latLng));
                marker.setTitle(myUserList.get(j).getName());
                // The user object, which markerListener matches the tapped marker by.
                marker.setTag(myUserList.get(j));
                try {
                    // If loading fails, onResourceReady is not called and the marker keeps its
                    // default icon.
                    Glide.with(context).asBitmap().load(url+profilePic)
                            .placeholder(R.drawable.placeholder_user)
                            .error(R.drawable.placeholder_user).into(new SimpleTarget<Bitmap>() {


                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            try {
                                // Each callback captures its own marker, so icons land on the
                                // right marker whatever order the loads finish in.
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(resource)));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The camera is recentred on the search centre, not on the user, after each marker
                // is added.
                LatLng latlng = new LatLng(lat, lng);
                gmap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                gmap.animateCamera(CameraUpdateFactory.zoomTo(15));

            }
        }
        // The ripple stops after the loop, even when no user had a non-zero latitude.
        rippleBackground.stopRippleAnimation();
    }

}
