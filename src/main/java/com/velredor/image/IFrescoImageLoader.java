/*
 * Single-method contract returning a Bitmap for a URL.
 */
package com.velredor.image;

import android.graphics.Bitmap;

public interface IFrescoImageLoader {

    /**
     * 根据url同步从图片库中获取图片
     */
     Bitmap getBitmapFromUrlSync(String url);
}
