package com.lorvevio.wewars.frame;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.JavaDBMgr;

/**
 * 启动页. Loads the native library (UserData lives there), lets NetworkMgr start sending, fills
 * the game list, then opens the guide on the first run and the main tabs otherwise. The launch
 * extras ("index", "k", "v") and a wewars:// link are handed on to the next screen.
 */
public class LogoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			System.loadLibrary(ai.metaData.getString("android.app.lib_name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		((BaseApplication) getApplication()).gameData = GameDataManager.getInstance().getGameData();
		NetworkMgr.getInstance().markInitialized();

		boolean firstRun = JavaDBMgr.getInstance().getString("CACHE_FILE", "guide_shown") == null;
		Intent intent = new Intent(this, firstRun ? GuideActivtiy.class : MainTabActivity.class);
		intent.setData(getIntent().getData());
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		if (firstRun) {
			JavaDBMgr.getInstance().putString("CACHE_FILE", "guide_shown", "1");
		}
		startActivity(intent);
		finish();
	}
}
