package com.slidingmenu.lib.app;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity: a FragmentActivity whose
 * content view becomes the menu's above view and whose behind content view becomes the menu.
 * With the action bar sliding, the whole window content (action bar included) slides.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	/** Puts the menu into the window once the content and the settings are known. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup parent = mSlidingActionBar ? (ViewGroup) getWindow().getDecorView()
				: (ViewGroup) findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		parent.removeView(content);
		// The menu shows behind the content, so the content gets the window's background.
		TypedArray a = getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
		if (content.getBackground() == null) {
			content.setBackgroundResource(a.getResourceId(0, 0));
		}
		a.recycle();
		mSlidingMenu.setContent(content);
		parent.addView(mSlidingMenu);
	}

	public void setBehindContentView(int layoutResId) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mSlidingActionBar = slidingActionBarEnabled;
	}

	/** Finds views in the menu too, before it is in the window (fragments are added there). */
	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		return view != null ? view : mSlidingMenu.findViewById(id);
	}
}
