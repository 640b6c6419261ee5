package com.lorvevio.wewars.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.im.OpenIMHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    @Rule
    public SocialSession session = new SocialSession();

    @Test
    public void theBlacklistShowsBlockedPlayersAndRemovesThemOnALongPress() throws Exception {
        String ann = SocialSession.logIn("Ann", "device-ann");
        SocialSession.logIn("Tom", "device-tom");
        OpenIMHelper.getInstance().addContact(ann);
        BlackListActivity blackList = Robolectric.setupActivity(BlackListActivity.class);
        ListView list = (ListView) blackList.findViewById(R.id.listview);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getCount());
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SocialSession.waitFor(() -> true);
        assertEquals(0, list.getCount());
        assertEquals(false, OpenIMHelper.getInstance().isContact(ann));
    }
}
