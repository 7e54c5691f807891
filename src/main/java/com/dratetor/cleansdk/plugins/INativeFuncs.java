/*
 * Member names carry no meaning of their own. tryLoadNativeLib and nativeLibLoaded are the only
 * members without the native_ prefix. The rest fall into number groups: calls 16 to 31 on strings
 * and numbers, two byte-array calls in the 10000 range, a 20000 range, and one boolean check on a
 * byte array in the 30000 range. In the 20000 range, native_f20001 returns an int from a string,
 * and most later calls take an int as their first argument.
 */
package com.dratetor.cleansdk.plugins;

/**
 * Access to the native library libclear.so (loading and its exported functions).
 */
public interface INativeFuncs {
    boolean tryLoadNativeLib();
    boolean nativeLibLoaded();
    byte[] native_f16(String str, int i);
    byte[] native_f17(String str);
    boolean native_f18(String str);
    long native_f19(String str);
    int native_f25(int i);
    String native_f26(long j);
    String native_f27(long j);
    int native_f28(String str, int i);
    int native_f29(String str, int i);
    int native_f30(String str, String str2);
    int native_f31(String str, boolean z);
    byte[] native_f10000(byte[] bArr, int i, int i2, boolean z);
    byte[] native_f10001(byte[] bArr, int i, int i2, int i3, boolean z);
    int native_f20001(String str);
    void native_f20002(int i);
    boolean native_f20003(String str, byte[] bArr);
    boolean native_f20004(int i, String str);
    byte[] native_f20005(int i, byte[] bArr);
    byte[] native_f20006(int i, String str);
    byte[] native_f20007(int i);
    byte[] native_f20008(int i, int i2);
    byte[] native_f20009(int i);
    byte[] native_f20010(int i, String str);
    long native_f20011(int i);
    void native_f20012(int i);
    long native_f20013(int i);
    void native_f20014(int i, byte[] bArr);
    void native_f20015(int i, int i2, byte[] bArr);
    void native_f20016(int i, String str, byte[] bArr);
    void native_f20017(int i);
    void native_f20018(int i);
    boolean native_f20019(int i);
    boolean native_f30001(byte[] bArr);
}
