/*
 * Abstract base class that holds a private CloudPresenter reference and a tag taken from its class
 * name.
 */
package com.alibaba.mobileim.kit.cloud.presenter;

import com.alibaba.mobileim.lib.presenter.cloud.CloudPresenter;

public abstract class CloudPresenterBase {
	public static final String TAG = CloudPresenterBase.class.getSimpleName();
	
	private CloudPresenter presenter;
}
