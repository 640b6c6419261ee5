package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for cocos2d-x's Cocos2dxActivity (the game engine's host activity): it loads the
 * native libraries through its hook, lets the subclass build its views in init(), and runs work
 * on the GL view's thread. No engine runs.
 */
public class Cocos2dxActivity extends Activity {
	protected FrameLayout mFrameLayout;
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLoadNativeLibraries();
		init();
	}

	protected void onLoadNativeLibraries() {
	}

	public void init() {
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** Runs the task on the GL view's render thread, in the order given. */
	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}
}
