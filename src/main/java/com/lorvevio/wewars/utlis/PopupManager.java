/*
 * Shows popups one at a time. enqueue shows a target at once when nothing is showing and nothing
 * is waiting, and otherwise puts it in a priority queue. Each shown target gets a dismiss callback
 * that shows the next target. When the queue runs dry, currentTarget becomes null and the manager
 * is idle again.
 */
package com.lorvevio.wewars.utlis;

public class PopupManager {
	public final static int PRIORITY_1 = 1;
	public final static int PRIORITY_2 = 2;
	public final static int PRIORITY_3 = 3;
	public final static int PRIORITY_4 = 4;

	private static PopupQueue queue = new PopupQueue();
	private static IPopupViewManagerTarget currentTarget = null;

	public static void enqueue(IPopupViewManagerTarget target) {
		// A target already waiting is ignored, but the currently shown target can be queued again.
		if (target != null && !queue.contains(target)) {
			if (isIdle()) {
				showTarget(target);
			} else {
				queue.add(target);
			}
		}
	}

	public static boolean removeIfQueued(IPopupViewManagerTarget target) {
		if (target == null) {
			return false;
		}
		return queue.remove(target);
	}

	/**
	 * When the queue is empty, poll gives null and showTarget records that null as the idle state.
	 */
	private static void showNext() {
		IPopupViewManagerTarget next = queue.poll();
		showTarget(next);
	}

	/**
	 * Advances the queue just as the dismiss callback does.
	 */
	public static void onCurrentDismissed() {
		showNext();
	}

	private static boolean isIdle() {
		return (currentTarget == null && queue.size() == 0);
	}

	private static void showTarget(IPopupViewManagerTarget target) {
		currentTarget = target;
		if (currentTarget != null) {
			currentTarget.setOnDismissCallBack(new Runnable() {
				@Override
				public void run() {
					showNext();
				}
			});

			currentTarget.showAsFromManager();
		}
	}
}
