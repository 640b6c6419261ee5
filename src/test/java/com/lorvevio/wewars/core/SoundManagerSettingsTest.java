/*
 * Checks that SoundManager's enable switches write through to UserData's sound flags and that its
 * own audio state follows them.
 */
package com.lorvevio.wewars.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvevio.wewars.utlis.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerSettingsTest {

    @Test
    public void soundSettingsAreKeptInTheUserDataOfTheNativeLibrary() {
        // Loaded before any setting is touched, since UserData's flags are read through it.
        System.loadLibrary("wewars");

        SoundManager sound = SoundManager.getInstance();
        sound.setAllEnabled(false);
        assertFalse(UserData.isSoundEnable());
        assertFalse(sound.isAudioEnabled());

        // Music asked for while it is off plays once music is turned on; effects stay off.
        sound.playMusic("bg_normal.mp3");
        sound.setMusicEnabled(true);
        // Turning music on sets the music flag, while the effects flag cleared by
        // setAllEnabled(false) stays off.
        assertTrue(UserData.getBGMusicVolume());
        assertFalse(UserData.isSoundEnable());
        assertTrue(sound.isAudioEnabled());
    }
}
