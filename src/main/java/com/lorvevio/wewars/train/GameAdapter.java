/*
 * Fills GameFragment's grid from the app-wide gameData array and skips index 0, so grid position p
 * shows the game at index p+1. Each cell shows the game's name, its image read from
 * res/game/<gameImg>.png and the best training score stored for the current user and training
 * level.
 */
package com.lorvevio.wewars.train;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONObject;

/**
 * 游戏列表适配器: GameFragment 的格子, 第 position 格是游戏 position+1 (gameData 的下标即游戏id)。
 */
public class GameAdapter extends MyBaseAdapter
{
	private BaseApplication mApp;

	public GameAdapter(Context context)
	{
		super(context);
		mApp = (BaseApplication) context.getApplicationContext();
	}

	public JSONObject getGameInfo(int position)
	{
		// For example, position 0 reads gameData index 1, which is game 1; optJSONObject gives
		// null for an index that is missing or does not hold an object.
		return mApp.gameData.optJSONObject(position + 1);
	}

	/**
	 * GameFragment 以训练模式打开游戏, 所以显示 GameRootActivity 为当前训练区 ("train_level") 存下的最高分。
	 */
	public void refreshScore(int gameId, TextView score)
	{
		// The key joins the game id, the uid and the memory value "train_level": game 2, uid 77
		// and level 3 give "train_gameId2_77_3". An empty stored string shows as "0".
		String highScore = UserData.getString("train_gameId" + gameId + "_" + UserData.getUid() + "_" + JavaDBMgr.getMemoryData("train_level"));
		score.setText(highScore.equals("") ? "0" : highScore);
	}

	@Override
	public int getCount()
	{
		// Index 0 is not a cell, so an array of length 6 gives 5 cells; the grid is empty until
		// gameData is set.
		return mApp.gameData == null ? 0 : mApp.gameData.length() - 1;
	}

	@Override
	public JSONObject getItem(int position)
	{
		return getGameInfo(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reused views have no holder, so every field, including the visibility of lock_tv, is set
		// again on each call.
		View v = convertView != null ? convertView : mInflater.inflate(R.layout.item_train, parent, false);
		JSONObject gameInfo = getGameInfo(position);
		((TextView) v.findViewById(R.id.name)).setText(gameInfo.optString("gameName"));
		((ImageView) v.findViewById(R.id.pic)).setImageBitmap(
				AppUtils.readBitmap(mContext, "res/game/" + gameInfo.optString("gameImg") + ".png"));
		v.findViewById(R.id.lock_tv).setVisibility(View.GONE);
		refreshScore(position + 1, (TextView) v.findViewById(R.id.score));
		return v;
	}
}
