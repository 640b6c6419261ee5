package com.lorvevio.wewars.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.widget.BladeView;
import com.lorvevio.wewars.widget.PinnedHeaderListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ContactSubFragmentTest {

    @Test
    public void cachedFriendsAreGroupedUnderTheirPinyinInitialAndTheBladeJumpsToALetter() throws Exception {
        JSONArray friends = new JSONArray();
        for (String name : new String[] {"张三", "9号", "李四", "amy", "赵六", "Bob"}) {
            friends.put(new JSONObject().put("uid", 1).put("name", name));
        }
        JavaDBMgr.getInstance().putString("FriendsContact", "cantact", friends.toString());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContactSubFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        PinnedHeaderListView list = (PinnedHeaderListView) activity.findViewById(R.id.listview);
        ContactSubAdapter adapter = (ContactSubAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertArrayEquals(new String[] {"A", "B", "L", "Z", "#"}, adapter.getSections());

        BladeView blade = (BladeView) activity.findViewById(R.id.navigation_letter);
        assertEquals(View.VISIBLE, blade.getVisibility());
        long now = SystemClock.uptimeMillis();
        blade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, blade.getHeight() * 7 / 10, 0));
        blade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, blade.getHeight() * 7 / 10, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the fourth of five letters, Z: the list (under its header row) goes to Z's first friend
        assertEquals("张三", ((JSONObject) list.getItemAtPosition(list.getSelectedItemPosition())).optString("name"));
    }
}
