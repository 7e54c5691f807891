/*
 * Loads the native library through TrashClearDatabaseHelper when constructed, then forwards
 * listing calls to JniFile, capping listFiles at FILE_MAX_BIG.
 */
package com.dratetor.cleancore.opti.jni.dex;

import android.content.Context;

import com.dratetor.cleancore.trashclear.TrashClearDatabaseHelper;
import com.dratetor.cleansdk.JniFileInfo;

import java.util.List;

public class JniFileImpl {
    public JniFileImpl(Context context) {
        TrashClearDatabaseHelper.tryLoadNativeLib(context);
    }
    
    public List<String> list(String filePath) {
        return JniFile.list(filePath);
    }
    
    public List<JniFileInfo> listFiles(String filePath) {
        return JniFile.listFiles(filePath, JniFile.FILE_MAX_BIG);
    }
}
