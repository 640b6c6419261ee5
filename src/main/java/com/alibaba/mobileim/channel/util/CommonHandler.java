/*
 * Lazily starts one background HandlerThread and returns a Handler on its looper; because
 * getHandler is synchronized, only one thread is ever created.
 */
package com.alibaba.mobileim.channel.util;

import android.os.Handler;
import android.os.HandlerThread;

public class CommonHandler {

	private static Handler handler;
	
	private CommonHandler(){
			
	}
	
	public static synchronized Handler getHandler() {
		if(handler == null){
			HandlerThread thread = new HandlerThread("commonHandlerThread");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
			return handler;
	}
	
}
