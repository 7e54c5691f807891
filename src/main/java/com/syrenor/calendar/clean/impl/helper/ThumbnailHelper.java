/*
 * Produces small preview bitmaps of media files at a requested width and height. The media entry
 * point first decodes the path as an image and, when that yields no bitmap, asks the platform for
 * a video frame instead. Both routes finish by cropping through ThumbnailUtils.extractThumbnail,
 * looked up by reflection. Any failure in that reflective step is swallowed, so the caller gets
 * whatever bitmap existed before it.
 */
package com.syrenor.calendar.clean.impl.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.lang.reflect.Method;

public class ThumbnailHelper {
    public static Bitmap getMeidaThumbnail(String path, int size1, int size2) {
        Bitmap bitmap = getImageThumbnail(path, size1, size2);
        if (bitmap == null) {
            // The final argument 1 is passed to createVideoThumbnail as the thumbnail kind.
            bitmap = getVideoThumbnail(path, size1, size2, 1);
        }
        return bitmap;
    }
    
    public static Bitmap getImageThumbnail(String path, int size1, int size2) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        // size1 and size2 must be non-zero, since these divisions sit outside the try. Example: a
        // 4000x3000 image at 56x56 gives 71 and 53, and the smaller, 53, becomes the sample size.
        // A file that is not a decodable image reports bounds of -1, giving 0, which is then
        // raised to 1.
        int scaleWidth = w / size1;
        int scaleHeight = h / size2;
        int scale = 1;
        if (scaleWidth < scaleHeight) {
            scale = scaleWidth;
        } else {
            scale = scaleHeight;
        }
        if (scale <= 0) {
            scale = 1;
        }
        options.inSampleSize = scale;
        bitmap = BitmapFactory.decodeFile(path, options);
        try {
            Class cls = Class.forName("android.media.ThumbnailUtils");
            Method method =
                    cls.getMethod("extractThumbnail", Bitmap.class, int.class, int.class, int.class);
            // OPTIONS_RECYCLE_INPUT lets the platform recycle the sampled bitmap once the cropped
            // copy has been made.
            bitmap =
                    (Bitmap) method.invoke(cls, bitmap, size1, size2,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            
        }
        return bitmap;
    }
    
    public static Bitmap getVideoThumbnail(String path, int size1, int size2, int kind) {
        Bitmap bitmap = null;
        try {
            Class cls = Class.forName("android.media.ThumbnailUtils");
            Method method_1 =
                    cls.getMethod("createVideoThumbnail", String.class, int.class);
            bitmap = (Bitmap) method_1.invoke(cls, path, kind);
            Method method =
                    cls.getMethod("extractThumbnail", Bitmap.class, int.class, int.class, int.class);
            bitmap =
                    (Bitmap) method.invoke(cls, bitmap, size1, size2,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
           
        }
        return bitmap;
    }
}
