/*
 * Checks how BaseFragment turns visibility changes into onFragmentResume and onFragmentPause calls
 * for a fragment and a child fragment. Each Page records the call with its tag in the shared calls
 * list. Adding the two pages gives only a parent resume. Hiding and then showing the parent pauses
 * parent and then child, and resumes them in the same order.
 */
package com.lorvevio.wewars.frame;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Static because Page is a static nested class and cannot reach test instance fields; cleared
     * before each phase so only that phase's calls are compared.
     */
    static final List<String> calls = new ArrayList<String>();

    public static class Page extends BaseFragment {
        @Override
        public void onFragmentResume() {
            // getTag returns the tag given when the page was added, "parent" or "child".
            calls.add(getTag() + " resume");
            super.onFragmentResume();
        }

        @Override
        public void onFragmentPause() {
            calls.add(getTag() + " pause");
            super.onFragmentPause();
        }
    }

    @Test
    public void pagingShowsAndHidesTheVisiblePageAndItsChildThroughTheParent() {
        calls.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page parent = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        parent.getChildFragmentManager().beginTransaction().add(new Page(), "child").commit();
        parent.getChildFragmentManager().executePendingTransactions();
        // The child gets no resume of its own when added, only the parent.
        assertEquals("[parent resume]", calls.toString());

        calls.clear();
        parent.setUserVisibleHint(false);
        parent.setUserVisibleHint(true);
        // Parent comes before child both on pause and on resume.
        assertEquals("[parent pause, child pause, parent resume, child resume]", calls.toString());
    }
}
