/*
 * Stand-in for the Umeng social share SDK's image (not served here): the stand-in board shows no image.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    /**
     * Both arguments are ignored; Umeng's UMImage keeps them as the image to share.
     */
    public UMImage(Context context, int resId) {
    }
}
