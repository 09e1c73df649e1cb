// Stand-in for Google Play services' ImageManager (play-services-base, served only as an AAR).
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ImageManager {
    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}
