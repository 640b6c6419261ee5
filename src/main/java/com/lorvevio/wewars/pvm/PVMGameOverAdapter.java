/*
 * Holds and renders the ranked result list of a multiplayer match. The constructor indexes the
 * players kept in memory under "pvm_players" by uid, for names, genders and avatars. setItems
 * turns the server's per-player scores into compact records with a total and sorts them by total,
 * highest first. It then records the top three ranks in RankHelper and refreshes the list. getView
 * joins each record with its player entry and shows the rank badge, the three round scores and the
 * experience change.
 */
package com.lorvevio.wewars.pvm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.utlis.RankHelper;
import com.lorvevio.wewars.utlis.UserData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PVMGameOverAdapter extends MyBaseAdapter {

    /**
     * Formats ranks from 4 upward with the default DecimalFormat pattern of the current locale.
     */
    private static final DecimalFormat mFormatter = new DecimalFormat();
    /**
     * Null until the first setItems; getCount and getItem treat null as an empty list.
     */
    private List<JSONObject> mItems;
    /**
     * Player details keyed by uid string, built once in the constructor.
     */
    private HashMap<String, JSONObject> mPlayers;

    public void setItems(JSONArray players) {
        // A fresh list on each call; null players give an empty list rather than null, so
        // getAllItems returns non-null afterwards.
        mItems = new ArrayList<JSONObject>();
        if (players != null) {
            int size = players.length();
            for (int i = 0; i < size; ++i) {
                JSONObject player = players.optJSONObject(i);
                // The uid is stored as an int. getView reads it back with optString, which gives
                // its decimal text to match the mPlayers keys.
                int uid = player.optInt("uid");
                int score1 = player.optInt("score1");
                int score2 = player.optInt("score2");
                int score3 = player.optInt("score3");
                // For example, rounds of 10, 20 and 15 give a total of 45, which is the sort key.
                int total = score1 + score2 + score3;
                JSONObject temp = new JSONObject();
                try {
                    temp.put("uid", uid);
                    temp.put("total", total);
                    temp.put("score1", score1);
                    temp.put("score2", score2);
                    temp.put("score3", score3);
                    temp.put("exp_change", player.optInt("exp_change"));// 经验值变化
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mItems.add(temp);
            }
        }
        // Collections.sort is stable, so players with equal totals keep the server's order.
        Collections.sort(mItems, new ScoreComparator());
        int size ;
        // Ranks from any earlier match are cleared first; only the first three records at most
        // receive ranks 1 to 3.
        RankHelper.clear();
        // With fewer than three players only that many ranks are set; two players get ranks 1 and
        // 2.
        if(mItems.size()<=3) {
            size = mItems.size();
        } else {
            size = 3;
        }
        for (int i = 0; i < size; i++) {
            RankHelper.setRank(mItems.get(i).optInt("uid"), i+1);
        }
        notifyDataSetChanged();
    }

    public PVMGameOverAdapter(Context context) {
        super(context);
        JSONArray players = (JSONArray) JavaDBMgr.getMemory("pvm_players");
        mPlayers = new HashMap<String, JSONObject>();
        int count = players.length();
        for (int i = 0; i < count; ++i) {
            JSONObject player = players.optJSONObject(i);
            // A duplicate uid keeps the later entry.
            mPlayers.put(player.optString("uid"), player);
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public List<JSONObject> getAllItems() {
        return mItems;
    }

    @Override
    public JSONObject getItem(int index) {
        return mItems == null ? null : mItems.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_pvm_result, parent,
                    false);
            holder = new ResultHolder();
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.rank_iv);
            holder.rankText = (TextView) convertView.findViewById(R.id.rank_tv);
            holder.avatar = (ImageView) convertView.findViewById(R.id.photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.crownIcon = (ImageView) convertView
                    .findViewById(R.id.crown_iv);
            holder.scoreView = (TextView) convertView
                    .findViewById(R.id.score_tv);
            holder.round1Score = (TextView) convertView
                    .findViewById(R.id.round1_score_tv);
            holder.round2Score = (TextView) convertView
                    .findViewById(R.id.round2_score_tv);
            holder.round3Score = (TextView) convertView
                    .findViewById(R.id.round3_score_tv);
            holder.round1Label = (TextView) convertView
                    .findViewById(R.id.round1_text_tv);
            holder.round2Label = (TextView) convertView
                    .findViewById(R.id.round2_text_tv);
            holder.round3Label = (TextView) convertView
                    .findViewById(R.id.round3_text_tv);
            holder.expView = (TextView) convertView.findViewById(R.id.exp_tv);

            // Round labels are the same on every row, so they are set once when the row is
            // inflated.
            holder.round1Label.setText(mContext.getResources().getString(
                    R.string.round_x, 1));
            holder.round2Label.setText(mContext.getResources().getString(
                    R.string.round_x, 2));
            holder.round3Label.setText(mContext.getResources().getString(
                    R.string.round_x, 3));
            convertView.setTag(holder);
        } else {
            holder = (ResultHolder) convertView.getTag();
        }
        JSONObject temp = getItem(position);
        String uid = temp.optString("uid");
        JSONObject player = mPlayers.get(uid);
        // Rows are sorted by total, so position + 1 is the rank.
        int rank = position + 1;
        if (1 == player.optInt("gender")) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.man, 0);
            ImageLoader.getInstance().displayImage(
                    AppUtils.buildHeadUrl(player.optString("avatar")),
                    holder.avatar, MediaUtils.bigAvatarOptions,
                    mImageLoadingListener);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.woman, 0);
            ImageLoader.getInstance().displayImage(
                    AppUtils.buildHeadUrl(player.optString("avatar")),
                    holder.avatar, MediaUtils.smallAvatarOptions,
                    mImageLoadingListener);
        }
        // Both branches set every badge's visibility, because a recycled row may come from the
        // other branch.
        if (rank <= 3) {
            holder.rankText.setVisibility(View.GONE);
            // The top three load the drawables named rank_1 to rank_3 by name; getIdentifier
            // returns 0 if a name is not found.
            holder.rankIcon.setImageResource(mContext.getResources()
                    .getIdentifier("rank_" + rank, "drawable",
                            mContext.getPackageName()));
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.crownIcon.setVisibility(View.VISIBLE);
        } else {
            holder.rankIcon.setVisibility(View.GONE);
            holder.crownIcon.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setText(mFormatter.format(rank));
        }
        // The current user's name is highlighted in main_color.
        if (uid.equals(UserData.getUid())) {
            holder.nameView.setTextColor(mContext.getResources().getColor(
                    R.color.main_color));
        } else {
            holder.nameView.setTextColor(mContext.getResources().getColor(
                    R.color.title_color5));
        }
        holder.nameView.setText(player.optString("name"));
        holder.scoreView.setText(String.valueOf(temp.optInt("total")));
        holder.round1Score.setText(String.valueOf(temp.optInt("score1")));
        holder.round2Score.setText(String.valueOf(temp.optInt("score2")));
        holder.round3Score.setText(String.valueOf(temp.optInt("score3")));

        // Shows the change with a leading plus sign: 12 becomes "+12".
        holder.expView
                .setText(String.format("+%d", temp.optInt("exp_change")));
        return convertView;
    }

    private class ScoreComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareTotal((JSONObject) o1, (JSONObject) o2);
        }

        public int compareTotal(JSONObject o1, JSONObject o2) {
            int total1 = o1.optInt("total");
            int total2 = o2.optInt("total");
            // Subtracting puts the larger total first: totals of 30 and 50 give 50 - 30 = 20 > 0,
            // so 50 ranks ahead.
            return total2 - total1;
        }
    }

    class ResultHolder {
        ImageView rankIcon;
        TextView rankText;
        ImageView avatar;
        TextView nameView;
        ImageView crownIcon;
        TextView scoreView;
        TextView round1Score;
        TextView round2Score;
        TextView round3Score;
        TextView round1Label;
        TextView round2Label;
        TextView round3Label;
        TextView expView;
    }
}
