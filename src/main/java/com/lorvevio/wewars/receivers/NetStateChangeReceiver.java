/*
 * Reacts to connectivity broadcasts by keeping the NetworkMgr connection in step with the device
 * network. When a network becomes available it reconnects, but only while the app is in the
 * foreground and the manager reports itself disconnected. When no network is available it stops a
 * live connection and shows a notice that the network is unavailable.
 */
package com.lorvevio.wewars.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseApplication;

public class NetStateChangeReceiver extends BroadcastReceiver {
	/**
	 * Both fields are overwritten on every connectivity broadcast and hold only the latest lookup.
	 */
	private ConnectivityManager connectivityManager;    
    private NetworkInfo networkInfo;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isAvailable()) {
            	Log.d("NetStateChangeReceiver", "network available : " + networkInfo.getTypeName());
            	// A disconnect while the app is in the background is left alone; reconnect happens
            	// only if the app is in the foreground.
            	if(!((BaseApplication)context.getApplicationContext()).IsBackground() && NetworkMgr.getInstance().isDisconnected()){
            		NetworkMgr.getInstance().reconnect();
            	}
            } else {
            	Log.d("NetStateChangeReceiver", "network unavailable");
            	// The check stops an already stopped connection from being stopped again and stops
            	// the notice from repeating on each further no-network broadcast.
            	if(!NetworkMgr.getInstance().isDisconnected()){
            		NetworkMgr.getInstance().stop(); 	
            		NetworkMgr.getInstance().showNotice("当前网络不可用，请检查你的网络设置", 1);
            	}
            }
        } 
    }
}
