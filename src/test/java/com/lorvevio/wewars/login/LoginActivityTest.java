/*
 * Walks a guest through LoginActivity. The guest confirms the disclaimer and fills the profile
 * form, whose nickname is fetched, then picks a gender and an address from the wheels and starts.
 * The test checks what UserData stores and waits for a given NetworkMgr log message. waitFor and
 * popup are shared with the other login tests.
 */
package com.lorvevio.wewars.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Idles the main looper until the condition holds (network replies come on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        // The condition is checked before each sleep, so one that already holds returns at once.
        // The limit is 500 tries of 20 ms, about 10 seconds.
        for (int i = 0; i < 500 && !(met = condition.call()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held.
        assertTrue(met);
    }

    /**
     * Each new popup replaces the latest one, so comparing content views tells when the screen has
     * moved to the next popup.
     */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void guestConfirmsTheDisclaimerFillsTheProfileAndEntersTheServer() throws Exception {
        GameServer.start();
        System.loadLibrary("wewars");
        NetworkMgr.getInstance().markInitialized();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.guest_fl).performClick();
        final View disclaimer = popup();
        disclaimer.findViewById(R.id.btn_confirm).performClick();

        // 10008 finds no guest on this device: the profile form, with a nickname fetched over HTTP.
        waitFor(() -> popup() != disclaimer);
        final View form = popup();
        final EditText name = (EditText) form.findViewById(R.id.editText);
        // The nickname field fills once the fetch returns.
        waitFor(() -> name.length() > 0);
        form.findViewById(R.id.female_iv).performClick();
        // Choosing female stores gender 0 locally.
        assertEquals(0, UserData.getGender());
        waitFor(() -> {
            // The click is repeated on each poll until a new popup, the address picker, replaces
            // the form.
            form.findViewById(R.id.modify_address_tv).performClick();
            return popup() != form;
        });
        View address = popup();
        ((WheelView) address.findViewById(R.id.id_province)).setCurrentItem(1);
        // Province item 1 gives the Guangdong and Guangzhou values checked below.
        address.findViewById(R.id.ok_tv).performClick();
        assertEquals("Guangdong", UserData.getState());
        assertEquals("Guangzhou", UserData.getCity());

        form.findViewById(R.id.start_tv).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(name.getText().toString(), UserData.getUserName());
        // A guest login sets the quick-login flag.
        assertTrue(UserData.isQuickLogin());
        waitFor(() -> ShadowLog.getLogsForTag("NetworkMgr").stream().anyMatch(l -> l.msg.equals("发送心跳包")));
    }
}
