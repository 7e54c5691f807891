/*
 * Static gateway to native routines, reached in two ways. Some methods are declared native and
 * called directly. Others go through an INativeFuncs fetched lazily from ClearModule, and give
 * null or false when nativeLibLoaded is false. getIntf fetches that interface once with
 * double-checked locking. The numbered f20xxx wrappers mostly forward their arguments unchanged to
 * a native method or to the interface.
 */
package com.dratetor.cleancore.opti.jni.dex;

import android.content.Context;

import com.dratetor.cleansdk.plugins.INativeFuncs;
import com.dratetor.plugin.clear.ClearModule;

import java.util.concurrent.locks.ReentrantLock;

public class TrashClearDatabaseNative {

    private static final String TAG = "TrashClearDatabaseNative";
    private static final boolean DEBUG = false;

    /**
     * Guards the first fetch of sIntf. The field is volatile so the unlocked read in getIntf sees
     * a fully published instance.
     */
    private static final ReentrantLock sThreadLock = new ReentrantLock();
    private static volatile INativeFuncs sIntf = null;

    /**
     * The outer null test skips locking once sIntf is set, and the inner one stops a thread that
     * waited on the lock from fetching again. A Throwable leaves sIntf null, so the next call
     * retries.
     */
    private static INativeFuncs getIntf() {
        if (sIntf == null) {
            try {
                sThreadLock.lock();
                if (sIntf == null) {
                    sIntf = ClearModule.getInstance().getNativeFuncsImpl();
                }
            } catch (Throwable throwable) {
            } finally {
                sThreadLock.unlock();
            }
        }
        return sIntf;
    }

    public static boolean tryLoadNativeLib(Context context) {
        final INativeFuncs intf = getIntf();
        // Gives false when no interface could be obtained; otherwise the interface decides.
        return intf != null ? intf.tryLoadNativeLib() : false;
    }

    public static boolean nativeLibLoaded() {
        final INativeFuncs intf = getIntf();
        return intf != null ? intf.nativeLibLoaded() : false;
    }

    public static native int f1(String src, String dest);

    public static byte[] f10000(byte[] b, int chunk, int size, boolean enc) {
        // Calling getIntf again is sound because nativeLibLoaded returns true only with a non-null
        // sIntf, and nothing here clears it.
        if (nativeLibLoaded()) {
            return getIntf().native_f10000(b, chunk, size, enc);
        } else {
            return null;
        }
    }

    public static byte[] f10001(byte[] b, int chunk, int size, int magic, boolean enc) {
        if (nativeLibLoaded()) {
            return getIntf().native_f10001(b, chunk, size, magic, enc);
        } else {
            return null;
        }
    }

    public static native int f21(String src, String dest);

    public static int f20001(String src, String dest) {
        // Calls the native method directly without checking nativeLibLoaded. If the library isn't
        // loaded, JNI throws UnsatisfiedLinkError.
        return f1(src, dest);
    }

    public static native void f2(int h);

    public static void f20002(int h) {
        f2(h);
    }

    public static boolean f20003(String b, byte[] e) {
        if (nativeLibLoaded()) {
            return getIntf().native_f20003(b, e);
        }
        return false;
    }

    public static boolean f20004(int ff, String s) {
        if (nativeLibLoaded()) {
            return getIntf().native_f20004(ff, s);
        } else {
            return false;
        }
    }

    public static native byte[] f5(int uh, byte[] b);

    public static byte[] f20005(int uh, byte[] b) {
        return f5(uh, b);
    }

    public static native byte[] f3(int uh, String k);

    public static byte[] f20006(int uh, String k) {
        return f3(uh, k);
    }

    public static native byte[] f6(int uh);

    public static byte[] f20007(int uh) {
        return f6(uh);
    }

    public static native byte[] f4(int uh, int s);

    public static byte[] f20008(int uh, int s) {
        return f4(uh, s);
    }

    public static native byte[] f7(int uh);

    public static byte[] f20009(int uh) {
        return f7(uh);
    }

    public static native byte[] f22(int uh);

    public static native byte[] f23(int uh, byte[] b);

    public static native byte[] f12(int ofs, byte[] b);

    public static native byte[] f13(int ofs, byte[] b);

    public static native byte[] f24(int uh, byte[] b);

    public static native byte[] f14(int ofs, byte[] b);

    public static native int f8(String k, boolean up, String t, int f);

    public static byte[] f20010(int uh, String k) {
        if (nativeLibLoaded()) {
            return getIntf().native_f20010(uh, k);
        } else {
            return null;
        }
    }

    public static native byte[] f20(int uh, String k);

    public static native byte[] f15(int ofs, byte[] b);

    public static native byte[] f10(String k, int pid);

    public static long f20011(int uh) {
        // Returns 0 without any native call.
        return 0;
    }

    public static native long f11(int uh);

    public static native int f9(String k, boolean up);

    public static void f20018(int pid) {
        // Does nothing when the library isn't loaded.
        if (nativeLibLoaded()) {
            getIntf().native_f20018(pid);
        }
    }

    public static boolean f20019(int uh) {
        if (nativeLibLoaded()) {
            return getIntf().native_f20019(uh);
        } else {
            return false;
        }
    }

    public static native int f28(String k, int t);

    public static native int f29(String k, int t);

    public static native String f26(long n);

    public static native String f27(long n);

    /**
     * Give the byte buffers that JniFile.listFilesEx and JniFile.list decode.
     */
    public static native byte[] f16(String mo, int fi);

    public static native byte[] f17(String mo);

    /**
     * f18, f19 and f30 back JniFile.delete, length and move.
     */
    public static native boolean f18(String a);

    public static native long f19(String a);

    public static native int f30(String s, String t);

    public static native int f25(int uh);
    
    public static native int f31(String a, boolean l);
}
