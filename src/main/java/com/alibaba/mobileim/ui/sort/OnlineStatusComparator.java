/*
 * Sorts contacts by ascending getOnlineStatus() value when both are IIMContact instances. It falls
 * back to the parent's pinyin order on equal status, or when either contact is not an IIMContact,
 * including null.
 */
package com.alibaba.mobileim.ui.sort;

import com.alibaba.mobileim.lib.presenter.contact.IContact;
import com.alibaba.mobileim.lib.presenter.contact.IIMContact;

public class OnlineStatusComparator extends ContactPinyinComparator {
	public OnlineStatusComparator() {
		super();
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareContacts((IContact) arg0, (IContact) arg1);
	}

	@Override
	public int compareContacts(IContact o1, IContact o2) {
		// instanceof is false for null, so a null contact goes straight to the parent's null
		// handling.
		if (o1 instanceof IIMContact && o2 instanceof IIMContact) {
			if (((IIMContact) o1).getOnlineStatus() < ((IIMContact) o2).getOnlineStatus()) {
				return -1;
			} else if (((IIMContact) o1).getOnlineStatus() > ((IIMContact) o2).getOnlineStatus()) {
				return 1;
			}
		}
		return super.compareContacts(o1, o2);
	}
}
