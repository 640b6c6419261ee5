package com.lorvevio.wewars.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorvevio.wewars.utlis.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerSettingsTest {

    @Test
    public void soundSettingsAreKeptInTheUserDataOfTheNativeLibrary() throws Exception {
        // Loaded as MainTabActivity loads it: by the manifest meta-data android.app.lib_name.
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        System.loadLibrary(info.metaData.getString("android.app.lib_name"));

        SoundManager sound = SoundManager.getInstance();
        sound.setAllEnabled(false);
        assertFalse(UserData.isSoundEnable());
        assertFalse(sound.isAudioEnabled());

        // Music asked for while it is off plays once music is turned on; effects stay off.
        sound.playMusic("bg_normal.mp3");
        sound.setMusicEnabled(true);
        assertTrue(UserData.getBGMusicVolume());
        assertFalse(UserData.isSoundEnable());
        assertTrue(sound.isAudioEnabled());
    }
}
