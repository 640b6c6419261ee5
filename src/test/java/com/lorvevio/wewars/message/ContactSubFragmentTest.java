/*
 * Tests for the contact list. One test fills the local cache with six friends and checks the
 * adapter's letter sections and the letter bar's jump to a letter. Others log players in through
 * SocialSession's static helpers and open MainTabActivity on the contact tab. They then wait for
 * asynchronous server replies to show a new-friend count, or to shrink the list after a long-press
 * delete. FriendsFragment's delete prompt and the adapter's handling of an empty name are also
 * checked.
 */
package com.lorvevio.wewars.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.friends.FriendsFragment;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.widget.BladeView;
import com.lorvevio.wewars.widget.PinnedHeaderListView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactSubFragmentTest {

    /**
     * As a JUnit rule on a public field, the session is applied around every test method, and the
     * static SocialSession calls below run inside it.
     */
    @Rule
    public SocialSession session = new SocialSession();

    @Test
    public void cachedFriendsAreGroupedUnderTheirPinyinInitialAndTheBladeJumpsToALetter() throws Exception {
        JSONArray friends = new JSONArray();
        // The names mix Chinese characters, a leading digit and both letter cases. The expected
        // sections come out as follows: amy and Bob give A and B whatever their case, the three
        // Chinese names give L and Z, and 9号 falls to the trailing "#".
        for (String name : new String[] {"张三", "9号", "李四", "amy", "赵六", "Bob"}) {
            // All six share uid 1; only names and section letters are asserted.
            friends.put(new JSONObject().put("uid", 1).put("name", name));
        }
        // The friends go into the cache under "FriendsContact" and "cantact" before the fragment
        // exists, so the fragment can find them when it is created, with no server involved.
        JavaDBMgr.getInstance().putString("FriendsContact", "cantact", friends.toString());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContactSubFragment()).commit();
        // Running the commit now attaches the fragment's view before findViewById. Idling the main
        // looper then runs work that was posted to fill the list.
        activity.getSupportFragmentManager().executePendingTransactions();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        PinnedHeaderListView list = (PinnedHeaderListView) activity.findViewById(R.id.listview);
        // The list carries a header row, so its adapter is a HeaderViewListAdapter and the
        // sections sit on the wrapped ContactSubAdapter.
        ContactSubAdapter adapter = (ContactSubAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertArrayEquals(new String[] {"A", "B", "L", "Z", "#"}, adapter.getSections());

        BladeView blade = (BladeView) activity.findViewById(R.id.navigation_letter);
        assertEquals(View.VISIBLE, blade.getVisibility());
        long now = SystemClock.uptimeMillis();
        // The bar's height is split among five letters. A touch at 7/10 of it gives 0.7 × 5 = 3.5,
        // which is band index 3. The down and up events share one timestamp.
        blade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, blade.getHeight() * 7 / 10, 0));
        blade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, blade.getHeight() * 7 / 10, 0));
        // The jump may be posted, so the looper is idled again before the selected row is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the fourth of five letters, Z: the list (under its header row) goes to Z's first friend
        assertEquals("张三", ((JSONObject) list.getItemAtPosition(list.getSelectedItemPosition())).optString("name"));
    }

    @Test
    public void aPendingFriendRequestShowsItsCountOnTheContactPage() throws Exception {
        // logIn returns the player's uid as a string. Ann logs in first so her uid is known, then
        // Tom becomes the current player.
        String ann = SocialSession.logIn("Ann", "device-ann");
        SocialSession.logIn("Tom", "device-tom");
        // Tom sends request 15001 to Ann's uid, with empty content and source 0. The null last
        // argument means no reply is handled.
        NetworkMgr.getInstance().sendRequest(15001, new JSONObject().put("to_uid", Integer.parseInt(ann)).put("content", "").put("source", 0), null);
        SocialSession.request("status", 10004, new JSONObject().put("uid", 0));
        // Logging Ann back in makes her the current player, so the pending request is one
        // addressed to her.
        SocialSession.logIn("Ann", "device-ann");
        ((BaseApplication) RuntimeEnvironment.getApplication()).gameData = GameDataManager.getInstance().getGameData();
        // The "index" extra picks the tab MainTabActivity opens on.
        Intent contacts = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra("index", MainTabActivity.TAB_FRIEND_CONTACT);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, contacts).setup().get();
        // The count arrives asynchronously. isShown also needs every ancestor to be visible, so
        // the wait covers the badge and the page holding it.
        SocialSession.waitFor(() -> main.findViewById(R.id.newFriendsBadgeView) != null && main.findViewById(R.id.newFriendsBadgeView).isShown());
        assertEquals("1", ((TextView) main.findViewById(R.id.newFriendsBadgeView)).getText().toString());
        // Only a friend request is pending, so the dynamics badge stays gone.
        assertEquals(View.GONE, main.findViewById(R.id.dynamicsBadgeView).getVisibility());
    }

    @Test
    public void theContactTabListsFriendsAndALongPressDeletesOne() throws Exception {
        // The list later shows Tom, so this setup leaves Ann as the current player with Tom as her
        // friend.
        SocialSession.befriend("Tom", "device-tom", "Ann", "device-ann");
        ((BaseApplication) RuntimeEnvironment.getApplication()).gameData = GameDataManager.getInstance().getGameData();
        Intent contacts = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra("index", MainTabActivity.TAB_FRIEND_CONTACT);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, contacts).setup().get();
        SocialSession.waitFor(() -> main.findViewById(R.id.navigation_letter) != null);
        View letters = main.findViewById(R.id.navigation_letter);
        // The list is looked up under the letter bar's parent, which ties it to the contact page
        // rather than to any other view with the same id.
        ListView list = (ListView) ((View) letters.getParent()).findViewById(R.id.listview);
        // Two rows are expected: Tom at position 1 and one other row at position 0.
        SocialSession.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Tom", ((JSONObject) list.getAdapter().getItem(1)).getString("name"));
        assertEquals(View.VISIBLE, letters.getVisibility());

        // The listener is called directly with a null view, so it must work from the position
        // alone; position 1 is Tom.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete goes to the server, so the test waits for the count to fall from 2 to 1
        // before checking the toast.
        SocialSession.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFriendsTabAsksToDeleteTheFriendByName() throws Exception {
        SocialSession.befriend("Tom", "device-tom", "Ann", "device-ann");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FriendsFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // In FriendsFragment the only friend, Tom, is at position 0.
        SocialSession.waitFor(() -> list.getAdapter().getCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("Delete friend Tom?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFriendWithAnEmptyNameIsListedUnderTheHash() throws Exception {
        // The adapter is built on its own, with no activity or list, so setItems alone must
        // produce the sections.
        ContactSubAdapter adapter = new ContactSubAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setItems(new JSONArray().put(new JSONObject().put("uid", 1).put("name", "")).put(new JSONObject().put("uid", 2).put("name", "Bob")));
        // An empty name has no initial, so it lands in "#", which sorts after the letters.
        assertArrayEquals(new String[] {"B", "#"}, adapter.getSections());
    }
}
