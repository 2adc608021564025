/*
 * Backs a fixed six-slot media grid: slot 0 holds one video, and slots 1 to 5 show the entries of
 * mediaList. Slot 1 is marked as the profile photo, and any slot past the end of the list shows an
 * empty placeholder. The hosting context must implement both ClickImage and RecordVideoInterface,
 * and must be an Activity for the permission flow, because the adapter casts it and routes every
 * action back to it. Taps decide whether a slot is added, replaced, deleted or promoted, and pass
 * the host a media id, a type ("1" for video, "0" for photo) and a 1-based order. The fields
 * mediaId, type and order are shared by all rows and are overwritten on each bind and tap, so each
 * callback sets them just before it uses them.
 */
package com.melviza.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.melviza.Modal.Pojo.UserMedia;
import com.melviza.R;

import java.util.ArrayList;
import java.util.List;

public class UserImagesAdapter extends RecyclerView.Adapter<UserImagesAdapter.Viewholder> {
    private Context context;
    private ArrayList<UserMedia> mediaList;

    /**
     * Becomes true only after Dexter reports every requested permission granted. Until then, a tap
     * on the empty video slot asks for permissions instead of recording.
     */
    private boolean permissionAllowed = false;
    /**
     * The single video for slot 0, or null when none exists yet; null switches slot 0 to its
     * add/record state.
     */
    private UserMedia videoMedia;
    /**
     * Prefix concatenated directly before each getMedia() value to form the load address, so it
     * must carry any separator itself.
     */
    private String url;
    /**
     * Scratch values shared by every row. A mediaId of "0" tells the host that a pick is a new
     * upload rather than a replacement of an existing item.
     */
    private String mediaId = "0";
    private String type = "0";
    private String order = "0";
    private ClickImage clickImage;
    private RecordVideoInterface recordVideoInterface;


    public UserImagesAdapter(Context context, ArrayList<UserMedia> mediaList, UserMedia videoMedia, String url) {
        this.context = context;
        this.mediaList = mediaList;
        this.videoMedia = videoMedia;
        this.url = url;
        // These casts throw ClassCastException at construction if the context does not implement
        // both interfaces.
        clickImage = (ClickImage) context;
        recordVideoInterface = (RecordVideoInterface) context;
    }

