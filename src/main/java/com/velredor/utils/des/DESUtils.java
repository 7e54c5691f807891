/*
 * Encrypts and decrypts strings with DES, carrying ciphertext as URL-safe Base64, and makes keys
 * for it. A caller gets a random 8-character key from genDesKey, sends the RSA-wrapped form from
 * genRsaEncryptDesKey, and passes the plain key string to encode and decode, where both sides must
 * use the same key.
 */
package com.velredor.utils.des;

import android.text.TextUtils;
import android.util.Base64;

import com.velredor.utils.LogUtils;
import com.velredor.utils.Md5Utils;
import com.velredor.utils.rsa.RSAUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESUtils {

    private static final String TAG = DESUtils.class
            .getSimpleName();
    private static final String SHA1PRNG = "SHA1PRNG";
    private static byte[] initVector = new byte[] {0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};

    /**
     * The key string's bytes are used directly as the DES key, so it should yield 8 bytes, as keys
     * from genDesKey do; any failure propagates as a raw exception.
     */
    public static String encode(String key, String value) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(initVector);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(value.getBytes());
        // URL_SAFE and NO_WRAP let the result sit in a URL; decode must use the same flags to read
        // it back.
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decode(String key, String value) throws DESException {
        try {
            IvParameterSpec iv = new IvParameterSpec(initVector);
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP));
            return new String(original);
        } catch (Exception e) {
            throw new DESException("des decode error");
        }
    }

    public static String genRsaEncryptDesKey(String desKey) {
        // A null or empty key here and an RSA failure below both yield "", so callers must treat
        // "" as no key.
        if (TextUtils.isEmpty(desKey)) {
            LogUtils.d(TAG, "desKey is null");
            return "";
        }
        String rsaDesKey = "";
        try {
            byte[] encrypt = RSAUtil.encrypt(desKey.getBytes());
            rsaDesKey = new String(Base64.encode(encrypt, Base64.URL_SAFE | Base64.NO_WRAP));
            LogUtils.d(TAG, "getPlayLinkUrl rsaDesKey:" + rsaDesKey);
        } catch (Exception e) {
            LogUtils.e(TAG, "get rsa des key error", e);
        }
        return rsaDesKey;
    }

    public static String genDesKey() {
        // Keeps the first 8 characters to match the key length encode expects; substring throws if
        // the random string is shorter.
        return genRandomString().substring(0, 8);
    }

    /**
     * 生成随机字符串
     */
    private static String genRandomString() {
        try {
            // Hashes 16 random bytes through Md5Utils.md5 and lowercases the result; if any step
            // throws, the decimal millisecond time is used instead.
            SecureRandom sr = SecureRandom.getInstance(SHA1PRNG);
            byte[] bytes = new byte[16];
            sr.nextBytes(bytes);
            return Md5Utils.md5(bytes).toLowerCase();
        } catch (Exception ex) {
            return String.valueOf(System.currentTimeMillis());
        }
    }
}
