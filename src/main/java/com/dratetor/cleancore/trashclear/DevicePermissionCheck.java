/*
 * Works out which storage roots the cleaner may delete from, and deletes files through whichever
 * route was found. getPermissionDevice caches the root list that getDevice builds. getDevice
 * probes each root with a direct file write, then a document provider, then a media provider. It
 * records the chosen mode, the document-provider root and the media-provider roots in fields that
 * checkPermission, delete and delEmptyDir read later, so those calls depend on getDevice having
 * run first. A failed media-provider delete is saved in shared preferences, and from then on
 * isMediaProviderDevice returns false.
 */
package com.dratetor.cleancore.trashclear;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.plugins.MobilesafeSharePref;
import com.dratetor.plugin.clear.ClearModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class DevicePermissionCheck {
    private static final boolean DEBUG = false;
    private static final String TAG = "DevicePermissionCheck";
    /**
     * Built once by the first getPermissionDevice call and reused after that.
     */
    public ArrayList<String> mDeviceList = null;

    /**
     * Preference key whose long value is set to 1 after a media-provider delete fails.
     */
    private static final String PREF_MEDIAFILE_DELETE_FAILED =
            "pref_mediafile_delete_failed";

    private static final int DEVICE_ACCESS_MODE_NONE = 0;
    private static final int DEVICE_ACCESS_MODE_ROOT = 1;
    private static final int DEVICE_ACCESS_MODE_MEDIASTORE = 2;
    private static final int DEVICE_ACCESS_MODE_CUSTOM_ROOT = 3;
    private static final int DEVICE_ACCESS_MODE_DOCUMENTPROVIDER = 4;
    private static final int DEVICE_ACCESS_MODE_MEDIAPROVIDER = 5;

    /**
     * Set by getDevice to the route of the most recent root that needed a fallback. It is one mode
     * for all roots, and it stays NONE if every root is directly writable.
     */
    private int mDeviceAccessMode = DEVICE_ACCESS_MODE_NONE;

    /**
     * Document-provider root. getDevice walks backwards, so when roots [A, B] both qualify, B is
     * written first and then A, leaving A here.
     */
    private String mMarkDevice = "";
    private String mCusDevice = "";

    private boolean mRTCreated = false;
    MediaFile mMediaFile = null;
    protected Context mContext;

    public DevicePermissionCheck(Context context) {
        mContext = context;
    }

    /**
     * Builds the list from getDevice and copies it. Only when that copy is empty and ClearModule
     * also reports no set sdcard paths does it fall back to the primary external storage
     * directory.
     */
    public ArrayList<String> getPermissionDevice() {
        if (this.mDeviceList == null) {
            ArrayList<String> list = getDevice();
            if (list == null) {
                this.mDeviceList = new ArrayList(3);
            } else {
                this.mDeviceList = new ArrayList(list);
            }
            if (this.mDeviceList.size() < 1) {
                list = ClearModule.getSetSdcardPathList();
                if (list == null || list.size() < 1) {
                    try {
                        this.mDeviceList.add(Environment.getExternalStorageDirectory().getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return this.mDeviceList;
    }

    /**
     * Roots reachable only through the media provider. getDevice resets this to an empty list each
     * time it runs.
     */
    public ArrayList<String> mMediaProviderDeviceList = null;

    private ArrayList<String> getMediaProviderDeviceList() {
        if (mMediaProviderDeviceList == null) {
            // getDevice fills the field as a side effect, but only runs here if mDeviceList is
            // still null.
            getPermissionDevice();
        }
        return mMediaProviderDeviceList;
    }

    public boolean isMediaProviderDevice(String deviceName) {
        boolean flag = false;
        ArrayList<String> listDevice = getMediaProviderDeviceList();
        if (listDevice != null) {
            // Uses exact string equality, so "/storage/x/" does not match a stored "/storage/x".
            flag = listDevice.contains(deviceName);
        }
        // Once a media provider delete has failed, no device counts as a media provider device
        if (MobilesafeSharePref.getInstance().getLong(mContext,
                PREF_MEDIAFILE_DELETE_FAILED, 0) == 1) {
            return false;
        } else {
            return flag;
        }
    }

    /**
     * Probes each available root and removes the roots that fail every route. Media-provider roots
     * are also removed from the returned list and kept in mMediaProviderDeviceList instead. The
     * list received is changed in place.
     */
    private synchronized ArrayList<String> getDevice() {
        ArrayList<String> listAvailableDevice = MobilesafeClearDexUtils.getInternalAndExternalSDPath(this.mContext);
        mMediaProviderDeviceList = new ArrayList();
        if (listAvailableDevice == null || listAvailableDevice.size() == 0) {
            return listAvailableDevice;
        }
        // Walking from the end lets remove(i) drop an entry without shifting the indexes still to
        // be visited.
        int i = listAvailableDevice.size() - 1;
        while (i >= 0) {
            boolean flag = false;
            String dir = listAvailableDevice.get(i);
            // Directly writable roots stay in the list and leave the mode unchanged.
            if (!testPermission(dir)) {
                flag = checkDocumentProvider(dir);
                if (flag) {
                    mMarkDevice = dir;
                    mDeviceAccessMode = DEVICE_ACCESS_MODE_DOCUMENTPROVIDER;
                }
                if (!flag) {
                    flag = checkMediaProvider(dir);
                    if (flag) {
                        mDeviceAccessMode = DEVICE_ACCESS_MODE_MEDIAPROVIDER;
                        if (mMediaProviderDeviceList != null) {
                            mMediaProviderDeviceList.add(dir);
                        }
                    }
                }
                // Media-provider roots are taken off the returned list because they are tracked
                // separately. Document-provider roots stay in it.
                if (!flag) {
                    listAvailableDevice.remove(i);
                } else if (mDeviceAccessMode == DEVICE_ACCESS_MODE_MEDIAPROVIDER) {
                    //仅尝试Media Provider模式不需要添加到列表列表
                    listAvailableDevice.remove(i);
                }
            }
            i--;
        }
        return listAvailableDevice;
    }

    /**
     * Writability probe that uses a file named after the current millisecond. For dir "/storage/x"
     * at time 123, it tries "/storage/x/123". An existing file counts as success only if it can be
     * deleted. Otherwise the file must be created and is then removed.
     */
    private boolean testPermission(String dir) {
        long time = System.currentTimeMillis();
        File file = new File(dir + File.separator + time);
        boolean canOpenFile;
        if (file.exists()) {
            canOpenFile = false;
            try {
                canOpenFile = file.delete();
            } catch (Exception e) {
            }
        } else {
            canOpenFile = false;
            try {
                canOpenFile = file.createNewFile();
            } catch (IOException e2) {
            }
            if (canOpenFile) {
                file.delete();
            }
        }
        return canOpenFile;
    }

    /**
     * Picks the route from the single global mode, whatever root the file lies on. It returns
     * false when no branch below returns a result.
     */
    public boolean delete(File file) {
        if (mDeviceAccessMode == DEVICE_ACCESS_MODE_ROOT) {
            try {
                if (!mRTCreated) {
                    mRTCreated = true;
                }
            } catch (Exception e) {
            }
        } else if (mDeviceAccessMode == DEVICE_ACCESS_MODE_CUSTOM_ROOT) {
            try {
                if (!mRTCreated) {
                    mRTCreated = true;
                }
            } catch (Exception e) {
            }
        } else if (mDeviceAccessMode == DEVICE_ACCESS_MODE_MEDIASTORE &&
                mMediaFile != null) {
            try {
                return mMediaFile.delete(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mDeviceAccessMode == DEVICE_ACCESS_MODE_DOCUMENTPROVIDER) {
            return DocumentProviderFile.deleteFile(mContext,
                    file.getAbsolutePath());
        } else if (mDeviceAccessMode == DEVICE_ACCESS_MODE_MEDIAPROVIDER) {
            boolean retval = MediaProviderFile.deleteFile(mContext,
                    file.getAbsolutePath());
            if (!retval) {
                // Saving 1 here makes isMediaProviderDevice return false from then on, including
                // in later sessions, since the value lives in shared preferences.
                MobilesafeSharePref.getInstance().setLong(mContext, PREF_MEDIAFILE_DELETE_FAILED, 1);
            }
            return retval;
        }
        return false;
    }

    /**
     * Returns the provider's result for the document- and media-provider modes, and false for
     * every other mode.
     */
    public boolean delEmptyDir(File file) {
        boolean exist = false;
        if (mDeviceAccessMode == DEVICE_ACCESS_MODE_ROOT) {
            try {
                if (!mRTCreated) {
                    mRTCreated = true;
                }
            } catch (Exception e) {
            }
        } else if (mDeviceAccessMode ==  DEVICE_ACCESS_MODE_CUSTOM_ROOT) {
            try {
                if (!mRTCreated) {
                    mRTCreated = true;
                }
            } catch (Exception e) {
            }
        } else if (mDeviceAccessMode == DEVICE_ACCESS_MODE_DOCUMENTPROVIDER) {
            exist = DocumentProviderFile.deleteFolder(mContext,
                    file.getAbsolutePath(), true);
        } else if (mDeviceAccessMode == DEVICE_ACCESS_MODE_MEDIAPROVIDER) {
            exist = MediaProviderFile.deleteFolder(mContext,
                    file.getAbsolutePath(), true);
        }
        return exist;
    }

    /**
     * Scans /proc/mounts for the first line containing path and splits it on runs of spaces. A
     * token starting with "/dev" becomes the device and a token containing path becomes the mount
     * point. For "/dev/block/x /mnt/sd vfat rw 0 0" with path "/mnt/sd", it returns
     * {"/dev/block/x", "/mnt/sd"}.
     */
    public static final String[] getMountPoint(String path) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                } else if (line.contains(path)) {
                    // Only the first line mentioning the path is considered
                    String[] deviceAndMount = new String[]{null, null};
                    for (String token : line.split(" +")) {
                        if (token.startsWith("/dev")) {
                            deviceAndMount[0] = token;
                        } else if (token.contains(path)) {
                            deviceAndMount[1] = token;
                        }
                    }
                    // If the first matching line lacks either part, it returns null without
                    // checking later lines.
                    if (deviceAndMount[0] != null && deviceAndMount[1] != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception e) {
                        }
                        return deviceAndMount;
                    }
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                    }
                    return null;
                }
            }
            try {
                bufferedReader.close();
                return null;
            } catch (Exception e2) {
                return null;
            }
        } catch (Exception e3) {
            try {
                bufferedReader.close();
                return null;
            } catch (Exception e4) {
                return null;
            }
        } catch (Throwable th) {
            try {
                bufferedReader.close();
            } catch (Exception e5) {
            }
            throw th;
        }
    }

    /**
     * Returns false if the file is missing. Otherwise it reads until the first empty line, and a
     * six-field line counts only when its second field contains mountPoint after index 0 and its
     * fourth field starts with "ro".
     */
    private boolean checkIsUnMounts(String mountsPath, String mountPoint) {
        File file = new File(mountsPath);
        if (!file.exists()) {
            return false;
        }
        boolean result = false;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file), 1024);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (TextUtils.isEmpty(readLine)) {
                    break;
                }
                String[] split = readLine.split(" ");
                if (split.length == 6 && split[1].indexOf(mountPoint) > 0 && split[3].startsWith("ro")) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                bufferedReader.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Same probe as testPermission, but through a ".jpg" file created and deleted via MediaFile.
     * It also creates mMediaFile lazily, which delete uses in MEDIASTORE mode.
     */
    private boolean checkMediaStore(String dir) {
        long time = System.currentTimeMillis();
        File file = new File(dir + File.separator + time + ".jpg");
        boolean canOpenFile = false;
        if (mMediaFile == null) {
            ContentResolver res = mContext.getContentResolver();
            mMediaFile = new MediaFile(res);
        }
        if (file.exists()) {
            try {
                canOpenFile = mMediaFile.delete(file);
            } catch (Exception e) {
            }
        } else {
            try {
                canOpenFile = mMediaFile.createNewJPGFile(file);
            } catch (IOException e2) {
            }
            if (canOpenFile) {
                try {
                    canOpenFile = mMediaFile.delete(file);
                } catch (IOException e3) {
                }
            }
        }
        return canOpenFile;
    }

    private boolean checkDocumentProvider(String sdcardPath) {
        return DocumentProviderFile.checkSdcardPath(mContext, sdcardPath);
    }

    private boolean checkMediaProvider(String sdcardPath) {
        return MediaProviderFile.checkSdcardPath(mContext, sdcardPath);
    }

    /**
     * Matches by path prefix against the document-provider root or any media-provider root. With
     * mMarkDevice "/storage/A", the path "/storage/A/tmp" returns true. Directly writable roots
     * are not listed here, so they yield false.
     */
    public boolean checkPermission(String path) {
        if (mDeviceAccessMode == DEVICE_ACCESS_MODE_NONE) {
            return false;
        }
        if (!TextUtils.isEmpty(mMarkDevice) && path.startsWith(mMarkDevice)) {
            return true;
        }
        if (mMediaProviderDeviceList != null) {
            for (String device : mMediaProviderDeviceList) {
                if (path.startsWith(device)) {
                    return true;
                }
            }
        }
        return false;
    }

}
