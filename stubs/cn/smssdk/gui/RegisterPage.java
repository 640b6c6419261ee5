package cn.smssdk.gui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import cn.smssdk.EventHandler;

/**
 * Stand-in for the SMS SDK's register page: a plain screen, built in code, where the phone number
 * is typed. Verification always succeeds, so submitting a number reports it to the callback as a
 * completed verification, with "country" and "phone".
 */
public class RegisterPage {

    private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    private static final int RESULT_COMPLETE = -1;

    private EventHandler callback;
    private Dialog dialog;

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final EditText phoneInput = new EditText(context);
        phoneInput.setHint("手机号码");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        Button submit = new Button(context);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                if (phone.length() == 0 || callback == null) {
                    return;
                }
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("country", "86");
                data.put("phone", phone);
                callback.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
            }
        });
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(phoneInput);
        page.addView(submit);
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        dialog.setContentView(page);
        dialog.show();
    }

    public void finish() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
