/*
 * Lists the training games for one league, with each game's picture, name, new or hot badge, lock
 * badge, best score and star rating. The game list and the lock ids are static, so every instance
 * shares them. The first adapter built copies and sorts the games from the application's game
 * data, loads the cached lock ids, then asks the server for fresh ones. Scores come from UserData
 * when stored and otherwise from the server, which also fills that store. Tapping a lock badge
 * opens an unlock popup whose request reloads the lock ids.
 */
package com.lorvevio.wewars.train;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.IAudioSupport;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.CustomPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListAdapter extends MyBaseAdapter
{
	/**
	 * Shared sorted game list, filled once under mLockObj; later adapters reuse it without reading
	 * the game data again.
	 */
	private static List<JSONObject> mItems;
	
	/**
	 * Ids of games that show a lock badge; null until the cache or the server supplies them.
	 */
	private static JSONArray mLockGames;
	
	private static Object mLockObj = new Object();
	
	/**
	 * Store name for the cached lock ids. The key appends the user id, so each user keeps a
	 * separate copy.
	 */
	public static final String mCacheFile = "lGame";
	
	private int mLeagueId;
	
	private CustomPopupWindow mWin;
	
	private INewStarCallBack mCallBack;
	
	public GameListAdapter(Context context, int leagueId)
	{
		super(context);
		mLeagueId = leagueId;
		BaseApplication app = (BaseApplication)context.getApplicationContext();
		
		// The list is checked again inside the lock so that only one adapter builds it.
		if(mItems == null)
		{
			synchronized(mLockObj)
			{
				if(mItems == null)
				{
					mItems = new ArrayList<JSONObject>();
					int len = app.gameData.length();
					// The loop starts at index 1, so gameData's entry at index 0 is never listed.
					for(int i = 1; i < len; i++)
						mItems.add(app.gameData.optJSONObject(i));
					Collections.sort(mItems, new SortComparator());
					String key = mCacheFile + "_" + UserData.getUid();
					String strGames = JavaDBMgr.getInstance().getString(mCacheFile, key);
					if(strGames != null)
					{
						try
						{
							mLockGames = new JSONArray(strGames);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					// Only the adapter that built the list fetches the lock ids; the cached copy
					// is shown until the reply arrives.
					getLockGameList();
				}
			}
		}
	}
	
	private void getLockGameList()
	{
		NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_12009, null, new NetworkMgr.ICallback(){

			@Override
			public void onCompleted(JSONObject json, boolean success)
			{
				if(success)
				{
					// The reply may arrive on another thread, so the refresh is posted to the UI
					// thread. The new ids are also cached for the next start.
					mLockGames = json.optJSONArray("results");
					((Activity)mContext).runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
							notifyDataSetChanged();
						}
					});
					String key = mCacheFile + "_" + UserData.getUid();
					JavaDBMgr.getInstance().putString(mCacheFile, key , mLockGames.toString());
				}
			}
			
		});
	}
	
	/**
	 * Scores are keyed by league, so a redraw is enough to show the other league's records.
	 */
	public void changeLeagueId(int leagueId)
	{
		mLeagueId = leagueId;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public JSONObject getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the game's id field as the row id.
		return mItems.get(position).optInt("id");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
		ViewHolder holder;
		if(convertView == null)
		{
			v = mInflater.inflate(R.layout.item_train, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView)v.findViewById(R.id.name);
			holder.pictureView = (ImageView)v.findViewById(R.id.pic);
			holder.scoreView = (TextView) v.findViewById(R.id.score);
			holder.typeIconView = (ImageView) v.findViewById(R.id.type_iv);
			holder.lockView = (TextView) v.findViewById(R.id.lock_tv);
			// The listener reads the game id from the badge's tag, which getView sets when it
			// shows the badge for a game in the lock list.
			holder.lockView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					int gameid = (Integer) v.getTag();
					
					showUnLockWin(gameid);
				}});
			holder.ratingView = (RatingBar) v.findViewById(R.id.ratingBar);
			
			v.setTag(holder);
		}
		else
		{
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		
		//基本信息
		JSONObject gameInfo = getItem(position);
		holder.nameView.setText(gameInfo.optString("gameName"));
		
		//是否最新热门
		int type = gameInfo.optInt("type");
		if(type == 0)
		{
			holder.typeIconView.setVisibility(View.GONE);
		}
		else if(1 == type)
		{
			holder.typeIconView.setVisibility(View.VISIBLE);
			holder.typeIconView.setImageResource(R.drawable.news);
		}
		else if(2 == type)
		{
			holder.typeIconView.setVisibility(View.VISIBLE);
			holder.typeIconView.setImageResource(R.drawable.hot);
		}
		
		//设置lock 按钮
		int unLock = gameInfo.optInt("unlock");
		int gameid = gameInfo.optInt("id");
		
		// An unlock value of -1 hides the badge. Otherwise the badge shows only when the game's id
		// is in mLockGames: as free play when unlock is 0, or as a purchase priced at the unlock
		// value.
		if(-1 == unLock)
		{
			holder.lockView.setVisibility(View.GONE);
		}
		else
		{
			holder.lockView.setVisibility(View.VISIBLE);
			if(mLockGames != null)
			{
				boolean show = false;
				int len = mLockGames.length();
				for(int i = 0; i < len; i++)
				{
					if(mLockGames.optInt(i) != gameid) continue;
					show = true;
					holder.lockView.setVisibility(View.VISIBLE);
					holder.lockView.setTag(gameid);
					if(unLock == 0)
					{
						holder.lockView.setText(R.string.free_play);
						holder.lockView.setBackgroundResource(R.drawable.lock1);
					}
					else
					{
						holder.lockView.setText(mContext.getResources().getString(R.string.buy_play, unLock));
						holder.lockView.setBackgroundResource(R.drawable.lock2);
					}
					break;
				}
				if(!show) holder.lockView.setVisibility(View.GONE);
			}
		}
		
		// The picture is read from res/game/ using the gameImg name plus .png.
		Bitmap bmp = AppUtils.readBitmap(mContext, "res/game/" + gameInfo.optString("gameImg")+ ".png");
		holder.pictureView.setImageBitmap(bmp);
		
		updateScore(gameid, v);
	
		return v;
	}
	
	public void updateScore(int gameid, View v)
	{
		TextView txtScore = (TextView) v.findViewById(R.id.score);
		RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
		String uid = UserData.getUid();
		// For example, game 7, user u1 and league 2 give the key train_gameId7_u1_2.
		String keyScore = "train_gameId" + gameid + "_" + uid + "_" + mLeagueId; 
		String highScore = UserData.getString(keyScore);
		if(!highScore.equals(""))
		{
			txtScore.setText(highScore);
			setStar(ratingBar, Integer.parseInt(highScore));
			
			// A previous score stored under the history key is read through
			// JavaDBMgr.removeMemory. The new-star callback fires only when the star factor rose
			// and a callback is set. The count passed is the new factor rounded up, so 2.5 becomes
			// 3.
			String historyKey = "gameId" + gameid + "_history_" + uid + "_" + mLeagueId;
			Integer preScore = (Integer) JavaDBMgr.removeMemory(historyKey);
			if(preScore != null)
			{
				float prevStar = GameDataManager.getInstance().getScoreFactor(preScore);
				float curStar = GameDataManager.getInstance().getScoreFactor(Integer.parseInt(highScore));
				if(curStar > prevStar && mCallBack != null) mCallBack.newStarCallBack(v, (int) Math.ceil(curStar));
			}
		}
		else
		{
			// With no stored record, the row shows zero and fetches the record; the reply stores
			// it, so the next call takes the branch above.
			txtScore.setText("0");
			setStar(ratingBar, 0);
			getRecordFromServer(txtScore, ratingBar, gameid);
		}
	}
	
	/**
	 * Re-reads the score key while holding the adapter's lock, so no request is sent if a record
	 * for this game and league is already stored.
	 */
	private synchronized void getRecordFromServer(final TextView scoreView, final RatingBar ratingBar, final int gameid)
	{
		final String keyScore = "train_gameId" + gameid + "_" + UserData.getUid() + "_" + mLeagueId;
		final String highScore = UserData.getString(keyScore);
		if(highScore.equals(""))
		{
			try
			{
				JSONObject post = new JSONObject();
				post.put("gameid", gameid);
				post.put("leagueid", mLeagueId);
				
				NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_12004, post, new NetworkMgr.ICallback() {

					@Override
					public void onCompleted(JSONObject json, boolean success)
					{
						if(!success) return;
						final String strHighScore = json.optString("score_high");
						((Activity)mContext).runOnUiThread(new Runnable(){
							@Override
							public void run()
							{
								// score_high must be an integer string, since it is parsed for the
								// star rating.
								scoreView.setText(strHighScore);
								setStar(ratingBar, Integer.parseInt(strHighScore));
							}});
						
						// Each operation becomes a [time, score] pair; time 100 with score 250
						// gives [100,250]. The pairs are stored as one JSON string under a key
						// without the train_ prefix.
						JSONArray operations = json.optJSONArray("operations");
						JSONArray history = new JSONArray();
						int len = operations.length();
						for(int i = 0; i < len; i++)
						{
							JSONObject opt = operations.optJSONObject(i);
							JSONArray arr = new JSONArray();
							arr.put(opt.optInt("time"));
							arr.put(opt.optInt("score"));
							history.put(arr);
						}
						
						UserData.setString("gameId" + gameid + "_" + UserData.getUid() + "_" + mLeagueId, history.toString());
						UserData.setString(keyScore, strHighScore);
					}
					
				});
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	private void showUnLockWin(final int gameId)
	{
		// The popup reads the entry at index gameId of the application's game data, so that index
		// must hold this game.
		final JSONObject info = ((BaseApplication)mContext.getApplicationContext()).gameData.optJSONObject(gameId);
		View v = mInflater.inflate(R.layout.view_popup_unlock, null);
		TextView tipView = (TextView) v.findViewById(R.id.ability_tv);
		tipView.setText(mContext.getResources().getString(R.string.advance, info.optString("brain_type")));
		View unLockView = v.findViewById(R.id.unlock_ll);
		unLockView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				unlockGame(gameId);
			}});
		TextView view = (TextView) v.findViewById(R.id.unlock_tv);
		view.setText(mContext.getResources().getString(R.string.how_much_unlock, info.optInt("unlock")));
		ImageView tips = (ImageView) v.findViewById(R.id.game_tip_iv);
		tips.setImageBitmap(AppUtils.readBitmap(mContext, "res/game/img_tip_game_" + gameId + ".png"));
		
		// mWin keeps the popup so a successful unlock can dismiss it.
		mWin = new CustomPopupWindow((Activity) mContext, v);
		mWin.setTitle(mContext.getResources().getString(R.string.game_unlock));
		mWin.show();
	}
	
	private void unlockGame(int gameId)
	{
		JSONObject params = new JSONObject();
		try
		{
			params.put("gameid", gameId);
			// The request carries the game id and type 0.
			params.put("type", 0);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_13002, params, new NetworkMgr.ICallback(){

				@Override
				public void onCompleted(final JSONObject json, final boolean success)
				{
					((Activity)mContext).runOnUiThread(new Runnable(){

						@Override
						public void run()
						{
							// A failed request does nothing. On ret 0 the context plays a sound,
							// which requires it to implement IAudioSupport, then the popup closes
							// and the lock ids reload. Any other ret shows the insufficient-funds
							// toast.
							if(!success) return;
							if(json.optInt("ret") == 0)
							{
								((IAudioSupport) mContext).playSound("index_experience.mp3");
								mWin.dismiss();
								getLockGameList();
							}
							else
							{
								Toast.makeText(mContext, R.string.not_sufficient_funds, Toast.LENGTH_LONG).show();
							}
						}});
				}
				
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	private  void setStar(RatingBar rb, int score)
	{
		// The rating is GameDataManager's score factor, the same value updateScore compares when
		// deciding on a new star.
		float c = GameDataManager.getInstance().getScoreFactor(score);
		rb.setRating(c);
	}
	
	private class ViewHolder
	{
		ImageView pictureView;
		TextView nameView;
		TextView scoreView;
		ImageView typeIconView;
		TextView lockView;
		RatingBar ratingView;
	}
	
	public INewStarCallBack getNewStarCallBack()
	{
		return mCallBack;
	}

	public void setNewStarCallBack(INewStarCallBack callBack)
	{
		mCallBack = callBack;
	}

	/**
	 * Called with the row view and the rounded-up star count when a stored score reaches a higher
	 * star factor.
	 */
	public interface INewStarCallBack
	{
		public void newStarCallBack(View v, int starNum);
	}
	
	private class SortComparator implements Comparator
	{

		@Override
		public int compare(Object lhs, Object rhs)
		{
			JSONObject data1 = (JSONObject) lhs;
			JSONObject data2 = (JSONObject) rhs;
			
			return compareSort(data1, data2);
		}

		public int compareSort(JSONObject data1, JSONObject data2)
		{
			int sort1 = data1.optInt("sort");
			int sort2 = data2.optInt("sort");

			// Sorts by ascending sort field using subtraction.
			return sort1 - sort2;
		}
	}
}
