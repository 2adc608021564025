/*
 * Shows the current user's incoming or outgoing super pomps in a two-column grid, with the tabs
 * driven by views owned by the host HomeActivity. A tab tap fetches the listing with the matching
 * constant, and getResponse either builds a fresh adapter or shows the empty layout with
 * direction-specific text. Accept or reject callbacks from the adapter send a swipe request and
 * update the row locally without waiting for the reply, and an accept can open a match dialog
 * first. The fragment assumes its context is a HomeActivity, which is also a BaseActivity.
 * onResume drops the entry at BaseActivity.openedUserPosition when BaseActivity.actionPerformed is
 * set.
 */
package com.melviza.View.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.Adapters.SuperLikesAdapter;
import com.melviza.CustomDialog.CustomDialog;
import com.melviza.Modal.Pojo.AllUserResponse;
import com.melviza.Modal.Pojo.UserDetailData;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.Constants;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SuperLikeFragment extends BaseFragment implements View.OnClickListener, SuperLikesAdapter.PompInterface {


    private RecyclerView superLikeRecycler;
    private LinearLayout noUsersLyt;
    private TextView notFoundTxt;

    private SuperLikesAdapter superLikesAdapter;
    /**
     * Every SuperLikesAdapter is given this same list instance, so a clear, addAll or remove here
     * changes what the adapter shows and must be followed by a notify.
     */
    private ArrayList<UserDetailData> usersList = new ArrayList<>();

    /**
     * Records the selected tab so onResume can pick the empty-state text; it starts as incoming to
     * match the first load in findIds.
     */
    private String type = "incoming";
    /**
     * Image base URL from the last successful listing, passed to both the adapter and
     * CustomDialog.
     */
    private String url = "";


    @Override
    public View provideYourFragmentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.superlike_fragment, viewGroup, false);
    }


    @Override
    public void getResponse(String tag, JsonObject response) {
        // Both listing tags share this branch, and the tag is handed to the adapter so it knows
        // which direction it is showing.
        if (tag.equalsIgnoreCase(Constants.SEND_SUPER_POMP) || tag.equalsIgnoreCase(Constants.RECEIVE_SUPER_POMP)) {
            AllUserResponse allUserResponse = new Gson().fromJson(response, AllUserResponse.class);

            if (allUserResponse.getStatus()) {
                noUsersLyt.setVisibility(View.GONE);
                url = allUserResponse.getUrl();
                usersList.clear();
                usersList.addAll(allUserResponse.getData());

                // A new adapter replaces the old one on each success, so later notifyAdapter calls
                // reach the one now attached.
                superLikesAdapter = new SuperLikesAdapter(context, usersList, tag, url, this);
                superLikeRecycler.setAdapter(superLikesAdapter);
            } else {
                noUsersLyt.setVisibility(View.VISIBLE);
                if (tag.equalsIgnoreCase(Constants.SEND_SUPER_POMP)) {
                    notFoundTxt.setText("No outgoing pomps.");
                } else {
                    notFoundTxt.setText("No incoming pomps.");
                }
                // Clearing and notifying keeps the previous tab's rows from lingering; the null
                // check covers a first load that fails before any adapter exists.
                usersList.clear();
                if (superLikesAdapter != null) {
                    superLikesAdapter.notifyDataSetChanged();
                }
            }

        } else if (tag.equalsIgnoreCase("accept") || tag.equalsIgnoreCase("reject")) {
            // Only status is read, because the row was already updated locally in
            // acceptRejectPomp.
            boolean status = response.get("status").getAsBoolean();
            if (status) {
                Log.e(">>>", "success");

                // The text set here is the incoming one whatever the current type.
                if (usersList.size() == 0) {
                    notFoundTxt.setText("No incoming pomps.");
                    noUsersLyt.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the first request, since getResponse writes to noUsersLyt and
        // superLikeRecycler.
        findIds(view);
        ((HomeActivity) context).hideMeLyt.setVisibility(View.GONE);
    }

    private void findIds(View view) {
        noUsersLyt = view.findViewById(R.id.lytNoUsers);
        notFoundTxt = view.findViewById(R.id.notFoundTxt);
        notFoundTxt.setText("No incoming pomps.");

        superLikeRecycler = view.findViewById(R.id.superlikeRecycler);

        ((HomeActivity) context).incomingLyt.setOnClickListener(this);
        ((HomeActivity) context).outgoingLyt.setOnClickListener(this);
        ((HomeActivity) context).incomingImg.setImageResource(R.drawable.down_arrow);
        ((HomeActivity) context).outgoingImg.setImageResource(R.drawable.up_arrow_grey);

        superLikeRecycler.setLayoutManager(new GridLayoutManager(context, 2));

        // The tag doubles as the action, so RECEIVE_SUPER_POMP is sent and later matched in
        // getResponse.
        getSuperPomps(Constants.RECEIVE_SUPER_POMP, Constants.RECEIVE_SUPER_POMP);
    }

    @Override
    public void onClick(View v) {
        // Compares view references against the host activity's tab layouts registered in findIds;
        // clicks from other views do nothing.
        if (v == ((HomeActivity) context).incomingLyt) {

            type = "incoming";
            ((HomeActivity) context).incomingImg.setImageResource(R.drawable.down_arrow);
            ((HomeActivity) context).outgoingImg.setImageResource(R.drawable.up_arrow_grey);
            // Every tab tap refetches from the server, and results are not cached.
            getSuperPomps(Constants.RECEIVE_SUPER_POMP, Constants.RECEIVE_SUPER_POMP);

        } else if (v == ((HomeActivity) context).outgoingLyt) {

            type = "outgoing";
            ((HomeActivity) context).incomingImg.setImageResource(R.drawable.down_arrow_grey);
            ((HomeActivity) context).outgoingImg.setImageResource(R.drawable.up_arrow);
            getSuperPomps(Constants.SEND_SUPER_POMP, Constants.SEND_SUPER_POMP);

        }
    }


    private void getSuperPomps(String tag, String actionType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", actionType);
        // The token is read from the stored profile on each call.
        String token = PreferenceServices.getInstance().getUserProfile().getAccessToken();
        hitApiWithToken(tag, true, ApiUrls.superPompListing, params, token);
    }

    @Override
    public void acceptRejectPomp(int position, int userId, byte action) {
        if (action == Constants.ACCEPT_POMP) {
            // Runs before Utility.notifyAdapter because it reads usersList at this position.
            openMatchDialog(position);
            swipeUser("accept", userId, action);
        } else {
            swipeUser("reject", userId, action);
        }


        // The list and adapter are updated right away, before the swipe response arrives.
        Utility.notifyAdapter(usersList, position, superLikesAdapter);

        if (usersList.size() == 0) {
            noUsersLyt.setVisibility(View.VISIBLE);
            notFoundTxt.setText("No incoming pomps.");
        }
    }

    private void swipeUser(String tag, int userId, byte swipe) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        // The byte is sent as its decimal string; for example, 1 becomes "1".
        params.put("swipe", swipe + "");

        String token = PreferenceServices.getInstance().getUserProfile().getAccessToken();
        // The tag "accept" or "reject" routes the reply to the second branch of getResponse.
        hitApiWithToken(tag, false, ApiUrls.likeUnlikePomp, params, token);
    }

    private void openMatchDialog(int position) {
        // The dialog is shown only when match is non-null and not "3", compared without regard to
        // case.
        if (usersList.get(position).getMatch() != null && !usersList.get(position).getMatch().equalsIgnoreCase("3")) {
            CustomDialog dialog = new CustomDialog(context, usersList.get(position), url);
            dialog.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (BaseActivity.actionPerformed) {
            // The static flag is reset before the removal, so one action is handled once even if
            // the removal throws.
            BaseActivity.actionPerformed = false;
            try {
                // openedUserPosition is an index set elsewhere on BaseActivity; if it is out of range or
                // the adapter is still null, the catch block swallows the failure and the list
                // stays as it was.
                usersList.remove(((BaseActivity) context).openedUserPosition);
                superLikesAdapter.notifyItemRemoved(((BaseActivity) context).openedUserPosition);
                // Positions from the removed index to the end are rebound so later rows shift up
                // correctly.
                superLikesAdapter.notifyItemRangeChanged(((BaseActivity) context).openedUserPosition, usersList.size());
                ((BaseActivity) context).openedUserPosition = 0;

                if (usersList.size() == 0) {
                    noUsersLyt.setVisibility(View.VISIBLE);
                    if (type.equalsIgnoreCase("outgoing")) {
                        notFoundTxt.setText("No outgoing pomps.");
                    } else {
                        notFoundTxt.setText("No incoming pomps.");
                    }
                }

            } catch (Exception ex) {
                // The failure is only printed, and the list and views stay as they were.
                ex.printStackTrace();
            }
        }
    }
}
