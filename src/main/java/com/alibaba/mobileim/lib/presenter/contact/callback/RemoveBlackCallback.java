/*
 * Handles the server reply to removing a contact from the blacklist. On return code 0, a given
 * contact is set to type 0 in the cache and its row is written to the contacts provider, and the
 * callback receives the black id from the reply. Any other reply becomes error -1.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WXContext;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.channel.util.LogHelper;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.datamodel.DataModelHelper;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.contact.ContactChangeListener;
import com.alibaba.mobileim.lib.presenter.contact.cache.ContactCache;

public class RemoveBlackCallback implements IWxCallback{

	private WXContext wxContext;
	private IWxCallback callback;
	private ContactCache contactStore;
	private Contact contact;
	private ContactChangeListener listener;
	public RemoveBlackCallback(WXContext wxContext,IWxCallback callback,Contact contact,ContactCache contactStore,ContactChangeListener listener) {
		this.wxContext = wxContext;
		this.callback = callback;
		this.contact = contact;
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
		if(arg0 != null && arg0.length == 1 && (arg0[0] instanceof CntRspDelblack)){
			CntRspDelblack respDelBlack = (CntRspDelblack)arg0[0];
			if(respDelBlack.getRetcode() == 0){
				if(IMChannel.DEBUG) {
					LogHelper.debug("test","移出黑名单成功");
				}
				// Unlike adding to the blacklist, the returned id is not compared with the
				// contact, and success is reported even when contact is null.
				if(contact != null){
					contactStore.setContactType(contact, 0);
					DataModelHelper.insert(IMChannel.getAppContext(), ContactsConstract.ContactUris.CONTENT_URI, wxContext.getId(), contact.getContentValues());
				}
				String blackId = respDelBlack.getBlackId();
				if(callback != null){
					callback.onSuccess(blackId);
				}
				return;	
			}
			
		}
		// Reached for a missing or mistyped argument or a non-zero return code.
		if(IMChannel.DEBUG) {
			LogHelper.debug("test","移出黑名单失败");
		}
		if(callback != null){
			callback.onError(-1, "");
		}
	}
	

}
