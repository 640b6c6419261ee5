package com.lorvevio.wewars.frame;

import android.content.Intent;
import android.os.Bundle;

import com.lorvevio.wewars.utlis.ShareManager;

/**
 * Base of the screens that share or sign in to a platform: ShareManager works for the screen in
 * front and gets the results the platforms return to it.
 */
public class UMengShareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareManager.getInstance().init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
