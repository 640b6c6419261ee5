/*
 * Checks friend finding through the phone's contacts, end to end, through the SocialSession rule
 * and its helpers. A contacts provider supplies two entries. Ann is registered with the first
 * number, Tom logs in as the current user, and the contact screen is opened from
 * AddFriendsActivity. addAnnAndInviteBob expects players in group 0 and non-players in group 1,
 * sends Ann a request and starts an SMS invite to Bob. The test then logs in as Ann to check that
 * the request arrived from Tom.
 */
package com.lorvevio.wewars.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * The tests call SocialSession's static helpers inside this rule.
     */
    @Rule
    public SocialSession session = new SocialSession();

    /** The phone's address book: Ann's number and a friend who doesn't play. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows follow whatever projection the screen asks for, so each row's two values must
            // match its first two columns: name, then number.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {"Annie", "13800000001"});
            rows.addRow(new Object[] {"Bob", "13900000002"});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Registers (or logs in again) a player by phone number, as the register screen does (10000 source 5). */
    private static void registerByPhone(String name, String phone) throws Exception {
        // A one-element array lets the lambda hand back its reply; waitFor polls until it is set.
        final JSONObject[] reply = new JSONObject[1];
        NetworkMgr.getInstance().login(new JSONObject().put("source", 5).put("open_id", phone).put("name", name)
                .put("password", "pw").put("type", 1), (data, ok) -> reply[0] = data);
        SocialSession.waitFor(() -> reply[0] != null);
        SocialSession.request("status", 10004, new JSONObject().put("uid", 0));
    }

    /**
     * On a screen of ContactAdapter's: waits for its list, Ann (known to the screen as Annie) with
     * "add" and then Bob with an invite; adds Ann and invites Bob.
     */
    static void addAnnAndInviteBob(Activity screen) throws Exception {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Waits until group 1, the invite group, is filled, then checks that each group holds
        // exactly one entry.
        SocialSession.waitFor(() -> adapter.getChildrenCount(1) > 0);
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));

        // With no view to reuse, the adapter inflates a fresh row whose clicks go to its own
        // handlers.
        View player = adapter.getChildView(0, 0, false, null, list);
        assertEquals("Ann", ((TextView) player.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("Annie", ((TextView) player.findViewById(R.id.contact_name_tv)).getText().toString());
        player.findViewById(R.id.add_tv).performClick();
        // The toast is the only sign checked here that the add request went out.
        assertEquals(screen.getString(R.string.requested_add_friends), ShadowToast.getTextOfLatestToast());

        View other = adapter.getChildView(1, 0, false, null, list);
        assertEquals("Bob", ((TextView) other.findViewById(R.id.name_tv)).getText().toString());
        other.findViewById(R.id.invite_tv).performClick();
    }

    @Test
    public void aContactWhoPlaysGetsARequestAndTheOtherAnSmsInvite() throws Exception {
        registerByPhone("Ann", "13800000001");
        String tom = SocialSession.logIn("Tom", "device-tom");
        // The provider is registered for the contacts authority before any screen queries it.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        AddFriendsActivity add = Robolectric.setupActivity(AddFriendsActivity.class);
        add.findViewById(R.id.add_contacts_friend_ll).performClick();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        addAnnAndInviteBob(contacts);
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000002", sms.getDataString());
        // The SMS body ends with Tom's uid, which ties the invite to the inviter.
        assertTrue(sms.getStringExtra("sms_body").endsWith(tom));

        SocialSession.request("status", 10004, new JSONObject().put("uid", 0));
        // Logging in again with Ann's number makes her the session user, so 15003 lists the
        // requests sent to her.
        registerByPhone("Ann", "13800000001");
        JSONArray requests = (JSONArray) SocialSession.request("list", 15003, null);
        assertEquals(1, requests.length());
        // Exactly one request, and it comes from Tom.
        assertEquals(tom, requests.getJSONObject(0).getString("from_uid"));
    }
}
