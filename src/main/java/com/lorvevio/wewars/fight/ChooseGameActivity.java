/*
 * Runs the pre-fight game-choice screen for up to three rounds of a PK match. Each round, initPlay
 * loads that round's candidate games from the "pkData" memory store and starts a five-second
 * countdown. During the countdown the player may tap a tile to open a paid change-game panel, and
 * network replies handled by the callback set in bindPK update mSelectGame and pkData. When the
 * clock ends, RollingTask and then BlinkTask animate the tiles before GameRootActivity is started
 * for result, and onActivityResult either starts the next round or finishes. After round 3 it
 * moves to GameOverActivity.
 */
package com.lorvevio.wewars.fight;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.GameRootActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.AnimateProgressBar;
import com.lorvevio.wewars.widget.ChatEmojiPannel;
import com.lorvevio.wewars.widget.ChatEmojiPannelAdapter;
import com.lorvevio.wewars.widget.EmojiSurface;
import com.lorvevio.wewars.widget.ImageNumberView;
import com.lorvevio.wewars.widget.SimpleFaceGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGameActivity extends BaseActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener, AdapterView.OnItemClickListener {

    final static private String _TAG = ChooseGameActivity.class.getSimpleName();

    GridView mGameGV;
    ChooseGameAdapter mGameAdapter;
    private RelativeLayout mContentView;
    private ImageView mMinePhoto;
    private ImageView mHisPhoto;
    private AnimateProgressBar mTimeBar;
    private View mChangeGameView;
    private View mChangeGameCloseBtn;
    private View mChangeGameBtn;
    private ViewFlipper mViewFlipper;
    private GestureDetector mGestureDetector;
    /**
     * Index of the page shown in mViewFlipper, kept in step by onClick and onFling; onFling keeps
     * swipes within pages 0 to 2.
     */
    private int mPageIndex;
    private View mLeftBtn;
    private View mRightBtn;
    private ImageNumberView mTimeNumberView;
    private ImageNumberView mTimeBarTextView;
    private SimpleFaceGridView mFaceGV;
    private ChatEmojiPannel mChatEmojiPannel;
    private TextView mGoldView;
    private ImageView mMineFlagView;
    private ImageView mHisFlagView;
    /**
     * Grid position last tapped in onItemClick; onClick uses it to pick the game id sent with a
     * change request.
     */
    private int mGamePos;
    private JSONArray mGames;
    private Handler mHandler;
    private EmojiSurface mEmojiSurface;
    /**
     * Game id for the current round, first read from pkData and then overwritten by network
     * replies; RollingHighlight and showSelectedGame compare tile game ids against it, and goToPK
     * passes it on.
     */
    int mSelectGame;
    /**
     * Round counter, incremented at the start of initPlay, so values 1 to 3 are played rounds and
     * 4 means the match is over.
     */
    private int mRound = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_game);

        initView();
        setView();
        // Created before initPlay, since the countdown started there posts delayed work on this
        // handler when it ends.
        mHandler = new Handler();

        playBGM("bg_battlel.mp3");
        initPlay();
    }

    @Override
    public void onResume() {
        super.onResume();

        // initEmojiSurface only adds a surface when none exists, so calling it here as well as
        // from initView adds at most one.
        initEmojiSurface();
    }

    private void initPlay() {
        // Each call advances one round; the first comes from onCreate and later ones from
        // onActivityResult after a round returns RESULT_OK.
        mRound += 1;
        if (mRound < 4) {
            bindPK();
            initGameView();

            mTimeBarTextView.setNumber(String.valueOf(mRound));
            // Starts a 5-second clock (5 * 1000 = 5000 ms); its end triggers the roll, blink and
            // launch sequence set up in countDownUsePar.
            countDownUsePar(5);

            BaseApplication application = (BaseApplication) getApplication();
            application.round = mRound;
            // Re-enables tile taps, which rollingChooseGame turned off at the end of the previous
            // round.
            mGameGV.setOnItemClickListener(this);

            if (mRound == 1) {
                MobclickAgent.onEvent(this, "pvp_3");
            } else if (mRound == 2) {
                MobclickAgent.onEvent(this, "pvp_5");
            } else if (mRound == 3) {
                MobclickAgent.onEvent(this, "pvp_7");
            }

            // From round 2 on, the tiles still carry the previous roll's highlighted, dimmed and
            // disabled state, so all three grid children are reset.
            if (mRound != 1) {
                for (int i = 0; i < 3; i++) {
                    View view = mGameGV.getChildAt(i);
                    ChooseGameAdapter.ViewHolder holder = (ChooseGameAdapter.ViewHolder) view.getTag();
                    holder.picView.setSelected(false);
                    holder.picView.setAlpha(1.0f);
                    holder.picView.setEnabled(true);
                }
            }

        } else {
            // After round 3 the match moves to GameOverActivity, passing on the launch intent's
            // mode (0 when absent), and this screen closes without a transition animation.
            Intent intent = new Intent(ChooseGameActivity.this, GameOverActivity.class);
            intent.putExtra("mode", getIntent().getIntExtra("mode", 0));
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // goToPK starts GameRootActivity with request code 0; RESULT_OK plays the next round, and
        // any other result, including a cancelled one, ends this screen.
        if (resultCode == RESULT_OK) {
            initPlay();
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void initGameView() {
        // pkData holds one entry per round, so round 2 reads index 1; each entry supplies the
        // round's gamelist of ids and its preselected game id.
        JSONArray array = (JSONArray) JavaDBMgr.getMemory("pkData");
        JSONObject json = array.optJSONObject(mRound - 1);
        mGames = json.optJSONArray("gamelist");
        mSelectGame = json.optInt("gameselected");
        mGameAdapter.setItems(mGames);
    }

    private void initView() {
        mContentView = (RelativeLayout) findViewById(R.id.contentView);
        mMinePhoto = (ImageView) findViewById(R.id.minePhoto);
        mMineFlagView = (ImageView) findViewById(R.id.mine_flag_iv);
        mHisPhoto = (ImageView) findViewById(R.id.hisPhoto);
        mHisFlagView = (ImageView) findViewById(R.id.his_flag_iv);
        mTimeNumberView = (ImageNumberView) findViewById(R.id.time_tv);
        mTimeBar = (AnimateProgressBar) findViewById(R.id.time_bar);
        mGameGV = (GridView) findViewById(R.id.game_gv);
        mTimeBarTextView = (ImageNumberView) findViewById(R.id.time_nv);
        mChangeGameView = findViewById(R.id.change_game_rl);
        mChangeGameCloseBtn = mChangeGameView.findViewById(R.id.close_iv);
        mChangeGameBtn = mChangeGameView.findViewById(R.id.buy_rl);
        mGoldView = (TextView) mChangeGameView.findViewById(R.id.gold_tv);

        initViewFlipper();
        initEmojiSurface();
    }

    private void initEmojiSurface() {
        // Only the first call builds the full-screen surface and adds it on top of mContentView's
        // existing children.
        if (mEmojiSurface == null) {
            mEmojiSurface = new EmojiSurface(this);
            RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mEmojiSurface.setLayoutParams(layoutParameters);
            mEmojiSurface.supportQuickChat();
            mContentView.addView(mEmojiSurface);
        }
    }

    private void setView() {
        // Gender 1 uses the big avatar display options and any other value the small ones; the
        // rival's avatar follows the same rule using rivalData.
        if (UserData.getGender() == 1) {
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), mMinePhoto, MediaUtils.bigAvatarOptions);
        } else {
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()), mMinePhoto, MediaUtils.smallAvatarOptions);
        }

        BaseApplication application = (BaseApplication) getApplication();
        if (application.rivalData.optInt("gender") == 1) {
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(application.rivalData.optString("avatar")), mHisPhoto, MediaUtils.bigAvatarOptions);
        } else {
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(application.rivalData.optString("avatar")), mHisPhoto, MediaUtils.smallAvatarOptions);
        }

        mTimeNumberView.setNumber("00");

        mGameAdapter = new ChooseGameAdapter(this);
        mGameGV.setAdapter(mGameAdapter);

        initFlagView();
        setChangeGameView();

    }

    private void initFlagView() {
        String countryCode = UserData.getCountryCode();
        // Falls back to "CN" when the user has no country code; the flag drawable is looked up by
        // name, so code "US" resolves to country_us.
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = "CN";
        }
        int resId = getResources().getIdentifier("country_" + countryCode.toLowerCase(Locale.US),
                "drawable", getPackageName());
        mMineFlagView.setImageResource(resId);
        mMineFlagView.setVisibility(View.VISIBLE);

        BaseApplication application = (BaseApplication) getApplication();
        // optString yields an empty string for a missing key, so only the empty case needs the
        // fallback here.
        countryCode = application.rivalData.optString("country_code");
        if (countryCode.isEmpty()) {
            countryCode = "CN";
        }
        resId = getResources().getIdentifier("country_" + countryCode.toLowerCase(Locale.US), "drawable",
                getPackageName());
        mHisFlagView.setImageResource(resId);
        mHisFlagView.setVisibility(View.VISIBLE);
    }


    private void setChangeGameView() {
        mChangeGameCloseBtn.setOnClickListener(this);
        // The gold balance is written once, when the screen is set up.
        mGoldView.setText(String.valueOf(UserData.getGold()));

        mChangeGameBtn.setOnClickListener(this);

    }

    private void bindPK() {
        // Replaces the pending network callback each round; it acts on three message codes and
        // ignores any reply whose net flag is false.
        NetworkMgr.getInstance().setPendingCallback(new NetworkMgr.ICallback() {
            @Override
            public void onCompleted(JSONObject json, boolean net) {
                if (net) {
                    int pr = json.optInt("protocol");
                    // Emoji or quick chat from the opponent, shown only while the application
                    // holds a pkid.
                    if (pr == MessageCodes.MSG_12111) {
                        JSONObject data = json.optJSONObject("data");
                        if (((BaseApplication) getApplication()).pkid != null) {
                            receiveEmoji(data.optInt("emoji"), data.optInt("size"));
                        }
                    } else if (pr == MessageCodes.MSG_12103) {
                        if (json.optInt("status") == 0) {
                            JSONObject data = json.optJSONObject("data");
                            String pkId = ((BaseApplication) getApplication()).pkid;
                            if (data.optString("pkid").equals(pkId)) {
                                int round = data.optInt("round");
                                // Replies for any other round are dropped, so they cannot alter
                                // the current round's game.
                                if (mRound == round) {
                                    mSelectGame = data.optInt("gameid");
                                    try {
                                        JSONArray array = (JSONArray) JavaDBMgr.getMemory("pkData");
                                        JSONObject object = array.optJSONObject(mRound - 1);
                                        object.put("gameselected", mSelectGame);
                                        JavaDBMgr.saveMemoryData("pkData", array.toString());
                                        UserData.setGold(UserData.getGold() - 10);
                                        changeGameHidden();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    MobclickAgent.onEvent(ChooseGameActivity.this, "pvp_15");
                                }
                            }
                        }
                    } else if (pr == MessageCodes.MSG_12102) {
                        JSONObject data = json.optJSONObject("data");
                        String pkId = ((BaseApplication) getApplication()).pkid;
                        if (data.optString("pkid").equals(pkId)) {
                            int round = data.optInt("round");
                            if (mRound == round) {
                                mSelectGame = data.optInt("gameid");
                                NetworkMgr.getInstance().sendPKAction(json);
                                try {
                                    JSONArray array = (JSONArray) JavaDBMgr.getMemory("pkData");
                                    JSONObject object = array.optJSONObject(mRound - 1);
                                    object.put("gameselected", mSelectGame);
                                    JavaDBMgr.saveMemoryData("pkData", array.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void initFaceGridView(View view) {
        mFaceGV = (SimpleFaceGridView) view.findViewById(R.id.face_gv);
        mFaceGV.setOnFaceTouchListener(new SimpleFaceGridView.OnFaceTouchListener() {
            @Override
            public void onLongPress(int position, long timeMillis) {
                // Long presses pass the hold time, which sendEmoji turns into a larger emoji.
                sendEmoji(position, timeMillis);
            }

            @Override
            public void onClicked(int position) {
                // A tap counts as a 500 ms press, which gives size 10.
                sendEmoji(position, 500);
            }
        });
    }

    private void initViewFlipper() {
        // The activity is its own gesture listener; of its callbacks only onFling acts, paging the
        // flipper.
        mGestureDetector = new GestureDetector(this, this);
        mGestureDetector.setIsLongpressEnabled(true);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mViewFlipper.setLongClickable(true);
        mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mLeftBtn = mViewFlipper.findViewById(R.id.left_btn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn = mViewFlipper.findViewById(R.id.right_btn);
        mRightBtn.setOnClickListener(this);
        // Both the chat panel and the face grid sit inside the flipper, so they are found through
        // it.
        initChatGridView(mViewFlipper);
        initFaceGridView(mViewFlipper);
    }


    private void initChatGridView(View view) {
        mChatEmojiPannel = (ChatEmojiPannel) view.findViewById(R.id.grid_chat_emoji);
        final ChatEmojiPannelAdapter adapter = new ChatEmojiPannelAdapter(this, true);
        mChatEmojiPannel.setAdapter(adapter);
        mChatEmojiPannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendQuickChat((int) id);
            }
        });
    }

    private void rollingChooseGame() {
        // Closes the change panel and removes the tap listener before the roll, so no change can
        // be started while the tiles animate.
        changeGameHidden();
        mGameGV.setOnItemClickListener(null);
        Timer timer = new Timer(true);
        // Ticks every 500 ms starting at once, on a daemon timer thread; RollingHighlight cancels
        // it.
        timer.schedule(new RollingTask(this, timer), 0, 500);
    }


    private void showSelectedGame() {
        // Finds the tile whose game id equals mSelectGame, restores its full opacity after the
        // roll dimmed it, and blinks it six times at 200 ms intervals.
        for (int i = 0; i < 3; i++) {
            int selected = mGameAdapter.getItem(i);
            if (selected == mSelectGame) {
                View view = mGameGV.getChildAt(i);
                ChooseGameAdapter.ViewHolder holder = (ChooseGameAdapter.ViewHolder) view.getTag();
                holder.picView.setAlpha(1.0f);
                Timer timer = new Timer(true);
                timer.schedule(new BlinkTask(this, holder, timer), 0, 200);
                playSound("pvp_chosen.mp3");
                break;
            }
        }
    }

    private void countDownUsePar(int total) {
        // At timeEnd the roll starts at once and the chosen tile blinks from 3000 ms. goToPK,
        // posted at 2500 ms, waits a further 3000 ms, so GameRootActivity opens 5500 ms after the
        // clock ends.
        mTimeBar.setClock(total * 1000, new AnimateProgressBar.TimerCallback() {
            @Override
            public void timeEnd() {
                rollingChooseGame();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSelectedGame();
                    }
                }, 3000);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToPK();
                    }
                }, 2500);

            }
        });
    }

    private void goToPK() {
        // Passes mode 1, the current round and the chosen game id; the result returns to
        // onActivityResult.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ChooseGameActivity.this, GameRootActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("round", mRound);
                intent.putExtra("gameId", mSelectGame);
                startActivityForResult(intent, 0);
                overridePendingTransition(0, 0);
                playSound("pvp_start.mp3");
            }
        }, 3000);

    }


    private void sendQuickChat(int quickChatId) {
        // Quick chats go out with size 0 and are played locally at once; receiveEmoji tells them
        // apart by ids of 100 and above.
        NetworkMgr.getInstance().sendEmoji((byte) quickChatId, (byte) 0);
        mEmojiSurface.playQuickChatAnimation(quickChatId, true);
    }

    private void sendEmoji(int position, long timeMillis) {
        // Hold time becomes a size byte: seconds are capped at 1.5, then counted in half-second
        // units times ten, so 500 ms gives 10 and 2000 ms, capped to 1.5 s, gives 30.
        final float maxSeconds = 1.5f;
        float seconds = timeMillis / 1000.0f;
        if (seconds > maxSeconds) {
            seconds = maxSeconds;
        }

        final float oneEmojiSeconds = 0.5f;
        int size = (int) (seconds / oneEmojiSeconds * 10.0f);
        NetworkMgr.getInstance().sendEmoji((byte) position, (byte) size);
        // The network message carries the grid position, while the local animation uses the grid's
        // item id for that position.
        int emojiId = (int) mFaceGV.getItemIdAtPosition(position);
        mEmojiSurface.playEmojiAnimation(emojiId, seconds, true);
    }

    private void receiveEmoji(int arg, int size) {
        // Ids of 100 and above are quick chats; lower ids are emojis whose size converts back to
        // seconds, e.g. size 30 gives 30 / 10 * 0.5 = 1.5 s.
        if (arg >= 100) {
            mEmojiSurface.playQuickChatAnimation(arg, false);

        } else {
            final float oneEmojiSeconds = 0.5f;
            float seconds = size / 10.0f * oneEmojiSeconds;
            final float maxSeconds = 1.5f;
            if (seconds > maxSeconds) {
                seconds = maxSeconds;
            }
            mEmojiSurface.playEmojiAnimation(arg, seconds, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembers the tapped position for a change request, marks only that tile as selected,
        // and swaps the chat flipper for the change-game panel.
        mGamePos = position;
        for (int i = 0; i < 3; i++) {
            View selectView = mGameGV.getChildAt(i);
            ChooseGameAdapter.ViewHolder holder = (ChooseGameAdapter.ViewHolder) selectView.getTag();
            if (position == i) {

                holder.picView.setSelected(true);
            } else {
                holder.picView.setSelected(false);
            }
        }

        mViewFlipper.setVisibility(View.GONE);
        mChangeGameView.setVisibility(View.VISIBLE);

        MobclickAgent.onEvent(this, "pvp_13");
    }

    @Override
    public void onClick(View v) {
        if (v == mChangeGameCloseBtn) {
            changeGameHidden();
        } else if (v == mChangeGameBtn) {
            // At least 50 gold is needed to send the request; the balance is only reduced when the
            // confirming reply arrives in bindPK.
            final int minGold = 50;
            if (UserData.getGold() < minGold) {
                Toast.makeText(this, "钻石不够", Toast.LENGTH_LONG).show();
            } else {
                int gameId = mGameAdapter.getItem(mGamePos);
                playSound("index_add.mp3");
                // The game id is narrowed to a short and the round to a byte for the request.
                NetworkMgr.getInstance().sendGameChange((short) gameId, (byte) mRound);

                MobclickAgent.onEvent(this, "pvp_14");

            }
        } else {
            // Any other registered click comes from the flipper's arrow buttons: left shows the
            // previous page and right the next, each updating mPageIndex.
            if (mLeftBtn == v) {
                mViewFlipper.setInAnimation(this, R.anim.push_left_in);
                mViewFlipper.setOutAnimation(this, R.anim.push_right_out);
                mViewFlipper.showPrevious();
                mPageIndex--;
            } else {
                mViewFlipper.setInAnimation(this, R.anim.push_right_in);
                mViewFlipper.setOutAnimation(this, R.anim.push_left_out);
                mViewFlipper.showNext();
                mPageIndex++;
            }
        }
    }

    private void changeGameHidden() {
        // Goes through runOnUiThread so callers off the UI thread, such as the network callback,
        // can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChangeGameView.setVisibility(View.GONE);
                mViewFlipper.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored on this screen.
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {


    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // No manual paging while the flipper is auto-flipping.
        if (mViewFlipper.isFlipping()) {
            return false;
        }

        // A horizontal swipe of over 100 px moves one page: moving the finger left by 150 px goes
        // to the next page unless already on page 2, and a rightward swipe goes back unless on
        // page 0.
        if (e1.getX() - e2.getX() > 100 && mPageIndex != 2) {
            mViewFlipper.setInAnimation(this, R.anim.push_right_in);
            mViewFlipper.setOutAnimation(this, R.anim.push_left_out);
            mViewFlipper.showNext();
            mPageIndex++;
        } else if ((e1.getX() - e2.getX() < -100) && mPageIndex != 0) {
            mViewFlipper.setInAnimation(this, R.anim.push_left_in);
            mViewFlipper.setOutAnimation(this, R.anim.push_right_out);
            mViewFlipper.showPrevious();
            mPageIndex--;
        } else {
            // Short swipes and swipes past an end page leave the event unconsumed.
            return false;
        }
        return true;
    }

}
