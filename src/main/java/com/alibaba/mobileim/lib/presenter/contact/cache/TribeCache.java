/*
 * Keeps the account's tribes in two lists, type 1 tribes in joinedTribes and the rest in
 * otherTribes. removeTribe runs before each insert, so a tribe id appears in only one list.
 * Members' tribe nicknames are cached in a 200-entry LRU map keyed by tribeId followed by userId.
 * getTribeNick answers from that map or from a contact-based fallback, and posts a NickTask to the
 * main thread. The task reads the member's tribe nickname from the tribe member table in the
 * background and stores it in the map when it finishes.
 */
package com.alibaba.mobileim.lib.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.LogHelper;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.lib.model.datamodel.DataModelHelper;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.lib.presenter.contact.IContact;
import com.alibaba.mobileim.utility.IMLRUMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TribeCache {
    /**
     * Bound to the main looper, so each NickTask is created and started on the main thread, where
     * onPostExecute also runs; pendingFetches is therefore only changed on that thread.
     */
    private Handler mainHandler ;
    private List<Tribe> joinedTribes = new ArrayList<>();
    private List<Tribe> otherTribes = new ArrayList<>();

    /**
     * The key is the string tribeId+userId; for example, 42 and "abc" give "42abc".
     */
    private Map<String, String> nickCache = new IMLRUMap<>(200);
    private ContactCache contactCache;

    /**
     * Counts NickTasks that have started and not yet finished; startFetch refuses new ones once it
     * exceeds 5.
     */
    private int pendingFetches;

    public TribeCache(ContactCache contactCache) {
        this.contactCache = contactCache;
        pendingFetches = 0;
        mainHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * Searches joined tribes first, then the others, by linear scan, and returns null when neither
     * list has the id.
     */
    public Tribe findTribe(long tribeId) {
        Tribe tribe = null;
        int count = joinedTribes.size();
        for(int i = 0; i<count; i++){
            Tribe furthurTribe = joinedTribes.get(i);
            if(tribeId == furthurTribe.getTribeId()){
                tribe = furthurTribe;
                break;
            }
        }
        if (tribe == null) {
            count = otherTribes.size();
            for(int i = 0; i<count; i++){
                Tribe furthurTribe = otherTribes.get(i);
                if(tribeId == furthurTribe.getTribeId()) {
                    return furthurTribe;
                }
            }
        }
        return tribe;
    }
    public void addTribe(Tribe tribe) {
        removeTribe(tribe.getTribeId());
        if (tribe.getType() == 1) {
            joinedTribes.add(tribe);
        } else {
            otherTribes.add(tribe);
        }
    }

    /**
     * Returning right after remove ends the loop, so the iterator never advances over the changed
     * list. Only the first match is removed.
     */
    public Tribe removeTribe(long tribeId) {
        for (Tribe tribe : joinedTribes) {
            if (tribe.getTribeId() == tribeId) {
                joinedTribes.remove(tribe);
                return tribe;
            }
        }
        for (Tribe tribe : otherTribes) {
            if (tribe.getTribeId() == tribeId) {
                otherTribes.remove(tribe);
                return tribe;
            }
        }
        return null;
    }

    /**
     * Returns the live joined list only; tribes in otherTribes are not included.
     */
    public List<Tribe> getTribes() {
        return joinedTribes;
    }

    private void fetchNickAsync(final Account account, final String userId, final long tribeId) {
        if (account == null || TextUtils.isEmpty(userId)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new NickTask(account.getId(),userId,tribeId).startFetch();
            }
        });
    }

    /**
     * On a miss the method schedules a fetch and caches the contact's show name or the short user
     * id, so later calls reuse it until NickTask replaces it. Without a contactCache nothing is
     * cached and null is returned, so every call schedules another fetch.
     */
    public String getTribeNick(Context context, Account account, String userId, long tribeId) {
        String userName = nickCache.get(tribeId+userId);
        if (userName == null) {
            fetchNickAsync(account, userId, tribeId);
            if(contactCache!=null){
                IContact contact = contactCache.getContact(userId);
                if (contact != null) {
                    userName = contact.getShowName();
                } else {
                    userName = AccountUtils.getShortUserId(userId);
                }
                nickCache.put(tribeId+userId, userName);
            }
        } else if (userName.equalsIgnoreCase(AccountUtils.getShortUserId(userId))) {
            // A cached short id is treated as a placeholder: a contact's show name is returned
            // instead, without changing the cache.
            if(contactCache!=null) {
                IContact contact = contactCache.getContact(userId);
                if (contact != null) {
                    userName = contact.getShowName();
                }
            }
        }
        return userName;
    }

    public void putTribeNick(String userId, long tribeId, String nick) {
        if(!TextUtils.isEmpty(nick)){
            nickCache.put(tribeId+userId, nick);
        }
    }
    public boolean loadTribes(Context context, Account account){
        // Only joinedTribes is cleared, so otherTribes keeps entries from earlier calls, but a
        // reloaded tribe replaces its old entry. The method returns true only if a joined tribe loaded.
        joinedTribes.clear();
        Cursor cursor = null;
        try {
            cursor = DataModelHelper.query(context, TribesConstract.TribeUris.CONTENT_URI, account.getId(), null,
                            null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Tribe tribe = new Tribe();
                    tribe.loadFromCursor(cursor);
                    removeTribe(tribe.getTribeId());
                    if (tribe.getType() == 1) {
                        joinedTribes.add(tribe);
                    }else{
                        otherTribes.add(tribe);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return !joinedTribes.isEmpty();
    }
    private class NickTask extends AsyncTask<String, Void, String> {
        private String accountId;
        private String userId;
        private long tribeId;
        public NickTask(String accountId, String userId,long tribeId) {
            this.accountId = accountId;
            this.userId = userId;
            this.tribeId = tribeId;
        }

        public void startFetch() {
            // Counter values 0 to 5 let a task start, so at most six run at once; further requests
            // are dropped, not queued.
            if (pendingFetches > 5) {
                if (IMChannel.DEBUG)
                    LogHelper.warn("TribeCache", "getTribeNickTask exceed max count=" + pendingFetches);

            } else {
                pendingFetches++;
                super.execute("");
            }
        }
        @Override
        protected String doInBackground(String... params) {
            String userName = queryNick(params);
            return userName;
        }
        protected String queryNick(String... params){
            // The short user id is the default when no cursor comes back or no member row matches.
            String nick = AccountUtils.getShortUserId(userId);
            Cursor cursor = null;
            try {
                cursor = DataModelHelper.query(IMChannel.getContext(), TribesConstract.TribeMemberUris.CONTENT_URI,
                                            accountId, null,
                                            "tribe_id=? and user_id=?", new String[] {
                                            String.valueOf(tribeId), userId
                                    }, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            nick = cursor.getString(cursor
                                    .getColumnIndex("user_tribe_nick"));
                        }
                        // Only an empty user_tribe_nick column falls back to the contact's show
                        // name, then to the short id.
                        if(TextUtils.isEmpty(nick)) {
                            IContact contact = contactCache != null ? contactCache.getContact(userId) : null;
                            if (contact != null) {
                                nick = contact.getShowName();
                            } else {
                                nick =  AccountUtils.getShortUserId(userId);
                            }
                        }
                    }
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
            return nick;
        }
        @Override
        protected void onPostExecute(String result) {
            applyNick(result);
        }
        protected void applyNick(String nick){
            // Decremented for every finished task, even one that returns an empty nick, so the
            // limit in startFetch frees up.
            pendingFetches--;
            if (!TextUtils.isEmpty(nick)) {
                nickCache.put(tribeId+userId, nick);
            }
        }
    }
}
