// Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry serves.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Bundle extras = new Bundle();

        public PhotoPickerBuilder setPhotoCount(int count) {
            extras.putInt(EXTRA_MAX_COUNT, count);
            return this;
        }

        /** Kept for the API; there is no camera in the picker. */
        public PhotoPickerBuilder setShowCamera(boolean show) {
            return this;
        }

        /** Kept for the API; the picker has no preview. */
        public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            extras.putStringArrayList(EXTRA_ORIGINAL_PHOTOS, selected);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtras(extras);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