    @NonNull
    @Override
    public UserImagesAdapter.Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_images_upload_row, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserImagesAdapter.Viewholder holder, int position) {
        // Order is 1-based over all six slots, so the video is order 1 and mediaList[0] is order
        // 2.
        order = String.valueOf(position + 1);
        // Only the profile photo slot hides the cross; a reused row gets it back here.
        holder.crossImg.setVisibility(View.VISIBLE);
        // Slot 0 is the video slot: it shows the camera badge and never the profile button.
        if (position == 0) {
            holder.cameraIcon.setVisibility(View.VISIBLE);
            holder.profilePhotoBtn.setVisibility(View.GONE);
            type = "1";
            if (videoMedia == null) {
                // No video yet, so the slot shows a placeholder and a plus icon, and tapping
                // either view leads to recording.
                Glide.with(context).load(R.drawable.placeholder)
                        .apply(new RequestOptions().override(400, 600))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.videoImg);
                holder.crossImg.setImageResource(R.drawable.plus_icon);
            } else {
                // Glide's frame option takes microseconds, so the thumbnail is the frame 1000
                // microseconds (1 ms) into the video.
                RequestOptions options = new RequestOptions()
                        .frame(1000);

                mediaId = String.valueOf(videoMedia.getId());
                Glide.with(context).asBitmap().apply(new RequestOptions().override(200, 300)).load(url + videoMedia.getMedia())
                        .apply(options)
                        .into(holder.videoImg);
                holder.crossImg.setImageResource(R.drawable.cross__);

            }
        } else {
            type = "0";
            // Slots 1 to 5 map to mediaList indexes 0 to 4. For example, with three photos, slots
            // 1 to 3 show them and slots 4 and 5 show placeholders.
            int listpos = position - 1;
            if (listpos < mediaList.size()) {
                // Slot 1 is the profile photo and has no delete cross, so it cannot be deleted
                // through this adapter.
                if (position == 1) {
                    holder.crossImg.setVisibility(View.GONE);
                } else {
                    holder.crossImg.setVisibility(View.VISIBLE);
                    holder.crossImg.setImageResource(R.drawable.cross__);
                }
                holder.cameraIcon.setVisibility(View.GONE);
                holder.profilePhotoBtn.setVisibility(View.VISIBLE);
                // The button label doubles as state: the profilePhotoBtn handler compares against
                // the exact text "Profile photo", so changing that string here changes which rows
                // can be promoted.
                if (position != 1) {
                    holder.profilePhotoBtn.setText("Set as profile photo");
                    holder.profilePhotoBtn.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.gray)));
                    holder.profilePhotoBtn.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    holder.profilePhotoBtn.setText("Profile photo");
                    holder.profilePhotoBtn.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                    holder.profilePhotoBtn.setTextColor(context.getResources().getColor(R.color.white));
                }
                Glide.with(context).asBitmap().load(url + mediaList.get(listpos).getMedia())
                        .apply(new RequestOptions().override(200, 300)).into(holder.videoImg);
            } else {
                // Empty slot: no id, a placeholder image and a plus icon instead of a cross.
                mediaId = "0";
                holder.cameraIcon.setVisibility(View.GONE);
                holder.profilePhotoBtn.setVisibility(View.GONE);
                holder.crossImg.setImageResource(R.drawable.plus_icon);
                Glide.with(context).load(R.drawable.placeholder)
                        .apply(new RequestOptions().override(400, 600)).into(holder.videoImg);
            }


        }
        // Listeners are set again on every bind, so a recycled row captures the position it now
        // shows.
        holder.videoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    // With a video present, tapping the thumbnail does nothing; removal goes
                    // through the cross.
                    if (videoMedia == null) {
                        if (permissionAllowed) {
                            if (recordVideoInterface != null) {
                                recordVideoInterface.recordVideo();
                            }
                        } else {
                            requestPermission();
                        }
                    }
                } else {
                    type = "0";
                    order = String.valueOf(position + 1);
                    // Measures how far past the last filled slot the tap is, and only 1 (the first
                    // empty slot) may add. For example, with two photos, slot 3 gives 3 - 2 = 1
                    // and opens the picker with order "4", while slot 4 gives 2 and is only
                    // logged.
                    int listItemPos = position - mediaList.size();
                    // When position <= size, mediaList[position - 1] exists, so the pick replaces
                    // that photo and sends its id.
                    if (position <= mediaList.size()) {
                        mediaId = String.valueOf(mediaList.get(position - 1).getId());
                        if (clickImage != null) {
                            clickImage.selectImageFromAdapter(mediaId, type, order, holder.videoImg);
                        }
                    } else {
                        if (listItemPos > 1) {
                            // stack full
                            Log.e(">>>", "stackfull");
                        } else {
                            mediaId = "0";
                            if (position - 1 <= mediaList.size()) {
                                if (clickImage != null) {
                                    clickImage.selectImageFromAdapter(mediaId, type, order, holder.videoImg);
                                }
                            }
                        }
                    }
                }
            }
        });
        holder.crossImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    if (videoMedia != null) {
                        mediaId = String.valueOf(videoMedia.getId());
                        // The video delete sends type "1", order "1" and list position -1, since
                        // the video is not in mediaList.
                        clickImage.deleteImage(mediaId, "1", "1", position - 1);
                    } else {
                        if (permissionAllowed) {
                            if (recordVideoInterface != null) {
                                recordVideoInterface.recordVideo();
                            }
                        } else {
                            requestPermission();
                        }

                    }
                } else {
                    if ((position - 1) < mediaList.size()) {
                        // Entries with a null or empty media path are skipped, so no delete is
                        // sent for them.
                        if (mediaList.get(position - 1).getMedia() != null && !mediaList.get(position - 1).getMedia().equalsIgnoreCase("")) {
                            if (clickImage != null) {
                                mediaId = String.valueOf(mediaList.get(position - 1).getId());
                                // The order sent is the slot's 1-based order, matching what
                                // selectImageFromAdapter receives for the same slot.
                                clickImage.deleteImage(mediaId, "0", position + 1 + "", position - 1);
                            }
                        }
                    } else {
                        // On empty slots the cross shows a plus icon, so tapping it repeats the
                        // thumbnail's add logic.
                        type = "0";
                        order = String.valueOf(position + 1);
                        int listItemPos = position - mediaList.size();
                        if (position <= mediaList.size()) {
                            mediaId = String.valueOf(mediaList.get(position - 1).getId());
                            if (clickImage != null) {
                                clickImage.selectImageFromAdapter(mediaId, type, order, holder.videoImg);
                            }
                        } else {
                            if (listItemPos > 1) {
                                // stack full
                                Log.e(">>>", "stackfull");
                            } else {
                                mediaId = "0";
                                if (position - 1 <= mediaList.size()) {
                                    if (clickImage != null) {
                                        clickImage.selectImageFromAdapter(mediaId, type, order, holder.videoImg);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        holder.profilePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only rows not labelled as the profile photo can be promoted. The host receives
                // the id and the mediaList index of the tapped photo, and the button is visible
                // only on filled rows, so that index exists.
                if (!holder.profilePhotoBtn.getText().toString().equalsIgnoreCase("Profile photo")) {
                    // swap  images
                    if (clickImage != null) {
                        mediaId = String.valueOf(mediaList.get(position - 1).getId());
                        clickImage.swapProfilePic(mediaId, position - 1);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always six slots, one video plus five photos, whatever the size of mediaList; bind
        // handles slots beyond the list.
        return 6;
    }

    /**
     * Caches the four views of user_images_upload_row so bind does not look them up again.
     */
    class Viewholder extends RecyclerView.ViewHolder {
        ImageView videoImg, cameraIcon, crossImg;
        Button profilePhotoBtn;

        Viewholder(View view) {
            super(view);
            profilePhotoBtn = view.findViewById(R.id.profilePhotoBtn);
            cameraIcon = view.findViewById(R.id.cameraIcon);
            videoImg = view.findViewById(R.id.videoImg);
            crossImg = view.findViewById(R.id.crossImg);
        }
    }

    /**
     * Requests camera, storage and audio permissions together through Dexter; the cast requires
     * the context to be an Activity.
     */
    private void requestPermission() {
        Dexter.withActivity((Activity) context)
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // Records right after a full grant, so a single tap can both grant
                            // permissions and start recording.
                            permissionAllowed = true;
                            if (recordVideoInterface != null) {
                                recordVideoInterface.recordVideo();
                            }
                        }
                        // Checked independently of the grant result: when any permission is
                        // permanently denied, the user is pointed to the settings screen.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without showing a rationale.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    /**
     * Non-cancelable dialog with only a settings button, so it cannot be dismissed with back or an
     * outside tap.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setCancelable(false);
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.show();

    }

    //navigating user to app settings
    private void openSettings() {
        // Opens this app's details page in system settings; request code 101 is delivered to the
        // host Activity's onActivityResult.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        ((Activity) context).startActivityForResult(intent, 101);
    }

    /**
     * Host callbacks. type is "1" for the video and "0" for photos, order is the 1-based slot, and
     * position is the mediaList index (-1 for the video).
     */
    public interface ClickImage {
        void deleteImage(String mediaId, String type, String order, int position);

        void selectImageFromAdapter(String mediaId, String type, String order, ImageView videoImg);

        void swapProfilePic(String mediaId, int position);
    }

    /**
     * Called when the empty video slot is tapped with permissions granted, and also straight after
     * a successful grant.
     */
    public interface RecordVideoInterface {
        void recordVideo();
    }


}
