/*
 * Drives the navigation drawer list: each SidemenuPojo row shows its title, icon and a selection
 * marker. A tap closes the drawer, marks only that row selected, redraws the list and then routes
 * by the row's title. Contact Us, Privacy Policy, Terms & Policy and FAQs open screens through the
 * host BaseActivity's navigateToNextScreen. Logout goes through showLogoutAlert, which on
 * confirmation removes the user's Firebase node, calls the logout API, resets stored login state
 * and opens the splash screen. Every routed title casts the context to the host activity, so it
 * must be that activity.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.melviza.Modal.Pojo.SidemenuPojo;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.HomeActivity;
import com.melviza.View.Activities.PrivacyPolicyActivity;
import com.melviza.View.Activities.SplashMainScreenActivity;
import com.melviza.View.Fragments.ContactUsFragment;

import java.util.ArrayList;

public class SideMenuAdapter extends RecyclerView.Adapter<SideMenuAdapter.Viewholder> {
    /**
     * Cast to BaseActivity for navigation and API calls, and to HomeActivity for the policy and
     * FAQ text, so it must be a HomeActivity whenever those rows are tapped.
     */
    private Context context;
    /**
     * Held by reference, not copied; selection flags are written into these objects on each tap.
     */
    private ArrayList<SidemenuPojo> sideMenuList;
    /**
     * Closed on every tap, before the selection changes and the chosen screen opens.
     */
    private DrawerLayout drawer;
    private RelativeLayout bottomLyt;
    private String backpress;

    public SideMenuAdapter(Context context, ArrayList<SidemenuPojo> sideMenuList, DrawerLayout drawer, RelativeLayout bottomLyt, String backpress) {
        this.context = context;
        this.sideMenuList = sideMenuList;
        this.drawer = drawer;
        this.bottomLyt = bottomLyt;
        this.backpress = backpress;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.side_menu_row, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        holder.sideMenuTitle.setText(sideMenuList.get(position).getTitle());
        holder.sideMenuIcon.setImageResource(sideMenuList.get(position).getIcon());
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout stays the same
        // whichever row is selected.
        holder.selectedView.setVisibility(sideMenuList.get(position).isSelected() ? View.VISIBLE : View.INVISIBLE);


        // The listener uses the position captured at bind time, so it assumes the list hasn't
        // changed since this row was last bound.
        holder.sideMenuLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);
                // Sets one flag and clears every other, so exactly one row ends up selected; for
                // example, tapping index 2 of 5 leaves only item 2 true.
                for (int i = 0; i < sideMenuList.size(); i++) {
                    if (i == position)
                        sideMenuList.get(i).setSelected(true);
                    else
                        sideMenuList.get(i).setSelected(false);
                }
                // Rebinds every row so the old marker hides and the new one shows; notifying only
                // the tapped row would leave the previously selected marker visible.
                notifyDataSetChanged();
                // Titles are matched case-insensitively against fixed strings; a row whose title
                // matches none of them only changes selection.
                if (sideMenuList.get(position).getTitle().equalsIgnoreCase("Contact Us")) {
                    ((BaseActivity) context).navigateToNextScreen(context, ContactUsFragment.class, false);
                }
                else if(sideMenuList.get(position).getTitle().equalsIgnoreCase("logout")){
                    showLogoutAlert();
                }
                else if(sideMenuList.get(position).getTitle().equalsIgnoreCase("Privacy Policy")){
                    // The policy text is read from HomeActivity's privacyPolicy holder at tap time
                    // and passed with the row title to PrivacyPolicyActivity.
                    Bundle bundle= new Bundle();
                    bundle.putString("title",sideMenuList.get(position).getTitle());
                    bundle.putString("policyText",((HomeActivity)context).privacyPolicy.getValue());
                    ((BaseActivity) context).navigateToNextScreen(context,PrivacyPolicyActivity.class, bundle ,false);
                }
                else if(sideMenuList.get(position).getTitle().equalsIgnoreCase("Terms & Policy")){
                    // Opens the same screen with the same privacyPolicy text source; only the
                    // title passed in the bundle differs.
                    Bundle bundle= new Bundle();
                    bundle.putString("title",sideMenuList.get(position).getTitle());
                    bundle.putString("policyText",((HomeActivity)context).privacyPolicy.getValue());
                    ((BaseActivity) context).navigateToNextScreen(context,PrivacyPolicyActivity.class, bundle ,false);
                }

                else if(sideMenuList.get(position).getTitle().equalsIgnoreCase("FAQs")){
                    Bundle bundle= new Bundle();
                    bundle.putString("title",sideMenuList.get(position).getTitle());
                    // FAQs reuse PrivacyPolicyActivity, passing the text from HomeActivity's faq
                    // holder instead.
                    bundle.putString("policyText",((HomeActivity)context).faq.getValue());
                    ((BaseActivity) context).navigateToNextScreen(context,PrivacyPolicyActivity.class, bundle ,false);
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return sideMenuList.size();
    }

    class Viewholder extends RecyclerView.ViewHolder {
        TextView sideMenuTitle;
        LinearLayout sideMenuLyt;
        ImageView sideMenuIcon;
        View selectedView;

        Viewholder(View itemView) {
            super(itemView);
            sideMenuTitle = itemView.findViewById(R.id.sideMenuTitle);
            sideMenuLyt = itemView.findViewById(R.id.sideMenuLyt);
            sideMenuIcon = itemView.findViewById(R.id.sideMenuIcon);
            selectedView = itemView.findViewById(R.id.selectedView);
        }
    }


    /**
     * Asks for confirmation through Utility.showAlert; only yes() acts, and no() leaves the
     * session untouched.
     */
    private void showLogoutAlert() {
        Utility.showAlert(context, "Log out", "Do you want to log out?", new BaseActivity.AlertCallBack() {
            @Override
            public void yes() {
               // Deletes the users/<id> node in Firebase Realtime Database for the signed-in
               // profile; the numeric id becomes the child key through string concatenation.
               FirebaseDatabase.getInstance().getReference("users").child(""+PreferenceServices.getInstance().getUserProfile().getData().getId()).removeValue();

                ((BaseActivity) context).hitGetApiWithToken("logout", false, ApiUrls.logOutUser, PreferenceServices.getInstance().getUserProfile().getAccessToken());
                // The login flag and stored date are reset only after the logout request is issued
                // with the saved access token; the splash screen then opens with the true flag
                // passed to navigateToNextScreen.
                PreferenceServices.getInstance().saveUserLoginStatus(false);
                PreferenceServices.getInstance().saveDate(0L);
                ((BaseActivity) context).navigateToNextScreen(context, SplashMainScreenActivity.class, true);
            }

            @Override
            public void no() {

            }
        });


    }

}
