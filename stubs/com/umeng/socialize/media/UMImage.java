// Stand-in for the Umeng share SDK's UMImage: a share's picture, kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap mBitmap;
    private final int mResource;

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
        mResource = 0;
    }

    public UMImage(Context context, int resource) {
        mBitmap = null;
        mResource = resource;
    }
}
