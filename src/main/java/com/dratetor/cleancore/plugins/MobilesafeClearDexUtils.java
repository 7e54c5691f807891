package com.dratetor.cleancore.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.dratetor.cleancore.http.HttpClientSession;
import com.dratetor.cleancore.opti.utils.BinderUtils;
import com.dratetor.cleancore.opti.utils.ByteConvertor;
import com.dratetor.cleancore.opti.utils.SecurityUtil;
import com.dratetor.cleancore.opti.utils.StorageDeviceUtils;
import com.dratetor.cleancore.opti.utils.StorageManagerReflects;
import com.dratetor.cleancore.opti.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Package-manager access (through BinderUtils), the DES layer of the config files, and device
 * helpers used by the clean engine.
 */
public class MobilesafeClearDexUtils {

    /**
     * The DES key of the bundled rule files. The given code withholds how it is made, so there is
     * none: the DES readers get no stream and go on without those files, as their code provides.
     */
    public static String getDesKey(Context context) {
        return null;
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return BinderUtils.getPackageInfo(pm, packageName, flags);
    }

    public static List<ApplicationInfo> getInstalledApplications(PackageManager pm, int flags) {
        return BinderUtils.getInstalledApplications(pm, flags);
    }

    public static List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags) {
        return BinderUtils.queryIntentActivities(pm, intent, flags);
    }

    /** DES (key = MD5 of the key string) decrypting view of in; null, with in closed, on failure. */
    public static InputStream getDESDecryptInputStream(InputStream in, String key) {
        try {
            return new CipherInputStream(in, desCipher(Cipher.DECRYPT_MODE, key));
        } catch (Exception e) {
            Utils.closeSilent(in);
            return null;
        }
    }

    /** Writes src DES-encrypted to dst, the format getDESDecryptInputStream reads. */
    public static boolean desEncryptFile(File src, File dst, String key) {
        InputStream in = null;
        OutputStream out = null;
        try {
            Cipher cipher = desCipher(Cipher.ENCRYPT_MODE, key);
            in = new FileInputStream(src);
            out = new CipherOutputStream(new FileOutputStream(dst), cipher);
            HttpClientSession.copyStream(in, out);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            Utils.closeSilent(in);
            Utils.closeSilent(out);
        }
    }

    /** One hex line decrypted, null on failure. */
    public static String DES_decrypt(String cryptograph, String key) {
        String s = key == null ? null : SecurityUtil.desDecrypt(cryptograph, key);
        return TextUtils.isEmpty(s) ? null : s;
    }

    public static byte[] MD5(byte[] data) {
        return com.dratetor.cleancore.cacheclear.utils.Utils.MD5(data);
    }

    /** Lowercase hex MD5, the form FolderMd5 prints. */
    public static String getMD5(String s) {
        return ByteConvertor.bytesToHexString(MD5(s.getBytes()));
    }

    private static Cipher desCipher(int mode, String key) throws Exception {
        DESKeySpec spec = new DESKeySpec(MD5(key.getBytes()));
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }

    /** Resident set size of the process in kB (VmRSS), 0 when unknown. */
    public static int getPidRss(int pid) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("VmRSS:")) {
                    return Integer.parseInt(line.substring(6).trim().split("\\s+")[0]);
                }
            }
        } catch (Exception e) {
        } finally {
            Utils.closeSilent(br);
        }
        return 0;
    }

    /** The primary shared storage when mounted, then every mounted SD card. */
    public static ArrayList<String> getInternalAndExternalSDPath(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        if (StorageDeviceUtils.isExternalStorageMounted()) {
            list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        for (StorageManagerReflects.StorageVolumeItem item : StorageManagerReflects.getExternalStorageVolumeList(context)) {
            if (!list.contains(item.mPath)) {
                list.add(item.mPath);
            }
        }
        return list;
    }
}
