/*
 * Shows nearby users either as a swipeable card stack or as a two-column grid, and sends each
 * dislike, like, super-like and favourite action to the server. onViewCreated picks where
 * coordinates come from: a stored timestamp older than 24 hours raises a dialog, a zero timestamp
 * reads the device's last location, and otherwise the saved profile coordinates are used. Swipes,
 * buttons and adapter callbacks all edit the shared cardsList, and each server reply is routed
 * back into getResponse by its string tag. The activity's openedUserPosition and the static
 * BaseActivity.actionPerformed flag keep the list in step with other screens.
 */
package com.melviza.View.Fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.Adapters.SwipeCardAdapter;
import com.melviza.CustomDialog.CustomDialog;
import com.melviza.EventBus.Events;
import com.melviza.EventBus.GlobalBus;
import com.melviza.Modal.Pojo.AllUserResponse;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.Constants;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.HomeActivity;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.Duration;
import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;
import com.yuyakaido.android.cardstackview.SwipeableMethod;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener,
        CardStackListener, CompoundButton.OnCheckedChangeListener, SwipeCardAdapter.FavouriteActionInterface {

    private CircleImageView crossImg, tickImg, superLikeImg;
    private CardStackView cardStack;
    /**
     * Backing list for whichever adapter is showing, so card and grid mode see the same entries;
     * in card mode index 0 is the top card. It stays null until the first successful
     * "nearby_users" reply.
     */
    private ArrayList<UserDetailData> cardsList;
    private SwipeCardAdapter cardsAdapter;
    private CardStackLayoutManager cardStackLayoutManager;
    private RecyclerView gridView;
    private Context context;
    /**
     * Either "card" or "grid"; decides which container receives a fresh adapter when data arrives,
     * and is passed to SwipeCardAdapter.
     */
    private String viewType = "card";
    private View view;
    private RelativeLayout cardView, bottomBtnLyt;
    /**
     * Base url taken from the nearby-users reply and handed to every adapter and to CustomDialog.
     */
    private String url = "";
    /**
     * Coordinates kept as strings, because they are read from the saved profile and written back
     * into it as strings.
     */
    private String lat, lng;
    private int currentPosition;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Index recorded by addToFav so that the later "fav" reply knows which entry in cardsList to
     * update.
     */
    private int position;
    private LinearLayout lytNoUsers;

    @Override
    public View provideYourFragmentView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.discover_fragment, viewGroup, false);
    }

    @Override
    public void getResponse(String tag, JsonObject jsonObject) {
        // Dispatches server replies by the tag given when the request was sent; tags that match no
        // branch are ignored.
        if (tag.equalsIgnoreCase("nearby_users")) {
            AllUserResponse data = new Gson().fromJson(jsonObject, AllUserResponse.class);
            // On success the whole list is replaced. Card mode resets openedUserPosition and
            // rebuilds the stack, while grid mode installs a new adapter in a two-column grid.
            if (data.getStatus()) {
                this.url = data.getUrl();
                cardsList = new ArrayList<>();
                cardsList.addAll(data.getData());
                if (viewType.equalsIgnoreCase("card")) {
                    ((BaseActivity) context).openedUserPosition = 0;
                    setCards(data.getUrl());
                    bottomBtnLyt.setVisibility(View.VISIBLE);
                } else {
                    cardsAdapter = new SwipeCardAdapter(context, cardsList, viewType, this.url, this);
                    gridView.setLayoutManager(new GridLayoutManager(context, 2));
                    gridView.setAdapter(cardsAdapter);
                }
            } else {
                // A failed status shows the empty layout and hides the swipe buttons.
                lytNoUsers.setVisibility(View.VISIBLE);
                bottomBtnLyt.setVisibility(View.GONE);
            }
        } else if (tag.equalsIgnoreCase("fav")) {
            if (jsonObject.get("status").getAsBoolean()) {
                // Add and remove are told apart only by the exact message text, compared
                // case-insensitively. On add, is_fav is set to the user's id as a string (id 42
                // gives "42"); on remove it is set to null.
                if (jsonObject.get("message").getAsString().equalsIgnoreCase("User remove from favorites list.")) {
                    cardsList.get(position).setIs_fav(null);
                } else if (jsonObject.get("message").getAsString().equalsIgnoreCase("User Add in favorites list.")) {
                    cardsList.get(position).setIs_fav("" + cardsList.get(position).getId());
                }
            }
        } else if (tag.equalsIgnoreCase("left") || tag.equalsIgnoreCase("right") || tag.equalsIgnoreCase("pomp")) {
            // These swipe replies are only logged, because the card has already been removed
            // locally.
            if (jsonObject.get("status").getAsBoolean()) {
                Log.e(">>>", "success");
            }
        } else if (tag.equalsIgnoreCase("updateLocation")) {
            if (jsonObject.get("status").getAsBoolean()) {
                Log.e(">>>", "location updated...");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Registration is paired with the unregister in onDestroyView.
        GlobalBus.getBus().register(this);
        findIds(view);
        // Seed the coordinates from the saved profile, so getNearByUsers has values even when the
        // device location is never read.
        lat = PreferenceServices.getInstance().getUserProfile().getData().getLatitude();
        lng = PreferenceServices.getInstance().getUserProfile().getData().getLongitude();

        ((HomeActivity) context).hideMeLyt.setVisibility(View.GONE);

        // The stored date is the time the preferred location was last chosen. For example, if it
        // was saved 30 hours ago, milliseconds is 108,000,000 and hours is 30, so the alert is
        // shown. If it was saved 5 hours ago, users are fetched with the saved coordinates. A zero
        // date goes straight to the device location.
        if (PreferenceServices.getInstance().getDate() != 0) {
            long milliseconds = Calendar.getInstance().getTimeInMillis() - PreferenceServices.getInstance().getDate();
            long hours = milliseconds / 1000 / 60 / 60;
            long days = hours / 24;
            if (hours >= 24) {
                showLocationSetUpAlert();
            } else {
                getNearByUsers(true);
            }
        } else {
            getLocation();
        }

        currentPosition = 0;
    }

    /**
     * Besides binding views, this subscribes the fragment to the activity's listBtn toggle. It
     * depends on context having been set in onAttach and being a HomeActivity.
     */
    private void findIds(View view) {
        lytNoUsers = view.findViewById(R.id.lytNoUsers);
        superLikeImg = view.findViewById(R.id.superLikeImg);
        cardStack = view.findViewById(R.id.container);
        crossImg = view.findViewById(R.id.crossImg);
        tickImg = view.findViewById(R.id.tickImg);
        cardView = view.findViewById(R.id.cardView);
        gridView = view.findViewById(R.id.gridView);
        bottomBtnLyt = view.findViewById(R.id.bottomBtnLyt);
        crossImg.setOnClickListener(this);
        tickImg.setOnClickListener(this);
        superLikeImg.setOnClickListener(this);
        ((HomeActivity) context).listBtn.setOnCheckedChangeListener(this);
    }

    /**
     * Builds the card stack with the top card in front and three cards visible, each offset by 10
     * and scaled by 0.95 behind the one before. Cards can be swiped by hand or from code, and a
     * max degree of 0 stops them from rotating while dragged. The layout manager is kept in a
     * field so that swipeCards and the list toggle can reuse it.
     */
    private void setCards(String url) {
        cardsAdapter = new SwipeCardAdapter(context, cardsList, viewType, url, this);
        cardStackLayoutManager = new CardStackLayoutManager(context, this);
        cardStackLayoutManager.setStackFrom(StackFrom.Top);
        cardStackLayoutManager.setVisibleCount(3);
        cardStackLayoutManager.setTranslationInterval(10);
        cardStackLayoutManager.setScaleInterval(0.95f);
        cardStackLayoutManager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual);
        cardStackLayoutManager.setMaxDegree(0f);
        cardStack.setLayoutManager(cardStackLayoutManager);
        cardStack.setAdapter(cardsAdapter);
        cardStackListener();
    }

    private void cardStackListener() {
        // A drag listener that returns false leaves drag-and-drop events unhandled by this
        // listener.
        cardStack.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                return false;
            }
        });
    }

    @Override
    public void onCardDragging(Direction direction, float v) {

    }

    /**
     * The swiped card is always index 0, because every swipe removes it. Left means dislike, and
     * any other direction counts as a like. The match dialog and request read the entry before it
     * is removed, and an emptied list switches to the no-users layout.
     */
    @Override
    public void onCardSwiped(Direction direction) {
        if (direction.name().equalsIgnoreCase("Left")) {
            swipeUser("left", cardsList.get(0).getId(), Constants.DISLIKEUSER);
        } else {
            openMatchDialog(0);
            swipeUser("right", cardsList.get(0).getId(), Constants.LIKEUSER);
        }
        cardsList.remove(0);
        cardsAdapter.notifyDataSetChanged();
        if (cardsList.size() == 0) {
            lytNoUsers.setVisibility(View.VISIBLE);
            bottomBtnLyt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCardRewound() {

    }

    @Override
    public void onCardCanceled() {

    }

    @Override
    public void onCardAppeared(View view, int i) {

    }

    @Override
    public void onCardDisappeared(View view, int i) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored because the fragment casts this context to BaseActivity and HomeActivity in
        // several places.
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Cross and tick only start an animated swipe; the request and removal then happen in
        // onCardSwiped. Super-like skips the animation and sends the request and removes the top
        // card here. Each branch ignores taps when no cards remain.
        if (view == crossImg) {
            if (cardsList.size() > 0)
                swipeCards(Direction.Left);
        } else if (view == tickImg) {
            if (cardsList.size() > 0)
                swipeCards(Direction.Right);
        } else if (view == superLikeImg) {
            if (cardsList.size() > 0) {
                openMatchDialog(0);
                swipeUser("pomp", cardsList.get(0).getId(), Constants.SUPERPOMPUSER);
                cardsList.remove(0);
                cardsAdapter.notifyDataSetChanged();
                if (cardsList.size() == 0) {
                    lytNoUsers.setVisibility(View.VISIBLE);
                    bottomBtnLyt.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked means card mode and unchecked means grid mode. Taps are ignored until the list
        // has loaded. Each switch wraps the same cardsList in a new adapter, and card mode reuses
        // the stored cardStackLayoutManager.
        if (isChecked) {
            if (cardsList != null) {
                viewType = "card";
                gridView.setVisibility(View.GONE);
                cardView.setVisibility(View.VISIBLE);
                cardsAdapter = new SwipeCardAdapter(context, cardsList, viewType, url, this);
                cardStack.setLayoutManager(cardStackLayoutManager);
                cardStack.setAdapter(cardsAdapter);
            }
        } else {
            if (cardsList != null) {
                viewType = "grid";
                cardView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                cardsAdapter = new SwipeCardAdapter(context, cardsList, viewType, url, this);
                gridView.setLayoutManager(new GridLayoutManager(context, 2));
                gridView.setAdapter(cardsAdapter);
            }
        }
    }

    /**
     * Requests users around lat/lng under the "nearby_users" tag. The radius is sent as an empty
     * string when the profile has none.
     */
    private void getNearByUsers(Boolean showLoader) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("latitude", lat);
        params.put("longitude", lng);
        if (PreferenceServices.getInstance().getUserProfile().getData().getRadius() != null) {
            params.put("radius", PreferenceServices.getInstance().getUserProfile().getData().getRadius());
        } else {
            params.put("radius", "");
        }
        hitApiWithToken("nearby_users", showLoader, ApiUrls.nearByUsers, params, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    @Override
    public void addToFav(int position, int userId, int action) {
        this.position = position;
        HashMap<String, Object> params = new HashMap<>();
        params.put("fav_user_id", userId);
        params.put("action", action);
        hitApiWithToken("fav", false, ApiUrls.addToFav, params, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    @Override
    public void performActionOnUser(int position, int userId, int action) {
        if (action == Constants.DISLIKEUSER) {
            swipeUser("left", cardsList.get(position).getId(), Constants.DISLIKEUSER);
        } else if (action == Constants.LIKEUSER) {
            openMatchDialog(position);
            swipeUser("right", cardsList.get(position).getId(), Constants.LIKEUSER);
        } else if (action == Constants.SUPERPOMPUSER) {
            openMatchDialog(position);
            swipeUser("pomp", cardsList.get(position).getId(), Constants.SUPERPOMPUSER);
        }
        Utility.notifyAdapter(cardsList, position, cardsAdapter);
    }

    private void swipeUser(String type, int id, int swipe) {
        // All three swipe kinds hit the same endpoint. The type string only becomes the reply tag,
        // and the swipe constant is sent as its decimal string.
        HashMap map = new HashMap<>();
        map.put("user_id", id);
        map.put("swipe", swipe + "");
        hitApiWithToken(type, false, ApiUrls.likeUnlikePomp, map, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    private void openMatchDialog(int pos) {
        // The dialog opens when user_type is "2" or match is "0". Null fields are skipped, so a
        // user with neither value gets no dialog.
        if ((cardsList.get(pos).getUser_type() != null && cardsList.get(pos).getUser_type().equalsIgnoreCase("2"))
                || (cardsList.get(pos).getMatch() != null && cardsList.get(pos).getMatch().equalsIgnoreCase("0")))
            new CustomDialog(context, cardsList.get(pos), url).show();
    }

    private void swipeCards(Direction direction) {
        // The animation setting has to be installed on the layout manager before swipe(), because
        // swipe() uses whatever setting is current. The finished swipe then arrives at
        // onCardSwiped.
        SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder().setDirection(direction)
                .setDuration(Duration.Slow.duration)
                .build();
        cardStackLayoutManager.setSwipeAnimationSetting(setting);
        cardStack.swipe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag marks that the user opened from this list was acted on elsewhere, so
        // that entry is dropped and the shared index goes back to 0. Exceptions are caught and
        // printed, for example when the list has not loaded or the index is out of range.
        if (BaseActivity.actionPerformed) {
            BaseActivity.actionPerformed = false;
            try {
                cardsList.remove(((BaseActivity) context).openedUserPosition);
                cardsAdapter.notifyDataSetChanged();
                ((BaseActivity) context).openedUserPosition = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters in onDestroyView to match the registration in onViewCreated, which runs each time
     * the view is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe
    public void getMessage(Events.ActivityToFragment event) {
        if (event.getStatus()) {
            cardsList.get(((BaseActivity) context).openedUserPosition).setIs_fav(cardsList.get(((BaseActivity) context).openedUserPosition).getId() + "");
        } else {
            cardsList.get(((BaseActivity) context).openedUserPosition).setIs_fav(null);
        }
        cardsAdapter.notifyItemChanged(((BaseActivity) context).openedUserPosition);
    }

    private void getLocation() {
        // Without fine or coarse location permission this returns silently: nothing is fetched and
        // no permission prompt is shown.
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A null last location also leaves the screen without a fetch. On success, the
                    // address is cleared and the date reset to 0 so the next open reads the device
                    // again. The profile is then saved before the location is sent and users are
                    // fetched.
                    if (location != null) {
                        lat = location.getLatitude() + "";
                        lng = location.getLongitude() + "";
                        UserModal userModal = PreferenceServices.getInstance().getUserProfile();
                        userModal.getData().setAddress("");
                        userModal.getData().setLatitude(lat);
                        userModal.getData().setLongitude(lng);
                        PreferenceServices.getInstance().saveDate(0);
                        PreferenceServices.getInstance().saveUserProfile(userModal);
                        updateLocation();
                        getNearByUsers(true);
                    }
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void updateLocation() {
        // Pushes the new coordinates with an empty address; the reply is only logged under
        // "updateLocation".
        HashMap<String, Object> params = new HashMap<>();
        params.put("latitude", lat);
        params.put("longitude", lng);
        params.put("address", "");
        hitApiWithToken("updateLocation", false, ApiUrls.editProfileDetails, params, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    private void showLocationSetUpAlert() {
        // The dialog cannot be cancelled, so one of the two choices always runs. "Current
        // location" reads the device, while "Preferred Location" fetches with the saved
        // coordinates and stores the current time, which starts a new 24-hour window.
        new AlertDialog.Builder(context)
                .setTitle("Location Set up")
                .setCancelable(false)
                .setMessage("Your set location is different from your current location. Would you like to change it to your current location?")
                .setPositiveButton("Current location", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        getLocation();
                    }
                }).setNegativeButton("Preferred Location", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        getNearByUsers(true);
                        long millis = new Date(System.currentTimeMillis()).getTime();
                        PreferenceServices.getInstance().saveDate(millis);
                    }
                }).show();
    }

}
