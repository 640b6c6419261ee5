/*
 * Abstract base for list adapters. It keeps the context and a layout inflater taken from it. It
 * also keeps a SimpleImageLoadingListener, whose callbacks do nothing, so subclasses can pass it
 * to the image loader when they need no loading callbacks.
 */
package com.lorvevio.wewars.utlis;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ImageLoadingListener mImageLoadingListener;

	public MyBaseAdapter(Context context) {
		super();
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoadingListener = new SimpleImageLoadingListener();
	}
}
