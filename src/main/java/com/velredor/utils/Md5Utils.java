package com.velredor.utils;

import com.velredor.utils.plugin.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5.
 */
public class Md5Utils {

    public static String md5(String str) {
        return Utils.getMd5(str);
    }

    public static String md5(byte[] bytes) throws NoSuchAlgorithmException {
        return Utils.bytesToHexString(MessageDigest.getInstance("MD5").digest(bytes));
    }
}
