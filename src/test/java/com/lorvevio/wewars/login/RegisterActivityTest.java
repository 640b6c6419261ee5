/*
 * Tests RegisterActivity. A photo picked and cropped on the form is uploaded and becomes the new
 * account's avatar. A crop result delivered to a rebuilt form is still uploaded. Phone
 * registration logs in, SelectGenderActivity saves the profile, and a later login needs the
 * registered password. The SocialSession rule gives each test a game server and a fresh
 * NetworkMgr, which the second and third tests also rely on for uploads and requests.
 */
package com.lorvevio.wewars.login;

import static com.lorvevio.wewars.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.more.PersonalInfoActivityTest;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar's preview decodes the crop
public class RegisterActivityTest {

    // a fresh NetworkMgr each test: a login on one that is already logged in waits for its permit
    @Rule
    public SocialSession session = new SocialSession();

    /** a photo picked and cropped on the form is uploaded, and the new account has it as its avatar. */
    @Test
    public void aPickedAndCroppedPhotoBecomesTheNewAccountsAvatar() throws Exception {
        // External storage is reported as mounted before the photo flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        register.findViewById(R.id.photo_iv).performClick();
        // The shared helper drives the photo chooser, the picker result and the crop result for
        // this form.
        PersonalInfoActivityTest.pickAndCrop(register, Uri.parse("content://media/external/images/media/1"));
        // The latest dialog is the upload's; it closes when the upload ends.
        Dialog uploading = ShadowDialog.getLatestDialog();
        waitFor(() -> !uploading.isShowing());

        ((EditText) register.findViewById(R.id.phone_et)).setText("13900000000");
        ((EditText) register.findViewById(R.id.name_et)).setText("Phone");
        ((EditText) register.findViewById(R.id.passsword_et)).setText("secret");
        register.findViewById(R.id.register_tv).performClick();
        waitFor(register::isFinishing);
        // Asks the server for the logged-in account's info. Its avatar must be set and equal to
        // the figure stored locally.
        JSONObject me = (JSONObject) SocialSession.request("user_info", 10004, new JSONObject().put("uid", 0));
        assertFalse(me.getString("avatar").isEmpty());
        assertEquals(UserData.getFigure(), me.getString("avatar"));
    }

    /** The system rebuilds the form while the crop screen is in front: the crop still becomes the avatar. */
    @Test
    public void aCropReturningToARebuiltFormIsStillUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The figure is cleared, so a non-empty value at the end can only come from this upload.
        UserData.setFigure("");
        ActivityController<RegisterActivity> form = Robolectric.buildActivity(RegisterActivity.class).setup();
        form.get().findViewById(R.id.photo_iv).performClick();
        // Chooser item 0 starts the image picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult pick = shadowOf(form.get()).getNextStartedActivityForResult();
        // Returning the picked image makes the form start the crop.
        shadowOf(form.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        IntentForResult crop = shadowOf(form.get()).getNextStartedActivityForResult();
        // Destroys and rebuilds the form while the crop is pending. From here on, form.get() is
        // the new instance that receives the crop result.
        form.recreate();
        // Writes an image at the crop's output path, as the crop screen would.
        PersonalInfoActivityTest.writeImage(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The result intent is empty, so the form must read the crop from its output file.
        shadowOf(form.get()).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        Dialog uploading = ShadowDialog.getLatestDialog();
        waitFor(() -> !uploading.isShowing());
        assertFalse(UserData.getFigure().isEmpty());
    }

    @Test
    public void phoneRegistrationLogsInAndTheGenderPickerSavesTheProfile() throws Exception {
        GameServer.start();
        System.loadLibrary("wewars");
        NetworkMgr.getInstance().markInitialized();
        UserData.setState("Guangdong");
        UserData.setCity("Shenzhen");
        Application app = RuntimeEnvironment.getApplication();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // An empty form is refused on the spot; the agreement opens in its own screen.
        register.findViewById(R.id.register_tv).performClick();
        // An empty form is refused with a toast, before any request is sent.
        assertEquals("电话号码或昵称或密码不能为空", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.proto_tv).performClick();
        Intent protocol = shadowOf(app).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        Activity agreement = Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get();
        agreement.findViewById(R.id.goback).performClick();
        // The back button closes the agreement screen.
        assertTrue(agreement.isFinishing());

        ((EditText) register.findViewById(R.id.phone_et)).setText("13800000000");
        ((EditText) register.findViewById(R.id.name_et)).setText("Phone");
        ((EditText) register.findViewById(R.id.passsword_et)).setText("secret");
        register.findViewById(R.id.register_tv).performClick();
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Phone registration stores login type 5.
        assertEquals(5, UserData.getLoginType());
        assertEquals("Phone", UserData.getUserName());

        // 10005 keeps the region; the screen closes once the server accepts.
        final SelectGenderActivity gender = Robolectric.buildActivity(SelectGenderActivity.class).setup().get();
        // Choosing female sends the profile and closes the screen once the server accepts it.
        gender.findViewById(R.id.female_ll).performClick();
        waitFor(gender::isFinishing);
        final JSONObject[] profile = new JSONObject[1];
        // Reads the saved profile back from the server.
        NetworkMgr.getInstance().sendRequest(10004, new JSONObject().put("uid", 0), new NetworkMgr.ICallback() {
            @Override
            public void onCompleted(JSONObject response, boolean success) {
                profile[0] = response.optJSONObject("user_info");
            }
        });
        waitFor(() -> profile[0] != null);
        // The server holds gender 2 for the female choice, and the region stored in UserData
        // before registration.
        assertEquals(2, profile[0].optInt("gender"));
        assertEquals("Guangdong", profile[0].optString("province"));
        assertEquals("Shenzhen", profile[0].optString("city"));
        assertFalse(profile[0].optString("birthday").equals("Phone"));

        // The account opens again with its registration password only.
        RegisterActivity again = register("13800000000", "guess");
        // The same phone with a wrong password shows the login-failure toast, and the screen stays
        // open.
        waitFor(() -> app.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // With the registration password, the screen finishes.
        waitFor(register("13800000000", "secret")::isFinishing);
    }

    /**
     * Fills the form with a fixed nickname and clicks register. It returns at once, so callers do
     * their own waiting on the result.
     */
    private static RegisterActivity register(String phone, String password) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.phone_et)).setText(phone);
        ((EditText) register.findViewById(R.id.name_et)).setText("Phone");
        ((EditText) register.findViewById(R.id.passsword_et)).setText(password);
        register.findViewById(R.id.register_tv).performClick();
        return register;
    }
}
