/*
 * Static helpers for Android UI chores: toasts, text with colored keyword spans, dp-to-pixel
 * conversion, dialog dismissal, a translucent status bar with matching top padding, line-based
 * file reading and writing, font loading, alpha, and activity launches. The methods share no state
 * and may be called in any order. Most wrap their work in a try block, swallow failures and return
 * a fallback such as 0, null, false or an empty list. setTranslateStatusbar pads the layout by
 * getStatusbarHeight, which falls back to dip2px when the platform lookup yields nothing.
 */
package com.syrenor.calendar.clean.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.syrenor.calendar.clean.R;
import com.qihoo360.replugin.utils.RePluginResources;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UIUtils {

    private static TypedValue sTypedValue = new TypedValue();
    private static final String TAG = "UIUtils";

    /**
     * 显示Toast
     * @param context 上下文
     * @param resId 要显示的资源Id
     * @param length 显示时间，使用常量Toast.LENGTH_SHORT或Toast.LENGTH_LONG
     */
    public static void showToast(Context context,int resId,int length) {
        // Resolves the resource id to text first, so an unknown id throws from getString before
        // any toast is built.
        showToast(context, context.getString(resId), length);
    }

    /**
     * 显示Toast
     * @param context 上下文
     * @param content 要显示的信息
     * @param length 显示时间，使用常量Toast.LENGTH_SHORT或Toast.LENGTH_LONG
     */
    public static void showToast(Context context, String content, int length){
        Toast toast = Toast.makeText(context, content, length);
        toast.show();
    }

    /**
     * 获取关键字带自定义颜色的SpannableStringBuilder
     *
     * @param context
     * @param description        内容
     * @param descriptionColorId 关键字颜色
     * @param keywords           关键字
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder getSpannableStringBuilder(Context context, String description, final int descriptionColorId, Object... keywords) {
        // Delegates unchanged, so both names give the same result.
        return getSpannableStringBuilder2(context, description, descriptionColorId, keywords);
    }


    /**
     * 获取SpannableStringBuilder
     *
     * @param context
     * @param description        内容
     * @param descriptionColorId 关键字颜色
     * @param keywords           关键字
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder getSpannableStringBuilder2(Context context, String description, final int descriptionColorId, Object... keywords) {
        // Only an explicit null array lands here; an empty varargs array goes through the loop and
        // adds no spans.
        if (null == keywords) {
            return new SpannableStringBuilder(description);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(description);
        try {
            // The cursor starts at -1 so the first increment searches from 0; each later keyword
            // is searched from one past the previous match.
            int start = -1;
            for (Object k : keywords) {
                String key = (String) k;
                start++;
                // Keywords must appear in the text in the order given. For "a b a" with keywords
                // "a","a", the first match is at 0 and the second search starts at 1 and finds 4.
                start = description.indexOf(key, start);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(descriptionColorId));
                // A missing keyword makes indexOf return -1 and setSpan throw; the catch keeps the
                // spans already set and skips the remaining keywords. A non-String keyword ends
                // the loop the same way through the cast.
                builder.setSpan(redSpan, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
        }

        return builder;
    }
    /**
     * dp转px
     */
    public static int dip2px(Context context, float dipValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncation rounds to the nearest pixel: 25 dp at density 1.5 gives
            // 37.5 + 0.5 = 38.
            return (int) (dipValue * scale + 0.5f);
        } catch (Exception e) {
        }
        // Reached only when the context or its resources fail, so callers receive 0 pixels.
        return 0;
    }
    /**
     * 安全消除窗口
     *
     * @param dialog
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            Context cxt = dialog.getContext();
            // A dialog whose owning activity is finishing is left alone rather than dismissed.
            if (cxt != null && cxt instanceof Activity) {
                if (((Activity) cxt).isFinishing()) {
                    return;
                }
            }
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Throwable e) {
        }
    }

    /**
     * 设置沉浸式状态栏效果
     */
    public static void setTranslateStatusbar(Activity activity){
        try{
            //透明状态栏
            if(Build.VERSION.SDK_INT>=19) {
                // The translucent flag lets the window content draw under the status bar, which is
                // why the padding below is needed.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View contain_view = activity.findViewById(R.id.container);
                if(contain_view!=null){
                    // Only the view with id container is pushed down by the bar height; without
                    // it, that content would sit under the status bar.
                    contain_view.setPadding(0,UIUtils.getStatusbarHeight(activity),0,0);
                }
            }
        }catch (Exception e){}
    }
    public static int getStatusbarHeight(Context context){
        int barHeight = 0;
        try {
            // Looks up the platform's status bar dimension by name through RePluginResources; a
            // result of 0 means no such resource.
            int resourceId = RePluginResources.getIdentifier(context.getResources(), "status_bar_height", "dimen", "android");
            if(resourceId>0){
                barHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }catch (Exception e){}
        // Falls back to 25 dp when the lookup found nothing or threw.
        if(barHeight==0){
            barHeight = dip2px(context,25);
        }
        return barHeight;
    }
    public static List<String> readLine(String path){
        List<String> list = new ArrayList<>();
        File file =new File(path);
        // A missing file yields an empty list rather than an error.
        if(!file.exists()) return list;
        BufferedReader reader=null;
        try {
            reader=new BufferedReader(new FileReader(file),1024);
            String line="";
            // isEmpty is true both for the null returned at end of file and for an empty line, so
            // reading stops at the first blank line and any later lines are not returned.
            while(!TextUtils.isEmpty(line=reader.readLine()))
                list.add(line);
        }catch (Exception e){
        }finally {
            try {
                reader.close();
            }catch (Exception e){}
        }
        return list;
    }
    public static void writeLine(Context context,List<String> publicKeys,String fileName,boolean append){
        // A null or empty list returns before the file is opened, so an existing file is neither
        // created nor truncated.
        if(publicKeys==null||publicKeys.size()==0) return;
        BufferedWriter writer=null;
        try {
            // The file lives in the app's private files directory; with append false, its previous
            // contents are replaced.
            writer=new BufferedWriter(new FileWriter(new File(context.getFilesDir().getAbsolutePath(),fileName),append));
            // Each entry is written followed by a newline, matching readLine; an empty entry
            // writes a blank line at which readLine will stop.
            for (String publicKeysWrite : publicKeys)
                writer.write(publicKeysWrite+"\n");
            writer.flush();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(writer!=null)
                try {
                    writer.close();
                }catch (Exception e){}
        }
    }
    public static Typeface getHelveticaNeueLTProFonts(Context context) {
        Typeface typeface = null;
        try {
            AssetManager assets = context.getAssets();
            // Returns null if the asset cannot be loaded, so callers must handle a missing
            // typeface.
            typeface = Typeface.createFromAsset(assets, "fonts/HelveticaNeueLTPro-Th-1.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }
    /**
     * 设置透明属性
     *
     * @param view
     * @param alpha
     */
    public static void setAlpha(View view, float alpha) {
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                // Calls View.setAlpha(float) by reflection on API 11 and later; on older versions,
                // or if the call fails, the view is left unchanged.
                Method method = View.class.getMethod("setAlpha", float.class);
                method.invoke(view, alpha);
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }
    public static boolean startActivity(Context ctx, Intent intent) {
        try {
            ctx.startActivity(intent);
            // True only when startActivity returned normally; any exception, such as no matching
            // activity, gives false.
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static void startActivityForResult(Activity ctx, Intent intent, int requestCode) {
        try {
            // A null activity is a no-op, and launch failures are swallowed without any signal to
            // the caller.
            if (ctx != null) {
                ctx.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
        }
    }

}
