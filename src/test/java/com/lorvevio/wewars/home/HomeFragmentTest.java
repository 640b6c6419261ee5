package com.lorvevio.wewars.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.fight.PlayTestSupport;
import com.lorvevio.wewars.fight.WaitingFightActivity;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void homeShowsTheServersUserDataAndTheFightButtonOpensTheMatch() throws Exception {
        GameServer server = PlayTestSupport.startLoggedIn();
        try {
            MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            final TextView gold = (TextView) activity.findViewById(R.id.gold_tv);
            PlayTestSupport.waitUntil(() -> "100".equals(gold.getText().toString()));
            assertEquals("Tom", ((TextView) activity.findViewById(R.id.userName_tv)).getText().toString());
            // Five heart slots and the plus icon.
            assertEquals(6, ((LinearLayout) activity.findViewById(R.id.stamina_ll)).getChildCount());
            assertEquals(5, UserData.getStamina());

            activity.findViewById(R.id.fight_btn).performClick();
            assertEquals(WaitingFightActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
