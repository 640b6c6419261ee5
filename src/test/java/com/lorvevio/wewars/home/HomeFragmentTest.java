/*
 * Tests the home tab of MainTabActivity against a GameServer with a player already logged in. The
 * first test checks the profile values shown from the server, takes the first daily sign-in reward
 * and opens the match from the fight button. The second spends all hearts, then uses the share
 * popup to restore one. Each test stops its server in a finally block, so a failure does not leave
 * one running for the next test.
 */
package com.lorvevio.wewars.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.fight.PlayTestSupport;
import com.lorvevio.wewars.fight.WaitingFightActivity;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.other.BulletinActivity;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The sign-in popup shows once a process: the test that claims it runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void homeShowsTheServersUserDataPaysTheFirstSignInAndTheFightButtonOpensTheMatch() throws Exception {
        GameServer server = PlayTestSupport.startLoggedIn();
        try {
            MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            final TextView gold = (TextView) activity.findViewById(R.id.gold_tv);
            // The profile arrives asynchronously, so the test waits until the gold label reads
            // 100.
            PlayTestSupport.waitUntil(() -> "100".equals(gold.getText().toString()));
            assertEquals("Tom", ((TextView) activity.findViewById(R.id.userName_tv)).getText().toString());
            // Five heart slots and the plus icon.
            assertEquals(6, ((LinearLayout) activity.findViewById(R.id.stamina_ll)).getChildCount());
            // The local stamina count matches the five heart slots shown.
            assertEquals(5, UserData.getStamina());

            // The sign-in popup waits behind the home guide, the game bulletin and the bulletin
            // board: the user closes each.
            PlayTestSupport.waitUntil(() -> {
                // Popups open one after another; only the latest one is looked at.
                PopupWindow top = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // Any showing popup that is not the sign-in popup is dismissed, which lets the
                // next one appear.
                if (top != null && top.isShowing() && signPopup() == null) top.dismiss();
                Intent board = shadowOf(activity).getNextStartedActivity();
                // A started bulletin board screen is built and finished right away, as if the user
                // closed it.
                if (board != null) Robolectric.buildActivity(BulletinActivity.class, board).setup().get().finish();
                return signPopup() != null;
            });
            View sign = signPopup().getContentView();
            assertEquals("Today's reward: 10 diamonds", ((TextView) sign.findViewById(R.id.lbl_signInfo)).getText().toString());
            sign.findViewById(R.id.btn_sign_get_reward).performClick();
            // The reward raises the label from 100 to 110, the 10 diamonds the popup announced.
            PlayTestSupport.waitUntil(() -> "110".equals(gold.getText().toString()));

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
                // The callbacks are empty; only the server's heart count changes.
                NetworkMgr.getInstance().requestPK((data, ok) -> { });
            }
            // The local count is set back to full, so the drop to 0 below can only come from what
            // the screen loads from the server.
            UserData.setStamina(5);
            MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            PlayTestSupport.waitUntil(() -> UserData.getStamina() == 0);

            activity.findViewById(R.id.fight_btn).performClick();
            // With no hearts left, the fight button opens the share popup instead of the match.
            PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            share.getContentView().findViewById(R.id.btn_share_wechat).performClick();
            // The share restores one heart, so stamina goes from 0 to 1.
            PlayTestSupport.waitUntil(() -> UserData.getStamina() == 1);
            assertFalse(share.isShowing());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the latest popup only if it is showing and its content has the sign-in label, and
     * null otherwise. The wait loop uses this to tell the sign-in popup from the guide and
     * bulletin popups.
     */
    private static PopupWindow signPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.lbl_signInfo) != null ? popup : null;
    }
}
