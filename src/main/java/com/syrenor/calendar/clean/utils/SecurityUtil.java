/*
 * Computes MD5 digests of byte arrays, strings, streams and files, returning hex text through
 * ByteConvertor, and encrypts or decrypts strings with DES. File and stream hashing read in
 * 1024-byte chunks and return null on failure. The DES pair derives its key from the MD5 of the
 * key string and exchanges ciphertext as hex, so encrypt and decrypt must use the same key string.
 */
package com.syrenor.calendar.clean.utils;

import com.dratetor.cleancore.opti.utils.ByteConvertor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SecurityUtil {

	/**
	 * MD5算法
	 */
	public static byte[] MD5(byte[] data) {
		// Returns the 16-byte digest, or null if the MD5 algorithm is unavailable.
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");

		} catch (NoSuchAlgorithmException e) {
			 
			e.printStackTrace();
		}
		if (md5 != null) {
			md5.update(data);
			return md5.digest();
		}
		return null;
	}

	public static String getMD5(byte[] data) {
		
		byte[] md5 = MD5(data);
		return ByteConvertor.bytesToHexString(md5);
	}
	
	public static String getMD5(String data) {
		
		// String bytes use the platform default charset, so the same text can hash differently
		// where that charset differs.
		byte[] md5 = MD5(data.getBytes());
		return ByteConvertor.bytesToHexString(md5);
	}

    public static String getFileMD5(String dirName) {
        // The argument is a file path, not text: MD5(String) opens that file and hashes its
        // contents, and a missing or unreadable file gives null.
        byte[] md5 = MD5(dirName);
        if (md5 == null) {
            return null;
        }
        return ByteConvertor.bytesToHexString(md5);
    }

    public static String getMD5(InputStream in) {
		BufferedInputStream bis = null;
        byte[] md5 = null;
        try {
			MessageDigest md5Digest = MessageDigest
					.getInstance("MD5");
			// The stream is closed in finally, so the caller cannot reuse it. A read error or a
			// missing algorithm yields null.
			bis = new BufferedInputStream(in);

			/*
			 * 计算MD5 散列
			 */
			byte[] b = new byte[1024];
			int len;
			while ((len = bis.read(b)) != -1) {
				md5Digest.update(b, 0, len);
			}
            md5 = md5Digest.digest();
		} catch (Exception e) {

		} finally {
			try {
				bis.close();
			}
			catch (Exception e) {
			}
		}
		
		if (md5 == null) {
			return null;
		}
		return  ByteConvertor.bytesToHexString(md5);
	}
	
	
	
	public static byte[] MD5(String dirName) {
		return MD5(new File(dirName));
	}
	
	public static byte[] MD5(File file) {
		

		BufferedInputStream bis = null;
        byte[] md5 = null;
        try {
			MessageDigest md5Digest = MessageDigest
					.getInstance("MD5");
			// Hashes the file's contents, not its name; any exception while opening or reading
			// returns null.
			bis = new BufferedInputStream(new FileInputStream(file));

			/*
			 * 计算MD5 散列
			 */
			byte[] b = new byte[1024];
			int len;
			while ((len = bis.read(b)) != -1) {
				md5Digest.update(b, 0, len);
			}
			bis.close();
            md5 = md5Digest.digest();
		} catch (Exception e) {

			return null;
		} finally {
			try {
				bis.close();
			}
			catch (Exception e) {
			}
		}
		return md5;
	}
	
	/**
	 * DES算法加密
	 */
	public static String DES_encrypt(String source, String key) {
		try {
			// DES算法要求有一个可信任的随机数源
			SecureRandom sr = new SecureRandom();
			// The key string is hashed to 16 bytes, and DESKeySpec takes the first 8 of them as
			// the DES key.
			DESKeySpec desKey = new DESKeySpec(MD5(key.getBytes()));
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// 加密对象
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
			// 加密，并把字节数组编码成字符串
			byte[] decode = cipher.doFinal(source.getBytes());
			// Ciphertext is returned as hex; any exception returns an empty string.
			return ByteConvertor.bytesToHexString(decode);
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * DES算法解密
	 */
	public static String DES_decrypt(String cryptograph, String key) {
		try {
			// DES算法要求有一个可信任的随机数源
			SecureRandom sr = new SecureRandom();
			DESKeySpec desKey = new DESKeySpec(MD5(key.getBytes()));
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// 加密对象
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
			// 解密，并把字节数组编码成字符串
			byte[] decode = cipher.doFinal(ByteConvertor.hexStringToBytes(cryptograph));
			return new String(decode);
		} catch (Exception e) {
		}
		return null;
	}

}
