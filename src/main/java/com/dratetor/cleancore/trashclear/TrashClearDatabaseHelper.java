/*
 * Reads a localized cleaning-rule database through a CacheDbFile and turns its binary records into
 * TrashInfoDex items. The constructor loads the native library and opens the database. getRootIds
 * and prefixGetRootIds find root record ids by package name or by folder-name MD5, and getRootData
 * decodes one record into a RootData. The getTrashList methods match a root's MD5 path against a
 * scanned sdcard tree to build top-level items. The detail methods expand a root's sub entries
 * into child items, and initSubTrashInfo and initClearAdvice fill in advice text from the cached
 * type table. The public isCancelled flag is checked between records, and the list builders return
 * null as soon as it is set.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.cacheclear.CacheDbFile;
import com.dratetor.cleancore.cacheclear.utils.Utils;
import com.dratetor.cleancore.opti.jni.dex.TrashClearDatabaseNative;
import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.plugin.clear.ClearModule;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance owns at most one open CacheDbFile in mDbFile. Only the static factory is
 * synchronized; instance methods share mDbFile, mAdviceMap and isCancelled without locking.
 */
public class TrashClearDatabaseHelper {

    private static final String TAG = "TrashClearDatabaseHelper";
    private static final boolean DEBUG = false;
    private final Context mContext;
    /**
     * Built lazily by initClearAdvice from getSubPathDeleteAdvice and keyed by the suggestion
     * number as a string. While the builder returns null, every initClearAdvice call tries to
     * build it again.
     */
    private HashMap<String, String> mAdviceMap;
    /**
     * Only the length of this prefix is used: it is cut off the front of an "arti_advice" value
     * without checking that the value really starts with it.
     */
    private static final String RULE_KEY = "@rule/";
    /**
     * Set from outside to abort a scan. Only the constructor resets it to false, so once set it
     * stays set for this instance.
     */
    public boolean isCancelled;
    /**
     * Null when the database could not be loaded or after closeDatabase. Every query first checks
     * isDatabaseOpened, which needs this to be non-null and opened.
     */
    private CacheDbFile mDbFile;

    /**
     * The constructor calls this and ignores the result; a failed load only shows later as queries
     * returning null.
     */
    public static boolean tryLoadNativeLib(Context context)
    {
        return TrashClearDatabaseNative.tryLoadNativeLib(context);
    }

    /**
     * Each call constructs and loads a new CacheDbFile; nothing is cached between calls. The file
     * name comes from "data" plus the current locale. If no asset of that name exists, it tries to
     * generate the file, and switches to the default locale's name when generation fails or sets
     * the out-flag. A load failure or any Throwable cleans up the partial file and returns null.
     */
    public static synchronized CacheDbFile getDbFileInstance(Context context){
        CacheDbFile dbFile = null;
        CacheDbFile file = null;
        try {
            String fileLocale = ClearModule.getLangLocale();
            String fileName = Utils.getInterCacheDbFileName("data", fileLocale);
            String filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
            if (!Utils.isAssetsFileExist(context, fileName)) {
                boolean[] outState = new boolean[1];
                // outState is a one-element out-parameter filled by generateInterDbFile. Either a
                // false return or outState[0] == true sends the code to the default-locale name.
                if (!CacheDbFile.generateInterDbFile(context, fileName, filePath, outState) || outState[0]) {
                    // fallback default locale
                    fileLocale = ClearModule.getLangLocaleDefault();
                    fileName = Utils.getInterCacheDbFileName("data", fileLocale);
                    filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
                }
            }
            // The fallback name is not checked again here; whether it is usable is decided only by
            // load() below.
            dbFile = new CacheDbFile(context, fileName, filePath);
            boolean loaded = dbFile.load();
            // A file that fails to load is cleaned up and not returned, so callers only ever
            // receive a loaded file or null.
            if (!loaded) {
                dbFile.cleanup();
            }else{
                file = dbFile;
            }
        } catch (Throwable e) {
            if (dbFile != null) {
                dbFile.cleanup();
            }
        }
        return file;
    }

    /**
     * Returns null when the database is closed or the query throws, and an empty list when the
     * database has no download roots. getDownloadPathList treats both the same way.
     */
    public ArrayList<Integer> getDownPathRootIds(){
        try {
            if(!isDatabaseOpened()) {
                return null;
            }
            ArrayList<Integer> ret = new ArrayList<Integer>();
            List<Integer> roots = mDbFile.getDownloadPathRootIndex();
            if(roots==null)
                return ret;
            ret.addAll(roots);
            return ret;
        }catch (Exception e) {
        }
        return null;
    }

    /**
     * Copies the raw type-table strings. Each has the form "key;text" and is parsed by
     * getSubPathDeleteAdvice and getAndroidDirDesc. The null and empty rules are the same as in
     * getDownPathRootIds.
     */
    public ArrayList<String> getTypeTable(){
        try {
            if(!isDatabaseOpened()) {
                return null;
            }
            ArrayList<String> ret = new ArrayList<String>();
            List<String> types = mDbFile.getTypeTable();
            if(types==null)
                return ret;
            for(String t : types)
                ret.add(t);
            return ret;
        }catch (Exception e) {
        }
        return null;
    }

    /**
     * Collecting into a HashSet drops duplicate root ids. The iteration order of the result is
     * unspecified, so callers that stop at the first match depend on that order.
     */
    public HashSet<Integer> getRootIds(String strPkgName){
        try{
            if(!isDatabaseOpened()) {
                return null;
            }
            HashSet<Integer> ret = new HashSet<Integer>();
            List<Integer> ids = mDbFile.getRootIndexByPkgName(strPkgName);
            if(ids == null)
                return ret;
            for (Integer i : ids)
                ret.add(i);
            return ret;
        }catch (Exception e) {
        }
        return null;
    }

