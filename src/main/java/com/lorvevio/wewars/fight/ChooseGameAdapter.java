/*
 * Backs the three-tile game grid: its items are a JSONArray of game ids, and each tile's name and
 * picture come from the application's gameData looked up by that id. The activity reads tiles back
 * through the ViewHolder stored as each view's tag, and uses getItem to map a grid position to a
 * game id.
 */
package com.lorvevio.wewars.fight;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MyBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGameAdapter extends MyBaseAdapter {
    private JSONArray mItems;

    public ChooseGameAdapter(Context context) {
        super(context);
    }

    public void setItems(JSONArray items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.length();
    }

    @Override
    public Integer getItem(int position) {
        try {
            // Returns 0 when no items are set and -1 when the entry at position cannot be read as
            // an int.
            return mItems == null ? 0 : mItems.getInt(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_game, null);

            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.picView = (ImageView) convertView.findViewById(R.id.pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaseApplication application = (BaseApplication) mContext.getApplicationContext();
        int gameid = getItem(position);
        // gameData is indexed by game id, so id 3 reads the fourth entry, whose gameName and
        // gameImg fill the tile.
        JSONObject data = application.gameData.optJSONObject(gameid);
        holder.nameView.setText(data.optString("gameName"));


        // The picture path is built from gameImg, e.g. "x" gives res/game/x.png.
        Bitmap bitmap = AppUtils.readBitmap(mContext, "res/game/" + (data.optString("gameImg")) + ".png");
        holder.picView.setImageBitmap(bitmap);

        return convertView;
    }

    public class ViewHolder {
        public TextView nameView;
        public ImageView picView;

    }
}
