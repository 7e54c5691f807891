/*
 * Holds process-clearing switches in volatile fields, so a value set on one thread is seen by
 * readers on others.
 */
package com.dratetor.cleancore.processclear;

import com.dratetor.plugin.clear.ClearModule;

public class ProcessOption {
    private volatile boolean mIsKillProcessByFlag = false;    //killflag: 1为强杀标记
    private volatile boolean mIsCoolpadSystemApp = false;
    private volatile boolean mIsAccServiceRunning = false;

    public boolean isKillProcessByFlag() {
        return mIsKillProcessByFlag;
    }

    public void setIsKillProcessByFlag(boolean isKillProcessByFlag) {
        mIsKillProcessByFlag = isKillProcessByFlag;
    }

    public void setIsCoolpadSysApp(boolean isCoolpadSysApp) {
        mIsCoolpadSystemApp = isCoolpadSysApp;
    }

    /**
     * True when either this object's own flag or the global ClearModule.isSystemApp is set, so
     * clearing the local flag alone does not make this false.
     */
    public boolean isSystemApp() {
        return (mIsCoolpadSystemApp || ClearModule.isSystemApp);
    }

    public void setIsAccServiceRunning(boolean isAccServiceRunning) {
        mIsAccServiceRunning = isAccServiceRunning;
    }

    public boolean isAccServiceRunning() {
        return mIsAccServiceRunning;
    }
}
