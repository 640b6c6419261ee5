package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView: the game's GL view. Its render thread is the
 * "GL thread" that Cocos2dxActivity.runOnGLThread posts to.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		setRenderer(renderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
}
