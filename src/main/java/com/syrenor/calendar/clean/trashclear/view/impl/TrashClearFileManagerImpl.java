package com.syrenor.calendar.clean.trashclear.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.syrenor.calendar.clean.impl.filemanager.FileBrowseActivity;
import com.syrenor.calendar.clean.utils.UIUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens the folder of a junk item in FileBrowseActivity, in clear mode.
 */
public class TrashClearFileManagerImpl {

    private final Context mContext;
    private final Activity mActivity;

    public TrashClearFileManagerImpl(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    /**
     * A path that does not exist as given is taken relative to the external storage directory.
     * The item is handed over in FileBrowseActivity.mTrashInfo, which also gets its size reduced
     * by what is cleared there.
     */
    public void startFileManager(TrashInfo info, String desc) {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Like the media preview, the first entry of "multiPathList" comes before info.path.
        ArrayList<String> multiPathList = info.bundle.getStringArrayList("multiPathList");
        String itemPath = multiPathList != null && multiPathList.size() > 0 ? multiPathList.get(0) : info.path;
        File dir = new File(itemPath);
        if (!dir.exists()) {
            dir = new File(sdcard, itemPath);
        }
        String path = dir.getAbsolutePath();
        FileBrowseActivity.mTrashInfo = info;
        Context context = mActivity != null ? mActivity : mContext;
        Intent intent = new Intent(context, FileBrowseActivity.class);
        intent.putExtra(FileBrowseActivity.CURRENT_DIRECTORY_NAME, desc);
        intent.putExtra(FileBrowseActivity.CURRENT_DIRECTORY, path);
        if (path.startsWith(sdcard)) {
            intent.putExtra(FileBrowseActivity.CURRENT_SDCARD_DIRECTORY, sdcard);
        }
        intent.putExtra(FileBrowseActivity.SOURCE_MEDIASTORE_DISK, true);
        if (mActivity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        UIUtils.startActivity(context, intent);
    }
}
