/*
 * Turns each friend object of the list into a row showing avatar and name. FriendsLoadCallback
 * fills the rows with setItems, and DeleteFriendListener reads a friend's uid back through
 * getFriend. Row views are recycled, and a ViewHolder kept in each view's tag saves the child
 * lookups.
 */
package com.lorvevio.wewars.friends;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JSONArrayAdapter;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Rows of FriendsFragment's list: avatar and name of each friend from the 15000 reply.
 */
public class FriendsAdapter extends JSONArrayAdapter {

    public FriendsAdapter(Context context) {
        super(context);
    }

    public JSONObject getFriend(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On a row view's first use, the code inflates it, caches its two child views in the
        // holder and hides the title field; recycled rows keep that hidden state, so it is set
        // only here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_friend, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.findViewById(R.id.title_tv).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject friend = getFriend(position);
        // The avatar options depend on gender: gender 1 uses bigAvatarOptions, and any other value
        // uses smallAvatarOptions, including a missing field, which optInt reads as 0.
        ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(friend.optString("avatar")), holder.avatarView,
                1 == friend.optInt("gender") ? MediaUtils.bigAvatarOptions : MediaUtils.smallAvatarOptions);
        holder.nameView.setText(friend.optString("name"));
        return convertView;
    }

    static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
    }
}
