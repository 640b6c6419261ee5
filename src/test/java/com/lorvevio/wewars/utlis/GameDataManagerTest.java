/*
 * Reads the bundled game tables through the GameDataManager singleton and checks the sign-in and
 * grade lookups, including their fallbacks for unknown keys. It then checks that a saved Taiwan
 * locale switches data files, string prefixes and app resources to their traditional versions.
 */
package com.lorvevio.wewars.utlis;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lorvevio.wewars.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameDataManagerTest {

    @Test
    public void signAndGradeTablesAnswerTheHomePopups() {
        GameDataManager data = GameDataManager.getInstance();
        // The singleton needs a context before it can read its tables.
        data.setContext(RuntimeEnvironment.getApplication());

        JSONArray sign = data.getSignData();
        assertEquals(7, sign.length());
        assertEquals(100, sign.optInt(6));
        assertEquals("Gold", data.getGradeName(3));
        assertEquals(5, data.getUnlockLevel(2));
        assertEquals(1.2f, data.getGradeFactor("Platinum"), 0f);
        // Unknown keys fall back: grade 99 reads "??", and an unknown grade name gives a factor of
        // 1.0.
        assertEquals("??", data.getGradeName(99));
        assertEquals(1.0f, data.getGradeFactor("Unknown"), 0f);
    }

    @Test
    public void aSavedTaiwanLocaleReadsTraditionalDataAndStrings() {
        Application app = RuntimeEnvironment.getApplication();
        LocaleManager locales = LocaleManager.getInstance();
        locales.init(app);
        try {
            locales.setLocale(Locale.TAIWAN);
            // init runs again after setLocale so the saved locale is read back, as it would be at
            // the next start.
            locales.init(app);

            JSONArray games = AppUtils.readJsonArray(app, locales.getLocalizedPath("gameData.json"));
            assertEquals("快速數數", games.optJSONObject(1).optString("gameName"));
            assertEquals("TW_Config_ShareContent_ID5", locales.getLocalizedPrefix("Config_ShareContent_ID5"));
            assertEquals("任務", app.getString(R.string.task));
        } finally {
            // Restores the default locale, since the manager is one per process and later tests
            // share it.
            locales.setLocale(Locale.getDefault());
        }
    }
}
