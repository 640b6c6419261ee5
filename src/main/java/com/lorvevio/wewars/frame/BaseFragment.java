/*
 * Turns lifecycle and visibility-hint changes into onFragmentResume and onFragmentPause calls, for
 * pager-style screens where onResume also fires for pages the user cannot see. Only top-level
 * fragments react to onResume and onPause. Each passes the call down to its first child whose
 * user-visible hint is set, recursively. onFragmentPause reports the milliseconds since the last
 * onFragmentResume as a MobclickAgent value when mEvent is set.
 */
package com.lorvevio.wewars.frame;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment {
	// 调试打印TAG
	private static final String TAG = "BaseFragment";
	protected static Map<String, String> mNullData = new HashMap<String, String>();

	protected String mEvent;
	protected long mShowTime;
	
	/**
	 * 标识当前Fragment是否已经显示，用于FragmentActivity中管理Fragment
	 */
	protected boolean mShowUI = false;

	/**
	 * 标识当前Fragment是否初始化完成,用于处理setUserVisibleHint方法
	 */
	private boolean mInitFinished = false;
	
	@Override
	public void onResume() {
		Log.d(TAG,getClass().getSimpleName() + " onResume" + ",mInitFinished:" + mInitFinished + " getUserVisibleHint():" + getUserVisibleHint());
		super.onResume();
		// Hidden pages and child fragments are skipped here; children are reached through their
		// parent's onFragmentResume.
		if(getUserVisibleHint()){
			if (getParentFragment() == null) {
				onFragmentResume();
			}
		}
		// Set after the first onResume, so visibility hints delivered before it trigger nothing.
		mInitFinished = true;
	}
	
	@Override
	public void onPause() {
		Log.d(TAG,getClass().getSimpleName() + " onPause" + ",mInitFinished:" + mInitFinished + " getUserVisibleHint():" + getUserVisibleHint());
		super.onPause();
		if(getUserVisibleHint()){
			if (getParentFragment() == null) {
				onFragmentPause();
			}
		}
	}
	
	public void onFragmentResume(){
		Log.d(TAG,getClass().getSimpleName() + " onFragmentResume");
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment.getUserVisibleHint()) {
					if (fragment instanceof BaseFragment) {
						((BaseFragment) fragment).onFragmentResume();
					}
					// Stops at the first visible child, so at most one child is resumed per call.
					break;
				}
			}
		}
		mShowTime = new Date().getTime();
		mShowUI = true;
	}
	
	public void onFragmentPause(){
		Log.d(TAG,getClass().getSimpleName() + " onFragmentPause");
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment.getUserVisibleHint()) {
					if (fragment instanceof BaseFragment) {
						((BaseFragment) fragment).onFragmentPause();
					}
					break;
				}
			}
		}
		if (mEvent != null) {
			MobclickAgent.onEventValue(getActivity(), mEvent, mNullData, (int)(new Date().getTime() - mShowTime));
		}
    }
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d(TAG,getClass().getSimpleName() + " setUserVisibleHint:" + isVisibleToUser + ",mInitFinished:" + mInitFinished);
		//如果以下方法在onResume()和onPause()之前调用的话，这里不需要执行onFragmentResume()和onFragmentPause()方法
		//因为这两个方法已经在onResume()和onPause()中处理掉了
		if(mInitFinished){
			if (isVisibleToUser) {
				onFragmentResume();
			} else {
				// A fragment that was never shown reports no pause when it becomes hidden.
				if(mShowUI){
					onFragmentPause();
				}
			}
		}
	}
}
