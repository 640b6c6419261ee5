/*
 * Orders contacts for sorting. compare casts both arguments to IIMContact, so other types throw
 * ClassCastException, and hands them to compareContacts, which returns 0 for every pair, so all
 * contacts compare as equal.
 */
package com.alibaba.mobileim.lib.presenter.contact.comparator;

import com.alibaba.mobileim.lib.presenter.contact.IIMContact;

import java.text.Collator;
import java.util.Comparator;

public class ContactComparator implements Comparator {

    private final Collator collator;
    public ContactComparator() {
        collator = Collator.getInstance();
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareContacts((IIMContact)lhs, (IIMContact)rhs);
    }
    public int compareContacts(IIMContact contact1, IIMContact contact2) {
        return 0;
    }
}
