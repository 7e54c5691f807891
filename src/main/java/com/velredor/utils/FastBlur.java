package com.velredor.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;

/**
 * Process image blurring in Android.
 * 通过RenderScript快速实现高斯模糊
 */
@TargetApi(11)
public class FastBlur {
    private static RenderScript.RSMessageHandler s_messageHandler = new RenderScript.RSMessageHandler() {
        @Override
        public void run() {
            super.run();
        }
    };

    private static RenderScript.RSErrorHandler s_rsErrorHandler = new RenderScript.RSErrorHandler() {
        @Override
        public void run() {
            super.run();
        }
    };
    private static final String[] BLACK_MODES = new String[]{"huawei+g750", "Coolpad+8297D"};

    /**
     * Process input {@link Bitmap} with filter {@link RenderScript} Intrinsic Blur.
     *
     * @param maskRadius blur radius passed to {@link ScriptIntrinsicBlur#setRadius(float)}
     * @param canReuse   not used; the input is always copied
     * @return a blurred copy of the input, or {@code null} if blurring is unavailable or fails.
     */
    @TargetApi(11)
    public static Bitmap generate(Context context, Bitmap input, int maskRadius, boolean canReuse) {
        if (Build.VERSION.SDK_INT <= 16 || inBlackArray()) {
            return null;
        }
        try {
            Bitmap output;
            Bitmap inputTemp;
            output = input.copy(input.getConfig(), true);
            inputTemp = input;

            RenderScript rs = RenderScript.create(context);
            if (rs == null) {
                return null;
            }

            if (rs.getMessageHandler() == null) {
                rs.setMessageHandler(s_messageHandler);
            }
            if (rs.getErrorHandler() == null) {
                rs.setErrorHandler(s_rsErrorHandler);
            }
            Allocation allocIn = Allocation.createFromBitmap(rs, inputTemp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation allocOut = Allocation.createTyped(rs, allocIn.getType());
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            theIntrinsic.setRadius(maskRadius);
            theIntrinsic.setInput(allocIn);
            theIntrinsic.forEach(allocOut);
            allocOut.copyTo(output);
            rs.destroy();
            return output;
        } catch (RuntimeException t) {
            return null;
        }
    }

    /**
     * 降采样，压缩图片 + 高斯模糊
     *
     * @param context android.content.Context
     * @param src     原始图片
     * @param radius  模糊程度
     * @param scale   缩小比例，宽高都除以该值
     * @return 模糊后的图片，src为null时返回null
     */
    public static Bitmap createScaleBlurBitmap(Context context, Bitmap src, int radius,
                                               float scale) {
        if (null != src) {
            src = scaleBitmap(src, scale);
            src = generate(context, src, radius, true);
            return src;
        }
        return src;
    }

    /**
     * 降采样，压缩图片
     *
     * @param bitmap 原始图片
     * @param scale  压缩图片比例
     * @return 缩小后的ARGB_8888图片
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // 缩小图片的尺寸
        int scaledWidth = (int) (bitmap.getWidth() / scale);
        int scaledHeight = (int) (bitmap.getHeight() / scale);
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        Bitmap output = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(scaleBitmap, 0, 0, paint);
        return output;
    }

    /**
     * 剪切图片+高斯模糊
     *
     * @param context android.content.Context
     * @param src     原始图片
     * @param radius  模糊程度
     * @param cut     剪切后的边长
     * @return 模糊后的图片，src为null时返回null
     */
    public static Bitmap createCutBlurBitmap(Context context, Bitmap src, int radius,
                                             int cut) {
        if (null != src) {
            src = cutBitmap(src, cut);
            src = generate(context, src, radius, true);
            return src;
        }
        return src;
    }

    /**
     * 剪切图片
     *
     * @param src 原始图片
     * @param cut 剪切后的边长
     * @return 剪切后的图片
     */
    private static Bitmap cutBitmap(Bitmap src, int cut) {
        int w = src.getWidth();
        int h = src.getHeight();
        int wh = w >= h ? h : w;
        int mx = (int) ((w - wh) / 2.f);
        int my = (int) ((h - wh) / 2.f);
        return Bitmap.createBitmap(src, mx, my, cut, cut);
    }


    private static boolean inBlackArray() {
        boolean isInBlackArray = false;
        String model = DeviceUtils.getModel();
        if (!TextUtils.isEmpty(model)) {
            for (String BLACK_MODE : BLACK_MODES) {
                if (model.toLowerCase().contains(BLACK_MODE.toLowerCase())) {
                    isInBlackArray = true;
                    break;
                }
            }
        }
        return isInBlackArray;
    }
}
