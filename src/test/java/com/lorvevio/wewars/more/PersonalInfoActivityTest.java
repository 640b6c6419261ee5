/*
 * Tests the profile editor and the exchange screen against the game server through SocialSession.
 * A saved name change, an uploaded avatar, one-time inviter and redeem codes, and a WeChat account
 * bound by one player and refused to the next are each read back from the server, or from the
 * toast or dialog shown. writeImage and pickAndCrop are public and static so other tests can drive
 * the same photo flow. Each wait polls for the toast or dialog instead of sleeping.
 */
package com.lorvevio.wewars.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.utlis.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar's preview decodes the crop
public class PersonalInfoActivityTest {

    @Rule
    public SocialSession session = new SocialSession();

    @Test
    public void savingTheEditorRenamesThePlayerOnTheServer() throws Exception {
        SocialSession.logIn("Tom", "device-tom");
        PersonalInfoActivity editor = Robolectric.setupActivity(PersonalInfoActivity.class);
        ((EditText) editor.findViewById(R.id.name_et)).setText("Thomas");
        // right_tv in the title bar saves the editor.
        editor.findViewById(R.id.right_tv).performClick();
        SocialSession.waitFor(() -> editor.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // The user_info request, 10004 with uid 0, is used throughout these tests to read back the
        // current player's record from the server.
        JSONObject me = (JSONObject) SocialSession.request("user_info", 10004, new JSONObject().put("uid", 0));
        assertEquals("Thomas", me.getString("name"));
    }

    /** What the gallery or the crop screen would leave: a small JPEG at path. */
    public static void writeImage(String path) throws Exception {
        try (OutputStream out = new FileOutputStream(path)) {
            // A blank 192 × 192 ARGB bitmap is compressed to JPEG at quality 90; only a decodable
            // file is needed, not its pixels.
            Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Picks picked in the photo dialog that screen shows, and answers the crop screen with a small JPEG; returns the crop's request. */
    public static Intent pickAndCrop(Activity screen, Uri picked) throws Exception {
        // Item 0 of the latest photo dialog starts the pick. Its result returns the picked Uri as
        // the intent's data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The pick result leads the screen to start a crop for a result. The crop's EXTRA_OUTPUT
        // Uri is where the image must be, so it is written there before RESULT_OK is returned.
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        writeImage(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The crop request is returned so callers can check what the crop was given.
        return crop.intent;
    }

    @Test
    public void aPickedAndCroppedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        SocialSession.logIn("Tom", "device-tom");
        // External storage is marked mounted before the editor opens. The picked file is also
        // written under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonalInfoActivity editor = Robolectric.setupActivity(PersonalInfoActivity.class);
        editor.findViewById(R.id.modifyPhoto).performClick();
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        writeImage(picked.getPath());
        // The crop must be asked to work on the very file that was picked.
        assertEquals(Uri.fromFile(picked), pickAndCrop(editor, Uri.fromFile(picked)).getData());
        SocialSession.waitFor(() -> editor.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject me = (JSONObject) SocialSession.request("user_info", 10004, new JSONObject().put("uid", 0));
        assertFalse(me.getString("avatar").isEmpty());
        // The uploaded avatar must be non-empty and match the figure stored locally.
        assertEquals(UserData.getFigure(), me.getString("avatar"));
    }

    @Test
    public void anInviterIsConfirmedThenTakenOnlyOnce() throws Exception {
        String ann = SocialSession.logIn("Ann", "device-ann");
        SocialSession.logIn("Tom", "device-tom");
        // The same inviter is entered twice: round 0 must succeed and round 1 must be refused.
        for (int round = 0; round < 2; round++) {
            // The popup shown before the click is kept, so the wait can tell a new popup apart by
            // identity.
            Object shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Extra "mode" set to 1 opens the screen for an inviter. The redeem test below starts
            // it with no extra.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class).putExtra("mode", 1);
            ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
            ((EditText) exchange.findViewById(R.id.editText)).setText(ann);
            exchange.findViewById(R.id.right_tv).performClick();
            SocialSession.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != shown);
            // ok_tv in the popup confirms the inviter.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_tv).performClick();
            String expected = exchange.getString(round == 0 ? R.string.commit_inviter_success : R.string.commit_inviter_fail);
            SocialSession.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void aRedeemCodeIsGrantedOnceThenRefused() throws Exception {
        SocialSession.logIn("Tom", "device-tom");
        ExchangeActivity exchange = Robolectric.setupActivity(ExchangeActivity.class);
        ((EditText) exchange.findViewById(R.id.editText)).setText("WEWARS100");
        // The same code is submitted twice. The first toast must be exchange_success and the
        // second error_exchange_fail.
        for (int expected : new int[] {R.string.exchange_success, R.string.error_exchange_fail}) {
            exchange.findViewById(R.id.right_tv).performClick();
            SocialSession.waitFor(() -> exchange.getString(expected).equals(ShadowToast.getTextOfLatestToast()));
        }
        JSONObject me = (JSONObject) SocialSession.request("user_info", 10004, new JSONObject().put("uid", 0));
        // After one grant and one refusal, the player's gold reads 200.
        assertEquals(200, me.getInt("gold"));
    }

    @Test
    public void aWeixinAccountBoundByOnePlayerIsRefusedToAnother() throws Exception {
        // the two players sign in to WeChat on one phone: the same WeChat account
        SocialSession.logIn("Ann", "device-ann");
        // Ann's bind attempt ends with a dialog showing binding_account_alert2.
        PersonalInfoActivity ann = Robolectric.setupActivity(PersonalInfoActivity.class);
        ann.findViewById(R.id.weixin_tv).performClick();
        SocialSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ann.getString(R.string.binding_account_alert2).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        SocialSession.logIn("Tom", "device-tom");
        // Tom's attempt with the same account ends with a binding_account_alert1 toast instead of
        // a dialog.
        PersonalInfoActivity tom = Robolectric.setupActivity(PersonalInfoActivity.class);
        tom.findViewById(R.id.weixin_tv).performClick();
        SocialSession.waitFor(() -> tom.getString(R.string.binding_account_alert1).equals(ShadowToast.getTextOfLatestToast()));
    }
}
