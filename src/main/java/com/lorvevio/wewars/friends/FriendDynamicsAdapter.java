/*
 * Binds one friend-activity entry to a list row: the avatar, name, relative time and a message
 * chosen by the entry's numeric type. Each entry is a JSON object from the array passed to
 * setItems. Rows are recycled through a ViewHolder kept in the view's tag, so every branch of the
 * switch sets both the text and the left icon of the content view; otherwise a row could show
 * values left over from an earlier entry. Extra values for a type come from the attrs field, which
 * holds a JSON object encoded as a string.
 */
package com.lorvevio.wewars.friends;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.DebugLog;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.JSONArrayAdapter;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 好友动态
 */
public class FriendDynamicsAdapter extends JSONArrayAdapter {
    public FriendDynamicsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Its four child views are
        // looked up once and stored in the tag, and later calls read them back from there.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_friend_dynamic, parent, false);
            holder.photoView = (ImageView)convertView.findViewById(R.id.photo);
            holder.nameView = (TextView)convertView.findViewById(R.id.name_tv);
            holder.contentView = (TextView)convertView.findViewById(R.id.content_tv);
            holder.timeView = (TextView)convertView.findViewById(R.id.lbl_actionDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        JSONObject data = getItem(position);
        // gender 1 picks bigAvatarOptions, and any other value picks smallAvatarOptions, including
        // a missing field, which optInt reads as 0. The image URL is built from the avatar field
        // either way.
        if (1 == data.optInt("gender")) {
            ImageLoader.getInstance().displayImage(
                    AppUtils.buildHeadUrl(data.optString("avatar")), holder.photoView, MediaUtils.bigAvatarOptions);
        } else {
            ImageLoader.getInstance().displayImage(
                    AppUtils.buildHeadUrl(data.optString("avatar")), holder.photoView, MediaUtils.smallAvatarOptions);
        }
        holder.nameView.setText(data.optString("name"));

        // The time field is read as an int and passed to TimeUtils together with the context to
        // produce the relative label.
        holder.timeView.setText(TimeUtils.describeTimeAgo(mContext, data.optInt("time")));

        try {
            int type = data.optInt("type");
            // attrs arrives as a string, not a nested object, and is parsed only when it is
            // non-empty, so types that need no extra values may leave it out. If parsing throws,
            // the catch below skips the whole switch, and the content text and icon are not set
            // for this row.
            String attrStr = data.optString("attrs");
            JSONObject attrs = null;
            if (!attrStr.equals("")) {
                attrs = new JSONObject(attrStr);
            }
            switch (type) {
                // 赞了你
                case 1:
                    holder.contentView.setText(R.string.dynamic_praise_you);
                    // Only this type shows an icon. Every other branch clears it, because a
                    // recycled row may still carry it.
                    holder.contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise2, 0, 0, 0);
                    break;
                // 等级提升到
                case 2:
                    // Example: attrs {"gradeid":5} fills the level format string with 5.
                    holder.contentView.setText(mContext.getResources().getString(R.string.dynamic_update_to_lv, attrs.optInt("gradeid")));
                    holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                // 段位升级到
                case 3:
                    holder.contentView.setText(mContext.getResources().getString(R.string.dynamic_update_to_league, attrs.optInt("league")));
                    holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                // 通过验证
                case 4:
                    holder.contentView.setText(R.string.dynamic_new_friend);
                    holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                // 击败排位
                case 5:
                    // league and rank are both read from attrs as ints and passed to the format
                    // string in that order.
                    holder.contentView.setText(mContext.getResources().getString(R.string.dynamic_win_player,
                            attrs.optInt("league"), attrs.optInt("rank")));
                    holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                // 突破历史最高分
                case 6:
                    holder.contentView.setText(mContext.getResources().getString(R.string.dynamic_break_hight_score));
                    holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                case 7:
                    // The format argument is the entry's own name field, not a value from attrs.
                    holder.contentView.setText(mContext.getResources().getString(R.string.dynamic_challenge_me, data.optString("name")));
                    holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                // 三星通关
                case 8:
                    String leagueStr = attrs.optString("league");
                    // The league value is passed on as a string, while gameid is only used to look
                    // up the game name through GameDataManager.
                    int gameId = attrs.optInt("gameid");
                    JSONObject gameData = GameDataManager.getInstance().getGameDataById(gameId);
                    // When GameDataManager does not know the game id, the content text is cleared
                    // for this row.
                    if (null != gameData) {
                        holder.contentView.setText(mContext.getResources()
                                .getString(R.string.dynamic_three_star, leagueStr, gameData.optString("gameName")));
                    } else {
                        holder.contentView.setText("");
                    }
                    holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                default:
                    // Unknown types are logged and the content view is cleared.
                    DebugLog.debug("未经处理的好友动态Type：" + type);
                    holder.contentView.setText("");
                    holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder	{
        public ImageView photoView;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
    }
}
