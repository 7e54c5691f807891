package com.dratetor.cleancore.opti.utils;

/**
 * Hex conversion of byte arrays (lowercase), done by cacheclear.utils.Utils.
 */
public class ByteConvertor {

    public static String bytesToHexString(byte[] bytes) {
        return com.dratetor.cleancore.cacheclear.utils.Utils.toHex(bytes);
    }

    public static byte[] hexStringToBytes(String hex) {
        return com.dratetor.cleancore.cacheclear.utils.Utils.fromHex(hex);
    }
}
