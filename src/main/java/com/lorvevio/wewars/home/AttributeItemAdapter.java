/*
 * Lists six player attributes from UserData, each with a name, its value and a progress bar scaled
 * against the largest of the six. The constructor takes a snapshot of the values as strings in a
 * fixed order (speed, judgment, calculation, accuracy, outsight, memory) and finds the maximum;
 * getView parses each value again and divides it by that maximum. Values are read only once, at
 * construction, so later UserData changes show only in a new adapter.
 */
package com.lorvevio.wewars.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.AnimateProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttributeItemAdapter extends MyBaseAdapter {
	
	/**
	 * Largest of the six values, used as the divisor for every bar; it stays 0 if no value is
	 * above 0, until getView sets it to 1.
	 */
	float mMaximumAttr = 0.f;
	/**
	 * Each map holds "name" (a localized label) and "current" (the value as a string).
	 */
	List<HashMap<String, String>> mItem = new ArrayList<HashMap<String, String>>();
	
	public AttributeItemAdapter(Context context) {
		super(context);
		
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("name", context.getString(R.string.speed));
		item.put("current", String.valueOf(UserData.getSpeed()));
		mItem.add(item);
		
		item = new HashMap<String, String>();
		item.put("name", context.getString(R.string.judgment));
		item.put("current", String.valueOf(UserData.getJudgment()));
		mItem.add(item);
		
		item = new HashMap<String, String>();
		item.put("name", context.getString(R.string.calculation));
		item.put("current", String.valueOf(UserData.getCalculation()));
		mItem.add(item);
		
		item = new HashMap<String, String>();
		item.put("name", context.getString(R.string.accuracy));
		item.put("current", String.valueOf(UserData.getAccuracy()));
		mItem.add(item);

		item = new HashMap<String, String>();
		item.put("name", context.getString(R.string.outsight));
		item.put("current", String.valueOf(UserData.getOutsight()));
		mItem.add(item);

		item = new HashMap<String, String>();
		item.put("name", context.getString(R.string.memory));
		item.put("current", String.valueOf(UserData.getMemory()));
		mItem.add(item);
		
		// Keeps the largest value seen; for example 30, 45, 20, 10, 5, 40 gives 45.
		mMaximumAttr = 0.f;
		for (int i = 0, size = mItem.size(); i < size; ++i) {
			// Parses back the String.valueOf text stored above.
			float attr = Float.parseFloat(mItem.get(i).get("current"));
			if (attr > mMaximumAttr) {
				mMaximumAttr = attr;
			}
		}
	}
	
	@Override
	public int getCount() {
		// Fixed at 6 to match the six entries the constructor adds.
		return 6;
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttributeViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_popup_attribute, parent, false);
			holder = new AttributeViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			holder.valueView = (TextView) convertView.findViewById(R.id.value_tv);
			holder.progressBar = (AnimateProgressBar) convertView.findViewById(R.id.bar);
			convertView.setTag(holder);
		} else {
			holder = (AttributeViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> item = getItem(position);
		holder.nameView.setText(item.get("name"));
		holder.valueView.setText(item.get("current"));
		// Prevents division by zero when no value is above 0; with a divisor of 1 a value of 0
		// gives an empty bar.
		if (mMaximumAttr == 0.f) {
			mMaximumAttr = 1.f;
		}
		// Fraction of the bar: 30 against a maximum of 45 gives about 0.67, and the largest
		// attribute gets 1.0.
		holder.progressBar.setProgress(Float.parseFloat(item.get("current")) / mMaximumAttr);
		
		return convertView;
	}
	
	class AttributeViewHolder {
		public TextView nameView;
		public TextView valueView;
		public AnimateProgressBar progressBar;
	}
}
