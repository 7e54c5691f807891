/*
 * Collects the paths of deleted audio and video files, then removes the media rows for those that
 * are gone. The static list is shared across threads and guarded by its own lock. doUpdate
 * snapshots and empties the list before making provider calls, so paths added during an update
 * wait for the next call.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录被删除的音频/视频文件，清理结束后从媒体库中移除它们的记录
 */
public class MediaStoreUpdate {
    private static final List<String> sPaths = new ArrayList<String>();

    public static void addMusicOrVideoFile(File file) {
        int type = TypeMatcher.getFileType(file);
        // Only type codes 1 and 2 from TypeMatcher are recorded; files of any other type are not
        // tracked.
        if (type == 1 || type == 2) {
            synchronized (sPaths) {
                sPaths.add(file.getAbsolutePath());
            }
        }
    }

    public static void doUpdate(Context context) {
        List<String> paths;
        synchronized (sPaths) {
            paths = new ArrayList<String>(sPaths);
            sPaths.clear();
        }
        for (String path : paths) {
            // A path whose file exists again keeps its media row.
            if (new File(path).exists()) {
                continue;
            }
            try {
                context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            } catch (Exception e) {
            }
        }
    }
}
