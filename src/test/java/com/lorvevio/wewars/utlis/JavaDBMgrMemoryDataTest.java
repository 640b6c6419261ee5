/*
 * Loads the native library named in the manifest and checks that JavaDBMgr memory data round-trips
 * through it. An unset key reads as empty, and a saved value reads back. The separate Java cache
 * read by getMemory stays null for the same key.
 */
package com.lorvevio.wewars.utlis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JavaDBMgrMemoryDataTest {

    @Test
    public void memoryDataIsKeptByTheNativeLibraryTheManifestNames() throws Exception {
        // Loaded as MainTabActivity loads it: by the manifest meta-data android.app.lib_name.
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        // The library must be loaded before the first JavaDBMgr call, since the memory data is
        // kept there.
        System.loadLibrary(info.metaData.getString("android.app.lib_name"));

        // An unset key reads as an empty string, not null.
        assertEquals("", JavaDBMgr.getMemoryData("train_level"));
        JavaDBMgr.saveMemoryData("train_level", "3");
        assertEquals("3", JavaDBMgr.getMemoryData("train_level"));
        // Native storage is separate from the Java memory cache.
        assertNull(JavaDBMgr.getMemory("train_level"));
    }
}
