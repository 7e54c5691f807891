/*
 * Helpers for fetching URLs, downloading to files, deleting directory trees, splitting and joining
 * strings, and checking APK files by signature and MD5. getNetworkResponse and download each send
 * a GET with timeouts, read the body only on HTTP 200, then close their streams with safeClose and
 * disconnect. checkValidFile builds on getApkSignMd5 and getMd5(File), and both MD5 helpers format
 * digests through bytesToHexString.
 */
package com.velredor.utils.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.velredor.storager.SharedPreferencesImpl;
import com.velredor.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess", "TryFinallyCanBeTryWithResources", "unchecked",
        "UnnecessaryInitCause", "UnusedReturnValue", "StringConcatenationInLoop"})
public class Utils {
    private static final String CONFIG_NAME = "critical_service_config";
    private static final String TAG = "Utils";

    // Never throws; a malformed URL returns an untouched response with status 0, null headers and
    // data, and time 0.
    public static NetworkResponse getNetworkResponse(String url, int connectTimeoutMillis, int
            readTimeoutMillis, Map<String, String> headers) {
        InputStream is = null;
        ByteArrayOutputStream os = null;
        HttpURLConnection urlConnection = null;
        NetworkResponse networkResponse = new NetworkResponse();
        long start = SystemClock.elapsedRealtime();
        URL url2 = null;
        try {
            url2 = new URL(url);
        } catch (MalformedURLException ignored) {
        }
        try {
            if (url2 != null) {
                urlConnection = (HttpURLConnection) url2.openConnection();
                urlConnection.setRequestMethod("GET");
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // Timeouts must be set before getResponseCode, which opens the connection and
                // sends the request.
                urlConnection.setConnectTimeout(connectTimeoutMillis);
                urlConnection.setReadTimeout(readTimeoutMillis);
                networkResponse.statusCode = urlConnection.getResponseCode();
                Map<String, String> headers2 = new HashMap<>();
                // Multi-valued headers are joined with ";", so two values "a=1" and "b=2" under
                // one name become "a=1;b=2".
                for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields()
                        .entrySet()) {
                    List<String> values = entry.getValue();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(values.get(0));
                    for (int i = 1, len = values.size(); i < len; i++) {
                        stringBuilder.append(";");
                        stringBuilder.append(values.get(i));
                    }
                    headers2.put(entry.getKey(), stringBuilder.toString());
                }
                networkResponse.headers = headers2;
                // Only status 200 fills data; any other code, including other 2xx codes, leaves
                // data null while status and headers stay set.
                if (HttpURLConnection.HTTP_OK == networkResponse.statusCode) {
                    is = new BufferedInputStream(urlConnection.getInputStream());
                    os = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8 * 1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                    networkResponse.data = os.toByteArray();
                }
            }
        } catch (Throwable ignored) {
            // failures leave the response partially filled
        } finally {
            safeClose(is);
            safeClose(os);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // The time spans connecting, reading and closing, and stays 0 when the URL did not
            // parse.
            if (url2 != null) {
                networkResponse.networkTimeMs = SystemClock.elapsedRealtime() - start;
            }
        }
        return networkResponse;
    }

    // Returns true only for an HTTP 200 whose body was written to the file and agrees with any
    // declared length; a malformed URL or an IOException gives false, and other exceptions
    // propagate. Here os reads from the network and is writes the file.
    public static boolean download(String url, int connectTimeoutMillis, int readTimeoutMillis,
                                   File file) {
        InputStream os = null;
        OutputStream is = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url2 = null;
            try {
                url2 = new URL(url);
            } catch (MalformedURLException e) {
                LogUtils.d(TAG, "download", e);
            }
            if (url2 != null) {
                urlConnection = (HttpURLConnection) url2.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(connectTimeoutMillis);
                urlConnection.setReadTimeout(readTimeoutMillis);
                if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                    os = new BufferedInputStream(urlConnection.getInputStream());
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    is = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] buffer = new byte[8 * 1024];
                    int len;
                    while ((len = os.read(buffer)) != -1) {
                        is.write(buffer, 0, len);
                    }
                    is.flush();
                    // getContentLength is -1 when no length is declared, and then only existence
                    // counts; a declared 1000 bytes against a 998-byte file gives false.
                    int contentLength = urlConnection.getContentLength();
                    return file.exists() && (contentLength < 0 || file.length() == contentLength);
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "download", e);
        } finally {
            safeClose(os);
            safeClose(is);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    // Deletes depth-first without recursion, using the list as a stack: the top directory is
    // listed, its files deleted and its subdirectories pushed, and it is deleted and popped only
    // when a listing comes back empty, so each directory is revisited after its children are gone.
    public static boolean deleteDir(File delFile, FileFilter filter) {
        // A plain file or a missing path skips the loop, so the result is false for a file and
        // true for a missing path.
        if (delFile.exists() && delFile.isDirectory()) {
            LinkedList<File> lastFiles = new LinkedList<>();
            lastFiles.addLast(delFile);
            while (!lastFiles.isEmpty()) {
                File lastFile = lastFiles.getLast();
                // Entries the filter rejects are never listed or deleted; an empty or null listing
                // counts as done.
                File[] files = lastFile.listFiles(filter);
                if (files == null || files.length == 0) {
                    lastFile.delete();
                    lastFiles.removeLast();
                    continue;
                }
                for (File file : files) {
                    if (file.isDirectory()) {
                        lastFiles.addLast(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        return !delFile.exists();
    }

    // Goes straight to SharedPreferencesImpl with the fixed store name and private mode, not
    // through the factory in SharePreferenceExternal.
    public static SharedPreferences getSharedPreferences(Context context) {
        return SharedPreferencesImpl.getSharedPreferences(context, CONFIG_NAME, Context.MODE_PRIVATE);
    }


    // spStr is a regular expression for String.split, so "a,b" with "," gives [a, b] while "|" or
    // "." needs escaping; trailing empty items are dropped, so "a,b," also gives [a, b], and null
    // or empty input gives an empty list.
    public static List<String> stringToList(String str, String spStr) {
        List<String> itemIds = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            Collections.addAll(itemIds, str.split(spStr));
        }
        return itemIds;
    }

    // Uses spStr as a literal separator, so [a, b] with "," gives "a,b", the reverse of
    // stringToList for plain separators; a null or empty list gives "".
    public static String listToString(List<String> itemIds, String spStr) {
        StringBuilder stringBuilder = new StringBuilder();
        if (itemIds != null && !itemIds.isEmpty()) {
            stringBuilder.append(itemIds.get(0));
            for (int i = 1, len = itemIds.size(); i < len; i++) {
                stringBuilder.append(spStr);
                stringBuilder.append(itemIds.get(i));
            }
        }
        return stringBuilder.toString();
    }

    public static Pair<String, String> getApkSignMd5(Context context, File apkFile) {
        if (apkFile.exists()) {
            // Reads signatures from an archive that is not installed; packageInfo is null if the
            // file cannot be parsed.
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                // Hashes the text Arrays.toString makes of the first signature's bytes, such as
                // "[1, -2, 3]", not the raw bytes, so expected values must be computed the same
                // way.
                String signMd5 = Utils.getMd5(Arrays.toString(packageInfo.signatures[0].toByteArray()));
                if (!TextUtils.isEmpty(signMd5)) {
                    signMd5 = signMd5.toLowerCase();
                }
                String packageName = packageInfo.applicationInfo.packageName;
                return new Pair<>(signMd5, packageName);
            }
        }
        // Null means the file is missing, cannot be parsed, or has no signatures.
        return null;
    }

    // Passes only when the signature hash matches signMd5 and the whole file's MD5 matches md5,
    // both ignoring case; the file is hashed only after the signature matches, and an empty
    // signMd5 always fails.
    public static boolean checkValidFile(Context context, File file, String md5, String signMd5) {
        Pair<String, String> pair = getApkSignMd5(context, file);
        if (pair != null) {
            String signString = pair.first;
            boolean validSign = !TextUtils.isEmpty(signMd5) && signMd5.equalsIgnoreCase(signString);
            if (validSign) {
                return md5.equalsIgnoreCase(getMd5(file));
            }
        }
        return false;
    }


    // Skips null and swallows IOException, so cleanup in finally blocks cannot replace an earlier
    // result or exception.
    public static void safeClose(Closeable objs) {
        if (objs != null) {
            try {
                objs.close();
            } catch (IOException ignored) {
            }
        }
    }

    // Hashes the string's default-charset bytes into lowercase hex; null comes back only if MD5 is
    // unavailable.
    public static String getMd5(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str.getBytes());
            return bytesToHexString(instance.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    // Reads in 8 KB chunks so large files are never held whole in memory; a null, missing or
    // unreadable file, or any other exception, gives null.
    public static String getMd5(File file) {
        if (file == null) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8 * 1024];//8K
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                instance.update(buffer, 0, len);
            }
            return bytesToHexString(instance.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Masking with 0xFF maps signed bytes to 0 to 255, and single digits get a leading zero, so -1
    // gives "ff" and 10 gives "0a", two lowercase characters per byte; an empty array gives "" and
    // null gives null.
    public static String bytesToHexString(byte[] bArray) {
        if (bArray != null) {
            StringBuilder sb = new StringBuilder();
            for (byte aBArray : bArray) {
                String sTemp = Integer.toHexString(0xFF & aBArray);
                if (sTemp.length() < 2) {
                    sb.append(0);
                }
                sb.append(sTemp);
            }
            return sb.toString();
        } else {
            return null;
        }
    }
}
