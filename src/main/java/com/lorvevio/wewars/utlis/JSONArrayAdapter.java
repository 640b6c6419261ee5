package com.lorvevio.wewars.utlis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list adapter whose rows are the objects of a JSONArray; null shows no rows.
 */
public abstract class JSONArrayAdapter extends MyBaseAdapter {
	private JSONArray mItems;
	/** Posts to the UI thread (subclasses use it from network callbacks). */
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	public JSONArrayAdapter(Context context) {
		super(context);
	}

	/** Replaces the rows; call on the UI thread. */
	public void setItems(JSONArray items) {
		mItems = items;
		notifyDataSetChanged();
	}

	/** setItems from any thread (e.g. a network callback): it runs on the UI thread. */
	public void setItemsSafely(final JSONArray items) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setItems(items);
			}
		});
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mItems.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