    /**
     * Decodes a record with DataInputStream, which reads big-endian ints and length-prefixed
     * modified UTF-8. The layout is: server index, a path count N with N blocks of (length 16 plus
     * 16 MD5 bytes), app name, one unnamed string, the package names, four ints, and the sub
     * entries. A record with N = 2 holds 4+4+2*(4+16) = 48 bytes before the app name. Any
     * malformed or truncated record throws, is caught, and gives null. mExts and
     * mUninstalledAdvice are never filled here.
     */
    public RootData getRootData(int rootNo){
        try {
            if (!isDatabaseOpened()) {
                return null;
            }
            byte[] rootData = mDbFile.getRawRootDataById(rootNo);
            if (rootData == null)
                return null;
            RootData data = new RootData();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rootData));
            data.mServerIndex = in.readInt();
            int pathLen = in.readInt();
            data.mPath = new ArrayList<FolderMd5>(pathLen);
            for (int i = 0; i < pathLen; ++i) {
                int md5Len = in.readInt();
                // Every path segment must be a 16-byte MD5. Any other length throws, and the catch
                // below turns the whole record into null.
                if (md5Len != 16)
                    throw new RuntimeException("invalidate md5 len");
                byte[] md5Data = new byte[16];
                in.read(md5Data);
                data.mPath.add(new FolderMd5(md5Data));
            }
            data.mAppName = in.readUTF();
            data.unknown = in.readUTF();
            data.mPkgNames = new ArrayList<String>();
            int pkgCount = in.readInt();
            for (int i = 0; i < pkgCount; ++i) {
                data.mPkgNames.add(in.readUTF());
            }
            // These four ints must be read in this order: app type, file type, clean type,
            // suggestion.
            data.mAppType = in.readInt();
            data.mFileType = in.readInt();
            data.mCleanType = in.readInt();
            data.mSuggestion = in.readInt();
            int subDataLen = in.readInt();
            // When there are no sub entries, mSubDatas stays null. Callers check for both null and
            // an empty list.
            if (subDataLen == 0)
                return data;
            data.mSubDatas = new ArrayList<SubData>(subDataLen);
            for (int i = 0; i < subDataLen; ++i) {
                SubData sub = new SubData();
                // Each sub entry repeats the path encoding of the root, followed by description,
                // an unnamed string, file type, clean type, suggestion and server index.
                pathLen = in.readInt();
                sub.mSubPath = new ArrayList<FolderMd5>(pathLen);
                for (int j = 0; j < pathLen; ++j) {
                    int md5Len = in.readInt();
                    if (md5Len != 16)
                        throw new RuntimeException("invalidate md5 len");
                    byte[] md5Data = new byte[16];
                    in.read(md5Data);
                    sub.mSubPath.add(new FolderMd5(md5Data));
                }
                sub.mDescription = in.readUTF();
                sub.unknown = in.readUTF();
                sub.mFileType = in.readInt();
                sub.mCleanType = in.readInt();
                sub.mSuggestion = in.readInt();
                sub.mServerIndex = in.readInt();
                data.mSubDatas.add(sub);
            }
            return data;
        }catch (Exception e) {
        }
        return null;
    }

    /**
     * Packs the path MD5s back to back, segment i at byte offset i*16, so three segments make a
     * 48-byte key. A null or empty path gives an empty list, not null. A segment shorter than 16
     * bytes makes arraycopy throw, and the result is null.
     */
    public ArrayList<PrefixRootId> prefixGetRootIds(ArrayList<FolderMd5> lastPath){
        try{
            if (!isDatabaseOpened()) {
                return null;
            }
            ArrayList<PrefixRootId> ret = new ArrayList<PrefixRootId>();
            if (lastPath == null) {
                return ret;
            }
            if(lastPath.size() == 0) {
                return ret;
            }

            byte[] pathByte = new byte[lastPath.size() * 16];
            for (int i = 0; i < lastPath.size(); ++i) {
                System.arraycopy(lastPath.get(i).getBytes(), 0, pathByte, i * 16, 16);
            }

            return mDbFile.getPrefixRootIdsByPathMd5(pathByte);
        }catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns -1 when the database is closed. This method has no try block, so exceptions from
     * mDbFile reach the caller.
     */
    public int GetRootAppType(String pkgName) {
        if (!isDatabaseOpened()) {
            return -1;
        }
        return mDbFile.getAppTypeByPkgName(pkgName);
    }
    /**
     * Open errors are swallowed, so construction always succeeds. Callers must check
     * isDatabaseOpened to know whether queries will return data.
     */
    public TrashClearDatabaseHelper(Context context)
    {
        tryLoadNativeLib(context);
        mContext = context;
        try{
            openDatabase();
        }catch (Throwable e){

        }
        isCancelled = false;
    }

    /**
     * Replaces mDbFile with a new instance from the factory, or with null when loading failed.
     */
    public void openDatabase() {
        try {
            mDbFile = getDbFileInstance(mContext);
            if (mDbFile != null) {
                mDbFile.isOpened();
            }
        } catch (Exception e) {
        }
    }

    public boolean isDatabaseOpened() {
        return mDbFile != null && mDbFile.isOpened();
    }

    /**
     * Cleans up the file and drops the reference. Afterwards queries return null or -1 until
     * openDatabase is called again. System.gc only requests a collection.
     */
    public void closeDatabase() {
        try {
            if(mDbFile != null) {
                mDbFile.cleanup();
            }
            mDbFile = null;
            System.gc();
        } catch (Exception e) {
        }

    }

    /**
     * The version reported is the database's net update count, or -1 when the database is closed.
     */
    public long getDatabaseVersion() {
        if( !isDatabaseOpened())
            return -1;
        return mDbFile.getNetUpdateCount();
    }

    /**
     * Looks only at the grandchildren of the given node. Each grandchild's folder-name MD5 is
     * queried as a one-segment path, and every hit becomes a PrefixPair that starts matching at
     * depth 1 under that folder. Returns null when the node has no children or the scan is
     * cancelled.
     */
    public List<TrashInfoDex> getTrashListMD5(DiskFolderInfoMD5 root) {
        if (root.subFolder == null)
            return null;
        ArrayList<TrashClearDatabaseHelper.PrefixPair> trashList = new ArrayList<TrashClearDatabaseHelper.PrefixPair>();
        ArrayList<FolderMd5> queryList = new ArrayList<FolderMd5>();
        for (DiskFolderInfoMD5 subDir : root.subFolder) {
            if (subDir.subFolder == null)
                continue;
            if (isCancelled)
                return null;
            for (DiskFolderInfoMD5 md5 : subDir.subFolder) {
                if (md5.FolderNameMD5.getBytes() != null) {
                    // One query list is reused for every folder. This is harmless because
                    // prefixGetRootIds copies its contents into a byte array before returning.
                    queryList.clear();
                    queryList.add(md5.FolderNameMD5);
                    ArrayList<PrefixRootId> rootids = prefixGetRootIds(queryList);
                    if (rootids == null)
                        continue;
                    for (PrefixRootId id : rootids) {
                        PrefixPair pair = new PrefixPair();
                        pair.mRootId = id.mRootId;
                        pair.mStartDepth = 1;
                        pair.mPrefixForder = md5;
                        trashList.add(pair);
                    }
                }
            }
        }

        return getTrashListByPrefixPairs(trashList);
    }

    /**
     * For each pair, decodes the root and asks scanPrefixFilePath to match the root's path below
     * the pair's prefix folder. Only the first matching pair for a root id produces an item, found
     * by a linear search of the items built so far. An exception returns the items built up to
     * that point.
     */
    private List<TrashInfoDex> getTrashListByPrefixPairs(ArrayList<PrefixPair> nodeList) {
        List<TrashInfoDex> trashList = null;
        try {
            trashList = new ArrayList<TrashInfoDex>();
            for (PrefixPair pair : nodeList) {
                if (isCancelled) {
                    return null;
                }
                RootData rootData = getRootData(pair.mRootId);
                if (rootData == null)
                    continue;
                System.currentTimeMillis();
                String find = ScanMD5FolderUtils.scanPrefixFilePath(rootData.mPath, pair.mPrefixForder, pair.mStartDepth);
                if (TextUtils.isEmpty(find))
                    continue;
                // This linear search makes the loop quadratic in the number of items; with a few
                // hundred hits it is still cheap.
                TrashInfoDex find2 = null;
                for (TrashInfoDex node : trashList) {
                    if (node.id == pair.mRootId) {
                        find2 = node;
                        break;
                    }
                }
                // one entry per root id
                if (find2 != null) {
                    continue;
                }

                TrashInfoDex trashInfodex = new TrashInfoDex();
                trashInfodex.path = find;
                trashInfodex.id = pair.mRootId;
                trashInfodex.desc = rootData.mAppName;
                trashInfodex.uninstalledAppDesc = trashInfodex.desc;
                // type and dbType both start as the record's app type. initRootTrashInfo below may
                // change type (dbType 4 becomes type 323), so it must run before the check that
                // follows.
                trashInfodex.type = rootData.mAppType;
                trashInfodex.dbType = rootData.mAppType;
                trashInfodex.dataType = rootData.mFileType;
                trashInfodex.clearType = rootData.mCleanType;

                setTrashInfoExtFields(rootData.mExts, trashInfodex);
                initRootTrashInfo(trashInfodex, rootData);

                // Items whose adjusted type is 323 get no package list.
                if (trashInfodex.type != 323) {
                    trashInfodex.pkgList = rootData.mPkgNames;
                }
                trashList.add(trashInfodex);
            }
        } catch (Exception e) {
        }
        return trashList;
    }

    /**
     * Builds a fresh sdcard tree, matches every root listed for the package, stamps the package
     * name on each result, and frees the tree. When the database is closed, getRootIds gives null,
     * the loop in getTrashListByRootIds throws, and an empty list comes back.
     */
    public List<TrashInfoDex> getTrashList(String strPkgName) {
        if (TextUtils.isEmpty(strPkgName))
            return null;
        HashSet<Integer> rootIndexList = getRootIds(strPkgName);
        DiskFolderInfoMD5 root = ScanMD5FolderUtils.getSdcardNode(mContext, null);
        List<TrashInfoDex> trashList = getTrashListByRootIds(rootIndexList, root);
        if (trashList != null) {
            for (TrashInfoDex info : trashList)
                info.packageName = strPkgName;
        }
        root.onDestroy();
        return trashList;
    }

    /**
     * Returns the union of package names over all roots that list this package. Duplicates are
     * removed with a linear contains check, and the order follows the HashSet's iteration order.
     * Returns null when the package has no roots.
     */
    public List<String> getPkgList(String strPkgName){
        if (TextUtils.isEmpty(strPkgName))
            return null;
        HashSet<Integer> rootIndexList = getRootIds(strPkgName);
        if (rootIndexList == null || rootIndexList.size() <= 0)
            return null;

        ArrayList<String> pkgNames = new ArrayList<String>();
        for (Integer id : rootIndexList) {
            RootData rootData = getRootData(id);
            if (rootData == null)
                continue;
            ArrayList<String> pkgs = rootData.mPkgNames;
            if (pkgs == null)
                continue;

            for (String pkg : pkgs) {
                if (!pkgNames.contains(pkg))
                    pkgNames.add(pkg);
            }
        }

        return pkgNames;
    }

    /**
     * Only a root whose first package equals the query counts. For a root listing [a, b], the
     * query "a" returns that root's app name, while "b" returns null unless another root lists b
     * first.
     */
    public String getAppNameByFirstPkg(String strPkgName){
        if (TextUtils.isEmpty(strPkgName))
            return null;
        HashSet<Integer> rootIndexList = getRootIds(strPkgName);
        if (rootIndexList == null || rootIndexList.size() <= 0)
            return null;

        for (Integer id : rootIndexList) {
            RootData rootData = getRootData(id);
            if (rootData == null)
                continue;
            List<String> pkgs = rootData.mPkgNames;
            if (pkgs == null)
                continue;

            if (pkgs.size() <= 0)
                continue;

            String first = pkgs.get(0);
            if (!first.equals(strPkgName))
                continue;
            return rootData.mAppName;
        }

        return null;
    }

    /**
     * Same item building as getTrashListByPrefixPairs, but each root path is matched from the top
     * of the sdcard tree. No per-id duplicate check is needed because the ids come from a HashSet.
     * A null id set throws and gives an empty list.
     */
    private List<TrashInfoDex> getTrashListByRootIds(HashSet<Integer> rootIndex, DiskFolderInfoMD5 root){
        List<TrashInfoDex> trashList = null;
        try{
            trashList = new ArrayList<TrashInfoDex>();
            for (Integer index : rootIndex) {
                if (isCancelled) {
                    return null;
                }

                RootData rootData = getRootData(index);
                if (rootData == null)
                    continue;
                String find = ScanMD5FolderUtils.scanSdcardNode(rootData.mPath, root);
                if (TextUtils.isEmpty(find))
                    continue;
                TrashInfoDex trashInfodex = new TrashInfoDex();
                trashInfodex.path = find;
                trashInfodex.id = index;
                trashInfodex.desc = rootData.mAppName;
                trashInfodex.uninstalledAppDesc = trashInfodex.desc;
                trashInfodex.type = rootData.mAppType;
                trashInfodex.dbType = rootData.mAppType;
                trashInfodex.dataType = rootData.mFileType;
                trashInfodex.clearType = rootData.mCleanType;
                setTrashInfoExtFields(rootData.mExts, trashInfodex);
                initRootTrashInfo(trashInfodex, rootData);

                if (trashInfodex.type != 323) {
                    trashInfodex.pkgList = rootData.mPkgNames;
                }

                trashList.add(trashInfodex);
            }
        }catch (Exception e){

        }
        return trashList;
    }

    /**
     * Normalizes the item first, then copies the suggestion and builds its advice. Parent and sub
     * are the same object here, so both "$n" and "$d" are replaced by this item's own desc.
     */
    public void initRootTrashInfo(TrashInfoDex trashInfodex, RootData data) {
        initRootTrashInfoSub(trashInfodex);
        if (data == null)
            return;
        trashInfodex.suggestion = data.mSuggestion;
        initClearAdvice(trashInfodex, trashInfodex, String.valueOf(trashInfodex.suggestion));
    }

    /**
     * A dbType of 4 forces type 323, and a clearType of 0 becomes 1. initChecked runs after both
     * adjustments.
     */
    public static void initRootTrashInfoSub(TrashInfoDex trashInfodex)
    {
        if (trashInfodex.dbType == 4)
            trashInfodex.type = 323;

        if (trashInfodex.clearType == 0)
            trashInfodex.clearType = 1;

        trashInfodex.initChecked();
    }

    /**
     * The fixed list of relative folder names is always returned. After it come matched paths for
     * download roots: for each sub entry with file type 7, the root path plus the sub path is
     * matched against the sdcard tree. Entries that fail to match, and any exception, leave the
     * list as built so far.
     */
    public List<String> getDownloadPathList(){
        ArrayList<String> files = new ArrayList<String>();
        files.add("download");
        files.add("qqbrowser/apk");
        files.add("qqbrowser/安装包");
        files.add("ucdownloads");
        files.add("baidu/appsearch/downloads");
        files.add("baidu/appsearch_lite/downloads");
        files.add("baidu/searchbox/downloads");
        files.add("baidu/flyflow/downloads");
        files.add("360browser");
        files.add("vivodownload");
        files.add("coloros/market/app");
        files.add("mimarket/files/apk");
        files.add("hispace/application");
        files.add("samsungapps");
        files.add("pp/downloader/apk");
        files.add("360download");
        files.add("wandoujia/app");
        files.add("tencent/tassistant/apk");
        try{
            ArrayList<Integer> indexList = getDownPathRootIds();
            if(indexList == null || indexList.size() <= 0)
                return files;
            DiskFolderInfoMD5 root = ScanMD5FolderUtils.getSdcardNode(mContext, null);
            for(Integer i : indexList){
                RootData data = getRootData(i);
                if(data == null)
                    continue;
                if(data.mSubDatas == null || data.mSubDatas.size() <= 0)
                    continue;
                for(SubData subData : data.mSubDatas){
                    if(subData.mFileType != 7)
                        continue;
                    // 5 is only an initial capacity; the combined path can be longer.
                    ArrayList<FolderMd5> path = new ArrayList<FolderMd5>(5);
                    path.addAll(data.mPath);
                    path.addAll(subData.mSubPath);
                    String str = ScanMD5FolderUtils.scanSdcardNode(path, root);
                    if(TextUtils.isEmpty(str))
                        continue;
                    files.add(str);
                }
            }
            root.onDestroy();
        }catch (Exception e){

        }
        return files;
    }

    public void filterRule(RootData rootData, TrashConfigHelper helper) {
        ArrayList<Integer> forbidList = new ArrayList<Integer>();
        for(SubData subData : rootData.mSubDatas){
            if(subData.mSubPath.size() <= 0)
                continue;
            if(!subData.mSubPath.get(0).equals(FolderMd5.REGULAR_EXPRESSION))
                continue;
            TrashInfoDex subTrashInfo = new TrashInfoDex();
            setTrashInfoExtFields(subData.mExts, subTrashInfo);
            if (TextUtils.isEmpty(subTrashInfo.manualCleanAdivse))
                continue;
            if (subTrashInfo.manualCleanAdivse.length() <= RULE_KEY.length())
                continue;

            // Cuts off as many characters as RULE_KEY has, whatever those characters are.
            String ruleData = subTrashInfo.manualCleanAdivse.substring(RULE_KEY.length(), subTrashInfo.manualCleanAdivse.length());
            if (!ruleData.startsWith("22;"))
                continue;

            String[] ruleSplit = ruleData.split(";");
            if (ruleSplit.length > 4) {
                String rawForbid = ruleSplit[4];
                if (rawForbid.equals("*"))
                    continue;

                String[] forbids = rawForbid.split(",");
                for(String forbid : forbids) {
                    forbidList.add(Integer.parseInt(forbid));
                }
            }
        }

        for (Integer forbid : forbidList) {
            Iterator<SubData> iter = rootData.mSubDatas.iterator();
            while(iter.hasNext()) {
                SubData data = iter.next();
                // forbid is unboxed here, so this compares values, not Integer identity.
                if (data.mServerIndex == forbid) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Builds one child item per sub entry, after filterRule. A sub path is resolved as follows. An
     * empty path uses the parent path. A regex rule uses the parent path and stores the rule. A
     * lone wildcard uses the parent path. A leading wildcard with more segments gives a
     * multiPathList from ScanStarPath. Anything else is matched with scanFilePath. Children
     * without a path are dropped. An unknown id throws inside the try and gives an empty list; a
     * root with no sub entries gives null.
     */
    public List<TrashInfoDex> getTrashDetailList(TrashInfoDex trashInfodex, String strPkgName, ArrayList<String> downList, TrashConfigHelper helper) {
        RootData rootData = getRootData(trashInfodex.id);

        List<TrashInfoDex> subTrashInfodexList = null;
        try {
            subTrashInfodexList = new ArrayList<TrashInfoDex>();
            if (rootData.mSubDatas == null || rootData.mSubDatas.size() == 0)
                return null;
            // A non-null date list means the parent folder has date-named subfolders. The list is
            // used to mark children below and passed to the wildcard scan.
            List<RegRuleProvider.DatePathFolder> datePathList = helper.getDatePathList(trashInfodex.path.toLowerCase(Locale.US));
            boolean hasDateNode;
            if (datePathList != null) {
                hasDateNode = true;
            } else
                hasDateNode = false;
            List<String> unmatchedList = null;
            // Built once, on the first sub entry that needs it, and reused for every later one. It
            // is destroyed at the end of the normal path.
            DiskFolderInfoMD5 matchDDMD5 = null;
            // unmatchedList exists only when upload scanning is on; otherwise scanFilePath
            // receives null.
            if (ScanUploadFolder.mShoudScan) {
                unmatchedList = new ArrayList<String>();
            }
            filterRule(rootData, helper);
            // The check is repeated because filterRule may have removed every sub entry.
            if (rootData.mSubDatas == null || rootData.mSubDatas.size() == 0)
                return null;

            int i = 0;
            for (SubData subData : rootData.mSubDatas){
                TrashInfoDex subTrashInfo = new TrashInfoDex();
                // The increment comes first, so indexes start at 1: parent id 0x1234 gives
                // 0x101234 for the first child and 0x301234 for the third.
                ++i;
                // sub item id: parent id with the item index in the high bits
                subTrashInfo.id = trashInfodex.id | (i << 20);
                subTrashInfo.desc = subData.mDescription;
                subTrashInfo.dataType = subData.mFileType;
                subTrashInfo.clearType = subData.mCleanType;
                subTrashInfo.suggestion = subData.mSuggestion;

                setTrashInfoExtFields(subData.mExts, subTrashInfo);
                subTrashInfo.uninstalledAppDesc = trashInfodex.uninstalledAppDesc;

                // initSubTrashInfo repeats this defaulting after the advice is set, so a 0 clear
                // type never survives.
                if (subTrashInfo.clearType == 0)
                    subTrashInfo.clearType = 1;

                if (subData.mSubPath.size() <= 0) {
                    subTrashInfo.path = trashInfodex.path;
                } else {
                    boolean isRegRule = false;
                    int starIndex = -1;
                    // A regex rule needs both the marker as first segment and an "arti_advice"
                    // longer than the rule prefix. The rule text then replaces the advice, and the
                    // path stays the parent's.
                    if (subData.mSubPath.size() > 0 && subData.mSubPath.get(0).equals(FolderMd5.REGULAR_EXPRESSION)
                            && !TextUtils.isEmpty(subTrashInfo.manualCleanAdivse) && subTrashInfo.manualCleanAdivse.length() > RULE_KEY.length()) {
                        isRegRule = true;
                    } else {
                        // only the first segment may be a wildcard
                        for (int beginIndex = 0; beginIndex < subData.mSubPath.size(); ++beginIndex) {
                            if (beginIndex < 1 && subData.mSubPath.get(beginIndex).equals(FolderMd5.ANY)) {
                                starIndex = beginIndex;
                                break;
                            }
                        }
                    }

                    System.currentTimeMillis();
                    if (isRegRule) {
                        subTrashInfo.path = trashInfodex.path;
                        // The rule text without the prefix goes to rule, and the advice is cleared
                        // so that initClearAdvice does not show the rule text as advice.
                        subTrashInfo.rule = subTrashInfo.manualCleanAdivse.substring(RULE_KEY.length(), subTrashInfo.manualCleanAdivse.length());
                        subTrashInfo.manualCleanAdivse = "";
                    } else if (subData.mSubPath.size() == 1 && starIndex == 0) {
                        subTrashInfo.path = trashInfodex.path;
                    } else if (starIndex == 0) {
                        if (matchDDMD5 == null) {
                            matchDDMD5 = ScanMD5FolderUtils.getRootFolder(downList, trashInfodex.path);
                        }
                        // Drops the wildcard segment before the star scan. Every getRootData call
                        // decodes a new RootData, so this change affects only the current call.
                        subData.mSubPath.remove(0);
                        subTrashInfo.multiPathList = ScanStarPath.getInstance().check(subData.mSubPath,
								matchDDMD5, subTrashInfo, hasDateNode);

                    } else {
                        if (matchDDMD5 == null) {
                            matchDDMD5 = ScanMD5FolderUtils.getRootFolder(downList, trashInfodex.path);
                        }
                        subTrashInfo.path = ScanMD5FolderUtils.scanFilePath(subData.mSubPath, matchDDMD5, unmatchedList);
                    }
                }

                // Runs before the path filter, so advice and type are set even on children that
                // are then dropped.
                initSubTrashInfo(trashInfodex, subTrashInfo, strPkgName, String.valueOf(subData.mSuggestion));
                if (!TextUtils.isEmpty(subTrashInfo.path)) {
                    // Date folders are matched by exact lower-case path equality; the first match
                    // sets dateNum and isInDate.
                    if (hasDateNode && datePathList != null) {
                        String subPath = subTrashInfo.path.toLowerCase(Locale.US);
                        for (RegRuleProvider.DatePathFolder date : datePathList) {
                            if (!subPath.equals(date.mName))
                                continue;
                            subTrashInfo.dateNum = date.mDateNum;
                            subTrashInfo.isInDate = true;
                            break;
                        }
                    }
                    subTrashInfodexList.add(subTrashInfo);
                }
            }
            // For each direct child folder of the matched root, if no kept item's path (or any of
            // its multi paths) starts with that folder's path, the folder is added to
            // unmatchedList once. Then overlapping multi paths are pruned, entries that exactly
            // equal a kept path are removed, and the rest go to the trash log.
            if (ScanUploadFolder.mShoudScan) {
                if (matchDDMD5 != null) {
                    if (matchDDMD5 != null && matchDDMD5.subFolder != null
                            && matchDDMD5.subFolder.size() != 0) {
                        for (DiskFolderInfoMD5 folderMd5 : matchDDMD5.subFolder) {
                            boolean find = false;
                            for (TrashInfoDex node : subTrashInfodexList) {
                                if (node.multiPathList != null) {
                                    boolean isFind = false;
                                    for (String str : node.multiPathList) {
                                        if (str.startsWith(folderMd5.FolderPath)) {
                                            isFind = true;
                                            break;
                                        }
                                    }
                                    if (!isFind) {
                                        continue;
                                    }
                                } else if (!node.path.startsWith(folderMd5.FolderPath)) {
                                    continue;
                                }
                                find = true;
                                break;
                            }
                            if (!find) {
                                if (!unmatchedList.contains(folderMd5.FolderPath))
                                    unmatchedList.add(folderMd5.FolderPath);
                            }
                        }
                    }
                }

                // Must run before the pruning loop so that the loop compares against the reduced
                // multi-path lists.
                removeMultiPath(subTrashInfodexList);

                // The loop runs backwards so that remove(m) does not shift entries it has not
                // visited yet.
                for (int m = unmatchedList.size() - 1; m >= 0; --m) {
                    String unmatch = unmatchedList.get(m);
                    boolean find = false;
                    for (TrashInfoDex node : subTrashInfodexList) {
                        if (node.multiPathList != null) {
                            for (String str : node.multiPathList) {
                                if (str.equals(unmatch)) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find)
                                break;
                        } else if (node.path.equals(unmatch)) {
                            find = true;
                            break;
                        }
                    }
                    if (find) {
                        unmatchedList.remove(m);
                    }
                }

                ScanUploadFolder.addToTrashLog(mContext, unmatchedList);
            }
            if (matchDDMD5 != null) {
                matchDDMD5.onDestroy();
            }
            return subTrashInfodexList;
        }catch (Exception e){
        }
        return subTrashInfodexList;
    }

    /**
     * Appends one catch-all item covering the parent folder, with every already-found path as an
     * ignore entry. It returns the same list instance it was given. Nothing is added when the list
     * is null, when sUseSDKDelete is off, or when any existing item's path equals the parent path.
     */
    public List<TrashInfoDex> getUninstalledTrashOthers(TrashInfoDex parent,
            ArrayList<String> downList, List<TrashInfoDex> subTrashInfodexList) {
        if (subTrashInfodexList == null){
            // no trash result
            return subTrashInfodexList;
        }

        // Together with the loop below, this stops the catch-all whenever some item already covers
        // exactly the parent folder. An empty list still gets the catch-all.
        if (subTrashInfodexList.size() == 1 && subTrashInfodexList.get(0).path.equals(parent.path)) {
            // append others is same to root, ignore
            return subTrashInfodexList;
        }

        if (!ClearModule.sUseSDKDelete) {
            return subTrashInfodexList;
        }

        if (subTrashInfodexList.size() > 1) {
            for (TrashInfoDex subTrash : subTrashInfodexList) {
                if (subTrash != null && subTrash.path != null && subTrash.path.equals(parent.path)) {
                    // check dup
                    return subTrashInfodexList;
                }
            }
        }

        TrashInfoDex subTrashInfo = new TrashInfoDex();
        // The id is the parent id OR a fixed constant, so it keeps the parent's low bits and
        // differs from the parent id itself.
        subTrashInfo.id = parent.id | 0x3e900000;
        // The label is looked up as a string resource by name, with the given English text as
        // fallback. A clear type of 1 switches it to the media-files label.
        subTrashInfo.desc = TrashClearUtils.getResStringById(mContext, "clear_sdk_uninstalled_other", "Other Files");
        subTrashInfo.dataType = 8;
        subTrashInfo.clearType = parent.uninstalledClearType;
        if (subTrashInfo.clearType == 1) {
            subTrashInfo.desc = TrashClearUtils.getResStringById(mContext, "clear_sdk_uninstalled_media", "Media Files");
        }

        subTrashInfo.initChecked();
        subTrashInfo.path = parent.path;
        subTrashInfo.type = 33;

        subTrashInfo.isUninstalledOtherItem = true;
        subTrashInfo.isUninstalledOtherItemValid = false;
        subTrashInfo.uninstalledAppDesc = parent.uninstalledAppDesc;

        subTrashInfo.unintalledIgnoreDirList = new ArrayList<String>();
        // Wildcard children add all their multi paths and other children add their single path,
        // all lower-cased.
        for (TrashInfoDex info : subTrashInfodexList) {
            if (info.multiPathList != null) {
                for (String path : info.multiPathList) {
                    String tmpPath = path.toLowerCase(Locale.US);
                    subTrashInfo.unintalledIgnoreDirList.add(tmpPath);
                }
            } else  {
                String tmpPath = info.path.toLowerCase(Locale.US);
                subTrashInfo.unintalledIgnoreDirList.add(tmpPath);
            }
        }
        // In reverse lexicographic order a longer path comes before its own prefix, for example
        // "/a/b/c" before "/a/b", so deeper folders are seen first.
        Collections.sort(subTrashInfo.unintalledIgnoreDirList, Collections.reverseOrder());

        // The parent's packages are copied into a new list, and packageName becomes the first
        // non-empty one.
        List<String> rawPkgList = parent.pkgList;
        if (rawPkgList != null) {
            subTrashInfo.pkgList = new ArrayList<String>();
            for (String rawPkg : rawPkgList) {
                subTrashInfo.pkgList.add(rawPkg);
                if (TextUtils.isEmpty(subTrashInfo.packageName))
                    subTrashInfo.packageName = rawPkg;
            }
        }

        subTrashInfodexList.add(subTrashInfo);
        return subTrashInfodexList;
    }

    /**
     * Works like getTrashDetailList with four differences. The clear type starts from
     * mUninstalledAdvice (0 for decoded records, then raised to 1 or overridden by
     * "uninstalled_type"). There is no upload-scan bookkeeping. dateNum is forced to 0. The
     * package name falls back to the parent's first package. An unknown id throws inside the try
     * and returns null, because the list is not yet created.
     */
    public List<TrashInfoDex> getUninstalledTrashDetailList(TrashInfoDex trashInfodex, String strPkgName, ArrayList<String> downList, TrashConfigHelper helper) {
        RootData rootData = getRootData(trashInfodex.id);
        List<TrashInfoDex> subTrashInfodexList = null;
        try {
            if (rootData.mSubDatas == null || rootData.mSubDatas.size() == 0)
                return null;
            subTrashInfodexList = new ArrayList<TrashInfoDex>();
            // Here the date list only decides hasDateNode for the wildcard scan; children are not
            // marked with dates.
            List<RegRuleProvider.DatePathFolder> datePathList = helper.getDatePathList(trashInfodex.path.toLowerCase(Locale.US));
            boolean hasDateNode;
            if (datePathList != null) {
                hasDateNode = true;
            } else
                hasDateNode = false;

            filterRule(rootData, helper);
            if (rootData.mSubDatas == null || rootData.mSubDatas.size() == 0)
                return null;

            DiskFolderInfoMD5 matchDDMD5 = null;
            int i = 0;
            for (SubData subData : rootData.mSubDatas){
                TrashInfoDex subTrashInfo = new TrashInfoDex();
                ++i;
                subTrashInfo.id = trashInfodex.id | (i << 20);
                subTrashInfo.desc = subData.mDescription;
                subTrashInfo.dataType = subData.mFileType;
                subTrashInfo.clearType = subData.mUninstalledAdvice;
                subTrashInfo.suggestion = subData.mSuggestion;

                setTrashInfoExtFields(subData.mExts, subTrashInfo);
                subTrashInfo.uninstalledAppDesc = trashInfodex.uninstalledAppDesc;

                if (subData.mSubPath.size() <= 0) {
                    subTrashInfo.path = trashInfodex.path;
                } else {
                    boolean isRegRule = false;
                    int starIndex = -1;
                    if (subData.mSubPath.size() > 0 && subData.mSubPath.get(0).equals(FolderMd5.REGULAR_EXPRESSION)
                            && !TextUtils.isEmpty(subTrashInfo.manualCleanAdivse) && subTrashInfo.manualCleanAdivse.length() > RULE_KEY.length()) {
                        isRegRule = true;
                    } else {
                        // only the first segment may be a wildcard
                        for (int beginIndex = 0; beginIndex < subData.mSubPath.size(); ++beginIndex) {
                            if (beginIndex < 1 && subData.mSubPath.get(beginIndex).equals(FolderMd5.ANY)) {
                                starIndex = beginIndex;
                                break;
                            }
                        }
                    }

                    System.currentTimeMillis();
                    if (isRegRule) {
                        subTrashInfo.path = trashInfodex.path;
                        subTrashInfo.rule = subTrashInfo.manualCleanAdivse.substring(RULE_KEY.length(), subTrashInfo.manualCleanAdivse.length());
                        subTrashInfo.manualCleanAdivse = "";
                    } else if (subData.mSubPath.size() == 1 && starIndex == 0) {
                        subTrashInfo.path = trashInfodex.path;
                    } else if (starIndex == 0) {
                        if (matchDDMD5 == null) {
                            matchDDMD5 = ScanMD5FolderUtils.getRootFolder(downList, trashInfodex.path);
                        }
                        subData.mSubPath.remove(0);
                        subTrashInfo.multiPathList = ScanStarPath.getInstance().check(subData.mSubPath, matchDDMD5, subTrashInfo, hasDateNode);

                    } else {
                        if (matchDDMD5 == null) {
                            matchDDMD5 = ScanMD5FolderUtils.getRootFolder(downList, trashInfodex.path);
                        }
                        subTrashInfo.path = ScanMD5FolderUtils.scanFilePath(subData.mSubPath, matchDDMD5, null);
                    }
                }

                initSubTrashInfo(trashInfodex, subTrashInfo, strPkgName, String.valueOf(subData.mSuggestion));
                // When no package name was passed, the child takes the parent's first package; an
                // empty package list leaves it null.
                if (strPkgName == null && trashInfodex.pkgList != null) {
                    subTrashInfo.packageName = trashInfodex.pkgList.size() > 0 ? trashInfodex.pkgList.get(0) : null;
                }
                if (!TextUtils.isEmpty(subTrashInfo.path)) {
                    subTrashInfo.dateNum = 0;
                    subTrashInfodexList.add(subTrashInfo);
                }
            }
            if (matchDDMD5 != null) {
                matchDDMD5.onDestroy();
            }
            return subTrashInfodexList;
        }catch (Exception e){
        }
        return subTrashInfodexList;
    }

    /**
     * For each item with multi paths, drops every multi path that starts with the path of any item
     * in the list, and removes the item once none remain. Both loops run backwards so removals do
     * not skip entries. Example: an item path "/sd/x/cache" removes a multi path
     * "/sd/x/cache/tmp".
     */
    private void removeMultiPath(List<TrashInfoDex> trashInfoList) {
        if (trashInfoList.size() > 0) {
            for (int i = trashInfoList.size() - 1; i >= 0; --i) {
                TrashInfoDex trashInfo = trashInfoList.get(i);
                if (trashInfo.multiPathList == null)
                    continue;
                for (int j = trashInfo.multiPathList.size() - 1; j >= 0; --j) {
                    String path = trashInfo.multiPathList.get(j);
                    for (TrashInfoDex remove : trashInfoList) {
                        if (!path.startsWith(remove.path))
                            continue;
                        trashInfo.multiPathList.remove(j);
                        break;
                    }
                }
                if (trashInfo.multiPathList.size() == 0)
                    trashInfoList.remove(i);
            }
        }
    }

    /**
     * Copies package and type fields from the parent, then sets the advice and defaults clearType
     * 0 to 1. For parents of type 33, a missing package name is taken from the parent's first
     * package, and a non-zero "uninstalled_type" replaces the clear type. initChecked runs last,
     * after every adjustment.
     */
    public void initSubTrashInfo(TrashInfoDex parent, TrashInfoDex subTrashInfo, String strPkgName, String suggestion)
    {
        subTrashInfo.packageName = strPkgName;
        subTrashInfo.pkgList = parent.pkgList;
        subTrashInfo.type = parent.type;
        subTrashInfo.dbType = parent.dbType;

        initClearAdvice(parent, subTrashInfo, suggestion);

        if (subTrashInfo.clearType == 0)
            subTrashInfo.clearType = 1;

        if (parent.type == 33) {
            if (TextUtils.isEmpty(subTrashInfo.packageName) && parent.pkgList != null && parent.pkgList.size() > 0) {
                subTrashInfo.packageName = parent.pkgList.get(0);
            }

            if (subTrashInfo.uninstalledClearType != 0) {
                subTrashInfo.clearType = subTrashInfo.uninstalledClearType;
            }
        }

        subTrashInfo.uninstalledAppDesc = parent.uninstalledAppDesc;
        subTrashInfo.initChecked();
    }

    /**
     * Looks up the advice template by suggestion number, replaces "$n" with the parent's desc and
     * "$d" with the sub item's desc, and lets a non-empty "arti_advice" override the result. With
     * "Delete $d of $n", parent "Foo" and sub "cache", the advice becomes "Delete cache of Foo".
     */
    public void initClearAdvice(TrashInfoDex parent, TrashInfoDex subTrashInfo, String suggestion)
    {
        if (mAdviceMap == null) {
            mAdviceMap = getSubPathDeleteAdvice();
        }

        if (mAdviceMap != null) {
            String advice = mAdviceMap.get(suggestion);
            if (!TextUtils.isEmpty(advice)) {
                subTrashInfo.clearAdvice = advice;
                if (!TextUtils.isEmpty(parent.desc)) {
                    subTrashInfo.clearAdvice = subTrashInfo.clearAdvice.replace("$n", parent.desc);
                }
                if (!TextUtils.isEmpty(subTrashInfo.desc)) {
                    subTrashInfo.clearAdvice = subTrashInfo.clearAdvice.replace("$d", subTrashInfo.desc);
                }
            }
        }

        if (!TextUtils.isEmpty(subTrashInfo.manualCleanAdivse))
            subTrashInfo.clearAdvice = subTrashInfo.manualCleanAdivse;

    }

    /**
     * Parses "key;text" rows that have exactly two fields, so text that contains ';' is skipped.
     * Keys "t<num>" become advice templates keyed by num, and keys starting with "$" become
     * placeholders that are then replaced in every template. With "t3;Remove $x" and "$x;old
     * logs", "3" maps to "Remove old logs". Returns null when the type table is empty or
     * unavailable.
     */
    public HashMap<String, String> getSubPathDeleteAdvice(){
        HashMap<String, String> typeTable = null;
        HashMap<String, String> inputTable = null;
        try{
            ArrayList<String> typeList = getTypeTable();
            if(typeList == null || typeList.size() <= 0){
                return typeTable;
            }
            typeTable = new HashMap<String, String>();
            inputTable = new HashMap<String, String>();
            for (String typeStr : typeList){
                String[] splitTemp = typeStr.split(";");
                if(splitTemp.length != 2)
                    continue;
                String type = splitTemp[0];
                String words = splitTemp[1];
                if(TextUtils.isEmpty(type) || TextUtils.isEmpty(words))
                    continue;
                if(type.startsWith("t"))
                    typeTable.put(type.substring(1), words);
                else if(type.startsWith("$")) {
                    inputTable.put(type, words);
                }
            }
        }catch (Exception e){

        }

        if (typeTable == null) {
            return null;
        }

        if (inputTable == null) {
            return typeTable;
        }

        // expand "$" placeholders in each advice text
        for (HashMap.Entry<String, String> item : typeTable.entrySet()) {
            String adviceRaw = item.getValue();

            // Placeholders are applied in HashMap iteration order, which is unspecified. The order
            // only matters when one replacement text contains another placeholder key.
            Iterator iterator = inputTable.entrySet().iterator();
            String value = adviceRaw;
            while (iterator.hasNext()) {
                HashMap.Entry<String, String> entry = (HashMap.Entry<String, String>) iterator.next();
                value = value.replace(entry.getKey(), entry.getValue());
            }

            // setValue during iteration over entrySet is allowed because it does not change the
            // map's structure.
            item.setValue(value);
        }

        return typeTable;
    }

    /**
     * Collects "&name;text" rows into a map keyed by the lower-cased name. Unlike the advice map,
     * it returns an empty map, not null, when the table is missing.
     */
    public HashMap<String, String> getAndroidDirDesc(){
        HashMap<String, String> typeTable = null;
        try{
            typeTable = new HashMap<String, String>();
            ArrayList<String> typeList = getTypeTable();
            if(typeList == null || typeList.size() <= 0){
                return typeTable;
            }
            for (String typeStr : typeList){
                String[] splitTemp = typeStr.split(";");
                if(splitTemp.length != 2)
                    continue;
                String type = splitTemp[0];
                String words = splitTemp[1];
                if(TextUtils.isEmpty(type) || TextUtils.isEmpty(words))
                    continue;
                if(type.startsWith("&"))
                    typeTable.put(type.substring(1).toLowerCase(Locale.US), words);
            }
        }catch (Exception e){

        }
        return typeTable;
    }

    /**
     * Only two keys are recognized: "arti_advice" sets the manual advice, and "uninstalled_type"
     * sets the uninstalled clear type when its value parses as an int. A non-numeric value keeps
     * the previous type.
     */
    private void setTrashInfoExtFields(Map<String, String> extMaps, TrashInfoDex trashInfodex) {
        if (extMaps == null || trashInfodex == null)
            return;
        for (Iterator<Map.Entry<String, String>> it = extMaps.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            if (entry == null)
                continue;
            String key = entry.getKey();
            if (key == null)
                continue;
            if (key.equals("arti_advice")) {
                trashInfodex.manualCleanAdivse = entry.getValue();
            } else if (key.equals("uninstalled_type")) {
                String entryStr = entry.getValue();
                if (!TextUtils.isEmpty(entryStr)) {
                    try {
                        trashInfodex.uninstalledClearType = Integer.parseInt(entryStr);
                    } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Returned by the prefix lookup on mDbFile; only mRootId is read in this class.
     */
    public static class PrefixRootId {
        public ArrayList<FolderMd5> mRootPath;
        public int mRootId;
    }

    /**
     * One decoded sub entry of a root. getRootData fills every field except mUninstalledAdvice,
     * which stays 0, and mExts, which stays null.
     */
    public static class SubData {
        public ArrayList<FolderMd5> mSubPath;
        public String mDescription;
        public String unknown;
        public int mFileType;
        public int mCleanType;
        public int mUninstalledAdvice = 0;
        public int mSuggestion;
        public int mServerIndex;
        public Map<String, String> mExts;
    }

    /**
     * One decoded root record. mSubDatas is null when the record has no sub entries, and mExts is
     * not filled by getRootData.
     */
    public static class RootData {
        public ArrayList<FolderMd5> mPath;
        public String mAppName;
        public int mAppType;
        public int mFileType;
        public int mCleanType;
        public int mServerIndex;
        public ArrayList<SubData> mSubDatas;
        public ArrayList<String> mPkgNames;
        public int mSuggestion;
        public String unknown;
        public Map<String, String> mExts;
    }

    /**
     * Pairs a root id with the folder whose name matched, and gives the depth at which matching of
     * the root path continues under that folder.
     */
    private static class PrefixPair {
        public int mStartDepth;
        public int mRootId;
        public DiskFolderInfoMD5 mPrefixForder;
    }

    public interface Callback {
        public void onDataUpdate(TrashInfoDex trash);
    }

    private static void traceMemory(Context ctx, String flag)
    {
    }
}
