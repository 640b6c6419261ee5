/*
 * Sorts six contact stubs with OnlineStatusComparator and checks the resulting order through the
 * list's string form, which works because each stub's toString is its name.
 */
package com.alibaba.mobileim.ui.sort;

import static org.junit.Assert.assertEquals;

import com.alibaba.mobileim.lib.presenter.contact.IIMContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineStatusComparatorTest {

    /**
     * Builds a contact that answers only a name, a one-element short-pinyin array and a status.
     */
    private static IIMContact contact(final String name, final String pinyin, final int status) {
        return new IIMContact() {
            public String getShowName() {
                return name;
            }

            public String[] getShortPinyins() {
                return new String[] {pinyin};
            }

            public int getOnlineStatus() {
                return status;
            }

            public String toString() {
                return name;
            }
        };
    }

    @Test
    public void onlineFirstThenChineseInitialsThenNames() {
        List<IIMContact> contacts = new ArrayList<IIMContact>(Arrays.asList(
                contact("zed", "z", 0), contact("", "", 0), contact("王", "王", 0),
                contact("amy", "a", 1), contact("ann", "a", 0), contact("abe", "a", 0)));
        Collections.sort(contacts, new OnlineStatusComparator());
        // Traced: the five status 0 contacts come before amy (status 1). Among them the one whose
        // pinyin is 王 leads, abe and ann follow (they tie on pinyin a and are ordered by name),
        // then zed, and the empty name closes the group.
        assertEquals("[王, abe, ann, zed, , amy]", contacts.toString());
    }
}
