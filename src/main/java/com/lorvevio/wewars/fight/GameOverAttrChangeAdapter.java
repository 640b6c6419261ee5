/*
 * Shows the attribute changes after a match, one row per attribute, with its name, a signed change
 * value and a progress bar. Rows come either from a list passed to `setAttrs`, which replaces the
 * current one, or from `addAttrChangeItem`, which wraps the three values in a `JSONObject` and
 * appends it. `getView` colours the change value by its sign.
 */
package com.lorvevio.wewars.fight;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.widget.SimpleProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameOverAttrChangeAdapter extends MyBaseAdapter
{
	/**
	 * This stays null until `setAttrs` or the first `addAttrChangeItem` call, and `getCount`
	 * treats null as empty.
	 */
	private List<JSONObject> _attrs = null;

	private class AttrChangeViewHolder
	{
		public TextView attrNameView;
		public TextView changeValueView;
		public SimpleProgressBar progressBar;
	}

	public GameOverAttrChangeAdapter(Context context)
	{
		super(context);
	}

	public void setAttrs(List<JSONObject> attrs)
	{
		// The list is kept by reference, so later `addAttrChangeItem` calls append to the caller's
		// list.
		_attrs = attrs;
	}
	
	public void addAttrChangeItem(String attrName, int changeValue, float progress)
	{
		if (_attrs == null)
			_attrs = new ArrayList<JSONObject>();
		
		JSONObject obj = new JSONObject();
		// If a put throws, for example because progress is NaN or infinite, the exception is only
		// printed and the partly filled object is still appended.
		try
		{
			obj.put("attrName", attrName);
			obj.put("changeValue", changeValue);
			obj.put("progress", progress);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		_attrs.add(obj);
	}

	public int getCount()
	{
		return _attrs != null ? _attrs.size() : 0;
	}

	public JSONObject getItem(int position)
	{
		// There is no null check here, and it is only reached from `getView` for positions below
		// `getCount`.
		return _attrs.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AttrChangeViewHolder holder;

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_game_over_attr, parent, false);
			holder = new AttrChangeViewHolder();
			holder.attrNameView = (TextView) convertView.findViewById(R.id.lbl_attr_name);
			holder.changeValueView = (TextView) convertView.findViewById(R.id.lbl_attr_change_value);
			holder.progressBar = (SimpleProgressBar) convertView.findViewById(R.id.spb_progress);
			convertView.setTag(holder);
		}
		else
		{
			holder = (AttrChangeViewHolder) convertView.getTag();
		}

		JSONObject item = getItem(position);
		int changeValue = item.optInt("changeValue");
		
		// Positive values get a "+" in `main_color`, negative values keep their minus sign in
		// `green_color`, and zero shows as "+0" in `title_color5`.
		if (changeValue > 0)
		{
			holder.changeValueView.setTextColor(mContext.getResources().getColor(R.color.main_color));
			holder.changeValueView.setText("+" + String.valueOf(changeValue));
		}
		else if (changeValue < 0)
		{
			holder.changeValueView.setTextColor(mContext.getResources().getColor(R.color.green_color));
			holder.changeValueView.setText(String.valueOf(changeValue));
		}
		else
		{
			holder.changeValueView.setTextColor(mContext.getResources().getColor(R.color.title_color5));
			holder.changeValueView.setText("+" + String.valueOf(changeValue));
		}
		
		holder.attrNameView.setText(item.optString("attrName"));
		// Progress was stored as a double by `put(float)` and is narrowed back to float here.
		holder.progressBar.setProgress((float) item.optDouble("progress"));
		
		return convertView;
	}
}
