// Stand-in for the Umeng share SDK's UMImage (com.umeng.socialize.media): the image attached to a
// share, here a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int mResId;

    public UMImage(Context context, int resId) {
        mResId = resId;
    }
}
