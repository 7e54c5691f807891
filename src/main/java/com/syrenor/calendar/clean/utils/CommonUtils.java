/*
 * Gathers stateless Android helpers for package lookups, density conversion, drawables, window and
 * status bar setup, store and feedback intents, and device info. Many lookups catch their
 * exceptions and return a fallback value, such as the package name, a default icon, 0, null or
 * "invalid", instead of throwing. The border and round-rect drawables take their 3 dp corner
 * radius from dip2px. The feedback path runs navigateToFeedback, then getMailSuffix, getPhoneInfo
 * and getVersionCode, building the mail body from device details.
 */
package com.syrenor.calendar.clean.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IdRes;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrenor.calendar.clean.R;
import com.qihoo360.replugin.utils.RePluginResources;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    private static final boolean DEBUG = false;
    private static final String TAG = "CommonUtils";


    private static final float NUMBER_SIZE_K = 1024.0f ;
    private static final float NUMBER_SIZE_M = 1048576.0f ;
    private static final float NUMBER_SIZE_G = 1073741824.0f ;

    /**
     * Starts from the package name and replaces it with the loaded label only if the lookup
     * succeeds. Any Throwable keeps the package name, and a null package name with a failed lookup
     * yields an empty string.
     */
    public static final String getAppName(String packageName, PackageManager pm) {
        String appName = packageName;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai != null) {
                appName = ai.loadLabel(pm).toString();
            }
        } catch (Throwable e) {
        }
        return (appName != null ? appName : "");
    }

    /**
     * Any failure to load the icon returns the package manager's default activity icon. On
     * OutOfMemoryError, a garbage collection is requested before the fallback is loaded.
     */
    public static Drawable getApplicationIcon(String packageName, PackageManager pm) {
        Drawable drawable = null;
        try {
            drawable = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            drawable = pm.getDefaultActivityIcon();
        } catch (OutOfMemoryError e) {
            System.gc();
            drawable = pm.getDefaultActivityIcon();
        } catch (Throwable e) {
            drawable = pm.getDefaultActivityIcon();
        }
        return drawable;
    }

    public static Typeface getHelveticaNeueLTProFonts(Context context) {
        Typeface typeFace = null;
        try {
            // Returns null when the asset cannot be opened, so callers must handle a missing
            // typeface.
            typeFace = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueLTPro-Th-1.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeFace;
    }

    public static int dip2px(Context context, float dipValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest value: at density 1.5, 3 dp is
            // 4.5 + 0.5 = 5 px. Any exception, such as one from a null context, yields 0.
            return (int) (dipValue * scale + 0.5f);
        } catch (Exception e) {
        }
        return 0;
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding as dip2px but has no exception handling: at density 2.0, 25 px
        // gives 12.5 + 0.5 = 13 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {

        int h = 0;
        try {
            // The system dimen is looked up by name in the android package. An id of 0, a height
            // of 0 or any exception falls back to 25 dp converted by dip2px.
            int i = RePluginResources.getIdentifier(context.getResources(), "status_bar_height",
                    "dimen", "android");
            if (i > 0) {
                h = context.getResources().getDimensionPixelSize(i);
            }
        } catch (Exception e) {
        }
        return h == 0 ? dip2px(context, 25) : h;
    }

    // 根据字段名 获取到int型值
    private static Class<?> sRidClazz;
    /**
     * The R$id class is loaded by name once and cached in sRidClazz. Each call then reads the
     * public static int field named idName, returning 0 if the class or field is missing.
     */
    public static int getId(String idName) {
        try {
            if (sRidClazz == null) {
                String pgkName = "com.sofo.turboclean";
                sRidClazz = Class.forName(pgkName + ".R$id");
            }
            Field ridField = sRidClazz.getField(idName);
            ridField.setAccessible(true);
            return ridField.getInt(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Casts the found view to whatever type the caller assigns it to, so a wrong type fails with
     * ClassCastException at the call site.
     */
    public static <T extends View> T $(View view, @IdRes int id) {
        return view.findViewById(id);
    }

    public static Drawable getBorderDrawable(int borderColor, int backgroundColor, int cornerSizePx) {
        // Each array holds eight values, an x and a y radius for each of the four corners, all set
        // to cornerSizePx.
        float[] outerRadii = new float[] { cornerSizePx, cornerSizePx, cornerSizePx, cornerSizePx,
                cornerSizePx, cornerSizePx, cornerSizePx, cornerSizePx };
        RoundRectShape r2 = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable bgDrawable1 = new ShapeDrawable(r2);

        bgDrawable1.getPaint().setColor(borderColor);
        float[] innerRadii = new float[] { cornerSizePx, cornerSizePx, cornerSizePx, cornerSizePx,
                cornerSizePx, cornerSizePx, cornerSizePx, cornerSizePx };
        RoundRectShape r3 = new RoundRectShape(innerRadii, null, null);
        ShapeDrawable bgDrawable2 = new ShapeDrawable(r3);
        bgDrawable2.getPaint().setColor(backgroundColor);
        int boderwidth = 1;

        // The border-colored shape fills the whole bounds and the background shape sits on top,
        // inset by boderwidth, so only a 1 px ring of the border color shows around the edge.
        LayerDrawable ld = new LayerDrawable(new Drawable[] { bgDrawable1, bgDrawable2 });
        ld.setLayerInset(0, 0, 0, 0, 0); // 外层边界
        ld.setLayerInset(1, boderwidth, boderwidth, boderwidth, boderwidth);// 内层边界
        return ld;
    }

    /**
     * 带边框的圆角矩形背景
     */
    public static Drawable getBorderDrawable(Context context, int borderColor, int BackgroundColor) {
        int cornerSizePx = dip2px(context, 3);
        return getBorderDrawable(borderColor, BackgroundColor, cornerSizePx);
    }

    public static Drawable getRoundRectDrawable(Context context, int backgroundColor) {
        // Builds a single filled shape with 3 dp corners and, unlike getBorderDrawable, no border
        // layer.
        float cornerSizePx = dip2px(context, 3);

        float[] outerRadii = new float[] { cornerSizePx, cornerSizePx, cornerSizePx, cornerSizePx,
                cornerSizePx, cornerSizePx, cornerSizePx, cornerSizePx };
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);

        ShapeDrawable bgDrawable = new ShapeDrawable(rr);
        bgDrawable.getPaint().setColor(backgroundColor);

        return bgDrawable;
    }

    public static int getLayoutParamsType() {
        // API 26 and up uses the overlay type, and 19 through 24 use the toast type. Everything
        // else, including API 25 and anything below 19, gets the phone type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    public static final String getFormatSize(long size) {
        return "abc";
    }

    public static int getWordCount(String s) {
        int length = 0;
        // Every character outside 0x00-0xFF becomes two asterisks, so such characters count as
        // two: "ab中" becomes "ab**" and gives 4.
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        length = s.length();
        return length;

    }

    /**
     * 判断字符串是否是整数
     */
    public static boolean isInteger(String value) {
        // Accepts an optional leading + or - followed by one or more digits only: "+12" and "-7"
        // match, while "" and "1.5" do not. There is no range check, so values too large for int
        // still match.
        return Pattern.compile("^[-\\+]?[\\d]+$").matcher(value).matches();
    }


    public static void setStatusBarColor(Activity activity, int colorId) {
        // colorId is a color resource id, resolved through the activity's resources, and below API
        // 21 nothing changes. The translucent flag is cleared because the status bar color does
        // not show while it is set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }

    public static void setStatusBarLight(Activity activity, boolean lightStatusBar) {
        // Only the light-status-bar bit is set or cleared; the other visibility flags are read
        // first and kept.
        if (lightStatusBar){
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() &~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 在google play里打开该app。
     */
    public static void viewAppInMarket(Context context, String pkgName) {
        if (context == null) {
            return;
        }
        try {
            // The market URI is pinned to the store app when that app is installed. If no activity
            // accepts the intent, the web details page is opened instead, and a second failure is
            // only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
            if (isAppInstalled(context, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any lookup failure, including an unknown package, counts as not installed.
     */
    private static boolean isAppInstalled(Context context, String uri) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(uri, 0);
            return (app != null);
        } catch (Throwable ae) {
            ae.printStackTrace();
            return false;
        }
    }

    public static String getPackageName(Context context) {
        // Returns null when the package info cannot be found.
        String version = null;
        PackageInfo packageinfo;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns "invalid" when the app's own package info cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "invalid";
        }
    }

    public static void navigateToFeedback(Context context) {
        // The later setData replaces the first mailto URI, so the recipient reaches the mail app
        // only through EXTRA_EMAIL. ACTION_SENDTO with a mailto URI limits the chooser to mail
        // handlers.
        Intent emailIntent = new Intent(
                Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + "feedback@mail.example"));

        // The body is a string resource formatted with the device-info suffix from getMailSuffix.
        String s=context.getString(R.string.ac_fb_format_email_content,getMailSuffix(context));
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Android-Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, s);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });

        Intent emailChooser = Intent.createChooser(emailIntent, "Feedback by");
        context.startActivity(emailChooser);
    }

    private static String getMailSuffix(Context context) {
        // If getPhoneInfo throws JSONException, the suffix is only the dashed separator line.
        // app_version holds the version code, read back as text by optString.
        String suffix="--------------------------\n";
        try {
            JSONObject jsonObject=getPhoneInfo(context);
            suffix="--------------------------\n";
            suffix+="app_version: "+jsonObject.optString("app_version")+"\n";
            suffix+="sys_version: "+jsonObject.optString("sys_version")+"\n";
            suffix+="dev_model: "+jsonObject.optString("dev_model")+"\n";
            suffix+="sys_language: "+jsonObject.optString("sys_language");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return suffix;
    }

    public static JSONObject getPhoneInfo(Context context) throws JSONException {
        // Requires the telephony system service. A null operator name is stored as an empty
        // string, so the key is always present.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getNetworkOperatorName();

        String packageName = context.getPackageName();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_package_name", packageName);
        jsonObject.put("app_version", getVersionCode(context));
        jsonObject.put("operator_name", operatorName == null ? "" : operatorName);
        jsonObject.put("dev_model", Build.MANUFACTURER + " " + Build.MODEL);
        jsonObject.put("sys_version", "Android " + Build.VERSION.RELEASE);
        jsonObject.put("sys_language", Locale.getDefault().toString());

        return jsonObject;
    }
}
