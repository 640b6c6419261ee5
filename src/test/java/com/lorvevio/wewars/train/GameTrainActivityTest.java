package com.lorvevio.wewars.train;

import static com.lorvevio.wewars.fight.PlayTestSupport.startLoggedIn;
import static com.lorvevio.wewars.fight.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.RadioGroup;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTrainActivityTest {

    /** J11: the training field shows one zone per server zone and selects the highest one the grade opens. */
    @Test
    public void zonesComeFromTheServerAndTheHighestOpenOneIsTheTrainingLevel() throws Exception {
        GameServer server = startLoggedIn();
        try {
            // Grade 5 opens the zones whose unlock_lv (leagueData.json) is 1 and 5.
            UserData.setGradeid(5);
            GameTrainActivity activity = Robolectric.buildActivity(GameTrainActivity.class).setup().get();
            RadioGroup zones = (RadioGroup) activity.findViewById(R.id.radio_group);
            waitUntil(() -> zones.getChildCount() > 0);

            assertEquals(6, zones.getChildCount());
            assertEquals(2, zones.findViewById(zones.getCheckedRadioButtonId()).getTag());
            assertEquals("2", JavaDBMgr.getMemoryData("train_level"));
            // the games that the native training reads (11002) leave out gameData's placeholder game 0
            waitUntil(() -> String.valueOf(JavaDBMgr.getMemoryData("train_rule")).startsWith("["));
            assertEquals("[1,2,3,4,5]", JavaDBMgr.getMemoryData("train_rule"));
        } finally {
            JavaDBMgr.saveMemoryData("train_level", "");
            server.stop();
        }
    }
}
