/*
 * Makes random alphanumeric keys, and hands DES encryption and decryption of strings to another
 * SecurityUtil class.
 */
package com.dratetor.cleancore.opti.utils;

import java.security.SecureRandom;

/**
 * 路径加解密：DES算法沿用com.syrenor.calendar.clean.utils.SecurityUtil的实现
 */
public class SecurityUtil {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static String getRandomKey(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each of the length characters is drawn uniformly from the 62 in CHARS using
            // SecureRandom.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String desEncrypt(String source, String key) {
        return com.syrenor.calendar.clean.utils.SecurityUtil.DES_encrypt(source, key);
    }

    public static String desDecrypt(String cryptograph, String key) {
        return com.syrenor.calendar.clean.utils.SecurityUtil.DES_decrypt(cryptograph, key);
    }
}
