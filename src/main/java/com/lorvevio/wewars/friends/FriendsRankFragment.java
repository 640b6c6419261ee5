/*
 * Shows the user's friend ranking, a countdown to the next daily reset and a diamond count. Each
 * resume restarts a one-second timer that updates the countdown and reloads the ranking when it
 * reaches zero. Each load first shows the per-user cached server reply, then asks the server
 * unless the last server load was less than 20 seconds ago. The only state that decides whether a
 * request is skipped is mCacheFriendTime, the time of the last server load, and clearCache resets
 * it to force the next load over the network. Pausing the fragment cancels the timer.
 */
package com.lorvevio.wewars.friends;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.rank.FriendRankItemAdatper;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 好友排行
 */
public class FriendsRankFragment extends BaseFragment
    implements View.OnClickListener {
    /**
     * Name of the JavaDBMgr store that holds the ranking reply. The key inside it adds the current
     * uid, so each account keeps its own cached list.
     */
    private static final String mCacheFile = "RankCache";
    private View mContentView;
    private ListView mFriendRankList;
    private TextView mRemainingTimeView;
    private FriendRankItemAdatper mFriendAdapter;
    private Timer mTimer;
    private ValueAnimator mAnimator;
    private View mLookupPrasieBtn;
    private TextView mDiamondView;
    /**
     * Time in epoch milliseconds of the last successful ranking reply, 0 until one arrives. It
     * lives only in this instance, so a new fragment always contacts the server at least once.
     */
    private long mCacheFriendTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the fragment's view is recreated, so
        // initView and its listeners run only once per instance.
        if (mContentView != null) {
            return mContentView;
        }

        mContentView = inflater.inflate(R.layout.fragment_friends_rank, container, false);

        initView(mContentView);
        return mContentView;
    }

    public void clearCache(){
        // With a value of 0, the 20-second check in getFriendRankList fails for any current time,
        // so the next load shows the cached list and then requests a fresh one.
        mCacheFriendTime = 0;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // The timer starts before the load so the countdown appears at once. onFragmentPause stops
        // it, so it ticks only while the fragment is resumed.
        setRemainingTime();
        getFriendRankList();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void initView(View contentView) {
        mFriendRankList = (ListView)contentView.findViewById(R.id.friend_listview);

        mRemainingTimeView = (TextView)contentView.findViewById(R.id.remaining_time);

        mFriendAdapter = new FriendRankItemAdatper(this);
        mFriendRankList.setAdapter(mFriendAdapter);
        mFriendRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject data = mFriendAdapter.getItem(position);

                Intent intent = new Intent(getActivity(), InfoHomeActivity.class);
                intent.putExtra("uid", data.optString("uid"));
                intent.putExtra("name", data.optString("name"));
                intent.putExtra("gender", data.optInt("gender"));
                intent.putExtra("avatar", data.optString("avatar"));
                intent.putExtra("province", data.optString("province"));
                intent.putExtra("rank", data.optInt("rank"));
                intent.putExtra("credits", data.optInt("credits"));
                startActivity(intent);
            }
        });

        mLookupPrasieBtn = contentView.findViewById(R.id.look_up_tv);
        mLookupPrasieBtn.setOnClickListener(this);
        mDiamondView = (TextView)contentView.findViewById(R.id.diamond_tv);
    }

    private void setRemainingTime() {
        // Any running timer is cancelled first, so repeated resumes do not leave two timers
        // updating the view.
        if (null != mTimer) {
            mTimer.cancel();
        }

        // Passing true makes the timer thread a daemon thread, so it does not keep the process
        // alive.
        mTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
                // Seconds left until midnight in Hong Kong time. Example: at 23:59:30 this is
                // 86400 - 82800 - 3540 - 30 = 30, shown as 00:00:30. At exactly 00:00:00 the sum
                // is 86400, and the modulo turns it into 0, which triggers the refresh below.
                int remainTime = (24 * 3600 - c.get(Calendar.HOUR_OF_DAY) * 3600 - c.get(Calendar.MINUTE) * 60 - c.get(Calendar.SECOND)) % (24 * 3600);

                final int hour = remainTime / 3600;
                int rest = remainTime - 3600 * hour;
                final int min = rest / 60;
                rest -= 60 * min;
                final int second = rest;
                // Each part is padded to two digits, so 5 minutes shows as 05.
                String hourStr = String.valueOf(hour);
                if (hour < 10) {
                    hourStr = "0" + hourStr;
                }
                String minute = String.valueOf(min);
                if (min < 10) {
                    minute = "0" + minute;
                }
                String secondStr = String.valueOf(second);
                if (second < 10) {
                    secondStr = "0" + secondStr;
                }
                final String hours = hourStr;
                final String minutes = minute;
                final String seconds = secondStr;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRemainingTimeView != null) {
                            mRemainingTimeView.setText(String.format(
                                    getResources().getString(R.string.remaining_time), hours, minutes, seconds));
                        }
                    }
                });

                // Only the tick that lands on the exact second of midnight reloads the list. The
                // reload is posted to the UI thread, where the other callers of getFriendRankList
                // also run.
                if (remainTime == 0) {
                    // 更新排行
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getFriendRankList();
                        }
                    });
                }
            }
        };

        mTimer.schedule(task, 0, 1000);
    }

    private void getFriendRankList() {
        // 读取缓存
        String result = JavaDBMgr.getInstance().getString(mCacheFile, "FriendRankList" + UserData.getUid());
        // A cached reply is shown first even when a network request follows, so the list already
        // has content while the request is pending.
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                JSONArray results = object.optJSONArray("results");
                mFriendAdapter.setItems(results);
                mFriendAdapter.notifyDataSetChanged();

                // 缓存20秒
                if (new Date().getTime() - 20 * 1000 <= mCacheFriendTime) {
                    return;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        JSONObject data = new JSONObject();
        try {
            // page_no and page_size are both sent as 0 on every load.
            data.put("page_no", 0);
            data.put("page_size", 0);
            NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15006, data, new NetworkMgr.ICallback() {
                            @Override
                            public void onCompleted(JSONObject data, boolean isSuccess) {
                                if (isSuccess) {
                                    final JSONArray results = data.optJSONArray("results");
                                    // diamond_not is read as a string. A value of "0" switches the
                                    // button to the check_up label, and any other value switches
                                    // it to look_up.
                                    final String diamond = data.optString("diamond_not");
                                    Activity activity = getActivity();
                                    // The fragment may be detached by the time the reply arrives.
                                    // In that case the view update is skipped, but the reply is
                                    // still cached below.
                                    if (activity != null) activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mFriendAdapter.setItems(results);
                                            mFriendAdapter.notifyDataSetChanged();

                                            mDiamondView.setText(diamond);

                                            if (diamond.equals("0")) {
                                                ((TextView)mLookupPrasieBtn).setText(getResources().getString(R.string.check_up));
                                            } else {
                                                ((TextView) mLookupPrasieBtn).setText(getResources().getString(R.string.look_up));
                                            }
                                        }
                                    });
                                    // 缓存
                                    JavaDBMgr.getInstance().putString(mCacheFile, "FriendRankList"  + UserData.getUid(),data.toString());
                                    // The whole reply is cached, not only results, so the cached
                                    // path can read results from it the same way. The timestamp
                                    // set here starts the 20-second window.
                                    mCacheFriendTime = new Date().getTime();
                                }
                            }
                        }
            );
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the look-up button is registered with this listener, so clicks from other views do
        // not reach here.
        if (view == mLookupPrasieBtn) {
            startActivity(new Intent(getActivity(), PrasieActivity.class));
        }
    }
}
