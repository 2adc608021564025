/*
 * Lists the user's favourites in a two-column grid and lets the adapter unfavourite entries. Every
 * onResume reloads the list through a "favourite_users" GET, and getResponse rebuilds the adapter
 * on success or shows the empty layout otherwise. Unfavouriting posts to the same endpoint used
 * for adding, with action "1". Its reply only shows or hides the empty layout based on
 * favUsersList's current size; the adapter also receives that layout and its text.
 */
package com.melviza.View.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.Adapters.FavouritesAdapter;
import com.melviza.Modal.Pojo.AllUserResponse;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.PreferenceServices;

import java.util.ArrayList;
import java.util.HashMap;

public class FavouritesFragment extends BaseFragment implements FavouritesAdapter.FavouriteInterface {

    private RecyclerView superlikeRecycler;
    /**
     * Base url from the favourites reply, handed to the adapter.
     */
    String url;

    public static boolean isRemovedFromFav;
    public static int pos;

    /**
     * Null until the first successful load. The adapter is given this same list, and the "un_fav"
     * reply reads its size.
     */
    private ArrayList<UserDetailData> favUsersList;
    public LinearLayout noUsersLyt;

    public TextView notFoundTxt;

    @Nullable
    @Override
    public View provideYourFragmentView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.superlike_fragment, viewGroup, false);
    }

    @Override
    public void getResponse(String tag, JsonObject jsonObject) {
        if (tag.equalsIgnoreCase("favourite_users")) {
            AllUserResponse data = new Gson().fromJson(jsonObject, AllUserResponse.class);
            if (data.getStatus()) {
                this.url = data.getUrl();
                favUsersList = new ArrayList<>();
                favUsersList.addAll(data.getData());
                // Each successful load builds a new grid layout manager and adapter, so no state
                // is carried over between reloads.
                superlikeRecycler.setLayoutManager(new GridLayoutManager(context, 2));
                superlikeRecycler.setAdapter(new FavouritesAdapter(context, favUsersList, this.url, this, noUsersLyt, notFoundTxt));
                noUsersLyt.setVisibility(View.GONE);
            } else {
                if ("No favorites.".equalsIgnoreCase(data.getMessage())) {
                    noUsersLyt.setVisibility(View.VISIBLE);
                } else {
                    noUsersLyt.setVisibility(View.VISIBLE);
                }
            }
        } else if (tag.equalsIgnoreCase("un_fav")) {
            if (jsonObject.get("status").getAsBoolean()) {
                // Only a successful reply updates the empty layout; on failure the view is left as
                // it was.
                if (favUsersList.size() == 0) {
                    noUsersLyt.setVisibility(View.VISIBLE);
                } else {
                    noUsersLyt.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findIds(view);
    }

    private void findIds(View view) {
        noUsersLyt = view.findViewById(R.id.lytNoUsers);
        notFoundTxt = view.findViewById(R.id.notFoundTxt);
        // The shared no-users layout gets favourites-specific text here.
        notFoundTxt.setText(getResources().getString(R.string.no_fav));
        superlikeRecycler = view.findViewById(R.id.superlikeRecycler);
        // Turning off change animations stops updated rows from cross-fading. The cast sits in a
        // try because the item animator might not be a SimpleItemAnimator.
        try {
            ((SimpleItemAnimator) superlikeRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter() {

    }

    private void getFavouriteUsers() {
        // GET with the stored access token and a loader shown; the reply arrives under
        // "favourite_users".
        hitGetApiWithToken("favourite_users", true, ApiUrls.favouriteUsers, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    @Override
    public void unFavouriteUser(int userId) {
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("fav_user_id", userId);
        parms.put("action", "1");
        hitApiWithToken("un_fav", false, ApiUrls.addToFav, parms, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made on other screens show up when the user
        // returns.
        getFavouriteUsers();
    }
}
