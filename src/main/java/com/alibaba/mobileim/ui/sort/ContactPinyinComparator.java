/*
 * Orders contacts by the first element of getShortPinyins(). Null contacts and contacts whose
 * first pinyin is empty go last. A pinyin starting with a Chinese character comes before one that
 * does not. Next come the collator order of that first character, then the collator order of the
 * show name, with null names last. compare casts both arguments to IContact.
 */
package com.alibaba.mobileim.ui.sort;

import android.text.TextUtils;

import com.alibaba.mobileim.lib.presenter.contact.IContact;
import com.alibaba.mobileim.utility.CharUtil;

import java.text.Collator;
import java.util.Comparator;

/**
 * 按照联系人姓名中拼音的比较
 */
public class ContactPinyinComparator implements Comparator {
	private final Collator collator;

	public ContactPinyinComparator() {
		collator = Collator.getInstance();
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareContacts((IContact) o1, (IContact) o2);
	}

	public int compareContacts(IContact o1, IContact o2) {
		// Any non-null contact must return a non-null array with at least one element, or indexing
		// [0] throws.
		if (o1 != null && !TextUtils.isEmpty(o1.getShortPinyins()[0])) {
			if (o2 != null && !TextUtils.isEmpty(o2.getShortPinyins()[0])) {
				boolean isCN1 = CharUtil.isChinese(o1
						.getShortPinyins()[0].charAt(0));
				boolean isCN2 = CharUtil.isChinese(o2
						.getShortPinyins()[0].charAt(0));
				if (isCN1 != isCN2) {
					if (isCN1) {
						return -1;
					} else {
						return 1;
					}
				} else {
					// Only the first character of each pinyin is compared here. "bai" and "bo" tie
					// at "b" and fall through to the show-name comparison.
					int c = collator.compare(
							String.valueOf(o1.getShortPinyins()[0]
									.charAt(0)),
							String.valueOf(o2.getShortPinyins()[0]
									.charAt(0)));
					if (c == 0) {
						if (o1.getShowName() == null) {
							// A null show name sorts after a non-null one, and two null names are
							// equal.
							return o2.getShowName() == null ? 0 : 1;
						} else {
							return o2.getShowName() == null ? -1 : collator
									.compare(o1.getShowName(),
											o2.getShowName());
						}
					} else {
						return c;
					}
				}
			} else {
				return -1;
			}
		} else {
			return o2 != null && !TextUtils.isEmpty(o2.getShortPinyins()[0]) ? 1
					: 0;
		}
	}
}
