/*
 * Runs on a background thread to drop friends that the latest server friend list no longer
 * contains. Each cached type 1 contact whose id is not in keepIds loses its conversation and is
 * set to type 0. Every type 1 contact's row is then rewritten. The listener is notified on the
 * main thread only if the cached friend count changed.
 */
package com.alibaba.mobileim.lib.presenter.contact.sync;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.datamodel.DataModelHelper;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.ContactChangeListener;
import com.alibaba.mobileim.lib.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.presenter.conversation.IConversationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactListSyncTask extends AsyncTask<Object, Void, Boolean> {
	private Account account;
	private List<String> keepIds;
	private ContactCache contactStore;
	private ContactChangeListener listener;
	
	public ContactListSyncTask(Account account,
			List<String> keepIds, ContactCache contactStore, ContactChangeListener listener) {
		super();
		this.account = account;
		this.keepIds = keepIds;
		this.contactStore = contactStore;
		this.listener = listener;
	}
	
	@Override
	protected Boolean doInBackground(Object... arg0) {
		return syncContacts(arg0);
	}
	
	protected Boolean syncContacts(Object... arg0) {
		boolean result = true;
		// A null keepIds skips all work but still returns true, so the listener is notified
		// anyway.
		if(keepIds != null){
			int oldFriendCount = contactStore.getFriendCount();
			IConversationManager mConversatinMgr = account.getConversationManager();
			Context context = IMChannel.getAppContext();
			List<ContentValues> updateDatas = new ArrayList<ContentValues>();
			Map<String,Contact> cachedContacts = contactStore.getFriendContacts();
			for(Map.Entry<String,Contact> entry : cachedContacts.entrySet()){
				if (entry != null) {
					Contact contact = entry.getValue();
					String id = entry.getKey();						
					if(contact != null && contact.getType() == 1 && id!=null){
						if(!keepIds.contains(id)){
							mConversatinMgr.removeConversation(id);
							contactStore.setContactType(contact, 0);
						}
						// Contacts just demoted to type 0 are written as well, so the stored rows
						// match the cache.
						updateDatas.add(contact.getContentValues());
					}
				}
			}
			ContentValues[] datas = new ContentValues[updateDatas.size()];
			DataModelHelper.bulkInsert(context, ContactsConstract.ContactUris.CONTENT_URI, account.getWXContext().getId(), updateDatas.toArray(datas));
			
			int newFriendCount = contactStore.getFriendCount();
			
			// For example, 10 friends before and 8 after returns true, while an equal count
			// returns false and suppresses the notice.
			if(oldFriendCount == newFriendCount){
				result = false;
			}
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onSyncResult(result);
	}
	
	protected void onSyncResult(Boolean result){
		// onPostExecute runs on the main thread, so the listener is called there.
		if(result != null && result){
			listener.onChange(1);
		}
		super.onPostExecute(result);
	}
	
}
