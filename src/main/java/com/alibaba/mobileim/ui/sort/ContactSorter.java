/*
 * Holds shared static comparators for contact lists. Groups are ordered by name, with null groups
 * or null names last. The other comparators order by online status, by searchable item, and by
 * pinyin. getCollator uses Chinese-locale collation and falls back to the default locale's
 * collator if that call throws, logging a warning.
 */
package com.alibaba.mobileim.ui.sort;

import com.alibaba.mobileim.channel.util.LogHelper;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.lib.presenter.contact.IContact;
import com.alibaba.mobileim.lib.presenter.contact.IGroup;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ContactSorter {
    public static final Comparator<IGroup> GROUP_NAME_COMPARATOR = new Comparator<IGroup>() {
        // Built through getCollator, so group names use Chinese-locale collation when it is
        // available.
        private final Collator collator = getCollator();

        @Override
        public int compare(IGroup o1, IGroup o2) {
            return compareGroups(o1, o2);
        }

        public int compareGroups(IGroup o1, IGroup o2) {
            // A group that is null or has a null name counts as empty and sorts after any named
            // group. Two empty groups compare equal.
            if (o1 == null || o1.getName() == null) {
                if (o2 == null || o2.getName() == null)
                    return 0; // 两个都是null
                else
                    return 1; // 只有o1是null
            } else {
                if (o2 == null || o2.getName() == null)
                    return -1; // 只有o2是null
                else
                    return collator.compare(o1.getName(), o2.getName()); // 两个都不是null
            }
        }
    };

    /**
     * Lower online status values come first, and ties fall back to the pinyin order of
     * ContactPinyinComparator.
     */
    public static final Comparator<IContact> ONLINE_STATUS_COMPARATOR = new OnlineStatusComparator();
    public static final Comparator<ISearchable> SEARCHABLE_COMPARATOR = new SearchableComparator();
    /**
     * ContactPinyinComparator takes Collator.getInstance() for the default locale, not
     * getCollator, so its order can differ from the group comparator's.
     */
    public static final Comparator<IContact> PINYIN_COMPARATOR = new ContactPinyinComparator();

    private static final String TAG = ContactSorter.class.getSimpleName();

    public static Collator getCollator() {
        Collator collator;
        try {
            collator = Collator.getInstance(Locale.CHINA);
        } catch (Exception e) {
            LogHelper.w(TAG, e);
            collator = Collator.getInstance();
        }
        return collator;
    }
}
