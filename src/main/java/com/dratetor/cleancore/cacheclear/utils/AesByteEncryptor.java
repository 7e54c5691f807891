package com.dratetor.cleancore.cacheclear.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesByteEncryptor {
    public static byte[] decryptDataWithSpecKey(String key, byte[] cipher) {
        if (key == null || cipher == null) {
            return null;
        }
        return decryptDataWithSpecKey(key.getBytes(), cipher);
    }

    /**
     *
     * @param key
	 * @param cipher 经过AES加密的数据
     * @return the decrypted data, or null on failure
     */
    public static byte[] decryptDataWithSpecKey(byte[] key, byte[] cipher) {
        if (key == null || cipher == null) {
            return null;
        }

        byte[] result = null;
        try {
            // generate aes secret key from the given key bytes
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            // Instantiate the cipher
            Cipher aesCipher = Cipher.getInstance("AES");
            aesCipher.init(Cipher.DECRYPT_MODE, skeySpec);

            result = aesCipher.doFinal(cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * 根据特定的密钥对数据进行AES加密
     *
     * @param specifiedKey
     * @param data
     * @return 返回加密后的数据
     */
    public static byte[] encryptDataWithSpecKey(String specifiedKey, byte[] data) {
        if (specifiedKey == null || data == null) {
            return null;
        }
        return encryptDataWithSpecKey(specifiedKey.getBytes(), data);
    }
    /**
     * 根据特定的密钥对数据进行AES加密
     *
     * @param specifiedKey
     * @param data
     * @return 返回加密后的数据
     */
    public static byte[] encryptDataWithSpecKey(byte[] specifiedKey, byte[] data) {
        if (specifiedKey == null || data == null) {
            return null;
        }
        // generate aes secret key from the given key bytes
        SecretKeySpec skeySpec = new SecretKeySpec(specifiedKey, "AES");
        try {
            // Instantiate the cipher
            Cipher aesCipher = Cipher.getInstance("AES");
            aesCipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return aesCipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
