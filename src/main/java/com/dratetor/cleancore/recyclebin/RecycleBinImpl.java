/*
 * Implements the recycle bin: addToRecycleBin moves a file into a recycle folder on its storage
 * volume and records it through IRecycleBinDB, restore moves it back and removes the record, and
 * the delete methods erase folder files and their rows. Folder locations are fixed in the
 * constructor from the storage list and the static custom path, and the database location from the
 * static custom DB path, so the static setters must run before construction. sExpiryTime is read
 * at each deleteExpiryData call.
 */
package com.dratetor.cleancore.recyclebin;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleancore.opti.utils.StorageDeviceUtils;
import com.dratetor.cleancore.trashclear.DocumentProviderFile;
import com.dratetor.cleancore.trashclear.TypeMatcher;
import com.dratetor.cleansdk.recyclebin.IRecycleBin;
import com.dratetor.cleansdk.recyclebin.RecycleBinFile;

import java.io.File;
import java.util.List;

public class RecycleBinImpl implements IRecycleBin {

    private final static String TAG = "RecycleBinImpl";

    public static String RECYCLE_BIN_FLODER_NAME = "RecyclerBin360";

    /**
     * 604800000 ms, seven days; the int product stays below Integer.MAX_VALUE before widening to
     * long.
     */
    public static long sExpiryTime = 7 * 24 * 60 * 60 * 1000;

    public static String sRecycleBinPathCustom;
    public static String sRecycleBinDBPathCustom;

    private Context mContext;
    private IRecycleBinDB mDB;

    public String mStoregePath1;
    public String mStoregePath2;
    public String mRecycleBinPath1;
    public String mRecycleBinPath2;
    /**
     * Set only when two volumes exist and DocumentProviderFile.checkSdcardPath accepts one of
     * them; handed to every FileUtils.moveFile call.
     */
    public String mDocumentSDPath;

    public RecycleBinImpl(Context context) {
        mContext = context;
        initRecycleBinPath(mContext);
        mDB = new RecycleBinDBImpl(mContext);
    }

    @Override
    public boolean addToRecycleBin(File file, int operateType, long operateTime, String source) {
        String orgPath = file.getAbsolutePath();
        // The folder is chosen by getRecycleBinPath and the name by RecycleBinUtils, both from the
        // original path.
        File target = new File(getRecycleBinPath(orgPath), RecycleBinUtils.getRecycleBinFileName(orgPath));
        try {
            FileUtils.moveFile(mContext, file, target, mDocumentSDPath);
        } catch (Exception e) {

        }
        // Move errors are ignored; success is judged by whether the target file now exists.
        if (target.exists()) {
            RecycleBinFile rbf = new RecycleBinFile();
            rbf.fileAlias = target.getAbsolutePath();
            rbf.fileName = file.getName();
            rbf.filePath = orgPath;
            rbf.fileSize = target.length();
            rbf.fileType = TypeMatcher.getFileType(orgPath);
            rbf.source = source == null ? "" : source;
            rbf.operateType = operateType;
            // operateTime is compared with System.currentTimeMillis in queryExpiryData, so it must
            // be in milliseconds on that clock.
            rbf.operateTime = operateTime;
            try {
                mDB.insert(rbf);
                return true;
            } catch (SQLiteConstraintException e) {
                // A row with this alias already exists and is replaced. If the retry insert fails
                // too, its exception is not caught by the sibling catch and reaches the caller.
                mDB.deleteByFileAlias(rbf.fileAlias);
                mDB.insert(rbf);
                return true;
            } catch (RuntimeException e) {
                // The row was not saved, so the file goes back to its original path.
                try {
                    FileUtils.moveFile(mContext, target, file, mDocumentSDPath);
                } catch (Exception e1) {
                }
            }
        }
        return false;
    }

