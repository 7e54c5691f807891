/*
 * Wraps a folder key made by MD5-hashing a path with a fixed prefix, with equality decided by
 * comparing the bytes. ANY and REGULAR_EXPRESSION hold empty byte arrays, so they equal each other
 * and every instance whose bytes are null or empty.
 */
package com.dratetor.cleancore.trashclear;

import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;

import java.util.Arrays;

public class FolderMd5 {

    public static final String TAG = "FolderMd5";
    
    public static final int MD5_BYTES_LEN = 16;

    /** 任意路径(文件夹)的md5设定为空字节数组。*/
    public final static FolderMd5 ANY = new FolderMd5(new byte[]{});
    public final static FolderMd5 REGULAR_EXPRESSION = new FolderMd5(new byte[]{});

    private byte[] mBytes = null;
    
    public FolderMd5() {
    }

    public FolderMd5(byte[] bytes) {
        setBytes(bytes);
    }

    public void setBytes(byte[] bytes) {
        mBytes = bytes;
    }

    public byte[] getBytes() {

        if (mBytes == null) {
             // A null key is replaced by ANY's empty array, so a reset instance compares equal to
             // ANY.
             mBytes = FolderMd5.ANY.getBytes();
        }
        return mBytes;
    }

    @Override
    public String toString() {

        return mBytes == null ? "" :  Utils.bytesToHexString(mBytes);
    }

    public void reset() {
        mBytes = null;
    }


    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        FolderMd5 other = (FolderMd5) obj;

        if (this == other) {
            return true;
        }

        final byte[] one = getBytes();
        final byte[] two = other.getBytes();

        return Arrays.equals(one, two);
    }

    /** 以第一个字节作为哈希值。*/
    @Override
    public int hashCode() {

        // Returns 260 for null or empty bytes, otherwise the first byte with its sign, e.g. 0xF3
        // gives -13; instances equal by bytes therefore share a hash.
        int hashCode = 260;

        if (mBytes == null || mBytes.length == 0) {
            return hashCode;
        }

        hashCode = mBytes[0];

        return hashCode;
    }
    
    public static FolderMd5 getFolderMd5( String strPath) {

        // The fixed prefix is part of what is hashed, so keys only match others built by this
        // method.
        strPath = "__360__" + strPath;
        byte[] key = MobilesafeClearDexUtils.MD5(strPath.getBytes());
        return new FolderMd5(key);
    }
}
