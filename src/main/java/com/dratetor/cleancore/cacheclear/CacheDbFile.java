/*
 * Wraps a native cache-cleaning database that the native library refers to by an integer token.
 * Construction loads the native library, and then load or generateInterDbFile opens the file. When
 * the file can't be read, they extract a bundled asset copy or write an empty structure instead.
 * The query methods pass the token to native calls and parse the byte arrays those calls return.
 * Every native load, save and create runs between timedLock and unlock on the locker from
 * getProcessLocker, waiting as long as getLockTimeval allows. The token field is the shared state:
 * zero means not opened, and every query returns null, zero or false until load sets it.
 */
package com.dratetor.cleancore.cacheclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.cacheclear.data.CacheDbData;
import com.dratetor.cleancore.cacheclear.utils.GPBC;
import com.dratetor.cleancore.cacheclear.utils.Utils;
import com.dratetor.cleancore.opti.jni.dex.TrashClearDatabaseNative;
import com.dratetor.cleancore.opti.utils.JavaProcessLockDex;
import com.dratetor.cleancore.plugins.MobilesafeSharePref;
import com.dratetor.cleancore.trashclear.FolderMd5;
import com.dratetor.cleancore.trashclear.TrashClearDatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CacheDbFile {
    protected static final boolean DEBUG = false;
    protected static final String TAG = "trashclear_native";

    /**
     * Native handle of the opened database; 0 means not opened, and nativeload overwrites it on
     * each attempt, including with 0 on failure.
     */
    private int mDbTokenId = 0;
    private final String mAssetFileName;
    private final String mDbFilePath;
    private final JavaProcessLockDex sLocker = new JavaProcessLockDex("o_c_m_db1.locker");
    protected final Context mContext;

    public CacheDbFile(Context context, String assetFileName, String dbFilePath) {
        // 首先加载本地库，之后就可以使用jni了
        TrashClearDatabaseNative.tryLoadNativeLib(context);

        mContext = context;
        mAssetFileName = assetFileName;
        // With no explicit path the file lives in the app's files directory under the asset's own
        // name, so load can extract the asset straight to it.
        if (dbFilePath == null)
            mDbFilePath = mContext.getFilesDir().getAbsolutePath() + File.separator + mAssetFileName;
        else
            mDbFilePath = dbFilePath;
    }

    // 生成一个空的数据库文件
    private static synchronized boolean createEmptyDbFile(Context context, String dbPath, JavaProcessLockDex sLocker,
                                                          int lockval) {
        // Serializes a CacheDbData holding only an empty type table and passes the bytes and the
        // path to native code under the lock; any exception, including a lock timeout, leaves the
        // result false.
        boolean b = false;

        JavaProcessLockDex lock = null;
        try {
            CacheDbData data = new CacheDbData();
            data.type_tables = new CacheDbData.TypeTable();
            byte[] serialBytes = GPBC.saveStructDirect(data, data.computeSaveSize());
            lock = sLocker;
            // A timeout becomes an exception so the catch below returns false without calling
            // native code.
            if (!sLocker.timedLock(context, false, lockval))
                throw new RuntimeException();

            b = TrashClearDatabaseNative.f20003(dbPath, serialBytes);
        } catch (Exception e) {
            // do nothing
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }

        return b;
    }

    /**
     * Makes sure a usable database file exists at dbFilePath and reports through isEmpty[0]
     * whether it holds data. An existing file is opened with load, which may re-extract the asset;
     * if that fails, or no file exists, an empty file is written and isEmpty[0] is true. Without
     * the native library it returns false and leaves isEmpty[0] false. The temporary instance is
     * released in finally.
     */
    public static synchronized boolean generateInterDbFile(Context context, String assetsFileName, String dbFilePath,
                                                           boolean[] isEmpty) {
        TrashClearDatabaseNative.tryLoadNativeLib(context);
        CacheDbFile cacheDbFile = null;
        boolean res = false;
        try {
            if(isEmpty != null) {
                isEmpty[0] = false;
            }
            if (!TrashClearDatabaseNative.nativeLibLoaded()) {
                return res;
            }

        /*
		 * 这里的流程设计逻辑是， 如果本地数据库畸形了，直接重新生成一个空的 之后等待服务器下发数据，更新即可
		 */
            cacheDbFile = new CacheDbFile(context, assetsFileName, dbFilePath);
            File dbFile = new File(dbFilePath);
            if (dbFile.exists()) {
                // 加载数据库并创建实例
                boolean loadResult = cacheDbFile.load();
                if (!loadResult) {
                    if(isEmpty != null) {
                        isEmpty[0] = true;
                    }
                    // 开始创建空的数据库
                    res = createEmptyDbFile(context, dbFilePath,
                            cacheDbFile.getProcessLocker(),
                            cacheDbFile.getLockTimeval());
                }
                else {
                    if(isEmpty != null) {
                        // Only here, after a successful load, is emptiness asked of the native
                        // database itself.
                        isEmpty[0] = cacheDbFile.isEmpty();
                    }
                    res = loadResult;
                }
            }
            else {
                // 开始创建空的数据库
                if(isEmpty != null) {
                    isEmpty[0] = true;
                }
                res = createEmptyDbFile(context, dbFilePath, cacheDbFile.getProcessLocker(),
                        cacheDbFile.getLockTimeval());
            }
        } catch(Exception e) {
        }
        finally {
            if (cacheDbFile != null)
                cacheDbFile.cleanup();
        }

        return res;
    }

    private static boolean extractDbFileFromAssets(Context context, String srcFileName, String dstFileName,
                                                   JavaProcessLockDex lock, int lockval) {
        return Utils.extractAssetsFile(context, srcFileName, dstFileName, lock, false, lockval);
    }

    private static boolean nativeSaveDbFile(int tokenId, String dstFileName, JavaProcessLockDex lock, Context context,
                                            int lockval) {
        // Writes the database held by tokenId to dstFileName under the lock; a lock timeout or any
        // exception returns false.
        boolean b = false;
        try {
            if (!lock.timedLock(context, false, lockval))
                throw new RuntimeException();

            b = TrashClearDatabaseNative.f20004(tokenId, dstFileName);
        } catch (Exception e) {
            // do nothing
        } finally {
            if (lock != null)
                lock.unlock();
        }
        return b;
    }

    private static int nativeLoadDbFile(String path, String dbPath, JavaProcessLockDex lock,
                                        Context context, int lockval) {
        // Opens file dbPath inside directory path and returns its token, or 0 when the lock times
        // out, an exception occurs or the native call returns 0.
        int tokenId = 0;
        try {
            if (!lock.timedLock(context, false, lockval))
                throw new RuntimeException();

            tokenId = TrashClearDatabaseNative.f20001(path, dbPath);
        } catch (Exception e) {
            // do nothing
        } finally {
            if (lock != null)
                lock.unlock();
        }

        return tokenId;
    }


    public boolean isOpened() {
        return mDbTokenId != 0;
    }

    // 数据库是否为空
    public boolean isEmpty() {
        // Without the library or an open token this answers false, so an unopened database is
        // never reported as empty.
        if (!TrashClearDatabaseNative.nativeLibLoaded()) {
            return false;
        }

        return isOpened() ? TrashClearDatabaseNative.f20019(mDbTokenId) : false;
    }

    public boolean load() {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return false;

        // Tries the file on disk first; only if that fails is the asset copied over mDbFilePath
        // and loaded once more, and a second failure returns false.
        boolean b = nativeload();
        if (b == false) { // 加载失败
            // 首先将数据库文件从我们的包中拷贝出来放到data目录下
            if (!extractDbFileFromAssets(mContext, mAssetFileName, mDbFilePath, getProcessLocker(), getLockTimeval()))
                return false;

            // 再次加载数据库
            b = nativeload();
            if (b == false)
                return false;
        }

        return b;
    }

    public boolean save() {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return false;

        if (!isOpened())
            return false;

        boolean b = nativeSaveDbFile(mDbTokenId, mDbFilePath, getProcessLocker(), mContext, getLockTimeval());

        // After a successful write the native query structures are rebuilt and the database's net
        // update count is stored in preferences, so getUpdateCountPref then reports the saved
        // count.
        if (b == true) {
            buildQuerys();
            resetUpdateCountPref(mContext, getNetUpdateCount());
        }
        return b;
    }

    public void buildQuerys() {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return;

        if (!isOpened())
            return;

        TrashClearDatabaseNative.f20018(mDbTokenId);
    }

    public void cleanup() {
        // Releases the native handle only when one was obtained.
        if (mDbTokenId != 0)
            TrashClearDatabaseNative.f20002(mDbTokenId);
    }

    public List<Integer> getRootIdByPathMd5(byte[] targetPathMd5) {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return null;

        if (!isOpened())
            return null;

        // The query must be one or more 16-byte digests back to back, e.g. 32 bytes for a
        // two-segment path; null or any other length returns null before native code is called.
        if (targetPathMd5 == null || targetPathMd5.length % 16 != 0)
            return null;

        byte[] raw = TrashClearDatabaseNative.f20005(mDbTokenId, targetPathMd5);
        if (raw == null)
            return null;

        // Reply layout: an int entry count, then per entry an int segment count, that many pairs
        // of (int 16, 16 digest bytes), then an int root id. Example: count 1, segments 2, two
        // digests, id 7 yields [7]. Digests are only skipped here; a length other than 16 or a
        // truncated buffer makes the method return null.
        try {
            List<Integer> ret = new LinkedList<Integer>();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
            int rawSize = in.readInt();
            for (int i = 0; i < rawSize; ++i) {
                int len = in.readInt();
                for (int j = 0; j < len; ++j) {
                    int md5Len = in.readInt();
                    if (md5Len != 16)
                        throw new RuntimeException("invalidate md5 len");

                    byte[] md5 = new byte[16];
                    in.read(md5);
                }
                int rootId = in.readInt();
                ret.add(rootId);
            }
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<TrashClearDatabaseHelper.PrefixRootId> getPrefixRootIdsByPathMd5(byte[] targetPathMd5) {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return null;

        if (!isOpened())
            return null;

        if (targetPathMd5 == null || targetPathMd5.length % 16 != 0)
            return null;

        byte[] raw = TrashClearDatabaseNative.f20005(mDbTokenId, targetPathMd5);
        if (raw == null)
            return null;

        // Same layout as getRootIdByPathMd5, but each entry keeps its digests as FolderMd5 values
        // in mRootPath beside its root id.
        try {
            ArrayList<TrashClearDatabaseHelper.PrefixRootId> ret = new ArrayList<TrashClearDatabaseHelper.PrefixRootId>();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
            int rawSize = in.readInt();
            for (int i = 0; i < rawSize; ++i) {
                int len = in.readInt();
                TrashClearDatabaseHelper.PrefixRootId ri = new TrashClearDatabaseHelper.PrefixRootId();
                ri.mRootPath = new ArrayList<FolderMd5>();
                for (int j = 0; j < len; ++j) {
                    int md5Len = in.readInt();
                    if (md5Len != 16)
                        throw new RuntimeException("invalidate md5 len");

                    byte[] md5 = new byte[16];
                    in.read(md5);

                    ri.mRootPath.add(new FolderMd5(md5));
                }
                int rootId = in.readInt();
                ri.mRootId = rootId;
                ret.add(ri);
            }

            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public List<Integer> getRootIndexByPkgName(String pkgName) {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return null;

        if (!isOpened())
            return null;

        if (TextUtils.isEmpty(pkgName))
            return null;

        byte[] raw = TrashClearDatabaseNative.f20006(mDbTokenId, pkgName);
        if (raw == null)
            return null;

        // The reply is UTF-8 text of ids separated by semicolons, e.g. "3;12" gives [3, 12]; any
        // non-numeric piece makes parseInt throw and the method return null.
        try {
            List<Integer> ret = new LinkedList<Integer>();
            String[] ids = new String(raw, "UTF-8").split(";");
            for (String id : ids) {
                ret.add(Integer.parseInt(id));
            }

            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public List<Integer> getDownloadPathRootIndex() {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return null;

        if (!isOpened())
            return null;

        byte[] raw = TrashClearDatabaseNative.f20007(mDbTokenId);
        if (raw == null)
            return null;

        // Parsed the same way as getRootIndexByPkgName: semicolon-separated decimal ids.
        try {
            List<Integer> ret = new LinkedList<Integer>();
            String[] ids = new String(raw, "UTF-8").split(";");
            for (String id : ids) {
                ret.add(Integer.parseInt(id));
            }

            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public CacheDbData.RootData getRootDataById(int rootId) {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return null;

        if (!isOpened())
            return null;

        byte[] raw = TrashClearDatabaseNative.f20008(mDbTokenId, rootId);
        if (raw == null)
            return null;

        CacheDbData.RootData data = new CacheDbData.RootData();
        // A GPBC decode failure yields null rather than a partly filled struct.
        if (!GPBC.loadStruct(data, raw, 0, raw.length))
            return null;

        return data;
    }

    public byte[] getRawRootDataById(int rootId) {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return null;

        if (!isOpened())
            return null;

        // Same lookup as getRootDataById, but the bytes are returned undecoded.
        byte[] raw = TrashClearDatabaseNative.f20008(mDbTokenId, rootId);
        if (raw == null)
            return null;

        return raw;
    }

    public List<String> getTypeTable() {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return null;

        if (!isOpened())
            return null;

        byte[] raw = TrashClearDatabaseNative.f20009(mDbTokenId);
        if (raw == null)
            return null;

        CacheDbData.TypeTable table = new CacheDbData.TypeTable();
        if (!GPBC.loadStruct(table, raw, 0, raw.length))
            return null;

        return table.values;
    }

    public int getAppTypeByPkgName(String pkgName) {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return 0;

        if (!isOpened())
            return 0;

        // Returns 0 for a missing library, a closed database, no match or a decode failure, so
        // those cases can't be told apart from a stored type of 0.
        byte[] raw = TrashClearDatabaseNative.f20010(mDbTokenId, pkgName);
        if (raw == null)
            return 0;

        CacheDbData.PkgData data = new CacheDbData.PkgData();
        if (!GPBC.loadStruct(data, raw, 0, raw.length))
            return 0;

        return data.apptype;
    }

    /**
     * 获取系统缓存包名对应的RootData
     *
     * @param pkgName packagename
     * @return 包名对应的RootData
     */
    public CacheDbData.RootData getRootDataBySystemCachePkgName(String pkgName) {
        if (TextUtils.isEmpty(pkgName))
            return null;

        // Builds the lookup path from a fixed prefix plus the package name and takes its
        // per-segment digests from Utils.
        List<byte[]> md5List = Utils.GetPathMD5List("$360$"
                + pkgName);
        if (md5List == null)
            return null;

        ByteBuffer tmp;
        // Several digests are joined into one buffer of 16 bytes each, e.g. three give 48 bytes; a
        // single one is wrapped as is, matching the multiple-of-16 check in getRootIdByPathMd5.
        if (md5List.size() > 1) {
            tmp = ByteBuffer.allocate(16 * md5List.size());
            for (byte[] j : md5List)
                tmp.put(j);
        } else
            tmp = ByteBuffer.wrap(md5List.get(0));

        List<Integer> rootIds = getRootIdByPathMd5(tmp.array());
        if (rootIds == null)
            return null;

        // 只接受唯一匹配的RootData
        if (rootIds.size() != 1)
            return null;

        return getRootDataById(rootIds.get(0));
    }

    private static synchronized void resetUpdateCountPref(Context context, long val) {
        MobilesafeSharePref sp = MobilesafeSharePref.getInstance();
        // Same key that getUpdateCountPref reads; both methods are static synchronized, so they
        // lock the class.
        sp.setLong(context, "cachedbfile_pref_cloudquery_updatecount", val);
    }

    public static synchronized long getUpdateCountPref(Context context) {
        MobilesafeSharePref sp = MobilesafeSharePref.getInstance();
        // Returns 0 when save has never stored a count.
        return sp.getLong(context, "cachedbfile_pref_cloudquery_updatecount", 0);
    }

    public long getNetUpdateCount() {
        if (!TrashClearDatabaseNative.nativeLibLoaded())
            return 0;

        if (!isOpened())
            return 0;

        return TrashClearDatabaseNative.f20011(mDbTokenId);
    }

    public Integer findRootIdByPathMd5(byte[] myMd5) {
        // Picks the first candidate whose stored root path has as many 16-byte segments as the
        // query: a 48-byte query accepts only a root_path of size 3. Returns null when none match.
        List<Integer> ids = getRootIdByPathMd5(myMd5);
        if (ids != null) {
            for (Integer i : ids) {
                CacheDbData.RootData data = getRootDataById(i);
                if (data.root_path.size() * 16 == myMd5.length)
                    return i;
            }
        }

        return null;
    }

    // 加载数据库文件
    private boolean nativeload() {
        // The load uses the directory and the file name of mDbFilePath. The token
        // from the last call replaces any earlier one.
        File dbFile = new File(mDbFilePath);
        mDbTokenId = nativeLoadDbFile(dbFile.getParent(), dbFile.getName(), getProcessLocker(),
                mContext, getLockTimeval());
        return mDbTokenId != 0;
    }

    // 子类可以覆盖，来设定自己不同的锁文件，以便区分不同的机制
    protected JavaProcessLockDex getProcessLocker() {
        return sLocker;
    }

    private int getLockTimeval() {
        // Passed as lockval to every timedLock call in this class: 60 * 1000 = 60000.
        return 60 * 1000;
    }
}
