/*
 * Binds a four-row score comparison for a finished PK match: rows 0–2 compare each round's score
 * and show the game played, and row 3 compares the totals. The constructor works out which of the
 * two entries in `items` belongs to the current user by matching the first entry's uid against
 * `UserData`. Game names are looked up in the application's `gameData` by the `gameselected` id
 * stored in the `pkData` memory list. Each row's bars and numbers animate in 700 ms steps offset
 * by row, so rows appear one after another. When the rival bar of the total row finishes, the
 * callback receives `mResult`, which is only set while row 3 is bound.
 */
package com.lorvevio.wewars.fight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameOverAdapter extends MyBaseAdapter
{
	/**
	 * Player entries, each holding `uid` and `score1`..`score3`.
	 */
	private JSONArray mItems;
	/**
	 * Per-round entries, indexed by row position 0–2.
	 */
	private JSONArray mGames;
	/**
	 * Game descriptions, indexed by game id.
	 */
	private JSONArray mGameNames;

	/**
	 * These default to entry 0 for the player and entry 1 for the rival, and are swapped when
	 * entry 0's uid is not the current user's.
	 */
	private int mMyIndex;
	private int mRivalIndex;

	/**
	 * Player total minus rival total. For example, 30+20+10 against 25+25+5 gives 60−55 = 5, so a
	 * positive value means the player scored more.
	 */
	private int mResult;

	/**
	 * Invoked from the animation listener of row 3, the total row.
	 */
	public interface IShownCallback
	{
		void end(int result);
	}

	private IShownCallback mCallback;

	public GameOverAdapter(Context context, JSONArray items)
	{
		super(context);
		mItems = items;
		mGameNames = ((BaseApplication) mContext.getApplicationContext()).gameData;
		mGames = (JSONArray) JavaDBMgr.getMemory("pkData");

		mMyIndex = 0;
		mRivalIndex = 1;
		if (!UserData.getUid().equals(items.optJSONObject(0).optString("uid")))
		{
			mRivalIndex = 0;
			mMyIndex = 1;
		}
	}

	public void setCallback(IShownCallback callback)
	{
		mCallback = callback;
	}

	@Override
	public int getCount()
	{
		// The count is four whenever items exist, no matter how many entries the array holds.
		return mItems == null ? 0 : 4;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ScoreViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_score, null);
			holder = new ScoreViewHolder();
			holder.mineScoreView = (TextView) convertView
					.findViewById(R.id.mineScore_tv);
			holder.hisScoreView = (TextView) convertView
					.findViewById(R.id.hisScore_tv);
			holder.mineBar = convertView.findViewById(R.id.mineBar);
			holder.hisBar = convertView.findViewById(R.id.hisBar);
			holder.barContentView = convertView.findViewById(R.id.bar_content);
			holder.roundView = (TextView) convertView.findViewById(R.id.round_tv);
			holder.gameView = (TextView) convertView.findViewById(R.id.game_tv);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ScoreViewHolder) convertView.getTag();
		}
		// Texts start hidden and are only revealed by the delayed runnable in `setAnimation`, so a
		// recycled view does not flash old values before its turn.
		holder.mineScoreView.setVisibility(View.INVISIBLE);
		holder.hisScoreView.setVisibility(View.INVISIBLE);
		holder.roundView.setVisibility(View.INVISIBLE);
		holder.gameView.setVisibility(View.INVISIBLE);

		int mineScore;
		int hisScore;
		// Row 3 sums all three rounds and draws thicker bars (18dp against 7dp) with larger text.
		if (position == 3)
		{
			JSONObject mine = mItems.optJSONObject(mMyIndex);
			mineScore = mine.optInt("score1") + mine.optInt("score2")
					+ mine.optInt("score3");

			JSONObject his = mItems.optJSONObject(mRivalIndex);
			hisScore = his.optInt("score1") + his.optInt("score2")
					+ his.optInt("score3");
			mResult = mineScore - hisScore;

			holder.barContentView.getLayoutParams().height = (int) AppUtils
					.dpToPx(mContext.getResources(), 18);
			holder.mineScoreView.setTextSize(25);
			holder.hisScoreView.setTextSize(25);
			holder.roundView.setText(R.string.pk_result);
			holder.gameView.setText("");
			holder.hisBar.setBackgroundResource(R.color.main_color2_deep);
		}
		else
		{
			// Positions 0–2 map to rounds 1–3, so position 1 reads `score2`.
			int round = position + 1;
			mineScore = mItems.optJSONObject(mMyIndex).optInt("score" + round);
			hisScore = mItems.optJSONObject(mRivalIndex).optInt("score" + round);
			holder.roundView.setText(mContext.getString(R.string.round_x, round));
			
			// The round's `gameselected` value is used directly as an index into `mGameNames`.
			int gameId = mGames.optJSONObject(position).optInt("gameselected");
			holder.gameView.setText(mGameNames.optJSONObject(gameId).optString("gameName"));
			holder.barContentView.getLayoutParams().height = (int) AppUtils
					.dpToPx(mContext.getResources(), 7);
			holder.mineScoreView.setTextSize(17);
			holder.hisScoreView.setTextSize(17);
			holder.hisBar.setBackgroundResource(R.color.main_color2);
		}

		LinearLayout.LayoutParams mineParams = (LinearLayout.LayoutParams) holder.mineBar
				.getLayoutParams();
		LinearLayout.LayoutParams hisParams = (LinearLayout.LayoutParams) holder.hisBar
				.getLayoutParams();
		
		//当分值为0时，各一半比例
		if (mineScore == 0 && hisScore == 0)
		{
			mineParams.weight = 0.5f;
			hisParams.weight = 0.5f;
		}
		else
		{
			// Weights are the raw scores, so the bars split the row in proportion; for example, 30
			// against 10 gives a 3:1 split.
			mineParams.weight = mineScore;
			hisParams.weight = hisScore;
		}

		setAnimation(holder, position);
		playTextScoreAnimation(holder.mineScoreView, mineScore, position);
		playTextScoreAnimation(holder.hisScoreView, hisScore, position);
		holder.mineBar.invalidate();
		holder.hisBar.invalidate();
		return convertView;
	}

	/**
	 * Counts the text up from 0 to `score` over 700 ms, starting at the same 100 + index×700 ms
	 * offset as the bars, so row 2 starts at 1500 ms. The int cast truncates intermediate values,
	 * and the final frame at percent 1 shows the full score.
	 */
	private void playTextScoreAnimation(final TextView textView,
			final int score, final int index)
	{
		ValueAnimator va = ValueAnimator.ofFloat(0, 1);
		va.setDuration(700);
		va.setStartDelay(100 + index * 700);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float percent = (Float) animation.getAnimatedValue();
				textView.setText(String.valueOf((int) (score * percent)));
			}
		});
		va.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{

			}
		});
		va.start();
	}

	private void setAnimation(final ScoreViewHolder holder, final int index)
	{
		// The player bar grows out from its left edge (pivot x 0), while the rival bar below grows
		// out from its right edge (pivot x 1).
		ScaleAnimation anim1 = new ScaleAnimation(0.f, 1.f, 1.f, 1.f,
				Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim1.setDuration(700);
		anim1.setInterpolator(new AccelerateDecelerateInterpolator());
		anim1.setStartOffset(index * 700 + 100);
		holder.mineBar.setAnimation(anim1);

		ScaleAnimation anim2 = new ScaleAnimation(0.f, 1.f, 1.f, 1.f,
				Animation.RELATIVE_TO_SELF, 1.f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim2.setDuration(700);
		anim2.setStartOffset(index * 700 + 100);
		anim2.setInterpolator(new AccelerateDecelerateInterpolator());
		anim2.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(final Animation animation)
			{
				// Waits for the animation's start offset (e.g. 1500 ms for row 2) before playing
				// the sound and revealing this row's texts.
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						playSound();
						holder.roundView.setVisibility(View.VISIBLE);
						holder.gameView.setVisibility(View.VISIBLE);
						holder.mineScoreView.setVisibility(View.VISIBLE);
						holder.hisScoreView.setVisibility(View.VISIBLE);
					}
				}, animation.getStartOffset());
			}

			public void onAnimationRepeat(Animation animation)
			{

			}

			public void onAnimationEnd(Animation animation)
			{
				// Only row 3 reports, so the callback fires once per binding of the total row.
				if (mCallback != null && index==3)
				{
					mCallback.end(mResult);
				}
			}
		});
		holder.hisBar.setAnimation(anim2);
	}

	private void playSound()
	{
		SoundManager mgr = SoundManager.getInstance();
		mgr.playEffect("pvp_score.mp3");
	}

	class ScoreViewHolder
	{
		TextView mineScoreView;
		TextView hisScoreView;
		View mineBar;
		View hisBar;
		View barContentView;
		TextView roundView;
		TextView gameView;
	}
}
