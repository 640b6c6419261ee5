/*
 * Fetches the server's contact groups in two steps. onSuccess records the reply and sets state to
 * success or failure. A later call to updateGroups turns the stored reply into ContactGroup
 * objects and rewrites the stored group rows. Each reply path, onError included, calls the
 * completion callback's onFinish. updateGroups needs a successful reply first, because response
 * stays null until then.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetWwGroup;
import com.alibaba.mobileim.channel.itf.mimsc.UserGroup;
import com.alibaba.mobileim.channel.util.LogHelper;
import com.alibaba.mobileim.lib.model.contact.ContactGroup;
import com.alibaba.mobileim.lib.model.datamodel.DataModelHelper;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.IGroup;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsCallback implements IWxCallback {

	private static final String TAG = GetGroupsCallback.class.getSimpleName();
	private ImRspGetWwGroup response;
	private CONTACTS_STATE state = CONTACTS_STATE.STATE_INIT;
	private CompleteCallBack completeCallback;

	public GetGroupsCallback(CompleteCallBack completeCallback) {
		this.completeCallback = completeCallback;
	}

	public CONTACTS_STATE getState() {
		return state;
	}

	public void setState(CONTACTS_STATE state) {
		this.state = state;
	}

	/**
	 * onError leaves state unchanged, so a fresh instance stays at STATE_INIT.
	 */
	@Override
	public void onError(int arg0, String arg1) {
		completeCallback.onFinish();
		if (IMChannel.DEBUG) {
			LogHelper.debug(TAG, "onError code=" + arg0 + " info=" + arg1);
		}
	}

	@Override
	public void onProgress(int response) {

	}

	@Override
	public void onSuccess(Object... arg0) {
		if (arg0 == null || arg0.length != 1) {
			state = CONTACTS_STATE.STATE_FAILED;
			completeCallback.onFinish();
			if (IMChannel.DEBUG) {
				LogHelper.debug(TAG, "failed");
			}

		} else {
			// The single argument is assumed to be a group response; only a non-null reply with
			// return code 0 is kept.
			ImRspGetWwGroup rsp = (ImRspGetWwGroup) arg0[0];
			if (rsp!=null&&rsp.getRetcode() == 0) {
				response = rsp;
				state = CONTACTS_STATE.STATE_SUCCESS;
				// response and state are set before onFinish, so the completion handler already
				// sees the success.
				completeCallback.onFinish();
			}else{
			    state = CONTACTS_STATE.STATE_FAILED;
				completeCallback.onFinish();
				if (IMChannel.DEBUG) {
					String info;
					if (rsp==null) {
						info = "getGroups failed ";
					}else{
						info = "getGroups failed  retCode =" + rsp.getRetcode();
					}
					LogHelper.debug(TAG, info);
				}
			}
		}
	}

	
	public boolean updateGroups(List<IGroup> contactGroups, Account account) {
		Context context = IMChannel.getAppContext();
		int timestamp = response.getTimestamp();
		// An unchanged group timestamp means nothing to do: the list and database stay as they are
		// and false is returned.
		if (timestamp == account.getGroupTimestamp()) {
			return false;
		} else {
			ArrayList<UserGroup> groups = response.getGroupList();
			// With a null group list the caller's list and the stored rows are left alone, but the
			// new timestamp is still saved and true returned.
			if (groups != null) {
				contactGroups.clear();
				for (int i = 0; i < groups.size(); i++) {
					UserGroup userGroup = groups.get(i);
					if(userGroup != null){
						ContactGroup contactGroup = new ContactGroup();
						contactGroup.setId(userGroup.getGroupId());
						contactGroup.setName(userGroup.getGroupName());
						contactGroup.setParentId(userGroup.getParentId());	
						contactGroups.add(contactGroup);
					}
				}
				// All stored groups for this account are deleted before the rebuilt list is
				// inserted.
				DataModelHelper.delete(context, ContactsConstract.ContactGroupUris.CONTENT_URI,
						account.getWXContext().getId(), null, null);
				// If the server sent no usable group, a single default group with id 0 and parent
				// 0 is added, so the stored list is never empty.
				if (contactGroups.size() == 0) {
					ContactGroup contactGroup = new ContactGroup();
					contactGroup.setId(0L);
					contactGroup.setName("未分组联系人");
					contactGroup.setParentId(0L);
					contactGroups.add(contactGroup);
				}
				ContentValues[] dbDatas = new ContentValues[contactGroups.size()];
				for (int i = 0,sizei = contactGroups.size(); i < sizei; i++) {
					dbDatas[i] = ((ContactGroup) contactGroups.get(i)).getContentValues();
				}
				DataModelHelper.batchInsert(context, ContactsConstract.ContactGroupUris.CONTENT_URI, account.getWXContext().getId(), dbDatas);
			}
			account.setGroupTimestamp(timestamp);
			return true;
		}
	}
}
