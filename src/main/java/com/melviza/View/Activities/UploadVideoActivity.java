/*
 * Plays back a recorded video and uploads it as the user's profile video. The file path comes from
 * the intent, and the ExoPlayer is built in onStart and released in onStop, so each return to the
 * foreground plays the video from a new player. Upload pauses playback, sends the file and three
 * text fields as a multipart request, and getResponse either posts the returned media on GlobalBus
 * and closes the screen or shows the server's message.
 */
package com.melviza.View.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melviza.EventBus.Events;
import com.melviza.EventBus.GlobalBus;
import com.melviza.Modal.Pojo.UploadMediaResponse;
import com.melviza.R;
import com.melviza.Utils.ApiUrls;
import com.melviza.Utils.PreferenceServices;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Previews a recorded video ("video_path") and uploads it as the profile video. The uploaded
 * media goes back to EditProfileActivity as an Events.ActivityToActivityData on GlobalBus.
 */
public class UploadVideoActivity extends BaseActivity implements View.OnClickListener {

    PlayerView videoView;
    TextView titleTxt;
    Button cancelBtn, uploadBtn;
    SimpleExoPlayer player;
    /**
     * Null when the intent has no "video_path"; the player is then never built and upload reports
     * "Video not found".
     */
    File videoFile;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_upload_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = getIntent().getStringExtra("video_path");
        videoFile = path == null ? null : new File(path);
        findIds();
        String who = getIntent().getStringExtra("WHO");
        // Without a "WHO" extra the title reads "Upload Video".
        titleTxt.setText("Upload " + (who == null ? "Video" : who));
    }

    private void findIds() {
        videoView = findViewById(R.id.videoView);
        titleTxt = findViewById(R.id.titleTxt);
        cancelBtn = findViewById(R.id.cancelBtn);
        uploadBtn = findViewById(R.id.uploadBtn);
        cancelBtn.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both checks matter: player stays null after onStop, so a new one is built on each start,
        // and no file means no player.
        if (player == null && videoFile != null) {
            player = new SimpleExoPlayer.Builder(this).build();
            videoView.setPlayer(player);
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(videoFile)));
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // The view is detached before release so it no longer points at the released player.
            videoView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == cancelBtn) {
            finish();
            // Passing 0 for both animations closes the screen without a transition.
            overridePendingTransition(0, 0);
        } else if (view == uploadBtn) {
            uploadVideo();
        }
    }

    /**
     * type "1" = video; media_id "0" = new media; order "1".
     */
    private void uploadVideo() {
        // The file is checked at tap time, so one deleted since the screen opened is caught before
        // the request.
        if (videoFile == null || !videoFile.exists()) {
            Toast.makeText(this, "Video not found", Toast.LENGTH_SHORT).show();
            return;
        }
        if (player != null) {
            // Pauses rather than releases, so the preview stays on screen during the upload.
            player.setPlayWhenReady(false);
        }
        MediaType formData = MediaType.parse("multipart/form-data");
        // The file is sent as the form part "media" under its own file name; the same
        // multipart/form-data type is used for the text parts.
        MultipartBody.Part body = MultipartBody.Part.createFormData("media", videoFile.getName(), RequestBody.create(formData, videoFile));
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("type", RequestBody.create(formData, "1"));
        params.put("media_id", RequestBody.create(formData, "0"));
        params.put("order", RequestBody.create(formData, "1"));
        // "upload" is the request code that routes the reply to getResponse.
        hitMultipartWithToken("upload", body, true, ApiUrls.uploadMedia, params, PreferenceServices.getInstance().getUserProfile().getAccessToken());
    }

    @Override
    public void getResponse(String requestCode, JsonObject jsonObject) {
        if (requestCode.equalsIgnoreCase("upload")) {
            // A reply with no status field counts as a failure.
            boolean status = jsonObject.has("status") && jsonObject.get("status").getAsBoolean();
            UploadMediaResponse uploadMediaResponse = new Gson().fromJson(jsonObject, UploadMediaResponse.class);
            if (status && uploadMediaResponse.getMedia() != null) {
                // The media is posted before finish, and the screen stays open on failure so the
                // user can try again.
                GlobalBus.getBus().post(new Events.ActivityToActivityData(uploadMediaResponse.getMedia()));
                finish();
            } else {
                // The server's message is shown when present, otherwise "Upload failed".
                String message = jsonObject.has("message") ? jsonObject.get("message").getAsString() : "Upload failed";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
