/*
 * Shows a world ranking screen where a row of radio buttons, built from a list of zones, picks
 * which league page a ViewPager shows. On first creation it restores the zone list cached in
 * JavaDBMgr and then asks the server for a fresh one. The server reply rebuilds the buttons only
 * when no usable cache was found, and each completed reply overwrites the cache. The selected zone
 * index is shared by the buttons, the pager and onFragmentResume, which applies it again. On
 * resume it also compares the current year-week with the stored login week and, when they differ,
 * shows a league-change popup with share buttons.
 */
package com.lorvevio.wewars.rank;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.DeviceTier;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.PopupManager;
import com.lorvevio.wewars.utlis.ResourceUtils;
import com.lorvevio.wewars.utlis.ShareController;
import com.lorvevio.wewars.utlis.TemplateVariables;
import com.lorvevio.wewars.utlis.TimeUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.CustomPopupWindow;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class WorldRankFragment extends BaseFragment implements View.OnClickListener  {
    private View mContentView;
    private JSONArray mZones;
    /**
     * Stays true until a cached zone list parses; while it is true the network callback builds the
     * zone UI, otherwise the fresh list only goes to storage and is shown on a later creation.
     */
    private boolean mNoneZoneCache = true;// 没有缓存区服数据

    private ViewPager mViewPager;
    private RadioGroup zoneRadioGroup;

    private LayoutInflater mInflater;
    /**
     * Index of the chosen zone, with -1 meaning none yet; -1 lets initZone select the user's own
     * league and stops onFragmentResume from reselecting.
     */
    private int mSelectZoneIndex;
    
    private static final String mCacheFile = "RankCache";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every call, even when the existing content view is returned, so after the view
        // is recreated resume does not reselect until a zone is picked again.
        mSelectZoneIndex = -1;
        mInflater = inflater;
        // The inflated view is kept in a field; once built it is returned as is, without inflating
        // again or requesting zones again.
        if (mContentView != null) {
        } else {
            mContentView = inflater.inflate(R.layout.fragment_world_rank, container, false);
            initWorldView(mContentView);
            
            // A stored string that fails to parse is only logged and leaves mNoneZoneCache true,
            // so the server reply will build the buttons.
            String cacheStr = JavaDBMgr.getInstance().getString(mCacheFile, "Zone");
            if (cacheStr != null) {
                try {
					initZone(new JSONArray(cacheStr));
					mNoneZoneCache = false;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            } 
            
            // Requested even after a cache hit, so the stored list is refreshed for the next
            // creation.
            getZone();//请求区服数据
            mEvent = "m_2";
        }
        return mContentView;
    }

    private void initWorldView(View contentView) {
        zoneRadioGroup = (RadioGroup) contentView.findViewById(R.id.zone_rg);
        mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each radio button's id is its zone index (set in initZone), so checking page
                // index i checks the matching button.
                zoneRadioGroup.check(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The adapter is still null until a zone list has been applied by initZone.
        if (mViewPager.getAdapter() != null && -1 != mSelectZoneIndex) {
            selectZone(mSelectZoneIndex);
        }

        // 判断是否需要显示升级
        showAndCheckGradePopupView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressWarnings("deprecation")
	private void initZone(final JSONArray jaZone) {
        mZones = jaZone;
        // Tiers below 3 get an adapter built with the count 1, whose single page is switched
        // through changeLeagueId in selectZone; other tiers get an adapter built from the zone
        // array.
        if (DeviceTier.getTier() < 3) {
            mViewPager.setAdapter(new LeagueFragmentAdapter(getChildFragmentManager(), 1));
        } else {
            mViewPager.setAdapter(new LeagueFragmentAdapter(getChildFragmentManager(), jaZone));
        }
        // Every button is 50 by 35 dp and all of them share this one LayoutParams object.
        int width = (int) AppUtils.dpToPx(getResources(), 50);
        int height = (int) AppUtils.dpToPx(getResources(), 35);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(width, height);
        // Cleared first, so applying a second zone list replaces the buttons instead of appending
        // duplicates.
        zoneRadioGroup.removeAllViews();
        int selectPos = 0;
        int zoneCount = mZones.length();
        for (int i = 0; i < zoneCount; i++) {
            RadioButton recommendRadioButton = new RadioButton(getActivity());
            recommendRadioButton.setSoundEffectsEnabled(false);
            recommendRadioButton.setButtonDrawable(android.R.color.transparent);
            // The first button gets the left segment background, the last the right one and the
            // rest the center one; with a single zone, i is 0 and only the left background is
            // used.
            if (i == 0) {
                recommendRadioButton.setBackgroundResource(R.drawable.selector_red_segment_left_bg2);
            } else if (i == zoneCount - 1) {
                recommendRadioButton.setBackgroundResource(R.drawable.selector_red_segment_right_bg2);
            } else {
                recommendRadioButton.setBackgroundResource(R.drawable.selector_red_segment_center_bg2);
            }
            recommendRadioButton.setSingleLine();
            String name = mZones.optJSONObject(i).optString("name");
            // onClick and onPageSelected both rely on the id being equal to the zone index.
            recommendRadioButton.setId(i);
            recommendRadioButton.setText(name);
            recommendRadioButton.setTextSize(22);
            recommendRadioButton.setGravity(Gravity.CENTER);
            // The parser is closed in finally whether parsing succeeds or not; on failure the
            // button keeps its default text color.
            XmlResourceParser xr = getResources().getXml(R.drawable.selector_red_segment_text2);
            try {
                ColorStateList csl = ColorStateList.createFromXml(getResources(), xr);
                recommendRadioButton.setTextColor(csl);
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                xr.close();
            }
            recommendRadioButton.setOnClickListener(this);
            zoneRadioGroup.addView(recommendRadioButton, layoutParams);
            // Zone names are matched to the user's league ignoring case; if several match, the
            // last one wins, and if none match, selectPos stays 0.
            if (UserData.getLeague().equalsIgnoreCase(name)) {
                recommendRadioButton.setChecked(true);
                selectPos = i;
            }
        }
        // A selection made before the list was rebuilt is kept rather than replaced by the user's
        // league.
        if (-1 == mSelectZoneIndex) {
            // 尚未选择过区服时，选中用户所在的联赛
            selectZone(selectPos);
        }
    }

    /**
     * On tiers below 3 the adapter item at position 0 gets league id pos + 1 (zone index 2 becomes
     * league 3), and the button is checked here because no page change fires onPageSelected; on
     * other tiers the pager scrolls and onPageSelected checks the button.
     */
    private void selectZone(final int pos) {
        mSelectZoneIndex = pos;
        if (DeviceTier.getTier() < 3) {
            LeagueRankChildFragment fragment = (LeagueRankChildFragment) ((LeagueFragmentAdapter) mViewPager.getAdapter())
                    .getItem(0);
            fragment.changeLeagueId(mSelectZoneIndex + 1);
            zoneRadioGroup.check(mSelectZoneIndex);
        } else {
            mViewPager.setCurrentItem(mSelectZoneIndex, true);
        }
        mSelectZoneIndex = pos;
    }

    @Override
    public void onClick(View view) {
        // The clicked button's id is its zone index.
        selectZone(view.getId());
    }

    /**
     * Takes a one-based league number, so league 1 selects zone index 0.
     */
    public void changeZome(int league) {
        selectZone(league - 1);

    }

    /**
     * 获取数据
     */
    private void getZone() {
        // Sent with no payload; the result is handed to the UI thread through runOnUiThread before
        // any views are touched.
        NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_11003, null, new NetworkMgr.ICallback() {

            @Override
            public void onCompleted(JSONObject object, boolean isCompleted) {
                if (isCompleted) {
                    final JSONArray list = object.optJSONArray("list");
                    final Activity activity = WorldRankFragment.this.getActivity();
                    // The UI is built only when no cache drew the zones and the fragment still has
                    // an activity.
                    if (mNoneZoneCache && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the runnable, since the fragment can be
                                // removed between posting and running.
                                if (WorldRankFragment.this.isAdded()) {
                                    WorldRankFragment.this.initZone(list);
                                }
                            }
                        });
                    }
                    // The cache is written whether or not the UI was rebuilt above.
                    JavaDBMgr.getInstance().putString(mCacheFile, "Zone", list.toString());
                }
            }
        });

    }

    // ---------------------------------- 升级提示，分享
    private void showAndCheckGradePopupView() {
        int nowLoginWeek = TimeUtils.currentYearWeek();
        // 要检查排名的变化，显示对话框
        int lastLoginWeek = UserData.getLoginWeek();
        // A stored week of 0 or less means none was recorded: the current week is saved and no
        // popup is shown.
        if (lastLoginWeek > 0) {
            // The new week is saved before the popup is built, so each week change leads to one
            // popup; the popup shows even when the league did not change.
            if (lastLoginWeek != nowLoginWeek) {
                UserData.setLoginWeek(nowLoginWeek);
                int nowLeagueId = UserData.getLeagueId();

                // The previous league id and name come from per-user keys, the uid followed by a
                // suffix, in a separate cache file.
                int oldLeague = Integer.parseInt(JavaDBMgr.getInstance().getString("CACHE_FILE", UserData.getUid() + "_old_league_id"));
                String oldLeagueName = JavaDBMgr.getInstance().getString("CACHE_FILE", UserData.getUid() + "_old_league");

                String nowLeague = UserData.getLeague();
                int rankNum = UserData.getRank();

                // The win sound plays only when the new league id is greater than the old one.
                if (nowLeagueId > oldLeague) {
                    // 升级特殊的音乐
                    MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
                    mainTabActivity.playSound("pvp_win.mp3");
                }

                View contentView = mInflater.inflate(R.layout.view_popup_update, null);
                final CustomPopupWindow popup = new CustomPopupWindow(getActivity(), contentView);
                TextView updateRank = (TextView) contentView.findViewById(R.id.update_rank);
                // Uses the default locale's grouping, so a rank of 12345 shows as "12,345" in an
                // English locale.
                DecimalFormat format = new DecimalFormat();
                updateRank.setText(format.format(rankNum));
                ImageView nowLeagueIV = (ImageView) contentView.findViewById(R.id.now_iv);
                // 显示原来的等级
                nowLeagueIV.setImageResource(ResourceUtils.getLevelIcon(true, oldLeague));

                ImageView nextLeagueIV = (ImageView) contentView.findViewById(R.id.next_iv);
                // 显示升级后的等级
                nextLeagueIV.setImageResource(ResourceUtils.getLevelIcon(true, nowLeagueId));

                TextView nowLeagueTV = (TextView) contentView.findViewById(R.id.now_tv);
                nowLeagueTV.setText(oldLeagueName);
                TextView nextLeagueTV = (TextView) contentView.findViewById(R.id.next_tv);
                nextLeagueTV.setText(nowLeague);
                // Any exception while wiring sharing is logged, and the popup is still shown, just
                // without working share buttons.
                try{
                    ShareController shareController = new ShareController(getActivity()) {
                        @Override
                        protected void onShareSuccess() {
                            // A successful share closes the popup, posted to the UI thread.
                            WorldRankFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popup.dismiss();
                                }
                            });
                        }

                        @Override
                        protected void onShareFailure() {
                        }

                        @Override
                        protected JSONObject createShareContent() {
                            return GameDataManager.getInstance().getShareContentConfig(6);
                        }

                        @Override
                        protected TemplateVariables createTemplateVariables() {
                            return null;
                        }
                    };
                    shareController.bindShareButtons(contentView);
                    TextView innerDocView = (TextView)contentView.findViewById(R.id.lbl_share_innner_doc);
                    shareController.setInnerDocView(innerDocView);
                    shareController.hideUnavailableButtons();
                }catch (Exception e){
                    e.printStackTrace();
                }

                popup.setTitle("");
                popup.setAttachManager(true, PopupManager.PRIORITY_1);
                // After showing, the upgrade notice is hidden both on the parent RankFragment and
                // on the activity.
                popup.show();
                ((RankFragment) getParentFragment()).hideRankUpgradeNotice();
                ((MainTabActivity)getActivity()).hideRankUpgradeNotice();
            }
        } else {
            // First visit with no recorded week: only the current week is stored.
            UserData.setLoginWeek(nowLoginWeek);
        }
    }

}
