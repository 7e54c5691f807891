/*
 * Loads the libclear native library and exposes its static native entry points through an
 * INativeFuncs singleton. Each native_ wrapper first calls nativeLibLoaded, which starts a single
 * load attempt on first use and afterwards returns the stored outcome. When loading failed, the
 * wrapper returns a fixed default instead of calling native code. The load tries, in order, an
 * optional caller-set directory, the system library path, a copy in the app's files directory
 * taken from assets or extracted from the APK, and then the install's native library directory.
 * All calls share the mPatchLibraryLoaded state, and the load itself runs under the instance
 * monitor.
 */
package com.dratetor.sdk.nativefunction;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleansdk.plugins.INativeFuncs;
import com.dratetor.cleansdk.sdk.utils.ArchUtils;
import com.dratetor.cleansdk.sdk.utils.JavaProcessLock;
import com.dratetor.cleansdk.sdk.utils.ZipUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;

public class NativeFuncsUtil implements INativeFuncs {
    private static final String TAG = "NativeFuncsUtil";
    /**
     * Load state: 0 means no attempt yet, 1 means an attempt has started and stays 1 if it failed,
     * and 2 means libclear is loaded. Nothing resets it to 0, so a failed load is not retried for
     * the life of this instance.
     */
    private volatile int mPatchLibraryLoaded = 0;
    private static volatile NativeFuncsUtil sInst = null;
    private JavaProcessLock mLock = new JavaProcessLock("libclear.so.locker");
    private Context mContext;
    private String mCustomLibPath = "";

    private NativeFuncsUtil(Context context) {
        mContext = context;
        setCustomLibPath("");
    }

    /**
     * Only the first caller's Context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized INativeFuncs getInstance(Context context) {
        if (sInst == null) {
            sInst = new NativeFuncsUtil(context);
        }
        return sInst;
    }

    /**
     * Takes effect only before the first load attempt, because mCustomLibPath is read only while
     * the state is 0. The value is a directory expected to hold libclear.so, and an empty string
     * skips that step.
     */
    public void setCustomLibPath(String path) {
        mCustomLibPath = path;
    }

    @Override
    public boolean tryLoadNativeLib() {
        return tryLoadNativeLibImpl();
    }

    @Override
    public boolean nativeLibLoaded() {
        // The unsynchronized volatile read is a fast path. When it sees 0, the synchronized impl
        // checks the state again, so two racing callers start only one load.
        return 0 == mPatchLibraryLoaded ? tryLoadNativeLibImpl() : nativeLibLoadedImpl();
    }

    private synchronized boolean nativeLibLoadedImpl() {
        return 2 == mPatchLibraryLoaded;
    }

