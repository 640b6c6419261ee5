/*
 * Keeps popup targets in descending priority order. Targets of equal priority stay in arrival
 * order, so poll takes the highest-priority, earliest-added target from the front.
 */
package com.lorvevio.wewars.utlis;

import java.util.ArrayList;

public class PopupQueue {
	private ArrayList<IPopupViewManagerTarget> targets = new ArrayList<IPopupViewManagerTarget>();

	public void add(IPopupViewManagerTarget target) {
		int insertIndex = findInsertIndex(target.getPriority());
		insertIndex++;
		targets.add(insertIndex, target);
	}

	/**
	 * Scans from the end for the last element whose priority is at least the new one, and add
	 * inserts just after it. For example, with [4,2,2], adding 2 finds index 2 and inserts at 3,
	 * while adding 3 finds index 0 and inserts at 1. If no element qualifies the result is -1, so
	 * the insertion goes to the front.
	 */
	private int findInsertIndex(int priority) {
		int targetIndex = size() - 1;
		for (int i = targetIndex; i >= 0; i--) {
			IPopupViewManagerTarget t = targets.get(i);
			if (t.getPriority() >= priority) {
				return i;
			} else {
				targetIndex = i - 1;
			}
		}
		return targetIndex;
	}
	
	public IPopupViewManagerTarget poll() {
		if (!targets.isEmpty()) {
			return targets.remove(0);
		}
		return null;
	}

	public boolean remove(IPopupViewManagerTarget target) {
		return targets.remove(target);
	}

	public int size() {
		return targets.size();
	}
	
	public IPopupViewManagerTarget get(int i) {
		return targets.get(i);
	}
	
	public boolean contains(IPopupViewManagerTarget target) {
		return targets.contains(target);
	}
}
