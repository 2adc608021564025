// Stand-in for the Android Image Cropper library (not served here): builds the intent for the
// stand-in CropImageActivity and reads the cropped image's Uri from its result.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImage {

    static final String EXTRA_FORMAT = "cropper.format";
    static final String EXTRA_QUALITY = "cropper.quality";
    static final String EXTRA_ASPECT_X = "cropper.aspect_x";
    static final String EXTRA_ASPECT_Y = "cropper.aspect_y";
    static final String EXTRA_RESULT_URI = "cropper.result_uri";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result in a RESULT_OK reply of CropImageActivity, or null if there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_RESULT_URI) == null) {
            return null;
        }
        return new ActivityResult(Uri.parse(data.getStringExtra(EXTRA_RESULT_URI)));
    }

    public static final class ActivityBuilder {

        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private int quality = 90;
        private int aspectX, aspectY; // 0 means keep the picture's own shape

        ActivityBuilder() {
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            if (aspectX <= 0 || aspectY <= 0) {
                throw new IllegalArgumentException("Aspect ratio values must be greater than zero");
            }
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .putExtra(EXTRA_FORMAT, format.name())
                    .putExtra(EXTRA_QUALITY, quality)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY);
        }
    }

    /**
     * Only the Uri is kept here, while the library's result also carries getError() and
     * isSuccessful().
     */
    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** A file:// Uri of the cropped image in the app's cache folder. */
        public Uri getUri() {
            return uri;
        }
    }
}
