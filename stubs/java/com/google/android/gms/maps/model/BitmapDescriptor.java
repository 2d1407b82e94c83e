// Stand-in for Google Maps' BitmapDescriptor: remembers the drawable resource id or the bitmap of an icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** For the host: the drawable resource id, 0 when the icon was made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** For the host: the bitmap, null when the icon was made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
