/*
 * Runs a chat challenge between two friends over the IM kit and the game server. Tom challenges
 * Ann from his chat, and Ann accepts from the card in her chat. Each side is then sent to
 * WaitingFightActivity with the same serial: Ann in mode 2, Tom in mode 1. Last, both waiting
 * screens run, each on its own NetworkMgr, until the application holds a match id and a rival.
 */
package com.lorvevio.wewars.im.custommsg.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.fight.WaitingFightActivity;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.LogoActivity;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.im.OpenIMHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AcceptChallengeMessageViewTest {

    @Rule
    public SocialSession session = new SocialSession();

    /**
     * The chat screen's class is only known from the intent the kit returns, so it is loaded by
     * name and set up with that intent.
     */
    private static ActivityController<? extends Activity> chatWith(String uid) throws Exception {
        Intent intent = OpenIMHelper.getInstance().getIMKit().getChattingActivityIntent(uid);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /**
     * Discards started activities until a WaitingFightActivity intent comes up, so screens opened
     * earlier do not hide the match launch.
     */
    private static Intent nextFight() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!WaitingFightActivity.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    @Test
    public void acceptingAChatChallengeStartsTheMatchOnBothSides() throws Exception {
        Robolectric.setupActivity(LogoActivity.class);
        SocialSession.befriend("Ann", "device-ann", "Tom", "device-tom");
        String ann = SocialSession.logIn("Ann", "device-ann");
        String tom = SocialSession.logIn("Tom", "device-tom");
        ActivityController<? extends Activity> tomsChat = chatWith(ann);
        ArrayList<View> found = new ArrayList<>();
        // Finds the challenge control by its label text and clicks the first match.
        tomsChat.get().getWindow().getDecorView().findViewsWithText(found, "挑战", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        tomsChat.pause().stop().destroy(); // off Tom's screen, as on his phone

        SocialSession.logIn("Ann", "device-ann");
        Activity annChat = chatWith(tom).get();
        // Waits until the challenge card, with its operation button, has arrived in Ann's chat.
        SocialSession.waitFor(() -> annChat.findViewById(R.id.btn_operation) != null);
        annChat.findViewById(R.id.btn_operation).performClick();
        // The condition is already true, so this only idles the main looper, which runs the launch
        // that the accept click posted.
        SocialSession.waitFor(() -> true);
        Intent annFight = nextFight();
        assertEquals(2, annFight.getIntExtra("mode", 0));

        // the challenger's accept card starts his side (12183) on a connection that stays open;
        // the accepting side answers (12182) on a second one, as from another phone
        SocialSession.logIn("Tom", "device-tom");
        // Opening Tom's chat again shows the accept card that starts his side.
        chatWith(ann);
        SocialSession.waitFor(() -> true);
        Intent tomFight = nextFight();
        assertEquals(1, tomFight.getIntExtra("mode", 0));
        // The same serial is what pairs the two sides of the match.
        assertEquals(annFight.getStringExtra("serial"), tomFight.getStringExtra("serial"));
        // Keeps Tom's NetworkMgr before newLine replaces the instance. The rule's cleanup stops
        // only the current one, so this one is stopped in the finally block.
        NetworkMgr tomsLine = NetworkMgr.getInstance();
        Robolectric.buildActivity(WaitingFightActivity.class, tomFight).setup();
        // A round trip on Tom's connection makes sure his waiting screen's request has been
        // handled before Ann's line opens.
        SocialSession.request("status", 10004, new JSONObject().put("uid", 0));

        // Opens a second connection for Ann while Tom's stays open.
        SocialSession.newLine();
        try {
            SocialSession.logIn("Ann", "device-ann");
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(WaitingFightActivity.class, annFight).setup();
            // Polls at most 100 times, each time advancing the main looper by 200 ms and sleeping
            // 20 ms of real time, until the match id is set.
            for (int i = 0; i < 100 && app.pkid == null; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // the match pairs the two players (each side stores its rival, the last one stays)
            assertNotNull(app.pkid);
            assertTrue(Arrays.asList(ann, tom).contains(app.rivalData.optString("uid")));
        } finally {
            tomsLine.stop();
        }
    }
}
