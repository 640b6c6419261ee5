/*
 * Serves a fixed list of ready-made views as pager pages; the key object of each page is the view
 * itself, so isViewFromObject only compares identity.
 */
package com.lorvevio.wewars.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the home centre pager: the given views, one page each, in list order.
 */
public class HomeCenterViewAdapter extends PagerAdapter {

	private ArrayList<View> mViews;

	public HomeCenterViewAdapter(ArrayList<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// The view is added here and removed in destroyItem, so the same instance can be attached
		// again when its page comes back into range.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
