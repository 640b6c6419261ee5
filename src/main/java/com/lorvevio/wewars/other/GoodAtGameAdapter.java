/*
 * Feeds a list of games to a JSON-backed adapter, reordering the entries so that higher leagueid
 * values come first before the base class stores them. Each row looks up the game in the
 * application's gameData by its gameid, then shows the game name, an icon read from a PNG path
 * built from the game's image name, and a border drawable chosen by the leagueid level.
 */
package com.lorvevio.wewars.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JSONArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodAtGameAdapter extends JSONArrayAdapter {

	public GoodAtGameAdapter(Context context) {
		super(context);
	}

	@Override
	public void setItems(JSONArray items) {
		// A null array skips sorting and goes straight to the base class.
		if (items != null) {
			try {
				List<JSONObject> jsonList = new ArrayList<JSONObject>();
				// The entries are copied into a List because a JSONArray cannot be sorted in
				// place.
				for (int i = 0; i < items.length(); i++) {
					jsonList.add(items.getJSONObject(i));
				}
				Collections.sort(jsonList, new Comparator<Object>() {
					@Override
					public int compare(Object json1, Object json2) {
						return compareByLeagueId((JSONObject) json1, (JSONObject) json2);
					}

					public int compareByLeagueId(JSONObject json1, JSONObject json2) {
						// Sorts in descending order: comparing leagueid 2 with 5 gives 5 - 2 = 3,
						// which is positive, so the entry with 5 comes first. A missing leagueid
						// reads as 0.
						return json2.optInt("leagueid") - json1.optInt("leagueid");
					}
				});

				// If getJSONObject throws partway through the copy, this assignment is skipped and
				// the original unsorted array is passed on.
				items = new JSONArray(jsonList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		super.setItems(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_three_game, parent, false);
		}

		BaseApplication baseApp = (BaseApplication) mContext.getApplicationContext();

		JSONObject item = getItem(position);
		// When there is no item, the row is returned without binding any data.
		if(item==null) return convertView;
		int gameId = item.optInt("gameid");
		int gradeLevel = item.optInt("leagueid");

		JSONObject jsonGame = baseApp.gameData.optJSONObject(gameId);

		// For example, a gameImg of "chess" gives the path "res/game/chess.png".
		String resId = "res/game/" + jsonGame.optString("gameImg") + ".png";
		Bitmap gameIcon = AppUtils.readBitmap(mContext, resId);

		// 游戏名
		TextView tvGameName = (TextView) convertView.findViewById(R.id.lbl_game_name);
		tvGameName.setText(jsonGame.optString("gameName"));

		// 游戏图标
		ImageView ivGameIcon = (ImageView) convertView.findViewById(R.id.img_game_icon);
		ivGameIcon.setImageBitmap(gameIcon);

		// 游戏图标外框
		ImageView ivGameIconBorder = (ImageView) convertView.findViewById(R.id.img_game_icon_border);
		int borderResId = getBorderResourceByGradeLevel(gradeLevel);
		ivGameIconBorder.setImageResource(borderResId);

		return convertView;
	}

	/**
	 * Levels 1 to 5 map to their own border; any other value, including 0 from a missing leagueid,
	 * keeps the level 1 border.
	 */
	private int getBorderResourceByGradeLevel(int gradeLevel) {
		int borderResId = R.drawable.train_game_border_1;
		if (gradeLevel == 1) {
			borderResId = R.drawable.train_game_border_1;
		} else if (gradeLevel == 2) {
			borderResId = R.drawable.train_game_border_2;
		} else if (gradeLevel == 3) {
			borderResId = R.drawable.train_game_border_3;
		} else if (gradeLevel == 4) {
			borderResId = R.drawable.train_game_border_4;
		} else if (gradeLevel == 5) {
			borderResId = R.drawable.train_game_border_5;
		}

		return borderResId;
	}

}
