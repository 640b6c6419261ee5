/*
 * Shows the player's task list with a gold counter in the title bar. Each resume first loads the
 * list from a per-user offline cache, then from the server, whose reply replaces the shown items
 * and refreshes the cache. As the TaskAction listener, it reloads the list and the gold count
 * after an action ends or a reward claim completes.
 */
package com.lorvevio.wewars.task;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.PinnedHeaderListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends BaseActivity implements TaskAction.ITaskListener{
	private PinnedHeaderListView mListView;
	private TaskAdapter mAapter;
	private View mTaskFinishedView;
	
	public TextView mGoldView;
	
	/**
	 * initView must run before setView, because setView uses the list and gold views that initView
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		
		initView();
		
		setView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading here means that returning from a screen launched by TaskAction picks up
		// changed task states.
		getTaskList();
	}
	
	private void initView() {
		
		TextView title = (TextView)findViewById(R.id.titleview);
		title.setText(R.string.task);
		
		View goBack = findViewById(R.id.goback);
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playSound("index_add.mp3");
				finish();
			}
		});
		
		mListView = (PinnedHeaderListView)findViewById(R.id.pinned_header_listView);
		
		mTaskFinishedView = findViewById(R.id.no_task_tv);
		
		findViewById(R.id.right_fl).setVisibility(View.VISIBLE);
		mGoldView = (TextView)findViewById(R.id.right_tv);
		mGoldView.setClickable(false);
		mGoldView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		mGoldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.token, 0, 0, 0);
	}
	
	private void setView() {
		mListView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.listview_section_task, mListView, false));
		mAapter = new TaskAdapter(this);
		mListView.setAdapter(mAapter);
		// The adapter is registered both as the list's data source and as its scroll listener.
		mListView.setOnScrollListener(mAapter);
		mGoldView.setText(String.valueOf(UserData.getGold()));
	}

	public void setGoldView()
	{
		mGoldView.setText(String.valueOf(UserData.getGold()));
	}
	
	private void getTaskList()
	{
		// The cache key includes the user id, so each account reads and writes its own cached
		// list.
		String cache = JavaDBMgr.getInstance().getString(mCacheFile, "task_" + UserData.getUid());
		// A cached list is shown immediately. The empty-state view and the list's visibility
		// change only when the server responds.
		if(cache != null)
		{
			//先读从离线缓存中读取数据
			try {
				JSONArray taskList = new JSONArray(cache);
				mAapter.setItems(taskList);
				mAapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		NetworkMgr.getInstance().sendWhenReady(MessageCodes.MSG_16000, null, new NetworkMgr.ICallback() {
			
			@Override
			public void onCompleted(JSONObject response, boolean success) {
				if(success)
				{
					final JSONArray taskList = response.optJSONArray("task_list");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAapter.setItems(taskList);
							mAapter.notifyDataSetChanged();
							
							if(mAapter.getCount() > 0)
							{
								mTaskFinishedView.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
							else
							{
								mTaskFinishedView.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}
						}
					});
			    	// The cache is written on the callback's thread, right after the UI update is
			    	// posted, so the next resume starts from the latest server list.
			    	JavaDBMgr.getInstance().putString(mCacheFile, "task_" + UserData.getUid(), taskList.toString());
				}
			}
		}, this);
	}

	private static final String mCacheFile = "TaskCache";

	@Override
	public void onActionEnd() {
		mGoldView.setText(String.valueOf(UserData.getGold()));
		getTaskList();
	}

	@Override
	public void onFinished(boolean success) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mGoldView.setText(String.valueOf(UserData.getGold()));
				getTaskList();
			}
		});
	}
}
