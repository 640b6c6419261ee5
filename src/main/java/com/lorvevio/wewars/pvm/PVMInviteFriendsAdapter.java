/*
 * Turns a friend JSON array into a flat list grouped by the uppercased pinyin of each name's first
 * character, and serves it to a PinnedHeaderListView. setItems builds three parallel structures:
 * mItems ordered by section, mSectionName with '#' sorted last, and mSectionIndexer holding each
 * section's first position. getView, the pinned-header callbacks, the SectionIndexer methods and
 * the letter bar all read them. Selection is an "isSelected" flag written into each item's
 * JSONObject, so a new array from setItems replaces the objects that carried it.
 */
package com.lorvevio.wewars.pvm;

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
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.utlis.PinyinHelper;
import com.lorvevio.wewars.widget.BladeView;
import com.lorvevio.wewars.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PVMInviteFriendsAdapter extends MyBaseAdapter
        implements
            AbsListView.OnScrollListener,
            SectionIndexer,
            PinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * Key written into each item's JSON; getView and getSelectedFriendUIDs read it back.
     */
    private static final String IS_SELECTED = "isSelected";

    private List<JSONObject> mItems;
    /**
     * Section headings in display order, parallel to mSectionIndexer.
     */
    private String[] mSectionName;
    /**
     * Start position of each section in mItems, e.g. sections of 2, 3 and 1 items give {0, 2, 5}.
     */
    private int[] mSectionIndexer;
    /**
     * Total item count returned by getCount; it must match mItems' size or getItem will go out of
     * range.
     */
    private int mItemCount = 0;
    private BladeView mNavigationView;
    private ListView mListView;

    public PVMInviteFriendsAdapter(Context context, ListView listView) {
        super(context);
        mListView = listView;
    }

    public void setNavigationView(BladeView navigationView) {
        mNavigationView = navigationView;
        mNavigationView.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Scrolls to the first row of the section whose heading equals the tapped letter;
                // an unknown letter does nothing.
                for (int i = 0, l = mSectionName.length; i < l; i++) {
                    if (mSectionName[i].equals(s)) {
                        mListView.setSelection(mSectionIndexer[i]);
                        break;
                    }
                }
            }
        });

        // If items are already loaded the letters are pushed now; otherwise setItems pushes them
        // later.
        if (mSectionName != null) {
            mNavigationView.setLetter(mSectionName);
        }
    }

    public boolean getItemHasSelected(int idx) {
        return getItemHasSelected(getItem(idx));
    }
    
    public boolean getItemHasSelected(JSONObject item) {
        // Items never selected lack the key, and optBoolean then yields false.
        return item != null ? item.optBoolean(IS_SELECTED) : false;
    }
    
    public void setItemSelect(int position, boolean isSelected) {
        JSONObject item = getItem(position);
        if (item != null) {
            try {
                // Mutates the shared JSONObject in place; notifyDataSetChanged redraws the check
                // icons.
                item.put(IS_SELECTED, isSelected);
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    public ArrayList<String> getSelectedFriendUIDs() {
        ArrayList<String> uids = new ArrayList<String>();
        int count = getCount();
        JSONObject item;
        for (int i = 0; i < count; i++) {
            item = getItem(i);
            if (getItemHasSelected(item)) {
                // A missing uid adds an empty string, since optString defaults to "".
                uids.add(item.optString("uid"));
            }
        }
        return uids;
    }

    public void setItems(JSONArray items) {
        List<JSONObject> sectionList = null;
        JSONObject item;
        // Rebuilt from scratch on each call.
        mItems = new ArrayList<JSONObject>();
        HashMap<String, List<JSONObject>> sectionLists = new HashMap<String, List<JSONObject>>();
        String name;
        String section;

        for (int i = 0, l = items.length(); i < l; i++) {
            item = items.optJSONObject(i);
            name = item.optString("name");
            // Only the first character is converted. An empty name stays empty and goes under
            // '#'.
            if (name.length() > 0) {
                name = name.substring(0, 1);
                // Only the first character is converted; the section is the uppercased result, and
                // only its first char is compared in the sort below.
                name = PinyinHelper.getPinyin(name);
            }

            if (name.equals("")) {
                section = "#";
            } else {
                section = name.toUpperCase(Locale.getDefault());
            }

            if (sectionLists.containsKey(section)) {
                sectionList = sectionLists.get(section);
            } else {
                sectionList = new ArrayList<JSONObject>();
                sectionLists.put(section, sectionList);
            }

            sectionList.add(item);
            mItemCount++;
        }

        Set<String> keys = sectionLists.keySet();
        mSectionName = keys.toArray(new String[0]);

        // sort, with '#' placed after the other sections
        char tmpLeft, tmpRight;
        String tmp;
        // Bubble sort on the first char of each heading, needed because HashMap keys come out
        // unordered. '#' (35) is raised by 500 to 535, above 'Z' (90), so it sorts last; headings
        // sharing a first char keep their hash order.
        for (int i = mSectionName.length - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                tmpLeft = mSectionName[j + 1].charAt(0);
                if (tmpLeft == '#') {
                    tmpLeft += 500;
                }
                tmpRight = mSectionName[j].charAt(0);
                if (tmpRight == '#') {
                    tmpRight += 500;
                }

                if (tmpLeft < tmpRight) {
                    tmp = mSectionName[j];
                    mSectionName[j] = mSectionName[j + 1];
                    mSectionName[j + 1] = tmp;
                }
            }
        }

        mSectionIndexer = new int[mSectionName.length];
        // Reset because the loop above already counted; the total is recomputed while the offsets
        // are laid down.
        mItemCount = 0;
        for (int i = 0, l = mSectionIndexer.length; i < l; i++) {
            sectionList = sectionLists.get(mSectionName[i]);
            // With sections A(2), B(3) and #(1) this gives offsets 0, 2 and 5 and a total of 6.
            mSectionIndexer[i] = mItemCount;
            mItemCount += sectionList.size();
            mItems.addAll(sectionList);
        }

        if (mNavigationView != null) {
            mNavigationView.setLetter(mSectionName);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled; the ViewHolder saves repeated findViewById calls.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_pvm_invite_friend, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.checkView = (ImageView)view.findViewById(R.id.chk_select);
            viewHolder.photoView = (ImageView)view.findViewById(R.id.photo);
            viewHolder.nameView = (TextView)view.findViewById(R.id.name_tv);
            viewHolder.titleView = (TextView)view.findViewById(R.id.title_tv);
            viewHolder.lineView = view.findViewById(R.id.line);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }
        
        JSONObject item = getItem(position);
        if (item.optBoolean(IS_SELECTED, false)) {
            viewHolder.checkView.setImageResource(R.drawable.gender_checked);
        } else {
            viewHolder.checkView.setImageResource(R.drawable.gender_unchecked);
        }

        int section = getSectionForPosition(position);
        // The heading and line show only on a section's first row, where the section's start
        // equals this position.
        if (getPositionForSection(section) == position) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.lineView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(mSectionName[section]);
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.lineView.setVisibility(View.GONE);
        }

        int gender = item.optInt("gender");
        // Gender 1 uses bigAvatarOptions; every other value, including a missing one (0), uses
        // smallAvatarOptions.
        if (1 == gender) {
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(item.optString("avatar")),
                    viewHolder.photoView, MediaUtils.bigAvatarOptions);
        } else {
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(item.optString("avatar")),
                    viewHolder.photoView, MediaUtils.smallAvatarOptions);
        }

        viewHolder.nameView.setText(item.optString("name"));
        
        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // 0: header gone, 1: header visible, 2: header pushed up
    @Override
    public int getPinnedHeaderState(int position) {
        int realPosition = position;
        if (realPosition < 0) {
            return 0;
        }

        // With offsets {0, 2, 5}, position 1 is in section 0 and the next section starts at 2, so
        // it returns 2; position 5 is in the last section, where the next start is -1, so it
        // returns 1.
        int section = getSectionForPosition(realPosition);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {
        int curSection = getSectionForPosition(position);
        // Out-of-range positions give -1 and leave the header text unchanged; the alpha argument
        // is not used.
        if (-1 != curSection) {
            String text = getSections()[curSection];
            ((TextView)headerView.findViewById(R.id.title_tv)).setText(text);
        }
    }


    @Override
    public int getPositionForSection(int section) {
        // Returns -1 before any data is set or for an index outside the sections.
        if (mSectionIndexer == null || section < 0 || section >= mSectionIndexer.length) {
            return -1;
        }
        return mSectionIndexer[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mItemCount) {
            return -1;
        }
        int index = 0;
        // Advances while the position is at or past a section start, then steps back one; with
        // offsets {0, 2, 5}, position 3 stops at index 2 and returns section 1.
        for (int l = mSectionIndexer.length; index < l && position >= mSectionIndexer[index]; index++) {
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
        // Positions past mItems' size throw IndexOutOfBoundsException.
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must work by position, as the click handlers do.
        return 0;
    }

    private static class ViewHolder {
        public TextView titleView;
        public ImageView photoView;
        public TextView nameView;
        public View lineView;
        public ImageView checkView;
    }
}