    @Override
    public boolean restore(RecycleBinFile rbf) {
        try {
            // If moveFile throws, the row is kept and false is returned, so the entry stays
            // listed.
            FileUtils.moveFile(mContext, new File(rbf.fileAlias), new File(rbf.filePath), mDocumentSDPath);
            mDB.deleteById(rbf.id);
            // restored files of operate type 1 are whitelisted
            if (rbf.operateType == 1) {
                mDB.addWhitelist(rbf.filePath);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void deleteExpiryData() {
        List<RecycleBinFile> list = mDB.queryExpiryData(sExpiryTime);
        if (list != null) {
            delete(list);
        }
    }

    @Override
    public boolean delete(RecycleBinFile rbf) {
        // The row is removed only after the file delete succeeds, so a failed delete stays listed
        // and is tried again by the next deleteAll or expiry pass.
        boolean isDeleteSuccess = FileUtils.delete(new File(rbf.fileAlias));
        if (isDeleteSuccess) {
            mDB.deleteById(rbf.id);
        }
        return isDeleteSuccess;
    }

    private void delete(List<RecycleBinFile> list) {
        for (RecycleBinFile rbf : list) {
            delete(rbf);
        }
    }

    @Override
    public void deleteAll() {
        List<RecycleBinFile> list = mDB.queryAll();
        if (list != null) {
            delete(list);
        }
    }

    @Override
    public List<RecycleBinFile> getRecycleBinFileList() {
        return mDB.queryAll();
    }

    @Override
    public List<RecycleBinFile> getRecycleBinFileList(int operateType) {
        return mDB.queryByType(operateType);
    }

    @Override
    public boolean addWhitelist(String filePath) {
        return mDB.addWhitelist(filePath);
    }

    @Override
    public boolean isInWhitelist(String filePath) {
        return mDB.isInWhitelist(filePath);
    }

    @Override
    public void destroy() {
        mDB.destroy();
    }

    public static void setExpiryTime(String expiryTime) {
        try {
            // Takes milliseconds as text; an unparsable value keeps the previous window.
            sExpiryTime = Long.valueOf(expiryTime);
        } catch (Exception e) {
        }
    }

    public static void setCustomRecycleBinPath(String recycleBinPathCustom) {
        sRecycleBinPathCustom = recycleBinPathCustom;
    }

    public static void setCustomRecycleBinDBPath(String dbPathCustom) {
        sRecycleBinDBPathCustom = dbPathCustom;
    }

    private final void initRecycleBinPath(Context context) {
        String[] storage = StorageDeviceUtils.getStoragePathSortByLength(mContext);
        // Exactly two roots fill both volumes; any other count uses only the first root.
        if (storage.length == 2) {
            mStoregePath1 = storage[0];
            mStoregePath2 = storage[1];
        } else {
            mStoregePath1 = storage[0];
            mStoregePath2 = null;
        }
        if (!TextUtils.isEmpty(mStoregePath1)) {
            mRecycleBinPath1 = mStoregePath1 + File.separator + RECYCLE_BIN_FLODER_NAME;
        }
        if (!TextUtils.isEmpty(mStoregePath2)) {
            mRecycleBinPath2 = mStoregePath2 + File.separator + RECYCLE_BIN_FLODER_NAME;
        }
        // A custom path overrides both folders, so files from either volume go to one place.
        if (!TextUtils.isEmpty(sRecycleBinPathCustom)) {
            mRecycleBinPath1 = sRecycleBinPathCustom;
            mRecycleBinPath2 = sRecycleBinPathCustom;
        }
        if (mStoregePath2 != null) {
            if (DocumentProviderFile.checkSdcardPath(mContext, mStoregePath1)) {
                mDocumentSDPath = mStoregePath1;
            } else if (DocumentProviderFile.checkSdcardPath(mContext, mStoregePath2)) {
                mDocumentSDPath = mStoregePath2;
            }
        }
    }

    private String getRecycleBinPath(String orgPath) {
        // Example: with root /s, /s/a.txt goes to mRecycleBinPath1; any path outside it, such as
        // /t/b.txt, goes to mRecycleBinPath2.
        return orgPath.startsWith(mStoregePath1) ? mRecycleBinPath1 : mRecycleBinPath2;
    }

}
