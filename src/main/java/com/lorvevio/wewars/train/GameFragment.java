/*
 * Shows the training game list as a grid, requesting the list over the network when the view is
 * created and showing it through GameAdapter. Tapping a cell opens the game screen in training
 * mode and remembers the tapped cell and its game id. When the fragment resumes after a game, the
 * adapter refreshes that cell's score.
 */
package com.lorvevio.wewars.train;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.frame.GameRootActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 训练游戏列表页
 * 
 *
 */
public class GameFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	private GameAdapter adapter;
	// 被点击的view
	private View clickedView;
	// 点击游戏id
	private int gameId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 请求游戏列表数据
		requestGameList();
		
		View view = inflater.inflate(R.layout.fragment_game, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.game_gv);
		gridView.setOnItemClickListener(this);
		adapter = new GameAdapter(getActivity());
		gridView.setAdapter(adapter);
		mEvent = "m_3";
		// Reset on each view creation so onResume refreshes no score until a cell in this new grid
		// is tapped.
		clickedView = null;
		gameId = 0;
		return view;
	}
	
	/**
	 * 请求游戏列表数据
	 */
	private void requestGameList()
	{
		NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_11002, null, new GameListCallback(this));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Zero means no cell has been tapped yet; clickedView is set with gameId, so it is
		// non-null here.
		if (gameId != 0)
		{
			// 从游戏界面返回后查询玩家分数情况
			adapter.refreshScore(gameId, (TextView) clickedView.findViewById(R.id.score));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Grid positions start at 0 and game ids at 1, so position 2 opens game 3 and a tap never
		// yields 0.
		gameId = position + 1;
		Intent intent = new Intent(getActivity(), GameRootActivity.class);
		// 游戏id
		intent.putExtra("gameId", gameId);
		// 游戏模式设定为训练模式
		intent.putExtra("mode", 0);
		// 游戏名称
		intent.putExtra("gameName", adapter.getGameInfo(position).optString("gameName"));
		
		getActivity().startActivity(intent);
		// 不用系统自带的动画
		getActivity().overridePendingTransition(0, 0);
		// 记住被点击的view
		clickedView = view;
		// umeng
		MobclickAgent.onEvent(getActivity(), "pvp_" + gameId);
	}
}
