/*
 * Declares one native method, destroyInstance, implemented in native code.
 */
package com.lorvevio.wewars.utlis;

public class Cocos2dxUIHelper {

	public static native void destroyInstance();
}
