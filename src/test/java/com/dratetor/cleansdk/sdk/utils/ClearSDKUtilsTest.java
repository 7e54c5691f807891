/*
 * Checks, under Robolectric, that each factory on ClearSDKUtils gives a working engine object for
 * the test application. First, getClearModulel must return the ClearModule singleton with a
 * context set, and the native library must be loaded. Next, a whitelist entry written and saved
 * through one instance must show up in a second instance. Then a process cleaner must give a
 * non-null scan result after init. Finally, a clear query must run a path lookup and be destroyed.
 */
package com.dratetor.cleansdk.sdk.utils;

import android.app.Application;
import android.os.Environment;

import com.dratetor.cleancore.opti.jni.dex.TrashClearDatabaseNative;
import com.dratetor.cleansdk.cloudquery.IClearQuery;
import com.dratetor.cleansdk.processclear.IProcessCleaner;
import com.dratetor.cleansdk.processclear.ProcessClearEnv;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;
import com.dratetor.plugin.clear.ClearModule;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The SDK module the app's start builds, and the engine objects ClearSDKUtils hands out. */
@RunWith(RobolectricTestRunner.class)
public class ClearSDKUtilsTest {
    @Test
    public void startBuildsModuleAndUtilsHandOutWorkingObjects() {
        Application app = RuntimeEnvironment.getApplication();
        ClearModule module = ClearSDKUtils.getClearModulel(app);
        // assertSame compares identity, so the factory must hand back the very object
        // ClearModule.getInstance() holds.
        assertSame(ClearModule.getInstance(), module);
        assertNotNull(module.getContext());
        assertTrue(TrashClearDatabaseNative.nativeLibLoaded());

        // The user process whitelist keeps an entry across instances once saved.
        IWhitelist whitelist = ClearSDKUtils.getWhitelistImpl(app);
        // Both whitelist instances are initialised with the same argument, so the second one reads
        // the same list the first one saved.
        whitelist.init(1);
        WhitelistInfo info = new WhitelistInfo();
        info.packageName = "com.example.keep";
        info.flag = 0;
        whitelist.insert(info);
        whitelist.save();
        // The second instance is fetched only after save(), so the lookup below checks the saved
        // list rather than the entry just inserted into the first instance.
        IWhitelist again = ClearSDKUtils.getWhitelistImpl(app);
        again.init(1);
        boolean found = false;
        // The result is OR-ed over every entry, so other entries already in the list do not
        // matter; only the presence of the saved package is checked.
        for (WhitelistInfo w : again.getWhitelist()) found |= "com.example.keep".equals(w.packageName);
        assertTrue(found);

        IProcessCleaner cleaner = ClearSDKUtils.getProcessCleanerImpl(app);
        // init(app) has to come before syncScan, which is asserted only to return something
        // non-null.
        cleaner.init(app);
        assertNotNull(cleaner.syncScan(ProcessClearEnv.PROCESS_CLEAR_TYPE_NORMAL));

        // The rule DB opens; the stand-in rule data holds no rule, so no answer is asserted.
        IClearQuery query = ClearSDKUtils.getClearQueryImpl(app);
        // The lookup's return value is ignored, so the test passes as long as the query opens and
        // the call completes without throwing.
        query.queryPathSummary(new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg").getPath(), false);
        query.destroy();
    }
}
