/*
 * Defines a popup that a manager shows, is told of its dismissal, and ranks by priority.
 */
package com.lorvevio.wewars.utlis;

public interface IPopupViewManagerTarget {

	void showAsFromManager();
	
	void setOnDismissCallBack(Runnable callback);
	
	int getPriority();
}
