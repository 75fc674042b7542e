/*
 * Stand-in for the photo picker library (me.iwf.photopicker), which no registry serves: the
 * builder that starts PhotoPagerActivity on the given photos.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPreview {
    static final String EXTRA_PHOTOS = "photos";
    static final String EXTRA_CURRENT_ITEM = "current_item";
    static final String EXTRA_SHOW_DELETE = "show_delete";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private final Intent options = new Intent();

        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            options.putExtra(EXTRA_SHOW_DELETE, showDeleteButton);
            return this;
        }

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            options.putStringArrayListExtra(EXTRA_PHOTOS, photos);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            options.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        /**
         * This starts the pager without asking for a result. The library's start(Activity) instead
         * starts it for a result under PhotoPreview.REQUEST_CODE.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPagerActivity.class);
            intent.putExtras(options);
            activity.startActivity(intent);
        }
    }
}
