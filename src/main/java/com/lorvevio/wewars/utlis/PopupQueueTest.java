/*
 * Fills a queue with 100 targets of random priority from 0 to 99. It then checks that reading from
 * the front never shows a priority rising, and logs the first violation or a pass message.
 */
package com.lorvevio.wewars.utlis;

public class PopupQueueTest {
	public static void runTest() {
		PopupQueue queue = new PopupQueue();

		int count = 100;
		for (int i = 0; i < count; i++) {
			queue.add(createTarget((int) (100.0 * Math.random())));
		}
		
		boolean orderOk = true;
		// Starts above any generated priority, so the first element always passes the check.
		int max = 9999;
		int cnt = queue.size();
		for (int i = 0; i < cnt; i++) {
			IPopupViewManagerTarget t = queue.get(i);
			int p = t.getPriority();
			if (max >= p) {
				max = p;
			} else {
				orderOk = false;
				DebugLog.error("PopupViewTargetQueueTest -> count -> " + cnt);
				DebugLog.error("PopupViewTargetQueueTest -> priority sort error! -> " + p);
				break;
			}
		}

		if (orderOk) {
			DebugLog.debug("PopupViewTargetQueueTest -> Test passed!");	
		}
		
	}
	
	/**
	 * Stub target whose show and dismiss-callback methods do nothing; only its fixed priority
	 * matters for ordering.
	 */
	private static IPopupViewManagerTarget createTarget(int priority){
		final int p = priority;
		return new IPopupViewManagerTarget() {
			@Override
			public void showAsFromManager() {
				
			}

			@Override
			public void setOnDismissCallBack(Runnable callBack) {
				
			}

			@Override
			public int getPriority() {
				return p;
			}
		};
	}
}
