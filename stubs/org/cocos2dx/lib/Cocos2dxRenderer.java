package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for cocos2d-x's Cocos2dxRenderer. Engine scenes are not drawn: the game area is a
 * plain dark blue placeholder.
 */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClearColor(0.16f, 0.22f, 0.35f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
