/*
 * Shows the match screen, whose only wired control opens HomeActivity with the "fromNotification"
 * flag set to "yes". The screen hides its action bar on creation and binds just the send-message
 * button. animation() slides two pictures in from opposite sides and makes a third blink. It
 * reuses the single image field for all three pictures.
 */
package com.melviza.View.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.melviza.R;

public class MatchActivity extends BaseActivity implements View.OnClickListener {
    Button sendMessageBtn;
    ImageView image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findIds();
    }
    /**
     * Only the send button is bound here; the image field is filled inside animation().
     */
    private void findIds() {
        sendMessageBtn=findViewById(R.id.sendMessageBtn);
        sendMessageBtn.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_match;
    }

    @Override
    public void getResponse(String flag, JsonObject jsonObject) {

    }



    @Override
    public void onClick(View view) {
       if(view==sendMessageBtn){
           // The chat list is a tab of HomeActivity, opened there as after a notification.
           Bundle bundle = new Bundle();
           bundle.putString("fromNotification", "yes");
           navigateToNextScreen(this, HomeActivity.class, bundle, true);
       }
    }

    private void animation() {
        image = findViewById(R.id.boy_pic);
        // boy_pic slides in with push_right_in and pic with push_left_in; afterwards the image
        // field ends up holding heart_pic.
        Animation slideIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_right_in);
        image.startAnimation(slideIn);

        image = findViewById(R.id.pic);
        slideIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_left_in);
        image.startAnimation(slideIn);

        image = findViewById(R.id.heart_pic);
        final int DURATION = 800;

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0) ;  // float fromAlpha, float toAlpha

        // Each pass lasts 800 ms. Five repeats make six passes in total, about 4.8 s. In REVERSE
        // mode they alternate 1→0 and 0→1, so the sixth pass leaves the heart fully visible.
        alphaAnimation.setDuration(DURATION) ;

// do not alter animation rate
        alphaAnimation.setInterpolator(new LinearInterpolator()) ;

// Repeat animation 5 times
        alphaAnimation.setRepeatCount(5);

// Reverse animation at the end so the image fades back in
        alphaAnimation.setRepeatMode(Animation.REVERSE);


        image.startAnimation(alphaAnimation) ;
    }
}
