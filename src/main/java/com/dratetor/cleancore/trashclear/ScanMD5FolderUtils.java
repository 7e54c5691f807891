/*
 * Builds shallow trees of DiskFolderInfoMD5 nodes for storage roots and walks them to resolve a
 * path given as a sequence of folder-name hashes. Each node holds a folder name, the hash
 * FolderMd5.getFolderMd5 gives for the lowercased name, a path relative to its storage root, and
 * that root. Trees grow lazily: getSdcardNode and getRootFolder list one level only, and the
 * matchers call scanSubFolder when a node's children are still null. Matching returns the relative
 * path of the last folder matched, or an empty string when the sequence cannot be followed to its
 * end.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleansdk.JniFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanMD5FolderUtils {
    private static String TAG = "ScanMD5FolderUtils";

    /**
     * When paths is null, the internal and external storage paths from MobilesafeClearDexUtils are
     * used. The returned holder gets one child per root, and each child is already filled with
     * that root's top-level folders.
     */
    public static DiskFolderInfoMD5 getSdcardNode(Context c, List<String> paths) {
        DiskFolderInfoMD5 SDCardNote = new DiskFolderInfoMD5();
        List<String> sdList = paths;

        if (sdList == null) {
            sdList = MobilesafeClearDexUtils.getInternalAndExternalSDPath(c);
        }

        for (String sd : sdList) {
            if (null == SDCardNote.subFolder)
                SDCardNote.subFolder = new ArrayList<DiskFolderInfoMD5>();

            DiskFolderInfoMD5 o = new DiskFolderInfoMD5();
            o.FolderName = sd;
            o.FolderNameMD5.reset();
            o.FolderPath = sd;
            o.sdcardPath = sd;

            SDCardNote.subFolder.add(o);
            ScanOneLevelPath(new File(sd), o, sd);
        }

        return SDCardNote;
    }

    /**
     * Folders named .tmfs are skipped. On any Throwable from the native listing it requests
     * garbage collection, sleeps 100 ms and leaves the node without children. Each child's
     * FolderPath is its bare name, relative to the storage root.
     */
    private static void ScanOneLevelPath(File file, DiskFolderInfoMD5 curNode, String sdcard) {
        if (".tmfs".equals(file.getName()))
            return;

        List<JniFileInfo> fileList = null;

        try {
            fileList = JniFile.listFiles(file.getAbsolutePath(), JniFile.FILE_MAX_ONE);
        } catch (Throwable e) {
            System.gc();
            SystemClock.sleep(100L);

            fileList = null;
        }

        if (null != fileList) {

            Iterator<JniFileInfo> it = fileList.iterator();
            while (it.hasNext()) {
                JniFileInfo l_file = it.next();

                if (l_file.isDirectory()) {
                    if (null == curNode.subFolder)
                        curNode.subFolder = new ArrayList<DiskFolderInfoMD5>();

                    DiskFolderInfoMD5 o = new DiskFolderInfoMD5();
                    o.FolderName = l_file.mName;
                    o.FolderNameMD5 = FolderMd5.getFolderMd5(o.FolderName.toLowerCase());
                    o.FolderPath = o.FolderName;
                    o.sdcardPath = sdcard;

                    curNode.subFolder.add(o);
                }

            }
        }
    }

    /**
     * Gathers the folders directly under path on every root into one holder, so its children can
     * come from several roots and are told apart by sdcardPath. For example, the roots /sdcard and
     * /ext with the path tencent give children whose FolderPath is tencent/<name>.
     */
    public static DiskFolderInfoMD5 getRootFolder(ArrayList<String> sdcardList, String path) {

        DiskFolderInfoMD5 SDCardNote = new DiskFolderInfoMD5();

        for (String sdroot : sdcardList) {
            File filepath = new File(sdroot + File.separator + path);

            if (".tmfs".equals(filepath.getName()))
                continue;

            List<JniFileInfo> filelist = JniFile.listFiles(filepath.getAbsolutePath(), JniFile.FILE_MAX_ONE);

            if (null != filelist) {

                Iterator<JniFileInfo> it = filelist.iterator();
                while (it.hasNext()) {
                    JniFileInfo l_file = it.next();

                    if (l_file.isDirectory()) {
                        if (null == SDCardNote.subFolder)
                            SDCardNote.subFolder = new ArrayList<DiskFolderInfoMD5>();

                        DiskFolderInfoMD5 o = new DiskFolderInfoMD5();
                        o.FolderName = l_file.mName;
                        o.FolderNameMD5 = FolderMd5.getFolderMd5(o.FolderName.toLowerCase());
                        o.FolderPath = path + File.separator + o.FolderName;
                        o.sdcardPath = sdroot;

                        SDCardNote.subFolder.add(o);
                    }

                }
            }

        }
        return SDCardNote;
    }

    /**
     * Runs scanFilePath on each child in turn and returns the first non-empty result. It returns
     * an empty string if no child matches or the tree has no children.
     */
    public static String scanSecondPath(ArrayList<FolderMd5> FolderArray, DiskFolderInfoMD5 tree) {
        String FullPath = "";
        if (tree.subFolder == null || tree.subFolder.size() == 0)
            return FullPath;

        Iterator<DiskFolderInfoMD5> ito = tree.subFolder.iterator();
        while (ito.hasNext()) {
            DiskFolderInfoMD5 o = ito.next();
            FullPath = scanFilePath(FolderArray, o, null);
            if (!TextUtils.isEmpty(FullPath))
                break;
        }

        return FullPath;
    }

    /**
     * Runs the same first-match search over the tree's children as scanSecondPath.
     */
    public static String scanStarPath(ArrayList<FolderMd5> FolderArray, DiskFolderInfoMD5 tree) {
        String FullPath = "";
        if (tree.subFolder == null || tree.subFolder.size() == 0)
            return FullPath;

        Iterator<DiskFolderInfoMD5> ito = tree.subFolder.iterator();
        while (ito.hasNext()) {
            DiskFolderInfoMD5 o = ito.next();
            FullPath = scanFilePath(FolderArray, o, null);
            if (!TextUtils.isEmpty(FullPath))
                break;
        }

        return FullPath;
    }

    /**
     * Groups the tree's children by storage root, gives each group its own holder and tries the
     * holders in order. For each holder it descends one level per FolderArray entry, listing
     * children lazily. At each level it takes a child whose hash equals the entry, or any child
     * when the entry is FolderMd5.ANY. A root succeeds only when every entry matched, and the
     * result is the FolderPath of the last match.
     */
    public static String scanFilePath(ArrayList<FolderMd5> FolderArray, DiskFolderInfoMD5 tree, List<String> folderMap) {
        String FullPath = "";

        if (tree.subFolder == null || tree.subFolder.size() == 0)
            return FullPath;

        Map<String, DiskFolderInfoMD5> sdMap = new HashMap<String, DiskFolderInfoMD5>();
        List<DiskFolderInfoMD5> sdList = new ArrayList<DiskFolderInfoMD5>();

        Iterator<DiskFolderInfoMD5> ito = tree.subFolder.iterator();
        while (ito.hasNext()) {
            DiskFolderInfoMD5 o = ito.next();
            DiskFolderInfoMD5 lo = sdMap.get(o.sdcardPath);
            if (null == lo) {
                DiskFolderInfoMD5 lo_root = tree.cloneNoSubFolders();
                // Giving each holder a fresh list means that adding children to it never changes
                // tree.subFolder.
                lo_root.subFolder = new ArrayList<DiskFolderInfoMD5>();
                lo_root.subFolder.add(o);
                sdList.add(lo_root);
                sdMap.put(o.sdcardPath, lo_root);
            } else {
                lo.subFolder.add(o);
            }
        }

        try {
            for (int i = 0; i < sdList.size(); i++) {

                // isHave is true only for the first FolderArray entry, so siblings are collected
                // into folderMap from the second level on.
                boolean isHave = true;
                int matchCount = 0;
                FullPath = "";
                DiskFolderInfoMD5 folder = sdList.get(i);
                Iterator<FolderMd5> it_sub = FolderArray.iterator();
                while (it_sub.hasNext()) {
                    boolean isHaveOne = false;
                    FolderMd5 folderMd5 = it_sub.next();
                    FullPath = "";
                    // Children are listed on demand; if the folder still has none, the path cannot
                    // continue and this root fails.
                    if (folder.subFolder == null)
                        scanSubFolder(folder);
                    if (folder.subFolder == null) {
                        FullPath = "";
                        break;
                    }

                    Iterator<DiskFolderInfoMD5> ito_sub = folder.subFolder.iterator();
                    while (ito_sub.hasNext()) {
                        DiskFolderInfoMD5 o_sub = ito_sub.next();

                        // With folderMap null, the first match ends the inner loop. Otherwise
                        // scanning goes on, and a later match replaces folder and FullPath, so the
                        // last matching sibling wins, while matchCount still rises only once per
                        // level.
                        if (folderMd5.equals(o_sub.FolderNameMD5) || folderMd5.equals(FolderMd5.ANY)) {
                            folder = o_sub;
                            FullPath = o_sub.FolderPath;
                            if (!isHaveOne)
                                matchCount++;
                            isHaveOne = true;

                        } else if (folderMap != null && !isHaveOne && !isHave && !folderMap.contains(o_sub.FolderPath)) {
                            // below the first level, collect siblings seen before a match
                            folderMap.add(o_sub.FolderPath);
                        }
                        if (isHaveOne && folderMap == null)
                            break;
                    }
                    isHave = false;
                }
                // Example: three entries with only two levels matched give matchCount 2, so
                // FullPath is cleared and the next root is tried.
                if (!TextUtils.isEmpty(FullPath) && matchCount == FolderArray.size())
                    break;
                FullPath = "";
            }
        } catch (Exception e) {
        }

        return FullPath;
    }

    /**
     * Lists one level under sdcardPath joined with FolderPath and appends each directory as a
     * child whose FolderPath extends the parent's. The child list is created only for a non-empty
     * listing, so an empty folder keeps a null list, while a folder holding only files gets an
     * empty one. Callers run this only while subFolder is null; another call would append
     * duplicates.
     */
    public static void scanSubFolder(DiskFolderInfoMD5 curNode) {
        File file = new File(curNode.sdcardPath + File.separator + curNode.FolderPath);

        if (".tmfs".equals(file.getName()))
            return;

        List<JniFileInfo> fileList = null;

        try {
            fileList = JniFile.listFiles(file.getAbsolutePath(), JniFile.FILE_MAX_ONE);
        } catch (Throwable e) {
            System.gc();
            SystemClock.sleep(100L);

            fileList = null;
        }

        if (null != fileList && fileList.size() > 0) {

            if (null == curNode.subFolder) curNode.subFolder = new ArrayList<DiskFolderInfoMD5>();

            Iterator<JniFileInfo> it = fileList.iterator();
            while (it.hasNext()) {
                JniFileInfo l_file = it.next();

                if (l_file.isDirectory()) {

                    DiskFolderInfoMD5 o = new DiskFolderInfoMD5();
                    o.FolderName = l_file.mName;
                    o.FolderNameMD5 = FolderMd5.getFolderMd5(o.FolderName.toLowerCase());
                    o.FolderPath = curNode.FolderPath + File.separator + o.FolderName;
                    o.sdcardPath = curNode.sdcardPath;

                    curNode.subFolder.add(o);
                }

            }
        }
    }

    /**
     * For a getSdcardNode result each child is a per-root node, so this returns the path from the
     * first root on which the whole sequence matches.
     */
    public static String scanSdcardNode(ArrayList<FolderMd5> FolderArray, DiskFolderInfoMD5 sdCAardNote) {

        String FullPath = "";
        if (sdCAardNote.subFolder == null || sdCAardNote.subFolder.size() == 0)
            return FullPath;

        Iterator<DiskFolderInfoMD5> ito = sdCAardNote.subFolder.iterator();
        while (ito.hasNext()) {
            DiskFolderInfoMD5 o = ito.next();
            FullPath = scanFilePath(FolderArray, o, null);
            if (!TextUtils.isEmpty(FullPath))
                break;
        }

        return FullPath;

    }

    /**
     * Follows FolderArray from index local onward, starting at tree and taking the first matching
     * child at each level. The result is empty as soon as a level has no children or no match. If
     * local is at or past the end, the loop never runs and tree's own FolderPath is returned.
     */
    public static String scanPrefixFilePath(ArrayList<FolderMd5> FolderArray, DiskFolderInfoMD5 tree, int local) {

        String FullPath = "";
        DiskFolderInfoMD5 folder = tree;
        try {
            FullPath = folder.FolderPath;
            for (int i = local; i < FolderArray.size(); i++) {
                FolderMd5 folderMd5 = FolderArray.get(i);
                FullPath = "";
                if (folder.subFolder == null)
                    scanSubFolder(folder);

                if (folder.subFolder == null) {
                    FullPath = "";
                    break;
                }

                Iterator<DiskFolderInfoMD5> ito_sub = folder.subFolder.iterator();
                while (ito_sub.hasNext()) {
                    DiskFolderInfoMD5 o_sub = ito_sub.next();
                    if (folderMd5.equals(o_sub.FolderNameMD5) || folderMd5.equals(FolderMd5.ANY)) {
                        folder = o_sub;
                        FullPath = o_sub.FolderPath;
                        break;
                    }
                }

                if (TextUtils.isEmpty(FullPath))
                    break;
            }
        } catch (Exception e) {
        }

        return FullPath;
    }

}
