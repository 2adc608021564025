/*
 * Shows the signed-in user's name, age and picture, and offers two switches, for hiding the
 * profile and for notifications, plus links to blocked users, preferences, a profile preview and
 * account deletion. A switch change writes "1" or "0" into HomeActivity's hideMe or notification
 * field. It then sends both values to the same endpoint, tagged with the switch that changed, and
 * a true status copies that field into the stored profile. The notification value is also written
 * straight to the Firebase users node. Deleting asks for confirmation, calls the server, and on
 * success removes the Firebase node, marks the user logged out and opens the splash screen.
 */
package com.melviza.View.Fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;
import com.melviza.View.Activities.BlockedUsersActivity;
import com.melviza.View.Activities.HomeActivity;
import com.melviza.View.Activities.PreferenceSettingActivity;
import com.melviza.View.Activities.SplashMainScreenActivity;
import com.melviza.View.Activities.UserDetailActivity;
import com.suke.widget.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class MyProfileFragment extends BaseFragment implements
        View.OnClickListener,
        SwitchButton.OnCheckedChangeListener{
    private SwitchButton hideMeSwitch,notificationSwitch;
    private TextView previewProfile;
    private RelativeLayout blockedLyt,preferenceLyt,deleteAccountLyt;
    private CircleImageView userImg;
    private TextView userName;

    @Override
    public View provideYourFragmentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_profie_fragment, parent, false);
    }

    @Override
    public void getResponse(String tag, JsonObject jsonObject) {
       // Both switch requests hit one endpoint; the tag tells which field of the stored profile to
       // update on success. On a false status the stored profile is left as it was.
       if(tag.equalsIgnoreCase("hide_now")){
           boolean status=jsonObject.get("status").getAsBoolean();
           if(status){
              UserModal userModal = PreferenceServices.getInstance().getUserProfile();
              // The value saved is HomeActivity's field at response time, "1" or "0" as set in
              // onCheckedChanged.
              userModal.getData().setHideMe(((HomeActivity)context).hideMe);
              PreferenceServices.getInstance().saveUserProfile(userModal);
           }
       }else if(tag.equalsIgnoreCase("notification")){
        boolean status=jsonObject.get("status").getAsBoolean();
           if(status){
               UserModal userModal = PreferenceServices.getInstance().getUserProfile();
               userModal.getData().setNotifications(((HomeActivity)context).notification);
               PreferenceServices.getInstance().saveUserProfile(userModal);
           }
       }else if(tag.equalsIgnoreCase("deleteAccount")){
           boolean status=jsonObject.get("status").getAsBoolean();
           if(status){
               // The user's node under users, keyed by the id as a string, is removed before the
               // login status is cleared.
               DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("users");
               databaseReference.child(""+PreferenceServices.getInstance().getUserProfile().getData().getId()).removeValue();
               PreferenceServices.getInstance().saveUserLoginStatus(false);
               ((BaseActivity)context).navigateToNextScreen(context, SplashMainScreenActivity.class, true);
         }
       }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((HomeActivity)context).hideMeLyt.setVisibility(View.GONE);
        findIds(view);
        bindUI();
    }

    private void findIds(View view) {
        deleteAccountLyt=view.findViewById(R.id.deleteAccountLyt);
        notificationSwitch=view.findViewById(R.id.notificationSwitch);
        userImg=view.findViewById(R.id.userImg);
        userName=view.findViewById(R.id.userName);
        blockedLyt=view.findViewById(R.id.blockedLyt);
        preferenceLyt=view.findViewById(R.id.preferenceLyt);
        previewProfile=view.findViewById(R.id.previewProfile);
        hideMeSwitch=view.findViewById(R.id.hideMeSwitch);
        blockedLyt.setOnClickListener(this);
        preferenceLyt.setOnClickListener(this);
        previewProfile.setOnClickListener(this);
        hideMeSwitch.setOnCheckedChangeListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        deleteAccountLyt.setOnClickListener(this);
        // Runs after the listeners are attached, setting each switch from HomeActivity's current
        // values.
        checkSwitchButtonConditions();
    }
    private void bindUI(){
        // ORs in the underline flag so the view's existing paint flags are kept.
        previewProfile.setPaintFlags(previewProfile.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View view) {
        if(view==blockedLyt){
          ((BaseActivity)context).navigateToNextScreen(context, BlockedUsersActivity.class,false);
        }else if(view==preferenceLyt){
             ((BaseActivity)context).navigateToNextScreen(context, PreferenceSettingActivity.class,false);
        }else if(view==previewProfile){
            Bundle bundle = new Bundle();
            // Unlike the map screen, which passes an id, this passes only my_profile set to "yes".
            bundle.putString("my_profile","yes");
           ((BaseActivity)context).navigateToNextScreen(context, UserDetailActivity.class,bundle,false);
        }else if(view==deleteAccountLyt){
             deleteAccount();
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Any switch other than hideMeSwitch is handled as the notification switch.
        if(view==hideMeSwitch){
            if(isChecked){
                ((HomeActivity)context).hideMe="1";
            }else{
                ((HomeActivity)context).hideMe="0";
            }
            // Both current values are sent every time, so the server always gets the full pair
            // even when only one changed.
            hideNowAndNotification("hide_now",((HomeActivity)context).hideMe,((HomeActivity)context).notification);
        }else{
            if(isChecked){
                ((HomeActivity)context).notification="1";
            }else{
                ((HomeActivity)context).notification="0";
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("notificationStatus",((HomeActivity)context).notification);
            // Written to Firebase at once, before and regardless of the server's reply.
            DatabaseReference databaseReference=FirebaseDatabase.getInstance().getReference("users");
            databaseReference.child(""+PreferenceServices.getInstance().getUserProfile().getData().getId()).updateChildren(params);
            hideNowAndNotification("notification",((HomeActivity)context).hideMe,((HomeActivity)context).notification);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume from the stored profile, so changes made on other screens show
        // on return. The text joins the name after Utility.makeCapitalLetterName and
        // Utility.getAge of the stored date of birth with ", ".
        userName.setText(Utility.makeCapitalLetterName(PreferenceServices.getInstance().getUserProfile().getData().getName())+", "+Utility.getAge(PreferenceServices.getInstance().getUserProfile().getData().getDob()));
        Glide.with(context).load(PreferenceServices.getInstance().getUserProfile().getUrl() + Utility.getProfilePic(PreferenceServices.getInstance().getUserProfile().getData().getUserMedia()))
                .apply(new RequestOptions().override(300, 300)).into(userImg);
    }

    private void hideNowAndNotification(String apiName,String hideMe,String notification){
        HashMap<String, Object> map = new HashMap<>();
        // Both values are "1" or "0" strings taken from HomeActivity.
        map.put("hide_me", hideMe);
        map.put("notifications", notification);
        hitApiWithToken(apiName, false, ApiUrls.hideNowAndNotification, map, PreferenceServices.getInstance().getUserProfile().getAccessToken());

    }
    private void checkSwitchButtonConditions(){
         // Any value other than "1", ignoring case, leaves the switch off.
         if(((HomeActivity)context).hideMe.equalsIgnoreCase("1")){
             hideMeSwitch.setChecked(true);
         }else{
             hideMeSwitch.setChecked(false);
         }
         if(((HomeActivity)context).notification.equalsIgnoreCase("1")){
             notificationSwitch.setChecked(true);
         }else{
             notificationSwitch.setChecked(false);
         }

    }
    private void deleteAccount(){
        // Nothing is sent unless the user confirms; no() does nothing.
        Utility.showAlert(context, "Delete Account", "Are you sure u want to delete your account?By doing so all of your Melviza data will be deleted.", new BaseActivity.AlertCallBack() {
            @Override
            public void yes() {
                // The request carries only the access token; its reply arrives in getResponse
                // under deleteAccount.
                hitGetApiWithToken("deleteAccount", true, ApiUrls.deleteAccount,PreferenceServices.getInstance().getUserProfile().getAccessToken());

            }
            @Override
            public void no() {
            }
        });
    }
}
