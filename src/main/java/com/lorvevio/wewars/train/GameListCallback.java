/*
 * Stores the training rule list from a successful reply as the memory value "train_rule", in JSON
 * string form; the fragment argument is not kept.
 */
package com.lorvevio.wewars.train;

import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.utlis.JavaDBMgr;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 11002 的回调: 和 GameTrainActivity 一样把训练规则 list 存为 "train_rule", 供原生游戏代码读取。
 */
public class GameListCallback implements NetworkMgr.ICallback
{
	// 列表页本身不用回传: 游戏格子来自 gameData
	public GameListCallback(GameFragment fragment)
	{
	}

	@Override
	public void onCompleted(JSONObject res, boolean success)
	{
		if (success)
		{
			JSONArray array = res.optJSONArray("list");
			JavaDBMgr.saveMemoryData("train_rule", array.toString());
		}
	}
}
