// Stand-in for the Android Image Cropper library (not served here): asks for an image with
// ACTION_GET_CONTENT, cuts the largest centred piece of the requested aspect ratio out of it and
// saves that in the cache folder. There is no interactive crop frame.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The library's activity, when given no source image, offers a chooser of camera and gallery apps
 * and then shows its own crop screen; this stub only asks for ACTION_GET_CONTENT and crops without
 * asking the user.
 */
public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageStandIn";
    private static final int PICK_IMAGE = 1;
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, PICK_IMAGE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app to pick an image with", e);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Uri cropped = cropAndSave(data.getData());
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, cropped.toString()));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not crop " + data.getData(), e);
            // A failed crop comes back as RESULT_CANCELED here, while the library returns its own
            // error result code and carries the exception in the result.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Uri cropAndSave(Uri source) throws IOException {
        // Read the size first, so a large photo can be decoded at a reduced size.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= MAX_SIDE
                || bounds.outHeight / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap picture;
        try (InputStream in = open(source)) {
            picture = BitmapFactory.decodeStream(in, null, options);
        }
        if (picture == null) {
            throw new IOException("Not an image: " + source);
        }

        int width = picture.getWidth();
        int height = picture.getHeight();
        int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY)); // too wide
            } else {
                cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX)); // too tall
            }
        }
        Bitmap cropped = Bitmap.createBitmap(picture, (width - cropWidth) / 2,
                (height - cropHeight) / 2, cropWidth, cropHeight);

        String formatName = getIntent().getStringExtra(CropImage.EXTRA_FORMAT);
        Bitmap.CompressFormat format = formatName != null
                ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        int quality = getIntent().getIntExtra(CropImage.EXTRA_QUALITY, 90);
        File file = File.createTempFile("cropped_", extensionOf(format), getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            if (!cropped.compress(format, quality, out)) {
                throw new IOException("Could not write " + file);
            }
        }
        return Uri.fromFile(file);
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private static String extensionOf(Bitmap.CompressFormat format) {
        switch (format) {
            case JPEG:
                return ".jpg";
            case PNG:
                return ".png";
            default:
                return ".webp";
        }
    }
}
