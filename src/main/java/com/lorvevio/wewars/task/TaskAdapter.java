/*
 * Shows a list of tasks grouped into titled sections, with a header that stays pinned at the top
 * while scrolling. setItems must run first. It sorts the groups by rank_weight and sorts each
 * group's tasks. It then lays all tasks out in one flat range of positions, recording each group's
 * first position in mSectionIndexer and its class_name in mSectionName. getItem, getView and the
 * section and pinned-header methods all use that table to turn a flat position back into a group
 * and an offset. A tap on a row's button either starts the task or claims its reward through
 * TaskAction.
 */
package com.lorvevio.wewars.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskAdapter extends MyBaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter
{
	
	/**
	 * Total number of task rows across all groups; it stays zero until setItems runs, so the list
	 * is empty before then.
	 */
	private int mItemCount = 0;
	
	/**
	 * Groups in rank_weight order; a group's index in this list is its section index.
	 */
	private List<JSONObject> mGroupItems;
	/**
	 * Sorted task list of each group, keyed by the group's class_name, which getItem uses to reach
	 * a group's tasks.
	 */
	private HashMap<String, List<JSONObject>> mTaskItems;
	

	private Object[] mSectionName;
	
	/**
	 * Flat position of the first task in each section. For example, groups with 3 and 2 tasks give
	 * {0, 3} and a count of 5. An empty group repeats the next start value, so no position maps to
	 * it.
	 */
	private int[] mSectionIndexer;

	public TaskAdapter(Context context)
	{
		super(context);
	}

	/**
	 * Rebuilds every structure from the server array. Groups are sorted first because section
	 * indexes and start positions are handed out in sorted order. Each group must carry a
	 * task_list array, whose length advances the running row count.
	 */
	public void setItems(JSONArray ary)
	{
		mTaskItems = new HashMap<String, List<JSONObject>>();
		int len = ary.length();
		JSONObject item = null;
		mGroupItems = new ArrayList<JSONObject>();
		for (int i = 0 ; i < len; i++) 
		{
			item = ary.optJSONObject(i);
			mGroupItems.add(item);
		}
		Collections.sort(mGroupItems, new GroupComparator());
		mSectionName = new Object[len];
		mSectionIndexer = new int[len];
		mItemCount = 0;
		for (int i = 0 ; i < len; i++) 
		{
			item = mGroupItems.get(i);
			String className = item.optString("class_name");
			mSectionName[i] = className;
			JSONArray tasks = item.optJSONArray("task_list");
			int taskLen = tasks.length();
			// A section starts at the row count reached before its own tasks are added.
			mSectionIndexer[i] = mItemCount;
			mItemCount += taskLen;
			List<JSONObject> tmpAry = new ArrayList<JSONObject>();
			for (int j = 0 ; j < taskLen; j++)
			{
				tmpAry.add(tasks.optJSONObject(j));
			}

			// Within a group, TaskComparator orders statuses 0, 1 and 2 as 1, then 0, then 2.
			// Tasks with the same status are ordered by rank_weight.
			Collections.sort(tmpAry, new TaskComparator());
			mTaskItems.put(className, tmpAry);
		}
	}

	@Override
	public int getCount()
	{
		return mItemCount;
	}

	@Override
	public JSONObject getItem(int position)
	{
		// Finds the group by scanning for the first start value beyond the position, then steps
		// back one. With starts {0, 3}, position 4 passes both entries, so i becomes 2 and steps
		// back to group 1. The offset 4 - 3 = 1 then picks that group's second task.
		if (mGroupItems != null && position < mItemCount)
		{
			int itemCount = mSectionIndexer.length;
			int i = 0;
			for (; i < itemCount; i++) 
			{
				if (position < mSectionIndexer[i]) break;
			}
			i--;
			position = position - mSectionIndexer[i];
			
			JSONObject item = mGroupItems.get(i);
			String className = item.optString("class_name");
			List<JSONObject> tmpAry = mTaskItems.get(className);
			return tmpAry.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder item = null;
		if (convertView == null)
		{
			item = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_task, parent, false);
			
			item.headerView = convertView.findViewById(R.id.section_header);
			item.titleView = (TextView) item.headerView.findViewById(R.id.title_tv);
			item.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			item.progressView = (TextView) convertView.findViewById(R.id.progress_tv);
			item.awardTypeView = (ImageView)convertView.findViewById(R.id.award_type);
			item.awardNumView = (TextView)convertView.findViewById(R.id.award_num);
			item.actionButton = (TextView)convertView.findViewById(R.id.btn_tv);
			item.actionButton.setOnClickListener(this);
			
			convertView.setTag(item);
		}
		else
		{
			item = (ViewHolder) convertView.getTag();
		}
		
		// A row shows its own inline header only when it is the first row of its section; the
		// pinned header covers the other rows.
		int section = getSectionForPosition(position);
		if (getPositionForSection(section) == position)
		{
			item.headerView.setVisibility(View.VISIBLE);
			item.titleView.setText((String)mSectionName[section]);
		}
		else {
			item.headerView.setVisibility(View.GONE);
		}
		
		JSONObject taskObj = getItem(position);
		// The task object is stored in the button's tag so the one shared click listener can tell
		// which row was tapped.
		item.actionButton.setTag(taskObj);
		item.nameView.setText(taskObj.optString("name"));
		
		// Status 0 shows "begin" or "in progress" depending on cur_progress. Status 1 shows an
		// enabled finish button. Any other status shows a disabled end label on a transparent
		// background.
		int status = taskObj.optInt("status");
		if (status == 0) 
		{
			int curProgress = taskObj.optInt("cur_progress");
			if (0 == curProgress)
			{
				item.actionButton.setText(R.string.task_begin);
				item.actionButton.setBackgroundResource(R.drawable.selector_red_btn_bg);
			}
			else {
				item.actionButton.setText(R.string.task_doing);
				item.actionButton.setBackgroundResource(R.drawable.selector_grey_btn_bg);
			}
			
			item.actionButton.setTextColor(Color.WHITE);
			item.actionButton.setEnabled(true);
			String strProgress =mContext.getResources().getString(R.string.task_doing_format, curProgress, taskObj.optInt("count_progress"));
			item.progressView.setText(strProgress);
		}
		else if (1 == status) 
		{
			item.actionButton.setText(R.string.task_finish);
			item.actionButton.setTextColor(Color.WHITE);
			item.actionButton.setEnabled(true);
			item.actionButton.setBackgroundResource(R.drawable.selector_green_btn_bg);
			String strProgress =mContext.getResources().getString(R.string.task_finish_format, taskObj.optInt("cur_progress"), taskObj.optInt("count_progress"));
			item.progressView.setText(strProgress);
		}
		else
		{
			item.actionButton.setText(R.string.task_end);
			item.actionButton.setTextColor(mContext.getResources().getColor(R.color.title_color3));
			item.actionButton.setEnabled(false);
			item.actionButton.setBackgroundColor(Color.TRANSPARENT);
			String strProgress =mContext.getResources().getString(R.string.task_finish_format, taskObj.optInt("cur_progress"), taskObj.optInt("count_progress"));
			item.progressView.setText(strProgress);
		}
		
		// award_type 2 shows the token icon; every other value falls back to the heart icon.
		if (2 == taskObj.optInt("award_type"))
		{
			item.awardTypeView.setImageResource(R.drawable.token);
		}
		else {
			item.awardTypeView.setImageResource(R.drawable.heart);
		}
		
		int award = taskObj.optInt("award_num");
		// An award_num of -1 is shown with the award_num_full string instead of a number.
		if (-1 == award)
		{
			item.awardNumView.setText(R.string.award_num_full);
		}
		else {
			item.awardNumView.setText(String.valueOf(award));
		}
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Lets the pinned header redraw for the new first visible row on every scroll event.
		if (view instanceof PinnedHeaderListView) 
		{
			((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}
	
	/**
	 * Worked example with starts {0, 3} and 5 rows. Position 2 is the last row of section 0 and
	 * the next section starts at 3, so it returns 2. Position 4 lies in the final section, whose
	 * next section is -1, so it returns 1.
	 */
	@Override  
    public int getPinnedHeaderState(int position)   
    {
        //在有效区域为空或者是将要进入第一个item之前
        if (position < 0)  
        {  
            return 0;
        }  
        else 
        {
        	//获取position所在分组的下一个item的position（这里下一个item指的是分组中含有内容的）。
        	int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
        	//如果分组的下一个item的position不等于-1，且当前的position就等于position-1（也就是分组中最后的有内容的item），这个时候就需要把悬挂的View往上推
            if (nextSectionPosition != -1 && position == nextSectionPosition - 1)
            {  
            	//被推动画
                return 2;  
            }
        }
        //固定在顶部
        return 1;  
    }
    
	@Override
	public void configurePinnedHeader(View header, int position, int alpha)
	{
		// This holds a section index, not a position. It is -1 when the position lies outside the
		// rows, and the header text is then left unchanged.
		int realPosition = getSectionForPosition(position);
		if(-1 != realPosition)
		{
			String title = (String) getSections()[realPosition];
			((TextView)header.findViewById(R.id.title_tv)).setText(title);
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 for any section outside the table; getPinnedHeaderState relies on this to
		// detect the final section.
		if(mSectionIndexer != null && section >= 0 && section < mSectionIndexer.length)
			return mSectionIndexer[section];
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Uses the same scan as getItem, but returns -1 for positions outside 0 to mItemCount-1
		// instead of looking up a task.
		if(position >= 0 && position < mItemCount)
		{
			int len = mSectionIndexer.length;
			int i = 0;
			for(; i < len; i++)
			{
				if(position < mSectionIndexer[i]) break;
			}
			return i - 1;
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return mSectionName == null ? null : mSectionName;
	}

	class ViewHolder
	{
		View headerView;
		TextView titleView;
		TextView nameView;
		TextView progressView;
		ImageView awardTypeView;
		TextView awardNumView;
		TextView actionButton;
	}

	@Override
	public void onClick(View v)
	{
		// This is the task stored by getView. Status 0 launches the task's action, and any other
		// status claims the reward. Buttons for statuses other than 0 and 1 are disabled in
		// getView, so this path only receives taps from those two.
		JSONObject info = (JSONObject) v.getTag();
		if(info.optInt("status") == 0)
		{
			// The context must be an Activity that implements TaskAction.ITaskListener, or these
			// casts throw.
			TaskAction.runAction((Activity) mContext, info.optInt("action"), (TaskAction.ITaskListener) mContext);
		}
		else
		{
			// The award icon is looked up inside the button's parent, so in item_task it must
			// share that parent.
			View imgView = (View) v.getParent();
			imgView = imgView.findViewById(R.id.award_type);
			Rect target = new Rect();
			TaskActivity ctx = (TaskActivity) mContext;
			
			// 飞出动画x
			imgView.getGlobalVisibleRect(target);
			// Each end of the reward animation is the centre of a fixed-size scaled box whose
			// top-left corner sits at the award icon or at the activity's gold view. For the
			// start, that is the icon's left edge plus half of 41 scaled units.
			float flyoutX = target.left;
			// 飞出动画y
			float flyoutY = target.top;
			// 飞出动画width
			float flyoutWidth = AppUtils.scaleFor320Dpi(mContext.getResources(), 41);
			flyoutX += flyoutWidth / 2;
			// 飞出动画height
			float flyoutHeight = AppUtils.scaleFor320Dpi(mContext.getResources(), 36);
			flyoutY += flyoutHeight / 2;
			
			// 飞入动画x
			ctx.mGoldView.getGlobalVisibleRect(target);
			float flyinX = target.left;
			// 飞入动画y
			float flyinY = target.top;
			// 飞入动画width
			float flyinWidth = AppUtils.scaleFor320Dpi(mContext.getResources(), 82);
			flyinX += flyinWidth / 2;
			// 飞入动画height
			float flyinHeight = AppUtils.scaleFor320Dpi(mContext.getResources(), 72);
			flyinY += flyinHeight / 2;
			
			// Passes the task's line, award amount and award type along with both points; the
			// context must be a TaskActivity.
			TaskAction.claimTaskReward((TaskActivity)mContext, flyoutX, flyoutY, flyinX, flyinY, info.optInt("line"), info.optInt("award_num"), info.optInt("award_type"), (TaskAction.ITaskListener) mContext);
		}
	}

	/**
	 * 自定义分组排序比较器
	 * 
	 */
	private class GroupComparator implements Comparator
	{

		@Override
		public int compare(Object lhs, Object rhs)
		{
			JSONObject data1 = (JSONObject) lhs;
			JSONObject data2 = (JSONObject) rhs;
			return compareRankWeight(data1, data2);
		}

		public int compareRankWeight(JSONObject data1, JSONObject data2)
		{
			int group1 = data1.optInt("rank_weight");
			int group2 = data2.optInt("rank_weight");
			// Sorts by ascending rank_weight using subtraction, so lower weights come first.
			return group1 - group2;
		}
	}

	/**
	 * 自定义任务列表排序比较器
	 *
	 */
	private class TaskComparator implements Comparator
	{

		@Override
		public int compare(Object lhs, Object rhs)
		{
			JSONObject data1 = (JSONObject) lhs;
			JSONObject data2 = (JSONObject) rhs;
			return compareStatus(data1, data2);
		}

		public int compareStatus(JSONObject data1, JSONObject data2)
		{
			int status1 = data1.optInt("status");
			int status2 = data2.optInt("status");
			int result = 0;
			if(status1 == status2)
			{
				int weight1 = data1.optInt("rank_weight");
				int weight2 = data2.optInt("rank_weight");
				result = weight1 - weight2;
			}
			else
			{
				// For differing statuses, status 2 always sorts after the other; otherwise the
				// higher status comes first. For example, statuses 0, 2 and 1 sort as 1, 0, 2.
				if(status2 == 2)
					result = -1;
				else if(status1 == 2)
					result = 1;
				else
					result = status2 - status1;
			}

			return result;
		}
	}
}
