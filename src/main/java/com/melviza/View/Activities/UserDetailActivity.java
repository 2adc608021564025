/*
 * Shows one user's profile and lets the viewer swipe on, favourite or report that user. onCreate
 * decides whose profile this is: the "id" extra, or else the signed-in user's own id. It then
 * binds the views, and every onResume requests the detail endpoint again. The "detail" reply
 * reaches getResponse, is parsed into userModal, and getIntents picks the own-profile or
 * other-profile layout before it fills the text rows, builds the ordered media list for the pager
 * and sets the play button. Handlers that read userModal expect that reply to have arrived first.
 */
package com.melviza.View.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.CustomDialog.CustomDialog;
import com.melviza.EventBus.Events;
import com.melviza.EventBus.GlobalBus;
import com.melviza.Modal.Pojo.InterestsPojo;
import com.melviza.Modal.Pojo.UserMedia;
import com.melviza.Modal.Pojo.UserModal;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.Constants;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Fragments.FavouritesFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Appended to the detail URL and sent as report_user_id. It comes from the "id" extra or,
     * without it, from the stored profile's own id.
     */
    private String userId;
    private ArrayList<Integer> photosList = new ArrayList<>();
    private ArrayList<InterestsPojo> interestList = new ArrayList<>();
    /**
     * Non-video media, default image first, rebuilt by addMediaToList. setPagerAdapter hands this
     * same list object to the adapter, so the adapter's list and this field stay the same list.
     */
    private ArrayList<UserMedia> mediaList = new ArrayList<>();
    /**
     * Holds the player created by the latest playVideo call. releasePlayer stops it, releases it
     * and sets it back to null.
     */
    private SimpleExoPlayer player;
    private ViewPagerIndicator viewPagerIndicator;
    private AppBarLayout appBar;
    private TextView userName, statusTxt, professionTxt, emailTxt, instagramTxt, aboutTxt, interestsTxt,
            heightTxt, nationalityTxt, locationDistance;
    private RelativeLayout instagramLyt, statusLyt, aboutLyt, interestLyt, heightLyt, nationalityLyt, emailLyt;
    private View fullLineView;
    private RecyclerView interestsRecycler;
    private NestedScrollView userDetailLyt;
    private Button btnEditProfile, reportUserBtn;
    private RelativeLayout btnsLyt;
    private ImageView backBtn, locationIcon;
    private CircleImageView disLikeBtn, likeBtn, superLikeBtn, favouriteBtn, playBtn;
    private CardView editProfileBtn;
    private int year;
    private ViewPager imagesPager;
    private ImageView videoIcon;
    private UserModal userModal;
    /**
     * Tracks the favourite icon state. setUserData sets it from is_fav, and each favourite tap
     * flips it before sending the matching action.
     */
    boolean isFav = false;
    /**
     * Both the label sent to the report endpoint and the key that reportDialogSelection matches
     * against. Its starting value selects the first option, and it is cleared to "" after each
     * submitted report.
     */
    private String reason = "Inappropriate photos";
    /**
     * Full URL of the video item, or "" when there is none. The play button and videoIcon are
     * enabled or shown only when it is non-empty.
     */
    String videoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar() returns null when the theme has no action bar. The catch lets
        // onCreate carry on in that case.
        try {
            getSupportActionBar().hide();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Without an "id" extra the screen loads the signed-in user's own profile.
        if (getIntent().getStringExtra("id")!=null) {
            userId = getIntent().getStringExtra("id");
        }else{
            userId =String.valueOf(PreferenceServices.getInstance().getUserProfile().getData().getId());
        }

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Views must be bound here, before onResume sends the request, because getResponse writes
        // into them.
        findIds();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests again on every resume, so each return to this screen rebuilds the fields, media
        // list and pager from fresh data.
        getUserDetail();
    }

    //method for setting images viewpager ...
    private void setPagerAdapter() {
        // Builds a new adapter for each reply. Setting the offscreen limit to the item count keeps
        // every page alive, so pages are not rebuilt while swiping.
        imagesPager.setAdapter(new ItemImageViewPagerAdapter(this, mediaList));
        imagesPager.setOffscreenPageLimit(mediaList.size());

        // The indicator reads the pager's adapter, so this call must come after setAdapter.
        viewPagerIndicator.setupWithViewPager(imagesPager);
    }

    //images viewpager adapter ...
    public class ItemImageViewPagerAdapter extends PagerAdapter {
        Context context;
        ArrayList<UserMedia> itemsImageArrayList;
        LayoutInflater layoutInflater;

        ItemImageViewPagerAdapter(Context context, ArrayList<UserMedia> itemsImageArrayList) {
            this.context = context;
            this.itemsImageArrayList = itemsImageArrayList;
            this.layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return itemsImageArrayList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = layoutInflater.inflate(R.layout.user_images_row, container, false);
            RelativeLayout pagerLyt = itemView.findViewById(R.id.pagerLyt);
            PlayerView videoView = itemView.findViewById(R.id.userVideo);
            ImageView itemImagesenlarged = itemView.findViewById(R.id.userImg);
            ImageView shadeImg = itemView.findViewById(R.id.shadeImg);

            // Reads the type from the activity's mediaList and the path from itemsImageArrayList;
            // both are the same list. Type "1" shows the PlayerView and hides the image and the
            // shade.
            if (mediaList.get(position).getType().equalsIgnoreCase("1")){
                videoView.setVisibility(View.VISIBLE);
                itemImagesenlarged.setVisibility(View.GONE);
                shadeImg.setVisibility(View.GONE);

                // The media URL is userModal.getUrl() with the item's media path appended.
                playVideo(videoView,userModal.getUrl()+itemsImageArrayList.get(position).getMedia());
            }else{
                videoView.setVisibility(View.GONE);
                itemImagesenlarged.setVisibility(View.VISIBLE);
                shadeImg.setVisibility(View.VISIBLE);
            }
            // Runs in both branches, so the hidden image view still gets a load. The image is
            // resized to 500x500, and RESOURCE caching keeps the decoded, resized result on disk.
            Glide.with(context).load(userModal.getUrl()+itemsImageArrayList.get(position).getMedia()).apply(new RequestOptions().override(500, 500)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(itemImagesenlarged);

            Glide.with(context).load(R.drawable.shade__).apply(new RequestOptions().override(500, 650)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(shadeImg);

            // The page view is both added to the container and returned as its key.
            // isViewFromObject then matches pages by identity.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //method for handle api response in base activity ...
    @Override
    public void getResponse(String type, JsonObject jsonObject) {

        // type is the tag passed to hitApiWithToken or hitGetApiWithToken. "detail" comes from
        // getUserDetail and "report" from the report dialog; the swipe and "fav" tags match
        // neither branch here.
        if (type.equalsIgnoreCase("detail")){
            userModal = new Gson().fromJson(jsonObject, UserModal.class);

            // Needs non-null data and a true status. Otherwise only a toast is shown, and
            // userDetailLyt keeps its current visibility.
            if (userModal.getData()!=null && userModal.getStatus()){
                userDetailLyt.setVisibility(View.VISIBLE);
                getIntents();
            }else {
                Toast.makeText(UserDetailActivity.this,"Something went wrong please try again later...",Toast.LENGTH_SHORT).show();
            }
        }else if (type.equalsIgnoreCase("report")){
            if (jsonObject.get("status").getAsBoolean()){
                disableReportUserBtn();
            }
        }
    }

    private void getIntents() {
        // Converts dp to pixels. At density 2.0, 460dp becomes 920 px and 425dp becomes 850 px.
        float scale = getResources().getDisplayMetrics().density;
        // Own-profile mode needs the "my_profile" extra equal to "yes", ignoring case. It hides
        // reporting, the swipe buttons and the distance, and shows edit profile.
        if (getIntent().getStringExtra("my_profile")!=null && getIntent().getStringExtra("my_profile").equalsIgnoreCase("yes")){
            reportUserBtn.setVisibility(View.GONE);
            btnsLyt.setVisibility(View.GONE);
            editProfileBtn.setVisibility(View.VISIBLE);
            imagesPager.getLayoutParams().height = (int) (460 * scale);
            emailLyt.setVisibility(View.GONE);
            locationDistance.setVisibility(View.GONE);
            locationIcon.setVisibility(View.GONE);
        } else {
            reportUserBtn.setVisibility(View.VISIBLE);
            btnsLyt.setVisibility(View.VISIBLE);
            editProfileBtn.setVisibility(View.GONE);
            imagesPager.getLayoutParams().height = (int) (425 * scale);
            emailLyt.setVisibility(View.GONE);
            locationDistance.setVisibility(View.VISIBLE);
            locationIcon.setVisibility(View.VISIBLE);

            // A user_report of "1" means this viewer already reported the user, so reporting,
            // swiping and favouriting start disabled.
            if (userModal.getData().getUser_report()!=null && userModal.getData().getUser_report().equalsIgnoreCase("1")){
                disableReportUserBtn();
            }
        }
        // Order matters: addMediaToList fills mediaList and videoUrl before setPagerAdapter builds
        // pages and before the videoIcon check below reads videoUrl.
        setUserData();
        addMediaToList();
        setPagerAdapter();
        setInterestAdapter();
        // Unlike the check above, any non-null "my_profile" value counts here, together with a
        // non-empty videoUrl.
        if (getIntent().getStringExtra("my_profile")!=null && !videoUrl.equalsIgnoreCase("")){
            videoIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The value sent as "action": 1 when adding a favourite, 0 when removing one.
        int favourite;
        if (v == likeBtn){
            // Sends the swipe, then shows either the match dialog or a toast, and finally locks
            // the swipe buttons so the same user cannot be swiped twice from this screen.
            swipeUser("right", Constants.LIKEUSER);
            openMatchDialog();
            overridePendingTransition(0,0);
            disableButtons();
        }else if (v == disLikeBtn){
            // Sets the static flag on FavouritesFragment and sends the swipe before finish(), so
            // the request goes out even though the screen closes.
            FavouritesFragment.isRemovedFromFav = true;
            swipeUser("left",Constants.DISLIKEUSER);
            finish();
            overridePendingTransition(0,0);
            disableButtons();
        }else if (v== superLikeBtn){
            swipeUser("pomp",Constants.SUPERPOMPUSER);
            openMatchDialog();
            overridePendingTransition(0,0);
            disableButtons();
        }else if (v== favouriteBtn){
            // On removal the icon returns to favourite_icon and the bus event carries true. On
            // adding, the event carries false and the filled heart is shown.
            if (isFav){
                isFav = false;
                favouriteBtn.setImageResource(R.drawable.favourite_icon);
                sendDataToFragment(true);
                favourite = 0;
            }else{
                isFav = true;
                sendDataToFragment(false);
                favouriteBtn.setImageResource(R.drawable.heart_round);
                favourite = 1;
            }
            addToFav(favourite);
        }else if (v==btnEditProfile){
            Bundle bundle = new Bundle();
            // Passes the whole parsed userModal to the edit screen under "user_detail"; this needs
            // UserModal to be Serializable.
            bundle.putSerializable("user_detail",userModal);
            navigateToNextScreen(this, EditProfileActivity.class,bundle,false);
        }else if (v == reportUserBtn){
            showReportDialog();
        }else if (v==backBtn){
            finish();
            overridePendingTransition(0,0);
        }else if (v == playBtn || v==videoIcon){
            // The full video URL built in addMediaToList is passed under "user_video".
            startActivity(new Intent(UserDetailActivity.this, UserVideoActivity.class).putExtra("user_video",videoUrl));
            overridePendingTransition(R.anim.bottom_up,R.anim.nothing);
        }
    }

    /**
     * Binds every view and registers this activity as the click listener. onClick tells the
     * sources apart by comparing references with these fields.
     */
    private void findIds() {
        videoIcon = findViewById(R.id.videoIcon);
        favouriteBtn = findViewById(R.id.favouriteBtn);
        playBtn = findViewById(R.id.playBtn);
        fullLineView = findViewById(R.id.fullLineView);
        userDetailLyt = findViewById(R.id.userDetailLyt);
        professionTxt = findViewById(R.id.professionTxt);
        userName = findViewById(R.id.userName);
        statusTxt = findViewById(R.id.statusTxt);
        emailTxt = findViewById(R.id.emailTxt);
        heightTxt = findViewById(R.id.heightTxt);
        instagramTxt = findViewById(R.id.instagramTxt);
        aboutTxt = findViewById(R.id.aboutTxt);
        nationalityTxt = findViewById(R.id.nationalityTxt);
        statusLyt = findViewById(R.id.statusLyt);
        aboutLyt = findViewById(R.id.aboutLyt);
        heightLyt = findViewById(R.id.heightLyt);
        nationalityLyt = findViewById(R.id.nationalityLyt);
        instagramLyt = findViewById(R.id.instagramLyt);
        interestLyt = findViewById(R.id.interestLyt);
        interestsTxt = findViewById(R.id.interestsTxt);
        imagesPager = findViewById(R.id.imagesPager);
        viewPagerIndicator = findViewById(R.id.view_pager_indicator);
        interestsRecycler = findViewById(R.id.interestsRecycler);
        likeBtn = findViewById(R.id.likeBtn);
        disLikeBtn = findViewById(R.id.dislikeBtn);
        superLikeBtn = findViewById(R.id.superLike);
        reportUserBtn = findViewById(R.id.reportUserBtn);
        btnsLyt = findViewById(R.id.btnsLyt);
        editProfileBtn = findViewById(R.id.editProfileBtn);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        appBar = findViewById(R.id.appBar);
        backBtn = findViewById(R.id.backBtn);
        emailLyt = findViewById(R.id.emailLyt);
        locationDistance = findViewById(R.id.locationDistance);
        locationIcon = findViewById(R.id.locationIcon);

        btnEditProfile.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
        disLikeBtn.setOnClickListener(this);
        editProfileBtn.setOnClickListener(this);
        reportUserBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        superLikeBtn.setOnClickListener(this);
        favouriteBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
    }

    /**
     * Writes the interest value's toString() into interestsTxt, the same text setUserData set, but
     * without the empty-string check.
     */
    private void setInterestAdapter() {

        if (userModal.getData().getInterest()!=null){
            interestsTxt.setText(userModal.getData().getInterest().toString());
        }
    }

    /**
     * Builds a new dialog on each call, but reason is a field and outlives it. Tick visibility
     * starts as the layout defines it, since reportDialogSelection runs only after a row is
     * tapped.
     */
    public void showReportDialog(){
        Dialog reportUserDialog = new Dialog(UserDetailActivity.this);
        reportUserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportUserDialog.setContentView(R.layout.report_user_dialog);
        reportUserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button submitReportBtn = reportUserDialog.findViewById(R.id.submitReportBtn);
        RelativeLayout inappropriatePhotosLyt = reportUserDialog.findViewById(R.id.inappropriatePhotosLyt);
        RelativeLayout spamLyt = reportUserDialog.findViewById(R.id.spamLyt);
        RelativeLayout underAgeLyt = reportUserDialog.findViewById(R.id.underAgeLyt);
        ImageView tick1 = reportUserDialog.findViewById(R.id.tick1);
        ImageView tick2 = reportUserDialog.findViewById(R.id.tick2);
        ImageView tick3 = reportUserDialog.findViewById(R.id.tick3);
        ImageView tick4 = reportUserDialog.findViewById(R.id.tick4);
        RelativeLayout otherReasonLyt = reportUserDialog.findViewById(R.id.otherReasonLyt);
        EditText otherReasonEdt = reportUserDialog.findViewById(R.id.otherReasonEdt);

        // Each row stores its label in reason and then refreshes the ticks. These labels are the
        // exact strings reportDialogSelection compares against.
        inappropriatePhotosLyt.setOnClickListener(v -> {
            reason = "Inappropriate photos";
            reportDialogSelection(tick1,tick2,tick3,tick4,otherReasonEdt);
        });
        spamLyt.setOnClickListener(v -> {
            reason = "Feels like spam";
            reportDialogSelection(tick1,tick2,tick3,tick4,otherReasonEdt);
        });
        underAgeLyt.setOnClickListener(v -> {
            reason = "User is underage";
            reportDialogSelection(tick1,tick2,tick3,tick4,otherReasonEdt);
        });
        otherReasonLyt.setOnClickListener(v -> {
            reason = "Other reason";
            reportDialogSelection(tick1,tick2,tick3,tick4,otherReasonEdt);
        });
        submitReportBtn.setOnClickListener(v -> {
            // After one submitted report reason is "". Reopening the dialog and submitting without
            // choosing a row therefore hits this toast.
            if (reason.equalsIgnoreCase("")){
                Utility.showToast(UserDetailActivity.this,"Please select any optionn");
            }else if (reason.equalsIgnoreCase("Other reason") && otherReasonEdt.getText().toString().trim().equalsIgnoreCase("")){
                Utility.showToast(UserDetailActivity.this, "Please enter reason");
            }else{
                // Closes the dialog before the request. "msg" is always sent, trimmed, and is
                // empty unless text was typed.
                reportUserDialog.dismiss();

                HashMap<String, Object> map = new HashMap<>();
                map.put("reason",reason);
                map.put("report_user_id",userId);
                map.put("msg", otherReasonEdt.getText().toString().trim());

                // The reply comes back to getResponse under "report", which disables the report
                // button on a true status.
                hitApiWithToken("report",true, ApiUrls.reportUser,map, PreferenceServices.getInstance().getUserProfile().getAccessToken());
                reason = "";
            }
        });
        reportUserDialog.show();
    }

    /**
     * GET request with userId appended to the detail URL, tagged "detail" for getResponse.
     */
    private void getUserDetail() {
        hitGetApiWithToken("detail",true, ApiUrls.getUserDetail+userId, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    /**
     * Sorts media by type: type "1" sets videoUrl, items whose defult is "1" are held aside, and
     * the rest are appended in server order. The held item is then put first. Example: [A, video
     * V, B default, C] gives mediaList [B, A, C] and videoUrl = url+V. With several defaults or
     * videos, only the last of each is kept.
     */
    private void addMediaToList() {
        // Clearing is needed because each resume sends the request again; without it media would
        // be listed twice.
        mediaList.clear();
        videoUrl = "";
        UserMedia media = null;
        if(userModal.getData().getUserMedia() !=null) {
            for (int i = 0; i < userModal.getData().getUserMedia().size(); i++) {
                if (userModal.getData().getUserMedia().get(i).getType().equalsIgnoreCase("1")){
                    videoUrl = userModal.getUrl()+userModal.getData().getUserMedia().get(i).getMedia();
                } else{
                    if (userModal.getData().getUserMedia().get(i).getDefult().equalsIgnoreCase("1")){
                        media = userModal.getData().getUserMedia().get(i);
                    }else{
                        mediaList.add(userModal.getData().getUserMedia().get(i));
                    }
                }
            }
            if (media!=null){
                mediaList.add(0,media);
            }
        }
        // videoUrl is reset above, so each response enables or disables the play button anew.
        if (videoUrl.equalsIgnoreCase("")){
            playBtn.setFocusable(false);
            playBtn.setEnabled(false);
            playBtn.setClickable(false);
            playBtn.setImageResource(R.drawable.play_disable);
        }else{
            playBtn.setFocusable(true);
            playBtn.setEnabled(true);
            playBtn.setClickable(true);
            playBtn.setImageResource(R.drawable.play_icon);
        }
    }

    private void setUserData() {
        // Shows the capitalized name, then " , ", then the age that Utility computes from dob.
        userName.setText(Utility.makeCapitalLetterName(userModal.getData().getName())+" , "+Utility.getAge(userModal.getData().getDob()));
        if (userModal.getData().getDistance()!=null) {
            // Distance is divided by 5280 (feet per mile) and shown with two decimals, so 7920
            // shows " 1.50 Miles". A non-numeric distance string makes parseDouble throw.
            double miles = Double.parseDouble(userModal.getData().getDistance())/5280;
            locationDistance.setText(" "+String.format("%.2f", miles)+" Miles");
        }else{
            locationDistance.setVisibility(View.GONE);
            locationIcon.setVisibility(View.GONE);
        }

        // A null is_fav shows the filled heart and sets isFav true; any non-null value shows the
        // outline icon and sets isFav false.
        if (userModal.getData().getIs_fav()==null){
            favouriteBtn.setImageResource(R.drawable.heart_round);
            isFav = true;
        }else{
            favouriteBtn.setImageResource(R.drawable.favourite_icon);
            isFav = false;
        }
        // Each optional field below shows its row only when the value is non-null and its
        // toString() is non-empty; otherwise the row is hidden.
        if (userModal.getData().getProfession()!=null && !userModal.getData().getProfession().toString().equalsIgnoreCase("")) {
            professionTxt.setVisibility(View.VISIBLE);
            professionTxt.setText(userModal.getData().getProfession().toString());
        }else{
            professionTxt.setVisibility(View.GONE);
        }
        if (userModal.getData().getEmail()!=null && !userModal.getData().getEmail().toString().equalsIgnoreCase("")) {
            emailLyt.setVisibility(View.GONE);
            emailTxt.setText(userModal.getData().getEmail().toString());
        }else{
            emailLyt.setVisibility(View.GONE);
        }
        if (userModal.getData().getInsta()!=null && !userModal.getData().getInsta().toString().equalsIgnoreCase("")) {
            instagramLyt.setVisibility(View.VISIBLE);
            instagramTxt.setText(userModal.getData().getInsta().toString());
        }else{
            instagramLyt.setVisibility(View.GONE);
        }
        if (userModal.getData().getAbout()!=null && !userModal.getData().getAbout().toString().equalsIgnoreCase("")){
            aboutLyt.setVisibility(View.VISIBLE);
            aboutTxt.setText(userModal.getData().getAbout().toString());
        }else{
            aboutLyt.setVisibility(View.GONE);
        }
        if (userModal.getData().getEthnicity()!=null && !userModal.getData().getEthnicity().toString().equalsIgnoreCase("")){
            nationalityLyt.setVisibility(View.VISIBLE);
            nationalityTxt.setText(userModal.getData().getEthnicity().toString());
        }else{
            nationalityLyt.setVisibility(View.GONE);
        }
        if (userModal.getData().getStatus()!=null && !userModal.getData().getStatus().toString().equalsIgnoreCase("")){
            statusLyt.setVisibility(View.VISIBLE);
            statusTxt.setText(userModal.getData().getStatus().toString());
        }else{
            statusLyt.setVisibility(View.GONE);
        }
        if (userModal.getData().getHeight()!=null && !userModal.getData().getHeight().toString().equalsIgnoreCase("")){
            heightLyt.setVisibility(View.VISIBLE);
            heightTxt.setText(userModal.getData().getHeight().toString());
        }else{
            heightLyt.setVisibility(View.GONE);
        }
        // Adjusts the divider's margins to whether interests are shown. The bottom margin is 20dp
        // with interests and 35dp without. The 24.3dp left margin at density 2.0 gives (int)48.6 =
        // 48 px.
        if (userModal.getData().getInterest()!=null && !userModal.getData().getInterest().toString().equalsIgnoreCase("")){
            float scale = getResources().getDisplayMetrics().density;
            setMargins(fullLineView,(int)(24.3 * scale),(int)(23 * scale),(int)(0* scale),(int)(20* scale));

            interestLyt.setVisibility(View.VISIBLE);
            interestsTxt.setVisibility(View.VISIBLE);
            interestsTxt.setText(userModal.getData().getInterest().toString());
        }else{
            interestLyt.setVisibility(View.GONE);
            interestsTxt.setVisibility(View.GONE);
            float scale = getResources().getDisplayMetrics().density;
            setMargins(fullLineView,(int)(24.3 * scale),(int)(23 * scale),(int)(0* scale),(int)(35* scale));
        }

        // Swipe buttons start disabled when match is "1", or when main_id equals the signed-in
        // user's id as a string.
        if ((userModal.getData().getMatch()!=null && userModal.getData().getMatch().equalsIgnoreCase("1")) || (userModal.getData().getMain_id()!=null && userModal.getData().getMain_id().equalsIgnoreCase(""+PreferenceServices.getInstance().getUserProfile().getData().getId()))){
            disableBtns();
        }

        // Only the presence of the "myFriend" extra counts; its value is ignored.
        if (getIntent().getStringExtra("myFriend")!=null){
            disableFavouriteBtn();
        }
    }

    /**
     * Does nothing unless the view's layout params support margins. requestLayout makes the new
     * margins take effect.
     */
    private void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Creates a new player on each call and overwrites the field. prepare resets the position but
     * keeps state, and setPlayWhenReady starts playback as soon as it is buffered.
     */
    private void playVideo(PlayerView videoView,String videoUrl) {
        videoView.hideController();
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this),new DefaultTrackSelector(), new DefaultLoadControl());
        videoView.setPlayer(player);
        MediaSource mediaSource = buildMediaSource(Uri.parse(videoUrl));
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(true);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // Builds a progressive, extractor-based source read over HTTP, using the given string as
        // the user agent.
        return new ExtractorMediaSource.Factory(
                new DefaultHttpDataSourceFactory("exoplayer-codelab")).
                createMediaSource(uri);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From API 24 an activity can stay visible in multi-window while paused. So on newer
        // versions the player is released in onStop, onDestroy and onBackPressed, and only older
        // versions release it here.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        if(Util.SDK_INT > 23) {
            releasePlayer();
        }
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * The null check and reset mean any call after the first does nothing, so the overlapping
     * lifecycle callbacks can all call it.
     */
    private void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }


    /**
     * Sends the id from the parsed data rather than the userId field, with the swipe constant as a
     * string. type only tags the reply.
     */
    private void swipeUser(String type,int swipe) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id",userModal.getData().getId());
        map.put("swipe",""+swipe);

        hitApiWithToken(type,false, ApiUrls.likeUnlikePomp,map, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    private void openMatchDialog() {
        // Opens CustomDialog with the user data and media base URL when user_type is "2" or match
        // is "0"; any other combination shows a toast instead.
        if ((userModal.getData().getUser_type()!=null && userModal.getData().getUser_type().equalsIgnoreCase("2")) || (userModal.getData().getMatch()!=null && userModal.getData().getMatch().equalsIgnoreCase("0"))) {
            new CustomDialog(UserDetailActivity.this, userModal.getData(), userModal.getUrl()).show();
        }else {
            Toast.makeText(this,"Your match request sent",Toast.LENGTH_SHORT).show();
        }
    }

    private void addToFav(int fav) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("fav_user_id",userModal.getData().getId());
        map.put("action",fav);
        // The "fav" tag has no branch in getResponse, so the icon and isFav are not rolled back if
        // the request fails.
        hitApiWithToken("fav",false, ApiUrls.addToFav,map, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    /**
     * Used after a user action. disableBtns alone is used when data loads already in a locked
     * state, and only this path sets actionPerformed.
     */
    private void disableButtons() {
        actionPerformed = true;
        disableBtns();
    }

    /**
     * Each swipe button loses focus, enabled state and clickability, and switches to its disabled
     * image.
     */
    private void disableBtns(){
        superLikeBtn.setFocusable(false);
        superLikeBtn.setEnabled(false);
        superLikeBtn.setClickable(false);
        superLikeBtn.setImageResource(R.drawable.pomp_disable);

        likeBtn.setFocusable(false);
        likeBtn.setEnabled(false);
        likeBtn.setClickable(false);
        likeBtn.setImageResource(R.drawable.tick_disable);

        disLikeBtn.setFocusable(false);
        disLikeBtn.setEnabled(false);
        disLikeBtn.setClickable(false);
        disLikeBtn.setImageResource(R.drawable.cross_disable);
    }

    private void disableFavouriteBtn(){
        favouriteBtn.setFocusable(false);
        favouriteBtn.setEnabled(false);
        favouriteBtn.setClickable(false);
        favouriteBtn.setImageResource(R.drawable.heart_disable_borderd);
    }

    /**
     * Posts an ActivityToFragment event on the shared bus; whichever subscribers are registered
     * receive the flag.
     */
    public void sendDataToFragment(boolean isAdded) {
        GlobalBus.getBus().post(new Events.ActivityToFragment(isAdded));
    }

    /**
     * Exactly one tick is shown for a known reason, and the text box is visible only for "Other
     * reason". An empty or unknown reason matches no branch and changes nothing.
     */
    private void reportDialogSelection(ImageView tick1, ImageView tick2, ImageView tick3, ImageView tick4, EditText otherReasonEdt) {
        if (reason.equalsIgnoreCase("Inappropriate photos")){
            tick1.setVisibility(View.VISIBLE);
            tick2.setVisibility(View.GONE);
            tick3.setVisibility(View.GONE);
            tick4.setVisibility(View.GONE);
            otherReasonEdt.setVisibility(View.GONE);
        }else if (reason.equalsIgnoreCase("Feels like spam")){
            tick1.setVisibility(View.GONE);
            tick2.setVisibility(View.VISIBLE);
            tick3.setVisibility(View.GONE);
            tick4.setVisibility(View.GONE);
            otherReasonEdt.setVisibility(View.GONE);
        }else if (reason.equalsIgnoreCase("User is underage")){
            tick1.setVisibility(View.GONE);
            tick2.setVisibility(View.GONE);
            tick3.setVisibility(View.VISIBLE);
            tick4.setVisibility(View.GONE);
            otherReasonEdt.setVisibility(View.GONE);
        }else if (reason.equalsIgnoreCase("Other reason")){
            tick1.setVisibility(View.GONE);
            tick2.setVisibility(View.GONE);
            tick3.setVisibility(View.GONE);
            tick4.setVisibility(View.VISIBLE);
            otherReasonEdt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the user as reported, then also locks swiping and favouriting. It runs both for a
     * successful report and for a profile that was reported earlier.
     */
    private void disableReportUserBtn() {
        reportUserBtn.setText("Reported");
        reportUserBtn.setClickable(false);
        reportUserBtn.setFocusable(false);
        reportUserBtn.setBackground(getResources().getDrawable(R.drawable.disablebtn_bg));
        reportUserBtn.setTextColor(getResources().getColor(R.color.gray_color_new));

        disableButtons();
        disableFavouriteBtn();
    }
}
