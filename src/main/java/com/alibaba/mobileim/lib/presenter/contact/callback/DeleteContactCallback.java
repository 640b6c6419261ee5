/*
 * Handles the server reply to deleting a friend and posts every outcome through the supplied
 * handler, so the caller's callback and the listener run on that handler's thread. A valid reply
 * saves the friend timestamp on the account and demotes the first returned contact to type 0 in
 * the cache and in its stored row. It then posts success and a removal notice for that id.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.os.Handler;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspDelcontact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.datamodel.DataModelHelper;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.ContactChangeListener;
import com.alibaba.mobileim.lib.presenter.contact.cache.ContactCache;

import java.util.List;

public class DeleteContactCallback implements IWxCallback {
	private Account account;
	private ContactCache contactStore;
	private Handler handler;
	private IWxCallback callback;
	private ContactChangeListener listener;
	
	public DeleteContactCallback(Account account, ContactCache contactStore, IWxCallback callback, Handler handler, ContactChangeListener listener) {
		this.account = account;
		this.contactStore = contactStore;
		this.callback = callback;
		this.handler = handler;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(Object... arg0) {
		// A wrong argument count or type, a non-zero return code, or an empty contact list each
		// end with error -1 and leave cache, database and timestamp untouched.
		if(arg0 == null || arg0.length != 1 || !(arg0[0] instanceof ImRspDelcontact)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(-1, "");
					}
				}
			});
			return;
		}
		ImRspDelcontact resp = (ImRspDelcontact)arg0[0];
		if(resp.getRetcode() != 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(-1, "");
					}
				}
			});
			return;
		}
		
		//好友时间戳
		int timestamp = resp.getTimestamp();
		List<String> userList = resp.getContactList();
		if(userList == null || userList.size() <= 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(-1, "");
					}
				}
			});
			return;
		}
		// Only the first id in the reply is handled; any further ids are ignored.
		final String userId = userList.get(0);
		// The timestamp is stored before the cache lookup, so it is saved even when the removed id
		// is not cached.
		account.setFriendTimestamp(timestamp);
		final Contact contact = contactStore.getContact(userId);
		if (contact != null) {
			contactStore.setContactType(contact, 0);
			DataModelHelper.update(IMChannel.getAppContext(), ContactsConstract.ContactUris.CONTENT_URI,
					account.getWXContext().getId(), "userId = ?", new String[]{userId},
					contact.getContentValues());
		}
		// contact may be null here; the callback then receives null, while the listener is still
		// told the id was removed.
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(contact);
					listener.onContactsRemoved(new String[]{userId});
				}
			});
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onContactsRemoved(new String[]{userId});
				}
			});
					
		}
	}

	@Override
	public void onError(final int arg0, final String arg1) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(arg0, arg1);
				}
			}
		});
	}

	@Override
	public void onProgress(int arg0) {
	}

}
