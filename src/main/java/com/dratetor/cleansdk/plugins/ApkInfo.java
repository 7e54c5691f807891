/*
 * Plain record of one APK file: path, package, version, size, time and scan type codes.
 */
package com.dratetor.cleansdk.plugins;

public class ApkInfo {
    public String path;
    public String desc;
    public String packageName;
    public String apkVersionName;
    public long size;
    public long modifyTime;
    public int dataType;
    public int clearType;
    public int apkVersionCode;
    public int apkIconID;
}
