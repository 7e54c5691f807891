/*
 * Converts strings to and from gzip-compressed byte arrays entirely in memory, using the charset
 * named by encode whenever a caller passes a null or empty encoding. compressToByte returns null
 * for empty input and otherwise the gzip bytes. uncompressToByte returns null for empty or
 * undecodable input. uncompressToStr builds on uncompressToByte and turns a null or empty result,
 * or a failed charset decode, into "".
 */
package com.velredor.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPUtil {
	/**
	 * Fallback charset name for every method here; it is static and not final, so a reassignment
	 * changes the default for all callers.
	 */
	private static String encode = "utf-8";
	/**
	 * 压缩字符串
	 */
	public static byte[] compressToByte(String str) {
		return compressToByte(str, encode);
	}

	/**
	 * 压缩字符串
	 */
	public static byte[] compressToByte(String str, String encoding) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}

		if(TextUtils.isEmpty(encoding)){
			encoding = GZIPUtil.encode;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		// Exceptions are swallowed, so an unsupported charset still returns whatever bytes the
		// stream had written rather than failing.
		try {
			gzip = new GZIPOutputStream(out);
			gzip.write(str.getBytes(encoding));
		} catch (Exception e) {
		} finally {
			if (gzip != null) {
				try {
					// Closing finishes the deflater and writes the gzip trailer; reading out
					// before this would return truncated data.
					gzip.close();
				} catch (Exception e) {
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * 解压缩
	 */
	public static byte[] uncompressToByte(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		GZIPInputStream gunzip = null;
		try {
			gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
			int n;
			// read returns -1 at end of stream, so each pass copies exactly the n bytes just
			// inflated.
			while ((n = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			// Corrupt or non-gzip input ends here with null; the finally block still runs.
			return null;
		} finally {
			try {
				// Closing a ByteArrayOutputStream has no effect, so toByteArray on the next lines
				// still returns the full content.
				out.close();
			} catch (Exception ex) {

			}
			if (gunzip != null) {
				try {
					gunzip.close();
				} catch (Exception ex) {

				}
			}
		}
		return out.toByteArray();
	}



	public static  String uncompressToStr(byte[] bytes) {
		return uncompressToStr(bytes, encode);
	}

	public static  String uncompressToStr(byte[] bytes, String encoding) {
		byte[] buffer = uncompressToByte(bytes);
		// Empty decompressed output skips decoding and falls through to "".
		if(buffer!=null && buffer.length > 0){
			if(TextUtils.isEmpty(encoding)){
				encoding = GZIPUtil.encode;
			}
			try {
				return new String(buffer, encoding);
			} catch (Exception e) {

			}
		}
		return "";
	}


}
