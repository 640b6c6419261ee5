/*
 * Reconciles the cached blacklist with the full blacklist returned by the server. On return code
 * 0, every cached blacklisted contact is reset to type 0, the server's ids are marked type 5, and
 * the stored contact rows are rewritten to match. The new timestamp is kept in the account
 * preferences, and the listener and callback are notified on the main thread. Return code 1 only
 * updates the timestamp and reports success; any other reply becomes error -1. The server
 * timestamp is compared against the localTimestamp given at construction.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WXContext;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.datamodel.DataModelHelper;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.ContactChangeListener;
import com.alibaba.mobileim.lib.presenter.contact.cache.ContactCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetBlackListCallback implements IWxCallback{
	private static final String TAG = GetBlackListCallback.class.getSimpleName();
	private ContactCache contactStore;
	private Account account;
	private ContactChangeListener listener;
	private IWxCallback callback;
	private int localTimestamp;
	
	public GetBlackListCallback(ContactCache contactStore,Account account,ContactChangeListener listener,IWxCallback callback,int localTimestamp) {
		this.contactStore = contactStore;
		this.account = account;
		this.localTimestamp = localTimestamp;
		this.listener = listener;
		this.callback = callback;
	}
	@Override
	public void onError(int arg0, String arg1) {
		if(callback != null) {
			callback.onError(arg0, arg1);
		}
	}

	@Override
	public void onProgress(int arg0) {

	}

	@Override
	public void onSuccess(Object... arg0) {
		if(arg0 != null && arg0.length == 1 && (arg0[0] instanceof CntRspGetblack)) {
			CntRspGetblack respGetBlack = (CntRspGetblack)arg0[0];
			ArrayList<String> blackList = respGetBlack.getBlackList();
			int timestamp = respGetBlack.getTimestamp();
			final int totalCount = respGetBlack.getTotalCount();
			if(respGetBlack.getRetcode() == 0) {
				// The reset uses setType directly and re-adds each contact, collecting them in
				// friendContacts so those not on the new list can still be written back; the map
				// is cleared afterwards.
				Map<String,Contact> blockedContacts = contactStore.getBlockedContacts();
				List<Contact> friendContacts = new ArrayList<Contact>();

				//先将本地黑名单联系人全部重置为陌生人
				for(Contact blockContact : blockedContacts.values()){
					blockContact.setType(0);
					contactStore.addContact(blockContact);
					friendContacts.add(blockContact);
				}
				blockedContacts.clear();

				Context context = IMChannel.getAppContext();
				final List<Contact> blockContacts = new ArrayList<Contact>();
				WXContext wxContext = account.getWXContext();
				if(blackList != null && blackList.size() > 0) {
					for(int i=0,sizei= blackList.size();i<sizei;i++){
						String id = blackList.get(i);
						Contact contact = contactStore.getOrCreateContact(id, null);
						contactStore.setContactType(contact, 5);
						blockContacts.add(contact);
						// A contact that is still blacklisted leaves friendContacts, so only
						// released contacts remain. For example, cached {a,b} and server {b,c}
						// give friendContacts {a} and blockContacts {b,c}, and a is appended below
						// to be written with type 0.
						if(friendContacts.contains(contact)){
							friendContacts.remove(contact);
						}
					}
					if(friendContacts.size() > 0){
						for(int i=0,sizei=friendContacts.size();i<sizei;i++){
							Contact contact = friendContacts.get(i);
							if(!blockContacts.contains(contact)){
								blockContacts.add(contact);
							}
						}
					}
					
					// All stored type 5 rows are deleted first, then the new blacklist and the
					// released contacts are bulk inserted, so blacklisted rows from before do not
					// survive.
					String conditions = "type=5";
					DataModelHelper.delete(context, ContactsConstract.ContactUris.CONTENT_URI, wxContext.getId(),
							conditions, null);
					int size = blockContacts.size();
					if(size > 0){
						ContentValues[] dbDatas = new ContentValues[size];
						for(int i=0;i<size;i++){
							Contact localContact = blockContacts.get(i);
							dbDatas[i] = localContact.getContentValues();
						}
						DataModelHelper.bulkInsert(context, ContactsConstract.ContactUris.CONTENT_URI, wxContext.getId(), dbDatas);
					}
				}else if(blackList != null && blackList.size() == 0){
					int size = friendContacts.size();
					if(size > 0){
						ContentValues[] dbDatas = new ContentValues[size];
						for(int i=0;i<size;i++){
							Contact localContact = friendContacts.get(i);
							dbDatas[i] = localContact.getContentValues();
							contactStore.setContactType(localContact,0);
						}
						DataModelHelper.bulkInsert(context, ContactsConstract.ContactUris.CONTENT_URI, wxContext.getId(), dbDatas);
					}
				}
				//服务器总数大于0但未返回黑名单、时间戳未变且本地无黑名单时，时间戳减1
				if((blackList == null || blackList.size() ==0)
						&& localTimestamp == timestamp
						&& totalCount > 0 && contactStore.getBlockedContacts().size() == 0){
					// With local 7, server 7, totalCount 3 and no cached blacklist, the value
					// becomes 6, which differs from localTimestamp and is therefore saved below.
					timestamp--;
				}
				// The preference is written only when the value differs from the one this callback
				// was built with.
				if(localTimestamp != timestamp){
					account.getInternalConfig().setIntPrefs(IMChannel.getAppContext(), "black_list_timestamp_new", timestamp);
				}


				Handler handler = new Handler(Looper.getMainLooper());
				
                handler.post(new Runnable() {
                    @Override
					public void run() {
                    	 // 通知联系人变化
                        listener.onChange(1);
                        if (callback != null) {
        					callback.onSuccess(totalCount);
                        }
                    }
                });
                return;
			
			}else if(respGetBlack.getRetcode() == 1){
				if((blackList == null || blackList.size() ==0)
						&& localTimestamp == timestamp
						&& totalCount > 0 && contactStore.getBlockedContacts().size() == 0){
					timestamp--;
				}
				if(localTimestamp != timestamp){
					account.getInternalConfig().setIntPrefs(IMChannel.getAppContext(), "black_list_timestamp_new", timestamp);
				}
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
					public void run() {
                        if (callback != null) {
        					callback.onSuccess(totalCount);
                        }
                    }
                });
				return;
			}
		}
		
		
		// Reached for a missing or mistyped argument or for any return code other than 0 and 1.
		if(callback != null) {
			callback.onError(-1, "");
		}
	}

}
