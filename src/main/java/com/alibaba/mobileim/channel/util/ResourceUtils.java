/*
 * Looks up a string resource by ID through the given Context.
 */
package com.alibaba.mobileim.channel.util;

import android.content.Context;

public class ResourceUtils {

    private ResourceUtils() {

	}
    public static String getStringById(Context context, int id){
    	return context.getString(id);
    }
}
