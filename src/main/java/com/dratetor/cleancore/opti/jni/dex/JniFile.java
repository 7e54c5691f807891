/*
 * Wraps native file routines in Java calls that give null, false or 0 when the native library
 * isn't loaded or a call throws. Both listing methods decode the same byte layout from the native
 * side: two longs, an int count, then for each entry a modified-UTF-8 name, an int and two longs.
 * Every method checks nativeLibLoaded before touching a native method.
 */
package com.dratetor.cleancore.opti.jni.dex;

import android.os.SystemClock;

import com.dratetor.cleansdk.JniFileInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

public class JniFile {
    /**
     * Caps for maxCount in listFiles; JniFileImpl passes FILE_MAX_BIG.
     */
    public final static int FILE_MAX_ONE = 2000;
    public final static int FILE_MAX_SMALL = 5000;
    public final static int FILE_MAX_BIG = 10000;

    private static final String TAG = "JniFile";

    public static List<JniFileInfo> listFiles(String filePath, int maxCount) {
        return listFilesEx(filePath, maxCount, null);
    }

    public static List<JniFileInfo> listFilesEx(String filePath, int maxCount, long[] rootSize) {
        return listFilesEx(filePath, maxCount, rootSize, null);
    }
    
    /**
     * rootSize and mediaSize are optional one-element out arrays. rootSize is zeroed first, so a
     * failed call leaves it at 0, while mediaSize is only written once its value has been read.
     */
    public static List<JniFileInfo> listFilesEx(String filePath, int maxCount, long[] rootSize, long[] mediaSize) {
        if (null != rootSize) {
            rootSize[0] = 0;
        }
        List<JniFileInfo> filesList = null;
        byte[] data = null;
        DataInputStream in= null;
        try {
            // Gives null, not an empty list, when the library isn't loaded or f16 yields no data.
            if (!TrashClearDatabaseNative.nativeLibLoaded()
                    || (null == (data = TrashClearDatabaseNative.f16(filePath, maxCount)))) {
                return null;
            }
            filesList = new ArrayList<JniFileInfo>();
            in = new DataInputStream(new ByteArrayInputStream(data));
            long rootLen = in.readLong();
            if (null != rootSize) {
                rootSize[0] = rootLen;
            }
            long mediaLen = in.readLong();
            if (null != mediaSize) {
                mediaSize[0] = mediaLen;
            }
            // The count comes from the data itself. If the bytes run out early, the next read
            // throws EOFException, which the first catch takes.
            int length = in.readInt();
            for (int i = 0; i < length; ++i) {
                JniFileInfo fileInfo = new JniFileInfo();
                // readUTF expects a two-byte length prefix followed by modified UTF-8, so the
                // native side must write names in that form.
                fileInfo.mName = in.readUTF();
                fileInfo.mType = in.readInt();
                fileInfo.mLength = in.readLong();
                fileInfo.mTime = in.readLong();
                filesList.add(fileInfo);
            }
            return filesList;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError, a collection is requested and the thread waits 100 ms
            // before the partial list is returned.
            System.gc();
            SystemClock.sleep(100);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        // on failure, the entries read so far are returned
        return filesList;
    }
    
    /**
     * Reads the same layout as listFilesEx but keeps only the names. Unlike listFilesEx, any
     * exception makes it return null rather than a partial list.
     */
    public static List<String> list(String filePath) {
        List<String> filesList = null;
        byte[] data = null;
        DataInputStream in= null;
        try {
            if (!TrashClearDatabaseNative.nativeLibLoaded()
                    || (null == (data = TrashClearDatabaseNative.f17(filePath)))) {
                return null;
            }
            filesList = new ArrayList<String>();
            in = new DataInputStream(new ByteArrayInputStream(data));
            // The two header longs must be consumed to reach the count.
            in.readLong();
            in.readLong();
            int length = in.readInt();
            for (int i = 0; i < length; ++i) {
                filesList.add(in.readUTF());
                // The type, length and time fields are read and dropped so the stream stays
                // aligned on the next name.
                in.readInt();
                in.readLong();
                in.readLong();
            }
            return filesList;
        } catch (Exception e) {
        } finally {
            if (null != in) {
                try {
                    in.close();
                }catch (Exception e) {
                }
            }
        }
        return null;
    }
    
    public static boolean delete(String filePath) {
        try {
            if(!TrashClearDatabaseNative.nativeLibLoaded()) {
                return false;
            }
            // Gives false if the library isn't loaded or the native call throws.
            return TrashClearDatabaseNative.f18(filePath);
        } catch (Exception e) {
        }
        return false;
    }
    
    public static long length(String filePath) {
        try {
            if(!TrashClearDatabaseNative.nativeLibLoaded()) {
                return 0;
            }
            return TrashClearDatabaseNative.f19(filePath);
        } catch (Exception e) {
        }
        return 0;   
    } 
    
    public static int move(String dest, String src) {
        try {
            if(!TrashClearDatabaseNative.nativeLibLoaded()) {
                return 0;
            }
            return TrashClearDatabaseNative.f30(dest, src);
        } catch (Exception e) {
        }
        return 0;
    }
}