    private synchronized boolean tryLoadNativeLibImpl() {
        if (0 == mPatchLibraryLoaded) {
            // Set to 1 before trying anything, so every return below leaves the state at 1 unless
            // a step reached 2.
            mPatchLibraryLoaded = 1;

            if (!TextUtils.isEmpty(mCustomLibPath)) {
                String cusLibPath = mCustomLibPath + File.separator + "libclear.so";
                if (new File(cusLibPath).isFile() && loadLibraryPath(cusLibPath)) {
                    mPatchLibraryLoaded = 2;
                    return true;
                }
            }

            // System.loadLibrary("clear") looks for libclear.so on the app's normal library search
            // path.
            if (standardLoadLibrary("clear")) {
                mPatchLibraryLoaded = 2;
            } else {
                JavaProcessLock javaProcessLock = null;
                try {
                    File FILES_DIR = mContext.getFilesDir();
                    String arch = ArchUtils.getCPUArch();
                    // For example, if getCPUArch returns "armeabi-v7a", the target becomes
                    // <filesDir>/lib/armeabi-v7a/libclear.so.
                    String abiPath = FILES_DIR.getAbsolutePath() + File.separator + "lib";
                    javaProcessLock = mLock;
                    // Held while the shared lib directory and file are created and written; the
                    // finally block releases it on every exit, including the early returns below.
                    javaProcessLock.timedLock(mContext, false, 20000);
                    // createFilesLibPath makes one directory level at a time, so "lib" must exist
                    // before the arch subdirectory is made.
                    if (!createFilesLibPath(abiPath)) {
                        return false;
                    }
                    abiPath = abiPath + File.separator + arch;
                    if (!createFilesLibPath(abiPath)) {
                        return false;
                    }

                    String libClear = abiPath + File.separator + "libclear.so";
                    File libClearOAT = new File(libClear);
                    // The asset is copied only when no file exists, so a file left by an earlier
                    // run is reused unless it is older than the APK. A failed copy is ignored; the
                    // isFile check below decides.
                    if (libClearOAT.isFile() && libClearOAT.lastModified() < new File(mContext.getPackageCodePath()).lastModified()) {
                        libClearOAT.delete();
                    }
                    if (!libClearOAT.isFile()) {
                        try {
                            Utils.copyAssetsFile(mContext, "libclear.so", libClearOAT);
                        } catch (Throwable ex) {
                        }
                    }
                    if (libClearOAT.isFile() && loadLibraryPath(libClear)) {
                        mPatchLibraryLoaded = 2;
                        return true;
                    }

                    // Next, the APK is opened as a zip and its entry lib/<arch>/libclear.so is
                    // extracted over the same file that the asset step used.
                    String apkPath = mContext.getPackageCodePath();
                    String libPath = "lib/" + arch;
                    if (ZipUtil.extract(apkPath, libPath + File.separator + "libclear.so", libClearOAT)) {
                        // Mode 0755 gives the owner read, write and execute, and everyone else
                        // read and execute, before the load is tried.
                        JavaProcessLock.setPermissions(libClear, 0755, -1, -1);
                        if (loadLibraryPath(libClear)) {
                            mPatchLibraryLoaded = 2;
                            return true;
                        }
                        // Below API 18, the extracted file is renamed to a random name and loaded
                        // again. For example, nextInt returning -42 gives libclear.-42.so in the
                        // same arch directory.
                        if (Build.VERSION.SDK_INT < 18) {
                            String newSufix = "." + Integer.toString(new Random().nextInt());
                            File dir = new File(libClear);
                            String newLibClearName = abiPath + File.separator + "libclear" + newSufix + ".so";
                            File newFile = new File(newLibClearName);
                            if (dir.renameTo(newFile) && loadLibraryPath(newFile.getAbsolutePath())) {
                                mPatchLibraryLoaded = 2;
                                return true;
                            }
                        }
                    }

                    // As a last step, the library is loaded from the install's native library
                    // directory. An empty result means that lookup failed, so the attempt ends
                    // with the state still 1.
                    String dir = getNativeLibDir(mContext);
                    if (TextUtils.isEmpty(dir)) {
                        return 2 == mPatchLibraryLoaded;
                    }
                    libClear = dir + File.separator + "libclear.so";
                    if (new File(libClear).isFile() && loadLibraryPath(libClear)) {
                        mPatchLibraryLoaded = 2;
                        return true;
                    }
                } catch (Throwable e) {
                } finally {
                    // Null only if an exception occurred before the lock field was assigned.
                    if (null != javaProcessLock) {
                        javaProcessLock.unlock();
                    }
                }
            }
        }
        // Also reached when an earlier call already set the state, so a repeat call returns the
        // stored outcome without doing any work.
        return 2 == mPatchLibraryLoaded;
    }

