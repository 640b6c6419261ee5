/*
 * Backs the contact list by grouping friend JSON objects into sections and laying them out section
 * by section. Each section is keyed by the uppercase pinyin of the name's first character, with
 * "#" for empty names. setItems builds three parallel structures: the sorted section names, each
 * section's start position and the flat item list. getView, the SectionIndexer methods, the pinned
 * header callbacks and the BladeView letter bar all read these. Positions here count items only,
 * so the pinned header methods and the bar's selection offset for list header views.
 */
package com.lorvevio.wewars.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.PinyinHelper;
import com.lorvevio.wewars.widget.BladeView;
import com.lorvevio.wewars.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSubAdapter extends MyBaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
    private int mItemCount = 0;
    private String[] mSectionName;
    /**
     * Start position of each section in mItems, parallel to mSectionName and ascending.
     */
    private int[] mSectionIndexer;
    private List<JSONObject> mItems;
    private BladeView mNavigationView;
    private ListView mListView;

    public ContactSubAdapter(Context context, ListView listView) {
        super(context);
        mListView = listView;
    }

    public void setNavigationView(BladeView navigationView) {
        mNavigationView = navigationView;
        mNavigationView.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String index) {
                // Finds the tapped letter among the section names and scrolls to that section's
                // first item, shifted past the list's header views. A letter with no matching
                // section does nothing.
                int size = mSectionName.length;
                for (int i = 0; i < size; i++) {
                    if(mSectionName[i].equals(index)) {
                        mListView.setSelection(mSectionIndexer[i] + mListView.getHeaderViewsCount());
                        break;
                    }
                }
            }
        });
        // If items were set before the bar was attached, the bar receives the existing letters
        // here.
        if (mSectionName != null) {
            mNavigationView.setLetter(mSectionName);
        }
    }

    public void setItems(JSONArray items) {
        mItems = new ArrayList<>();
        HashMap<String, List<JSONObject>> userMap = new HashMap<>();
        int count = items.length();
        for (int i = 0; i < count; i++) {
            JSONObject user = items.optJSONObject(i);
            String showName = user.optString("name");
            String sortKey = showName.isEmpty() ? "" : PinyinHelper.getPinyin(showName.substring(0, 1));
            // An empty name, or an empty pinyin result for the first character, is grouped under
            // "#".
            if (sortKey.equals("")) {
                sortKey = "#";
            } else {
                sortKey = sortKey.toUpperCase(Locale.getDefault());
            }
            List<JSONObject> mFriends;
            if (userMap.containsKey(sortKey)) {
                mFriends = userMap.get(sortKey);
            } else {
                mFriends = new ArrayList<>();
                userMap.put(sortKey, mFriends);
            }
            mFriends.add(user);
            mItemCount++;
        }

        Set<String> keySet = userMap.keySet();
        mSectionName = keySet.toArray(new String[0]);
        // bubble sort the section names, with '#' placed after the letters
        for (int i = mSectionName.length - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                // Only the first character of each key is compared. Adding 500 to '#' lifts it
                // above every letter, so keys {"#", "B", "A"} end up ordered A, B, #.
                int key = mSectionName[j + 1].charAt(0);
                if (key == '#')
                    key += 500;
                int key1 = mSectionName[j].charAt(0);
                if (key1 == '#')
                    key1 += 500;
                if (key < key1) {
                    String tmp = mSectionName[j];
                    mSectionName[j] = mSectionName[j + 1];
                    mSectionName[j + 1] = tmp;
                }
            }
        }

        mSectionIndexer = new int[mSectionName.length];
        // mItemCount is not cleared at the start of setItems, so it is reset here and recounted
        // while filling mSectionIndexer to give this call's total only.
        mItemCount = 0;
        int len = mSectionIndexer.length;
        // Example: sections A with 2 items, B with 3 and # with 1 give mSectionIndexer [0, 2, 5]
        // and mItemCount 6. mItems then holds A's users, B's and #'s, each in input order.
        for (int i = 0; i < len; i++) {
            List<JSONObject> data = userMap.get(mSectionName[i]);
            mSectionIndexer[i] = mItemCount;
            mItemCount += data.size();
            mItems.addAll(data);
        }
        if (mNavigationView != null) {
            mNavigationView.setLetter(mSectionName);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_friend, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
            holder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject friend = getItem(position);
        // The section title and divider show only on the first item of a section, so recycled rows
        // must hide them again otherwise.
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
            holder.titleView.setText(mSectionName[section]);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        }
        // A gender of 1 selects bigAvatarOptions and any other value smallAvatarOptions. The URL
        // comes from AppUtils.buildHeadUrl either way.
        if(1 == friend.optInt("gender")) {
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(friend.optString("avatar")), holder.avatarView, MediaUtils.bigAvatarOptions);
        } else {
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(friend.optString("avatar")), holder.avatarView, MediaUtils.smallAvatarOptions);
        }

        holder.nameView.setText(friend.optString("name"));
        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first visible list position, header views included, is forwarded so the pinned
        // header can be repositioned.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // The position is shifted by one for the single header view the contact list adds, so list
        // position 0, the header, yields 0.
        position -= 1;
        if (position < 0) {
            return 0;
        }
        int section = getSectionForPosition(position);
        // With starts [0, 2, 5], list position 5 becomes item 4 in section 1. Section 2 starts at
        // 5, so 2 is returned for this last item before a new section, and other items return 1.
        // Items of the final section always return 1, because getPositionForSection then gives -1.
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {
        // Uses the same one-position shift for the header view. When the position falls outside
        // the items, section is -1 and the header text is left as it was.
        int section = getSectionForPosition(position - 1);
        if (-1 != section) {
            String titleData = getSections()[section];
            TextView headerView = (TextView) v.findViewById(R.id.title_tv);
            headerView.setText(titleData);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        if (null == mSectionIndexer) {
            return -1;
        }
        // Out-of-range sections return -1, which getPinnedHeaderState relies on to detect the
        // final section.
        if (section < 0 || section >= mSectionIndexer.length) {
            return -1;
        }
        return mSectionIndexer[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mItemCount) {
            return -1;
        }

        // Scans for the first section that starts after the position; the one before it holds the
        // position. With starts [0, 2, 5], position 3 stops at index 2 and returns 1. Position 5
        // runs off the end and returns 2.
        int index = 0;
        int len = mSectionIndexer.length;
        for (; index < len; index++) {
            if (position < mSectionIndexer[index])
                break;
        }
        return index - 1;
    }

    @Override
    public String[] getSections() {
        return mSectionName == null ? null : mSectionName;
    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    public JSONObject getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView titleView;
        public View lineView;
    }
}
