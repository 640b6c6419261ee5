package com.lorvevio.wewars.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.fight.PlayTestSupport;
import com.lorvevio.wewars.fight.WaitingFightActivity;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void withNoHeartsLeftTheFightButtonOffersAShareThatRestoresOne() throws Exception {
        GameServer server = PlayTestSupport.startLoggedIn();
        try {
            // five matches asked for spend the five hearts
            for (int i = 0; i < 5; i++) {
                NetworkMgr.getInstance().requestPK((data, ok) -> { });
            }
            UserData.setStamina(5);
            MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            PlayTestSupport.waitUntil(() -> UserData.getStamina() == 0);

            activity.findViewById(R.id.fight_btn).performClick();
            PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            share.getContentView().findViewById(R.id.btn_share_wechat).performClick();
            PlayTestSupport.waitUntil(() -> UserData.getStamina() == 1);
            assertFalse(share.isShowing());
        } finally {
            server.stop();
        }
    }
}
