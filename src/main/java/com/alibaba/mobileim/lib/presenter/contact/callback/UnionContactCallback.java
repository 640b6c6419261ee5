/*
 * Receives the server's friend list and applies it to the contact cache in two steps, like the
 * group callback. onSuccess stores a reply with return code 0 and sets state, and every path calls
 * onFinish. updateContacts then marks each listed contact as type 1, refreshes its name and
 * spelling, and records the friend timestamp. It then hands the kept ids to a ContactListSyncTask,
 * which demotes cached friends that are missing from them.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ContactInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetUnionContact;
import com.alibaba.mobileim.channel.util.LogHelper;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.ContactChangeListener;
import com.alibaba.mobileim.lib.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.presenter.contact.sync.ContactListSyncTask;

import java.util.ArrayList;
import java.util.List;

public class UnionContactCallback implements IWxCallback {

	public static final String TAG = UnionContactCallback.class
			.getSimpleName();
	private ImRspGetUnionContact response;
	private ContactChangeListener contactStore;
	private CONTACTS_STATE state = CONTACTS_STATE.STATE_INIT;
	private CompleteCallBack completeCallback;

	public UnionContactCallback(CompleteCallBack completeCallback,
			ContactChangeListener contactStore) {

		this.completeCallback = completeCallback;
		this.contactStore = contactStore;
	}

	public CONTACTS_STATE getState() {
		return state;
	}

	public void setState(CONTACTS_STATE state) {
		this.state = state;
	}

	@Override
	public void onError(int arg0, String arg1) {

		completeCallback.onFinish();
		if (IMChannel.DEBUG) {
			LogHelper.debug(TAG, "onError code=" + arg0 + " info=" + arg1);
		}
	}

	@Override
	public void onProgress(int arg0) {
	}

	@Override
	public void onSuccess(Object... content) {

		if (content == null || content.length != 1) {
			state = CONTACTS_STATE.STATE_FAILED;
			completeCallback.onFinish();
			if (IMChannel.DEBUG) {
				LogHelper.debug(TAG, "failed");
			}

		} else {
			// The single argument is assumed to be a union-contact response; response is set only
			// for a non-null reply with return code 0, and updateContacts depends on it being set.
			ImRspGetUnionContact rep = (ImRspGetUnionContact) content[0];
			if (rep!=null&&rep.getRetcode() == 0) {
				response = rep;
				state = CONTACTS_STATE.STATE_SUCCESS;
				completeCallback.onFinish();
			} else {
				String info;
				if (rep!=null) {
					info = "get wwcontact err =" + rep.getRetcode();
				}else{
					info = "get wwcontact err";
				}
				LogHelper.warn(TAG, info);
				state = CONTACTS_STATE.STATE_FAILED;
				completeCallback.onFinish();
			}
		}
	}
	
	public boolean updateContacts(final ContactCache contactCache, final ContactChangeListener listener,final Account account){
		int timestamp = response.getTimestamp();
		// If the server timestamp equals the stored friend timestamp, nothing changes and false is
		// returned; otherwise the contact list must be non-null.
		if(timestamp == account.getFriendTimestamp()){
			return false;
		}else{  
			final List<String> keepIds = new ArrayList<String>();
			StringBuilder groupUserIds= new StringBuilder();
			List<ContactInfo> contactList = response.getContactList();
			int size = contactList.size();
			ContentValues[] dbDatas = new ContentValues[size];
			for(int i=0; i < size; i++){
				ContactInfo unionContact = contactList.get(i);
				if(unionContact != null){
					String userId = unionContact.getContactId();
					// Null entries and entries without an id are skipped, which leaves their
					// dbDatas slot null and keeps them out of keepIds.
					if(userId == null) {
						continue;
					}
					unionContact.setContactId(userId);
					Contact contact = contactCache.getOrCreateContact(userId,unionContact.getNickName());
					if(contact != null) {
						//昵称变化时更新联系人名称及拼音
						if(!TextUtils.isEmpty(unionContact.getNickName()) && !unionContact.getNickName().equals(contact.getUserName())){
							contact.setUserName(unionContact.getNickName() );
							contact.generateSpell();
						}
						// A contact whose short pinyin is still missing gets its spelling
						// generated even when the name did not change.
						if(contact.getShortPinyins() == null) {
							contact.generateSpell();
						}
						contact.setGroupId(unionContact.getGroupId());
						// Type 1 is the value ContactListSyncTask checks when it decides which
						// cached friends to keep.
						contactCache.setContactType(contact, 1);
						String avatarPath = contact.getAvatarPath();
						if(TextUtils.isEmpty(avatarPath)){
							groupUserIds.append(userId);
							groupUserIds.append(",");
						}
						dbDatas[i] = contact.getContentValues();
					}
					// The id is kept even if the cache returned no contact for it.
					keepIds.add(userId);
				}
			}
			final Handler handler = new Handler(Looper.getMainLooper());
			// The sync task is started from the main looper, as an AsyncTask is executed from the
			// UI thread; the friend timestamp below is saved before that task runs.
			handler.post(new Runnable() {
			    @Override
				public void run() {
					new ContactListSyncTask(account,keepIds,contactCache,listener).execute();
			    }
			});
			account.setFriendTimestamp(timestamp);
			return true;
		}
		
	}
}