    /**
     * Catches every Throwable, including UnsatisfiedLinkError, so a missing or incompatible
     * library yields false instead of an exception.
     */
    private static boolean standardLoadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Throwable ex) {
        }
        return false;
    }

    /**
     * Loads by absolute path and reports any Throwable as false; callers check isFile first so
     * they don't try a path that is clearly absent.
     */
    private static boolean loadLibraryPath(String path) {
        boolean loadLibraryStatus = false;
        try {
            Runtime.getRuntime().load(path);
            loadLibraryStatus = true;
        } catch (Throwable e1) {
        }
        return loadLibraryStatus;
    }

    /**
     * Reads the public ApplicationInfo fields nativeLibraryRootDir and
     * nativeLibraryRootRequiresIsa by reflection. When the ISA subdirectory is required,
     * nativeLibraryDir is used instead of the root. Any failure, such as a field that does not
     * exist on the running release, returns "" and the caller gives up.
     */
    private static String getNativeLibDir(Context ctx) {
        String result = "";
        try {
            ApplicationInfo ai = ctx.getApplicationInfo();
            String fallbackPath = ai.nativeLibraryDir;
            Class<?> ai_c = ai.getClass();
            Field fld = ai_c.getField("nativeLibraryRootDir");
            fld.setAccessible(true);
            String rootPath = (String) fld.get(ai);
            Field isaFld = ai_c.getField("nativeLibraryRootRequiresIsa");
            fld.setAccessible(true);
            boolean requireIsa = (Boolean) isaFld.get(ai);
            result = requireIsa ? fallbackPath : rootPath;
        } catch (Throwable e) {}
        return result;
    }

    /**
     * Uses mkdir, not mkdirs, so the parent must already exist. The 0755 mode is set only when
     * this call created the directory. If mkdir fails because another creator won the race, the
     * exists and isDirectory check still lets the path pass.
     */
    private boolean createFilesLibPath(String path) {
        File FILES_LIB = new File(path);
        if (!FILES_LIB.exists()) {
            if (FILES_LIB.mkdir()) {
                JavaProcessLock.setPermissions(path, 0755, -1, -1);
            }
            if (!FILES_LIB.exists() || !FILES_LIB.isDirectory()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every wrapper follows this pattern: it triggers or checks the load, then returns a default
     * if libclear is not loaded. The default is null for arrays and strings, false for booleans, 0
     * or 0L for the f19, f25, f20011 and f20013 results, and -1 for the remaining int results.
     */
    @Override
    public byte[] native_f16(String str, int i) {
        return !nativeLibLoaded() ? null : f16(str, i);
    }

    @Override
    public byte[] native_f17(String str) {
        return !nativeLibLoaded() ? null : f17(str);
    }

    @Override
    public boolean native_f18(String str) {
        return !nativeLibLoaded() ? false : f18(str);
    }

    @Override
    public long native_f19(String str) {
        return !nativeLibLoaded() ? 0L : f19(str);
    }

    @Override
    public int native_f25(int i) {
        return !nativeLibLoaded() ? 0 : f25(i);
    }

    @Override
    public String native_f26(long j) {
        return !nativeLibLoaded() ? null : f26(j);
    }

    @Override
    public String native_f27(long j) {
        return !nativeLibLoaded() ? null : f27(j);
    }

    @Override
    public int native_f28(String str, int i) {
        return !nativeLibLoaded() ? -1 : f28(str, i);
    }

    @Override
    public int native_f29(String str, int i) {
        return !nativeLibLoaded() ? -1 : f29(str, i);
    }

    @Override
    public int native_f30(String str, String str2) {
        return !nativeLibLoaded() ? -1 : f30(str, str2);
    }

    @Override
    public int native_f31(String str, boolean z) {
        return !nativeLibLoaded() ? -1 : f31(str, z);
    }

    @Override
    public byte[] native_f10000(byte[] bArr, int i, int i2, boolean z) {
        return !nativeLibLoaded() ? null : f10000(bArr, i, i2, z);
    }

    @Override
    public byte[] native_f10001(byte[] bArr, int i, int i2, int i3, boolean z) {
        return !nativeLibLoaded() ? null : f10001(bArr, i, i2, i3, z);
    }

    @Override
    public int native_f20001(String str) {
        return !nativeLibLoaded() ? -1 : f20001(str);
    }

    @Override
    public void native_f20002(int i) {
        // The void wrappers do nothing when the library is not loaded, and they give the caller no
        // signal of this.
        if (nativeLibLoaded()) {
            f20002(i);
        }
    }

    @Override
    public boolean native_f20003(String str, byte[] bArr) {
        return !nativeLibLoaded() ? false : f20003(str, bArr);
    }

    @Override
    public boolean native_f20004(int i, String str) {
        return !nativeLibLoaded() ? false : f20004(i, str);
    }

    @Override
    public byte[] native_f20005(int i, byte[] bArr) {
        return !nativeLibLoaded() ? null : f20005(i, bArr);
    }

    @Override
    public byte[] native_f20006(int i, String str) {
        return !nativeLibLoaded() ? null : f20006(i, str);
    }

    @Override
    public byte[] native_f20007(int i) {
        return !nativeLibLoaded() ? null : f20007(i);
    }

    @Override
    public byte[] native_f20008(int i, int i2) {
        return !nativeLibLoaded() ? null : f20008(i, i2);
    }

    @Override
    public byte[] native_f20009(int i) {
        return !nativeLibLoaded() ? null : f20009(i);
    }

    @Override
    public byte[] native_f20010(int i, String str) {
        return !nativeLibLoaded() ? null : f20010(i, str);
    }

    @Override
    public long native_f20011(int i) {
        return !nativeLibLoaded() ? 0L : f20011(i);
    }

    @Override
    public void native_f20012(int i) {
        if (nativeLibLoaded()) {
            f20012(i);
        }
    }

    @Override
    public long native_f20013(int i) {
        return !nativeLibLoaded() ? 0L : f20013(i);
    }

    @Override
    public void native_f20014(int i, byte[] bArr) {
        if (nativeLibLoaded()) {
            f20014(i, bArr);
        }
    }

    @Override
    public void native_f20015(int i, int i2, byte[] bArr) {
        if (nativeLibLoaded()) {
            f20015(i, i2, bArr);
        }
    }

    @Override
    public void native_f20016(int i, String str, byte[] bArr) {
        if (nativeLibLoaded()) {
            f20016(i, str, bArr);
        }
    }

    @Override
    public void native_f20017(int i) {
        if (nativeLibLoaded()) {
            f20017(i);
        }
    }

    @Override
    public void native_f20018(int i) {
        if (nativeLibLoaded()) {
            f20018(i);
        }
    }

    @Override
    public boolean native_f20019(int i) {
        return !nativeLibLoaded() ? false : f20019(i);
    }

    @Override
    public boolean native_f30001(byte[] bArr) {
        return !nativeLibLoaded() ? false : f30001(bArr);
    }

    /**
     * Bound from libclear once a load step succeeds. Calling these directly bypasses the wrappers'
     * check and throws UnsatisfiedLinkError if the library is not loaded.
     */
    public static native byte[] f16(String str, int i);

    public static native byte[] f17(String str);

    public static native boolean f18(String str);

    public static native long f19(String str);

    public static native int f25(int i);

    public static native String f26(long j);

    public static native String f27(long j);

    public static native int f28(String str, int i);

    public static native int f29(String str, int i);

    public static native int f30(String str, String str2);

    public static native int f31(String str, boolean z);

    public static native byte[] f10000(byte[] bArr, int i, int i2, boolean z);

    public static native byte[] f10001(byte[] bArr, int i, int i2, int i3, boolean z);

    public static native int f20001(String str);

    public static native void f20002(int i);

    public static native boolean f20003(String str, byte[] bArr);

    public static native boolean f20004(int i, String str);

    public static native byte[] f20005(int i, byte[] bArr);

    public static native byte[] f20006(int i, String str);

    public static native byte[] f20007(int i);

    public static native byte[] f20008(int i, int i2);

    public static native byte[] f20009(int i);

    public static native byte[] f20010(int i, String str);

    public static native long f20011(int i);

    public static native void f20012(int i);

    public static native long f20013(int i);

    public static native void f20014(int i, byte[] bArr);

    public static native void f20015(int i, int i2, byte[] bArr);

    public static native void f20016(int i, String str, byte[] bArr);

    public static native void f20017(int i);

    public static native void f20018(int i);

    public static native boolean f20019(int i);

    public static native boolean f30001(byte[] bArr);

    // Always false at runtime (a^n + b^n == c^n has no solution for n >= 3), but opaque to the compiler.
    public static boolean NeverTrue() {
        // For example, an odd a = 5 gives n = 4. Math.round(Math.random()) is 0 or 1, so b is 1 or
        // 2; with b = 1, c = 6/2 + 1 = 4, and 625 + 1 does not equal 256.
        long a = Math.abs(System.currentTimeMillis()) % 31 + 1;
        long b = Math.abs(Math.round(Math.random())) % 37 + 1;
        long c = (a + b)/2 + 1;
        double n = a % 2 + 3;
        return Math.pow(a, n) + Math.pow(b, n) == Math.pow(c, n);
    }

    // Never executed; references the native methods so they are kept by code shrinkers.
    static {
        // The guard must stay false. These calls would run during class initialization, before any
        // library load, and would throw UnsatisfiedLinkError.
        if(NeverTrue()) {
            f16("", 0);
            f17("");
            f18("");
            f19("");
            f25(0);
            f26(0);
            f27(0);
            f28("", 0);
            f29("", 0);
            f30("", "");
            f31("", false);
            f10000(null, 0, 0, false);
            f10001(null, 0, 0, 0, false);
            f20001("");
            f20002(0);
            f20003("", null);
            f20004(0, "");
            f20005(0, null);
            f20006(0, "");
            f20007(0);
            f20008(0, 0);
            f20009(0);
            f20010(0, "");
            f20011(0);
            f20012(0);
            f20013(0);
            f20014(0, null);
            f20015(0, 0, null);
            f20016(0, "", null);
            f20017(0);
            f20018(0);
            f20019(0);
            f30001(null);
        }
    }
}
