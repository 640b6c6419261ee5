/*
 * Adapter for a ranking list made of two JSON arrays shown back to back: the main entries first,
 * then the "other" entries, so 10 main and 2 other give 12 rows. setParams must run before the
 * list draws; until then the count is 0. Each row shows the rank as a medal image for ranks below
 * 4 or else as a formatted number, plus avatar, gender icon, points, flag and region. The current
 * user's row replaces the region with a league-change arrow and a days-until-update text, and uses
 * highlight colors. A separator appears under the last main entry when other entries follow it.
 */
package com.lorvevio.wewars.rank;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.LocaleManager;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.utlis.UserData;

import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorldRankItemAdapter extends MyBaseAdapter {

    /**
     * One static formatter shared by all rows, used for rank numbers of 4 and above.
     */
    private final static DecimalFormat mFormatter = new DecimalFormat();
    private JSONArray mItems;
    private JSONArray mOtherItems;
    private int mUpdateDay;// 距离联赛更新的天数
    /**
     * League change shown on the user's row: 0 level, 1 up, any other value down.
     */
    private int mState;
    public WorldRankItemAdapter(Context context) {
        super(context);
    }

    /**
     * Compares the user's uid, parsed as an int, with each row's uid in order; returns -1 when no
     * row matches or nothing is set.
     */
    public int getMyRankIndex() {
    	int uid = Integer.parseInt(UserData.getUid());
    	for(int i = 0, cnt = getCount();i < cnt;i ++) {
    		if(uid == getItem(i).optInt("uid"))
    			return i;
    	}
    	return -1;
    }
    
	/**
	 * The arrays are kept by reference; otherItems must not be null whenever items is set, since
	 * getCount, getItem and getView read it.
	 */
	public void setParams(JSONArray items,JSONArray otherItems,int updateDay,int state) {
		mItems = items;
		mOtherItems = otherItems;
		mUpdateDay = updateDay;
		mState = state;
	}
	
    @Override
    public int getCount() {
        if (mItems == null)
            return 0;

        return mItems.length() + mOtherItems.length();
    }

    @Override
    public JSONObject getItem(int i) {
        if (mItems == null)
            return null;

        // Positions past the main array map into the other array, so with 10 main entries position
        // 11 reads other index 1.
        return i < mItems.length() ?  mItems.optJSONObject(i) : mOtherItems.optJSONObject(i - mItems.length());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_rank, viewGroup, false);
            viewHolder = new ViewHolder();

            viewHolder.rankImage = (ImageView) view.findViewById(R.id.rank_iv);
            viewHolder.rankText = (TextView) view.findViewById(R.id.rank_tv);
            viewHolder.avatarImage = (ImageView) view.findViewById(R.id.photo);
            viewHolder.nameText = (TextView) view.findViewById(R.id.name_tv);
            viewHolder.expText = (TextView) view.findViewById(R.id.exp_tv);

            viewHolder.regionLayout = (LinearLayout) view.findViewById(R.id.region_ll);
            viewHolder.stateText = (TextView) viewHolder.regionLayout.findViewById(R.id.state_tv);
            viewHolder.flagImage = (ImageView) viewHolder.regionLayout.findViewById(R.id.flag_iv);
            
            viewHolder.crownImage = (ImageView) view.findViewById(R.id.crown_iv);
            viewHolder.updownLayout = view.findViewById(R.id.updown_rl);
            viewHolder.updownText = (TextView) view.findViewById(R.id.updown_tv);
            viewHolder.updownImage = (ImageView) view.findViewById(R.id.updown_iv);
            viewHolder.ellipsis = view.findViewById(R.id.ellipsis);
            viewHolder.ellipsisLine = view.findViewById(R.id.ellipsis_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Resources resources = mContext.getResources();

        // The separator belongs only to the last main row and only when other entries exist; every
        // other row hides it because recycled views may still show it.
        if (i == mItems.length() - 1) {
            if (mOtherItems.length() > 0) {
                viewHolder.ellipsis.setVisibility(View.VISIBLE);
                viewHolder.ellipsisLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ellipsis.setVisibility(View.GONE);
                viewHolder.ellipsisLine.setVisibility(View.GONE);
            }
        } else {
            viewHolder.ellipsis.setVisibility(View.GONE);
            viewHolder.ellipsisLine.setVisibility(View.GONE);
        }

        JSONObject item = getItem(i);
        // The uid is compared as a string here, unlike the int comparison in getMyRankIndex.
        if (item.optString("uid").equals(UserData.getUid())) {
            //字体变色
            viewHolder.updownLayout.setVisibility(View.VISIBLE);
            viewHolder.regionLayout.setVisibility(View.GONE);
             
            if (mState == 0) { // 持平
                viewHolder.updownImage.setImageResource(R.drawable.rank_none);
            } else if (mState == 1) {// 升级
                viewHolder.updownImage.setImageResource(R.drawable.rank_up);
            } else {// 掉级
                viewHolder.updownImage.setImageResource(R.drawable.rank_down);
            }

            // 0, 1 and 2 days have their own strings; any other count, such as 5, is formatted
            // into the generic "after n days" string.
            switch (mUpdateDay) {
                case 0:
                    viewHolder.updownText.setText(R.string.update_league_today);
                    break;
                case 1:
                    viewHolder.updownText.setText(R.string.update_league_tomorrow);
                    break;
                case 2:
                    viewHolder.updownText.setText(R.string.update_league_after_tomorrow);
                    break;
                default:
                    viewHolder.updownText.setText(mContext.getString(R.string.update_league_after_n_Day, mUpdateDay));
                    break;
            }
            // Colors and visibility are set in both branches because a recycled view may come from
            // the other kind of row.
            viewHolder.rankText.setTextColor(resources.getColor(R.color.main_color));
            viewHolder.nameText.setTextColor(resources.getColor(R.color.main_color));
            viewHolder.expText.setTextColor(resources.getColor(R.color.title_color6));
        } else {
            viewHolder.regionLayout.setVisibility(View.VISIBLE);
            viewHolder.updownLayout.setVisibility(View.GONE);

            viewHolder.rankText.setTextColor(resources.getColor(R.color.title_color3));
            viewHolder.nameText.setTextColor(resources.getColor(R.color.title_color5));
            viewHolder.expText.setTextColor(resources.getColor(R.color.title_color4));
        }

        // Gender 1 gets the man icon and the big avatar options; any other value, including a
        // missing one read as 0, gets the woman icon and the small options.
        if (item.optInt("gender") == 1) {
        	viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.man, 0);
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(item.optString("avatar")),
					viewHolder.avatarImage, MediaUtils.bigAvatarOptions,
					mImageLoadingListener);
        } else {
        	viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.woman, 0);
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(item.optString("avatar")),
					viewHolder.avatarImage, MediaUtils.smallAvatarOptions,
					mImageLoadingListener);
        }

        int rank = item.optInt("rank");
        // Ranks below 4 use the drawable named "rank_" plus the rank, so rank 2 uses rank_2,
        // together with the crown; a missing rank reads as 0 and also takes this branch.
        if (rank < 4) {
        	viewHolder.rankText.setVisibility(View.GONE);
        	viewHolder.rankImage.setImageResource(mContext.getResources().getIdentifier("rank_" + rank, "drawable", mContext.getPackageName()));
        	viewHolder.rankImage.setVisibility(View.VISIBLE);
            viewHolder.crownImage.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.rankImage.setVisibility(View.GONE);
            viewHolder.crownImage.setVisibility(View.GONE);
            viewHolder.rankText.setVisibility(View.VISIBLE);
            viewHolder.rankText.setText(mFormatter.format(rank));
        }

        String code = item.optString("country_code");
        // An empty or missing country code falls back to "CN" for both the flag and the country
        // name.
        if (code.isEmpty()) {
            code = "CN";
        }
        
        // Lower-casing with Locale.US keeps the drawable name, for example country_us for "US",
        // independent of the device's case rules.
        int resId = mContext.getResources().getIdentifier("country_" + code.toLowerCase(Locale.US), "drawable", mContext.getPackageName());
        viewHolder.flagImage.setImageResource(resId);

        viewHolder.nameText.setText(item.optString("username"));
        String exp = mContext.getResources().getString(R.string.rank_points, item.optString("credits"));
        viewHolder.expText.setText(exp);
        // A Locale with an empty language and only a country code, whose display name is taken in
        // the app's chosen locale.
        Locale country = new Locale("", code);
        Locale systemLocale = LocaleManager.getInstance().getLocale();
        String countryName = country.getDisplayCountry(systemLocale);
        
        // For Chinese the text reads country then province; otherwise province then country, both
        // joined by a dot.
        if(systemLocale.getLanguage().equals("zh")) {
        	String state = String.format("%s.%s", countryName, item.optString("province"));
        	viewHolder.stateText.setText(state);
        }
        else {
        	String state = String.format("%s.%s", item.optString("province"), countryName);
        	viewHolder.stateText.setText(state);
        }
        
        // Even rows get a near-white background and odd rows are transparent; both cases are set
        // so recycled views do not keep the old color.
        if (i % 2 == 0) {
            view.setBackgroundColor(Color.argb(255, 252, 252, 252));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    /**
     * Cached in the row view's tag so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView avatarImage;      // 头像
        TextView nameText;          // 姓名
        TextView expText;           // 经验值
        ImageView crownImage;       // 皇冠
        ImageView rankImage;
        TextView rankText;          // 排名
        LinearLayout regionLayout;  // 地区
        ImageView flagImage;        // 国旗
        TextView stateText;         // 州
        /**
         * The league-change block, shown only on the current user's row in place of the region.
         */
        View updownLayout;
        TextView updownText;
        ImageView updownImage;
        /**
         * The separator views, shown only under the last main entry when other entries follow.
         */
        View ellipsis;
        View ellipsisLine;
    }
}
