/*
 * Ends a multiplayer match. It sends this player's per-round scores to the server, waits for the
 * ranked result list and shows it, and lets the player rejoin the room or share their placing.
 * bindPK registers the result callback before getPKResult sends the data. A 20-second timer clears
 * the list and shows a server-lost toast if no result arrives. The back button, the top-left
 * button and the play-again button all lead to playAgain. Owners return to their room directly.
 * Others rejoin through the server, or reset the shared match state in BaseApplication and
 * RankHelper and fall back to the main tab.
 */
package com.lorvevio.wewars.pvm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.frame.UMengShareActivity;
import com.lorvevio.wewars.utlis.DebugLog;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.RankHelper;
import com.lorvevio.wewars.utlis.ShareController;
import com.lorvevio.wewars.utlis.TemplateVariables;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.ImageNumberView;
import com.lorvevio.wewars.widget.PartakePopupWindow;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PVMGameOverActivity extends UMengShareActivity implements View.OnClickListener {

    private ListView mResultList;
    private PVMGameOverAdapter mAdapter;
    private View mPlayAgainBtn;
    private View mShareBtn;
    /**
     * uid of the room owner, compared with UserData.getUid() to choose between the owner and guest
     * paths.
     */
    private String mRoomOwer;
    /**
     * Defaults to 0 when the intent carries no "roomid".
     */
    private int mRoomId;
    /**
     * Armed in getPKResult. It is cancelled when a result arrives, when it fires, or in onDestroy.
     */
    private Timer mTimeoutTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvmgame_over);
        mRoomId = getIntent().getIntExtra("roomid", 0);
        mRoomOwer = getIntent().getStringExtra("owner");
        initView();
        // The callback must be registered before sendPKData runs, so the reply arrives with a
        // handler in place.
        bindPK();
        getPKResult();
        playBGM("bg_overl.mp3");
    }

    private void initView() {
        TextView titleview = (TextView) this.findViewById(R.id.titleview);
        titleview.setText(R.string.game_end);
        View goback = this.findViewById(R.id.goback);
        goback.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                // The back arrow does not simply finish this screen; it leads through playAgain
                // like the other exits.
                playAgain();
            }
        });
        mResultList = (ListView) this.findViewById(R.id.listview);
        mPlayAgainBtn = this.findViewById(R.id.play_again_tv);
        mPlayAgainBtn.setOnClickListener(this);
        mShareBtn = this.findViewById(R.id.share_tv);
        mShareBtn.setOnClickListener(this);

        mAdapter = new PVMGameOverAdapter(this);
        mResultList.setAdapter(mAdapter);
    }

    /**
     * Gathers the round scores kept in BaseApplication.myScore into one payload, arms the timeout,
     * sends the payload, and has non-owners close their side of the room.
     */
    private void getPKResult() {
        BaseApplication app = (BaseApplication) getApplication();
        JSONObject data = new JSONObject();
        try {
            data.put("pkid", app.pkid);
            // The myScore keys c1 to c3 are sent as score1 to score3; the right and error counts
            // keep their names.
            data.put("score1", app.myScore.get("c1"));
            data.put("score2", app.myScore.get("c2"));
            data.put("score3", app.myScore.get("c3"));

            data.put("right1", app.myScore.get("right1"));
            data.put("right2", app.myScore.get("right2"));
            data.put("right3", app.myScore.get("right3"));

            data.put("error1", app.myScore.get("error1"));
            data.put("error2", app.myScore.get("error2"));
            data.put("error3", app.myScore.get("error3"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer cancels itself, so it runs only this once.
                mTimeoutTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing null leaves the adapter with an empty list, so the result screen
                        // shows no rows.
                        mAdapter.setItems(null);
                        Toast.makeText(PVMGameOverActivity.this,
                                R.string.server_lost, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, 20000);
        NetworkMgr.getInstance().sendPKData(data);
        // Only guests call closeRoom; the owner keeps the room for a rematch.
        if (!UserData.getUid().equals(mRoomOwer)) {
            NetworkMgr.getInstance().closeRoom(mRoomId);
        }
    }

    private void bindPK() {
        // Replies whose protocol is not MSG_12104 are ignored by this callback.
        NetworkMgr.getInstance().setPendingCallback(new NetworkMgr.ICallback() {

            @Override
            public void onCompleted(final JSONObject json, boolean success) {
                if (json.optInt("protocol") == MessageCodes.MSG_12104) {
                    BaseApplication app = (BaseApplication) getApplication();
                    // pkid is set to null when leaving for the main tab. A result arriving after
                    // that is dropped and the timeout is cancelled.
                    if (app.pkid == null) {
                        mTimeoutTimer.cancel();
                        return;
                    }
                    mTimeoutTimer.cancel();
                    // The list update is posted to the UI thread because the adapter drives a
                    // ListView.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setItems(json.optJSONArray("explist"));
                        }
                    });

                }
            }
        });
    }

    private void playAgain() {
        DebugLog.debug("playAgain");
        // The owner goes back to PVMRoomActivity; CLEAR_TOP removes the screens above an existing
        // instance of it.
        if (UserData.getUid().equals(mRoomOwer)) {
            Intent toRoom = new Intent(this, PVMRoomActivity.class);
            toRoom.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toRoom);
        } else {
            NetworkMgr.getInstance().joinRoom(mRoomId, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(JSONObject json, boolean success) {
                    // Starts as network_error, which is the text the dialog below shows when the
                    // request fails.
                    String message = getString(R.string.network_error);
                    if (success) {
                        // A successful reply for a different protocol is ignored and shows no
                        // dialog.
                        if (MessageCodes.MSG_12161 != json
                                .optInt("protocol"))
                            return;
                        // A missing status reads as -1 and falls to the default branch, which goes
                        // straight to the main tab without a dialog.
                        int status = json.optInt("status", -1);
                        if (status == 0) {
                            Intent t = new Intent(PVMGameOverActivity.this,
                                    PVMRoomActivity.class);
                            t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(t);
                            return;
                        } else {
                            // Statuses 1 to 3 only choose the dialog text. For example, status 3
                            // shows room_full_player, and OK then leads to the main tab.
                            switch (status) {
                                case 1:
                                    message = getString(R.string.room_closed);
                                    break;
                                case 2:
                                    message = getString(R.string.room_game_began);
                                    break;
                                case 3:
                                    message = getString(R.string.room_full_player);
                                    break;
                                default:
                                    playBGM("bg_normal.mp3");
                                    BaseApplication app = (BaseApplication) getApplication();
                                    // Clearing pkid makes a late result in bindPK be dropped;
                                    // round and RankHelper are reset for the next match.
                                    app.pkid = null;
                                    app.round = 0;
                                    RankHelper.clear();
                                    Intent main = new Intent(
                                            PVMGameOverActivity.this,
                                            MainTabActivity.class);
                                    main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(main);
                                    return;
                            }

                        }
                    }
                    // Reached on a failed request or on status 1 to 3; confirming does the same
                    // reset and main-tab move as the default branch.
                    new AlertDialog.Builder(PVMGameOverActivity.this,
                            AlertDialog.THEME_HOLO_LIGHT).setTitle("").setMessage(message)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            playBGM("bg_normal.mp3");
                                            BaseApplication app = (BaseApplication) getApplication();
                                            app.pkid = null;
                                            app.round = 0;
                                            RankHelper.clear();
                                            Intent main = new Intent(
                                                    PVMGameOverActivity.this,
                                                    MainTabActivity.class);
                                            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(main);
                                        }
                                    }).create().show();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        playSound("index_add.mp3");
        if (mPlayAgainBtn == v) {
            playAgain();
        } else if (mShareBtn == v) {
            init_Pratake_PVM_View();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through playAgain instead of finishing, so the user leaves by way of the room
        // or the main tab.
        playAgain();
    }

    @Override
    protected void onDestroy() {
        // Null only if the activity is destroyed before getPKResult has run.
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }
        super.onDestroy();
    }

    // 显示分享框
    public void init_Pratake_PVM_View() {
        if (mAdapter == null || mAdapter.getAllItems() == null) {// 没有数据
            return;
        }
        // Items are already sorted by total, highest first, so list position gives the rank.
        List<JSONObject> pvmRankList = mAdapter.getAllItems();
        final int pvmPeopleNum = pvmRankList.size();
        int rankNum = 0;
        int size = pvmRankList.size();
        for (int i = 0; i < size; i++) {
            if (pvmRankList.get(i).optString("uid").equals(UserData.getUid())) {
                // rankNum is 1-based and stays 0 when the current user is not in the list.
                rankNum = i + 1;
                break;
            }
        }

        View tempView = getLayoutInflater().inflate(
                R.layout.view_popug_partake_pvm, null);
        PartakePopupWindow partakePvmPopWindow = new PartakePopupWindow(this,
                tempView);
        TextView partake_pvm_peplenum_tv = (TextView) tempView
                .findViewById(R.id.partake_pvm_peplenum_tv);
        ImageNumberView img_number_rank = (ImageNumberView) tempView
                .findViewById(R.id.img_number_rank);
        // The layout's text is a MessageFormat pattern, filled here with the total player count.
        partake_pvm_peplenum_tv.setText(MessageFormat.format(
                partake_pvm_peplenum_tv.getText().toString(), pvmPeopleNum));
        img_number_rank.setNumber(rankNum);
        // Any exception while building the ShareController or binding its buttons is only logged,
        // and the popup is still shown below.
        try {
            ShareController controller = new ShareController(
                    PVMGameOverActivity.this) {

                @Override
                protected void onShareSuccess() {

                }

                @Override
                protected void onShareFailure() {

                }

                @Override
                protected JSONObject createShareContent() {
                    // The share text template comes from GameDataManager's share configuration.
                    return GameDataManager.getInstance().getShareContentConfig(8);
                }

                @Override
                protected TemplateVariables createTemplateVariables() {
                    TemplateVariables variables = new TemplateVariables();
                    // Counts the other players: five result rows share the value "4".
                    variables.put("PVM_PLAYER_COUNT", String.valueOf(pvmPeopleNum - 1));
                    return variables;
                }
            };
            controller.bindShareButtons(tempView);
            controller.hideUnavailableButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }

        partakePvmPopWindow.show();
    }

}
