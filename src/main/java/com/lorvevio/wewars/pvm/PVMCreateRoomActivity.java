/*
 * Form for creating a room with a slogan, a maximum grade and a private flag; on success it opens
 * PVMRoomActivity as creator and closes itself. initGradeGroup builds one radio button per entry
 * of the game's grade list, shows grades above the player's league with a different icon,
 * preselects the player's own grade and undoes any pick above it. onClick disables the create
 * button for two seconds and calls requestCreateRoom. That method reads the checked grade, the
 * trimmed slogan and the switch state and sends them through NetworkMgr.
 */
package com.lorvevio.wewars.pvm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.DrawableCenterRadioButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class PVMCreateRoomActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup mGradeGroup;

    private EditText mSloganText;

    private Switch mPrivateSwitch;

    private View mCreateButton;

    /**
     * Last grade button accepted by the check listener, used to restore the selection after a pick
     * above the player's league.
     */
    private RadioButton mCurrentSelectedGrade;

    /**
     * Plain Handler created in onCreate and used only to re-enable the create button.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        setContentView(R.layout.activity_pvm_create_room);
        initView();
    }

    @Override
    public void onClick(View view) {
        if (view == mCreateButton) {
            // The re-enable is posted before the request, so the button returns after 2000 ms
            // whatever the reply, blocking repeat taps in that window.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mCreateButton.setEnabled(true);
                }
            }, 2000);
            mCreateButton.setEnabled(false);
            requestCreateRoom();
        }
    }

    private void initView() {
        mGradeGroup = (RadioGroup) findViewById(R.id.container_gradeGroup);
        mPrivateSwitch = (Switch) findViewById(R.id.switch_enablePrivate);
        mCreateButton = findViewById(R.id.btn_create_pvm_room);
        mCreateButton.setOnClickListener(this);
        initHeader();
        initSloganEditText();
        initGradeGroup();
    }

    private void initSloganEditText() {
        mSloganText = (EditText) findViewById(R.id.edit_slogan);
        mSloganText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the slogan at 30 characters: pasting 35 keeps the first 30, moves the caret
                // to the end and shows a toast. setText runs this watcher again, but the length is
                // then 30, so it stops.
                if (s.length() > 30) {
                    Toast.makeText(PVMCreateRoomActivity.this, R.string.app_textedit_overlength,
                            Toast.LENGTH_SHORT).show();
                    s.delete(30, s.length());
                    mSloganText.setText(s);
                    mSloganText.setSelection(30);
                }
            }
        });
    }

    private void initHeader() {
        TextView titleview = (TextView) findViewById(R.id.titleview);
        titleview.setText(getString(R.string.create_pvm_room_create_pvm_room));
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                finish();
            }
        });
    }

    private void initGradeGroup() {
        JSONArray gradeList = GameDataManager.getInstance().getGradeList();
        if (gradeList != null) {
            // Sizes are converted from dp so the 30 dp buttons and 5 dp side margins look alike
            // across screen densities.
            int buttonSize = (int) AppUtils.dpToPx(getResources(), 30);
            int buttonMargin = (int) AppUtils.dpToPx(getResources(), 5);
            JSONObject gradeObj;
            RadioGroup.LayoutParams params;
            int gradeLevel;
            int length = gradeList.length();
            int current_grade = UserData.getLeagueId();
            RadioButton ableButton = null;
            for (int i = 0; i < length; ++i) {
                gradeObj = gradeList.optJSONObject(i);
                DrawableCenterRadioButton button = new DrawableCenterRadioButton(this);
                params = new RadioGroup.LayoutParams(buttonSize, buttonSize);
                gradeLevel = gradeObj.optInt("level");
                button.setButtonDrawable(android.R.color.transparent);
                params.leftMargin = buttonMargin;
                params.rightMargin = buttonMargin;
                // Grades up to the player's league use drawable "lv<level>", and higher ones use
                // "lv<level>_u". For a player in league 3, levels 1 to 3 get lv1 to lv3 and level
                // 4 gets lv4_u. Only the button equal to the league becomes ableButton.
                if (current_grade >= gradeLevel) {
                    button.setCompoundDrawablesWithIntrinsicBounds(getResources()
                            .getIdentifier("lv" + gradeLevel, "drawable", getPackageName()), 0, 0, 0);
                    if (current_grade == gradeLevel) {
                        ableButton = button;
                    }
                } else {
                    button.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier(
                            "lv" + gradeLevel + "_u", "drawable", getPackageName()), 0, 0, 0);
                }
                button.setBackgroundResource(R.drawable.selector_league_bg);
                button.setGravity(Gravity.CENTER);
                button.setCompoundDrawablePadding(0);
                button.setPadding(0, 0, 0, 0);
                // The check listener and requestCreateRoom read back the level stored in this tag.
                button.setTag(gradeLevel);
                // The buttons get no id here; RadioGroup gives each child added without one a
                // generated id, which getCheckedRadioButtonId then returns.
                mGradeGroup.addView(button, params);
            }
            mGradeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // A pick above the player's league, read from UserData again on each change,
                    // is undone. Clicking the last accepted button fires this listener once more
                    // with an allowed grade; if none has been accepted yet, the new button is
                    // unchecked. Allowed picks become mCurrentSelectedGrade.
                    RadioButton ableGradeButton = (RadioButton) mGradeGroup
                            .findViewById(mGradeGroup.getCheckedRadioButtonId());
                    int gradeLevel = (Integer) ableGradeButton.getTag();
                    if (UserData.getLeagueId() < gradeLevel) {
                        if (mCurrentSelectedGrade != null) {
                            mCurrentSelectedGrade.performClick();
                        } else {
                            ableGradeButton.setChecked(false);
                        }
                        Toast.makeText(PVMCreateRoomActivity.this,
                                R.string.create_pvm_room_override_grade, Toast.LENGTH_SHORT).show();
                    } else {
                        mCurrentSelectedGrade = ableGradeButton;
                    }
                }
            });
            // Clicked only after the listener is set, so the player's own grade is checked and
            // recorded as mCurrentSelectedGrade. If no listed level equals the league, nothing
            // starts checked.
            if (ableButton != null) {
                ableButton.performClick();
            }
        }
    }

    private void requestCreateRoom() {
        // With no grade button checked the lookup finds nothing and no request is sent.
        RadioButton ableGradeButton = (RadioButton) mGradeGroup.findViewById(mGradeGroup
                .getCheckedRadioButtonId());
        if (ableGradeButton == null) {
            return;
        }
        String slogon = mSloganText.getText().toString();
        int maxGradeLevel = (Integer) ableGradeButton.getTag();
        // The private switch is sent as 1 when on and 0 when off.
        int passWord = mPrivateSwitch.isChecked() ? 1 : 0;
        NetworkMgr.getInstance().createLeague(slogon.trim(), maxGradeLevel, passWord,
                new NetworkMgr.ICallback() {

                    @Override
                    public void onCompleted(final JSONObject jsonData, final boolean success) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // On a successful call, a reply with another protocol code is
                                // dropped silently, and status 0 opens the room with mode 0 and
                                // finishes this form. A failed call or a non-zero status shows the
                                // toast.
                                if (success) {
                                    if (jsonData.optInt("protocol") != MessageCodes.MSG_12160) {
                                        return;
                                    }
                                    if (jsonData.optInt("status") == 0) {//建房成功
                                        int roomid = jsonData.optInt("roomid");
                                        Intent intent = new Intent(PVMCreateRoomActivity.this,
                                                PVMRoomActivity.class);
                                        intent.putExtra("roomid", roomid);
                                        intent.putExtra("mode", 0);
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }
                                }
                                Toast.makeText(PVMCreateRoomActivity.this, R.string.create_room_fail,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }
}
