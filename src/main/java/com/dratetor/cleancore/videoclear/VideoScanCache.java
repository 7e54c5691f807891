/*
 * Keeps a line-based cache of earlier video scan results in the app's private files directory,
 * where each line is a path with an optional name after '|'. getBigFileScanCache loads it, keeps
 * only files that still exist and removes paths already in the caller's list, while
 * resetBigFileScanCache deletes the cache file.
 */
package com.dratetor.cleancore.videoclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleansdk.videoclear.VideoInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoScanCache
{

    private static final String TAG = "VideoScanCache";
    private static final boolean DEBUG = false;

    /**
     * 读取音视频扫描数据缓存，并去掉list中已有的项
     */
    public static HashMap<String, String> getBigFileScanCache(List<VideoInfo> list, Context context)
    {
        HashMap<String, String> videoSaveMap = loadVideoMap(getVideoSavePath(context), context);
        if (videoSaveMap.size() > 0)
        {
            if (list.size() > 0)
            {
                // Removal is by exact string match on VideoInfo.path, one pass over the list per
                // cache entry, so cost grows with both sizes.
                deleteVideoOverlap(videoSaveMap, list);
            }
        }
        return videoSaveMap;
    }

    /**
     * 重置扫描的音视频数据
     */
    public static void resetBigFileScanCache(Context context)
    {
        String savePath = getVideoSavePath(context);
        if (!TextUtils.isEmpty(savePath))
        {
            try
            {
                File file = new File(savePath);
                // The delete result and any exception are ignored, so a failed reset leaves the
                // old entries to be read again.
                file.delete();
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * 移除路径已在list中出现的缓存项
     */
    private static void deleteVideoOverlap(HashMap<String, String> hashMap, List<VideoInfo> audios)
    {
        for (Iterator<Map.Entry<String, String>> it = hashMap.entrySet().iterator(); it.hasNext(); )
        {
            String path = it.next().getKey();
            for (VideoInfo audio : audios)
            {
                boolean equals = path.equals(audio.path);
                if (equals)
                {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the map's entry set.
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * 将保存的扫描数据读取出来，只保留仍存在的文件
     */
    private static HashMap<String, String> loadVideoMap(String filePath, Context context)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        List<String> list = FileUtils.getFileLines(filePath);
        if (list == null)
        {
            return map;
        }
        if (list.size() == 0)
        {
            return map;
        }
        for (String string : list)
        {
            String[] array = string.split("\\|");
            if (array.length > 0)
            {
                if (!TextUtils.isEmpty(array[0]))
                {
                    String name = "";
                    // "/a.mp4|clip" maps to "clip", while "/a.mp4" or "/a.mp4|x|y" map to an empty
                    // name; a line like "|clip" is skipped because its path is empty.
                    if (array.length == 2)
                    {
                        name = array[1];
                    }
                    File file = new File(array[0]);
                    // Entries for files that no longer exist are dropped on every load; a repeated
                    // path keeps the name from its last line.
                    if (file.exists())
                    {
                        map.put(array[0], name);
                    }
                }
            }
        }
        return map;
    }

    private static String getVideoSavePath(Context context)
    {
        return context.getFilesDir().getAbsolutePath() + File.separator + "o_c_v_c";
    }

}
