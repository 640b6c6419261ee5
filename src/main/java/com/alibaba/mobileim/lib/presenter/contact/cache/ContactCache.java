/*
 * Holds one account's contacts in memory, split by lid into friend, blocked and stranger maps,
 * plus a list of contact groups. addContact and the loaders route each contact into one map.
 * getContact and getOrCreateContact search the maps in friend, blocked, stranger order.
 * setContactType moves a contact by removing it before re-adding it. The two load methods fill the
 * maps and the group list from the content provider for the given account.
 */
package com.alibaba.mobileim.lib.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.contact.ContactGroup;
import com.alibaba.mobileim.lib.model.datamodel.DataModelHelper;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.contact.IGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactCache {
    private Map<String, Contact> friends = new ConcurrentHashMap<String, Contact>();
    private Map<String, Contact> strangers = new ConcurrentHashMap<String, Contact>();
    /**
     * Unlike the other two maps, this one is a plain LinkedHashMap kept in insertion order.
     */
    private Map<String, Contact> blocked = new LinkedHashMap<String, Contact>();
    private List<IGroup> groups = new ArrayList<IGroup>();
    /**
     * Appended to the sort order as an SQL limit, so loadRecentContacts reads at most 200 rows.
     */
    private static final int LOAD_LIMIT =200;
    private String ownId;
    public ContactCache(String ownId) {
        this.ownId = ownId;
    }
    public Contact getContact(String longNick) {
        Contact contact = friends.get(longNick);
        if (contact == null) {
            contact = blocked.get(longNick);
        }
        if (contact == null) {
            contact = strangers.get(longNick);
        }
        return contact;
    }

    /**
     * Blocked wins over type, and only type 1 counts as a friend. The contact is not removed from
     * the other maps, so a contact already cached under another category should go through
     * setContactType.
     */
    public void addContact(Contact contact) {
        if (contact.isBlocked()) {
            blocked.put(contact.getLid(), contact);
        } else if (contact.getType() == 1) {
            friends.put(contact.getLid(), contact);
        } else {
            strangers.put(contact.getLid(), contact);
        }
    }

    /**
     * An empty lid yields null and creates nothing. A new contact is named by nick, or by the
     * short form of lid when nick is empty. It then gets its spelling generated and is filed by
     * addContact.
     */
    public synchronized Contact getOrCreateContact(String lid, String nick) {
        Contact contact = null;
        if (!TextUtils.isEmpty(lid)) {
            contact = friends.get(lid);
            if (contact == null) {
                contact = blocked.get(lid);
            }
            if (contact == null) {
                contact = strangers.get(lid);
            }
            if (contact == null) {
                contact = new Contact(lid);
                if (TextUtils.isEmpty(nick)) {
                    contact.setUserName(AccountUtils.getShortUserId(lid));
                } else {
                    contact.setUserName(nick);
                }
                contact.generateSpell();
                addContact(contact);
            }
        }
        return contact;
    }

    public synchronized Contact getOrCreateContactWithAppKey(String lid, String nick, String appKey) {
        Contact contact = getOrCreateContact(lid, nick);
        // If lid is empty, getOrCreateContact returns null and null is returned here too.
        if (contact != null) {
            contact.setAppKey(appKey);
        }
        return contact;
    }

    /**
     * Removing first keeps the contact in a single map. For example, a stranger set to type 1
     * leaves strangers and lands in friends, unless isBlocked is true, in which case it goes back
     * to blocked.
     */
    public void setContactType(Contact contact, int type) {
        removeContact(contact.getLid());
        contact.setType(type);
        addContact(contact);
    }

    private Contact removeContact(String lid) {
        Contact contact = friends.remove(lid);
        if (contact == null) {
            contact = blocked.remove(lid);
        }
        if (contact == null) {
            contact = strangers.remove(lid);
        }
        return contact;
    }
    public int getFriendCount() {
        return friends.size();
    }

    /**
     * Only friends are reset; strangers and blocked contacts keep their profile update time.
     */
    public void expireProfiles() {
        for(Map.Entry<String, Contact> entry : friends.entrySet()){
            if(entry!=null){
                Contact contact = entry.getValue();
                if(contact!=null){
                    contact.setLastUpdateProfile(0);
                }
            }
        }
    }

    /**
     * The live map is returned, so changes made by callers change the cache.
     */
    public Map<String, Contact> getBlockedContacts() {
        return blocked;
    }
    public Map<String, Contact> getFriendContacts() {
        return friends;
    }
    public Map<String, Contact> getOtherContacts() {
        return strangers;
    }
    public List<IGroup> getGroups() {
        return groups;
    }
    public void loadRecentContacts(Context context, Account account) {
        final Uri uri = ContactsConstract.ContactUris.CONTENT_URI;
        // With LOAD_LIMIT 200 this reads lastUpdateProfile desc limit 0,200, so the most recently
        // updated profiles come first.
        final String sortOrder = "lastUpdateProfile desc limit 0,"+LOAD_LIMIT;
       Cursor cs = null;
       try {
           cs = DataModelHelper.query(context, uri, account.getId(), null, null, null, sortOrder);
           if (cs != null) {
               while (cs.moveToNext()) {
                   String lid = cs.getString(cs
                           .getColumnIndex("userId"));
                   // Rows without a userId are skipped because lid is the map key.
                   if (TextUtils.isEmpty(lid)) {
                       continue;
                   }
                   Contact contact = new Contact(lid);
                   contact.setUserinfo(cs);
                   addContact(contact);
               }
               cs.getCount();
           }
       }finally {
           if (cs != null) {
               cs.close();
           }
       }
    }
    /**
     * Groups are cleared first, so a null cursor or an empty result leaves the list empty and
     * returns false.
     */
    public boolean loadGroups(Context context, Account account) {
        groups.clear();
        Cursor cs = null;
        try {
            cs = context
                    .getContentResolver()
                    .query(Uri.withAppendedPath(ContactsConstract.ContactGroupUris.GROUPS_URI,
                            account.getId()), null, null, null, null);
            if (cs != null) {
                while (cs.moveToNext()) {
                    ContactGroup group = new ContactGroup();
                    group.loadFromCursor(cs);
                    groups.add(group);
                }
            }
        }finally {
            if (cs != null) {
                cs.close();
            }
        }
        return !groups.isEmpty();
    }

    /**
     * The group list is left as it is.
     */
    public void clearAll() {
        strangers.clear();
        friends.clear();
        blocked.clear();
    }
}
