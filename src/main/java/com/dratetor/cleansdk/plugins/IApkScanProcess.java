package com.dratetor.cleansdk.plugins;

/**
 * Reads APK files for the scan (package, version, label), offered by the host app.
 */
public interface IApkScanProcess {
    void create();

    ApkInfo scanApk(String path);

    void destroy();
}
