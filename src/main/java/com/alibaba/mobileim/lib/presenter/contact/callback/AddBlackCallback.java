/*
 * Handles the server reply to a request to blacklist one contact. A success reply whose black id
 * matches the contact sets the contact to type 5 in the cache and writes its row to the contacts
 * provider. It then removes the contact's conversation, reports success to the caller's callback
 * and posts a change notice to the main thread. Any other reply becomes an error, and errors from
 * the channel are passed straight to the callback.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.channel.util.LogHelper;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.datamodel.DataModelHelper;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.ContactChangeListener;
import com.alibaba.mobileim.lib.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.presenter.conversation.IConversationManager;

public class AddBlackCallback implements IWxCallback{

	private IWxCallback callback;
	private ContactCache contactStore;
	private ContactChangeListener listener;
	private Contact contact;
	private Account account;
	public AddBlackCallback(Account account, IWxCallback callback,Contact contact,ContactCache contactStore ,ContactChangeListener listener) {
		this.callback = callback;
		this.contact = contact;
		this.account = account;
		this.contactStore = contactStore;
		this.listener = listener;
	}
	@Override
	public void onError(int arg0, String arg1) {
		if(callback != null){
			callback.onError(arg0, arg1);
		}
	}

	@Override
	public void onProgress(int arg0) {

	}
	
	@Override
	public void onSuccess(Object... arg0) {
		// A reply counts only when exactly one argument of the add-black response type arrives;
		// anything else falls through to the error path at the end.
		if(arg0 != null && arg0.length == 1 && (arg0[0] instanceof CntRspAddblack)){
			CntRspAddblack respAddBlack = (CntRspAddblack)arg0[0];
			if (respAddBlack.getRetcode() == 0){
				if(IMChannel.DEBUG) {
					LogHelper.debug("test","加入黑名单成功");
				}
				String blackId = respAddBlack.getBlackId();
				// The id the server blacklisted must equal this contact's lid; a success code for
				// another id is treated as failure and reported as code 11. The contact's lid must
				// be non-null here.
				if(contact !=null && contact.getLid().equals(blackId)){
					contactStore.setContactType(contact, 5);
					DataModelHelper.insert(IMChannel.getAppContext(), ContactsConstract.ContactUris.CONTENT_URI, account.getWXContext().getId(), contact.getContentValues());
					IConversationManager conversatinMgr = account.getConversationManager();
					if(conversatinMgr != null){
						conversatinMgr.removeConversation(contact.getLid());
					}
					if(callback != null) {
						callback.onSuccess();
					}
					
					// The caller's callback has already run on the current thread, while the
					// listener is notified later on the main looper.
					Handler handler = new Handler(Looper.getMainLooper());
	                handler.post(new Runnable() {
	                    @Override
						public void run() {
	                    	listener.onChange(1);
	                    }
	                });
	                return;
				}
			}
		}		
		if(IMChannel.DEBUG) {
			LogHelper.debug("test","加入黑名单失败");
		}
		if(callback != null) {
			callback.onError(11, "");
		}
	}
	
	

}
