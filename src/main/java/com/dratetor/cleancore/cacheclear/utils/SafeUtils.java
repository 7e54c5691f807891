/*
 * Holds byte helpers: NaCl encryption with a fresh key pair whose public key is appended to the
 * ciphertext, and conversions between ints and 4-byte arrays in either byte order. The int
 * converters are inverse to each other for the same isBigendian flag.
 */
package com.dratetor.cleancore.cacheclear.utils;

/**
 * This's Describe:Safe 加密/解密工具类
 */

public class SafeUtils {

    // 得到byte[]类型的字节(使用Nacl)
    public static byte[] getNaclEncryptedData(byte[] key, byte[] nonce, byte[] plaintext){
        if(key == null || plaintext == null || nonce == null) {
            return null;
        }

        // 利用crypto_box_keypair函数生成随机密钥对，把公钥加到密文最后
        byte[] publicKey = new byte[32];
        byte[] secretKey = new byte[32];
        // A new key pair is made per call, so repeated calls give different output.
        if(!NaClUtil.crypto_box_keypair(publicKey, secretKey)) {
            return null;
        }

        try {
            byte[] encryptedString = new NaClUtil(key, secretKey).encrypt(plaintext, nonce, key, secretKey);
            // The result is ciphertext followed by the 32-byte public key; any exception returns
            // null.
            byte[] encryptedStrCatpublicKey = new byte[encryptedString.length + publicKey.length];
            System.arraycopy(encryptedString,0, encryptedStrCatpublicKey,0, encryptedString.length);
            System.arraycopy(publicKey,0, encryptedStrCatpublicKey,encryptedString.length, publicKey.length);
            return encryptedStrCatpublicKey;
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts integer to byte array
     */
    public static byte[] getByteArrayFromInt(int i, boolean isBigendian) {
        // For 0x01020304, big-endian gives {01,02,03,04} and little-endian gives {04,03,02,01}.
        byte[] bt = new byte[4];

        if (isBigendian) {
            bt[3] = (byte) (0xff & i);
            bt[2] = (byte) ((0xff00 & i) >> 8);
            bt[1] = (byte) ((0xff0000 & i) >> 16);
            bt[0] = (byte) ((0xff000000 & i) >> 24);
        } else {
            bt[0] = (byte) (0xff & i);
            bt[1] = (byte) ((0xff00 & i) >> 8);
            bt[2] = (byte) ((0xff0000 & i) >> 16);
            bt[3] = (byte) ((0xff000000 & i) >> 24);
        }

        return bt;
    }

    /**
     * Converts byte array to integer
     */
    public static int getIntFromByteArray(byte[] bRefArr, boolean isBigendian) {
        int iOutcome = 0;
        // Null returns -1, the same value a 4-byte all-0xFF array decodes to.
        if (bRefArr == null) {
            iOutcome = -1;
            return iOutcome;
        }

        if (isBigendian) {
            for (int i = 0; i < bRefArr.length; i++) {
                // Shifts are 8·i on an int, and Java takes shift counts modulo 32, so only four
                // bytes land in distinct positions.
                iOutcome |= convertByteToUnsignedInt(bRefArr[bRefArr.length - i - 1]) << (8 * i);
            }

        } else {
            for (int i = 0; i < bRefArr.length; i++) {
                iOutcome |= convertByteToUnsignedInt(bRefArr[i]) << (8 * i);
            }
        }
        return iOutcome;
    }

    /**
     * 将byte转换为无符号整数(0~255)
     */
    public static int convertByteToUnsignedInt(byte target) {
        // For byte -1: ((-1 >> 4) & 0x0F)·16 = 240, plus (-1 & 0x0F) = 15, gives 255.
        return ((target >> 4) & 0x0F)*16 + (target & 0x0F);
    }

}
