/*
 * Plays a video full screen from a URL passed in the launching intent, with a close button that
 * finishes the screen with a slide-down exit animation. The ExoPlayer is built in onStart only
 * when none exists and a URL was given, and it is released and cleared in onStop, so a player
 * exists only between those two calls.
 */
package com.melviza.View.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.melviza.R;

/**
 * Plays a user's profile video, given as a full URL in the "user_video" extra.
 */
public class UserVideoActivity extends BaseActivity implements View.OnClickListener {

    PlayerView videoView;
    ImageView closeBtn;
    SimpleExoPlayer player;
    String videoUrl;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_user_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A theme without an action bar makes this call return null; the catch keeps that from
            // ending onCreate.
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing extra leaves videoUrl null, so onStart builds no player and the screen stays
        // empty.
        videoUrl = getIntent().getStringExtra("user_video");
        findIds();
    }

    private void findIds() {
        videoView = findViewById(R.id.videoView);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);
    }

    /**
     * The player lives from onStart to onStop, so it is rebuilt when the screen comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (player == null && videoUrl != null) {
            player = new SimpleExoPlayer.Builder(this).build();
            videoView.setPlayer(player);
            player.setMediaItem(MediaItem.fromUri(videoUrl));
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // The view is detached before release so it never holds a released player.
            videoView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeBtn) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // This runs after finish so the exit animation replaces the default one.
        overridePendingTransition(R.anim.nothing, R.anim.bottom_up);
    }

    @Override
    public void getResponse(String requestCode, JsonObject jsonObject) {
        // No API calls here.
    }
}
