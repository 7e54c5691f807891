package com.syrenor.calendar.clean.trashclear;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.impl.filemanager.FileIconHelper;
import com.syrenor.calendar.clean.utils.CommonUtils;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;

/**
 * Icons and texts of the scan result tree rows.
 */
public class TrashClearTreeViewHelper {

    private final Context mContext;
    private final PackageManager mPackageManager;

    public TrashClearTreeViewHelper(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
    }

    /**
     * The icon of the installed app the item belongs to, otherwise the category icon.
     */
    public Drawable getTrashClearDrawable(TrashCategory category, TrashInfo info) {
        if (!TextUtils.isEmpty(info.packageName)) {
            try {
                return mPackageManager.getApplicationIcon(info.packageName);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        int resId = category.iconResId != 0 ? category.iconResId : R.drawable.trash_clear_uselessbag_big_icon;
        return mContext.getResources().getDrawable(resId);
    }

    /**
     * The item's description, or the app name of its package when it has none.
     */
    public String getLevel2Desc(int activityType, TrashCategory category, TrashInfo info) {
        if (!TextUtils.isEmpty(info.desc)) {
            return info.desc;
        }
        return CommonUtils.getAppName(info.packageName, mPackageManager);
    }

    public boolean isShowCheckBox(TrashCategory category, TrashInfo info) {
        return true;
    }

    /**
     * Big files get the icon of their file type.
     */
    public void setBigFileLevel3Icon(TrashInfo info, ImageView imageView) {
        String path = info.path == null ? "" : info.path;
        int dot = path.lastIndexOf('.');
        imageView.setImageResource(FileIconHelper.getFileIcon(dot < path.lastIndexOf('/') + 1 ? "" : path.substring(dot + 1)));
    }
}
