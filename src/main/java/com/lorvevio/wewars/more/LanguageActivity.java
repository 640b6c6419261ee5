/*
 * Lets the user pick one of three language tags, with the current one marked. A tap changes only
 * the in-memory selection and the check mark. On onStop, if the selection differs from the one
 * found on open, the new locale is saved and a relaunch of the logo screen is scheduled for 800 ms
 * later through AlarmManager. An exit broadcast is then sent.
 */
package com.lorvevio.wewars.more;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.frame.LogoActivity;
import com.lorvevio.wewars.utlis.LocaleManager;

public class LanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private String[] mLanguages;
	private ListView mListView;

	private LanguageAdapter mAdapter;

	/**
	 * Row currently marked; it differs from mOldSelection only after the user picks another row.
	 */
	private int mSelectionIndex;
	/**
	 * Row that matched the locale when the screen opened, compared on onStop to decide whether to
	 * save and restart.
	 */
	private int mOldSelection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);

		initView();
		setView();
	}

	private void initView(){
		TextView titileView = (TextView) findViewById(R.id.titleview);
		titileView.setText(R.string.language_setting);

		View backView = findViewById(R.id.goback);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playSound("index_add.mp3");
				LanguageActivity.this.finish();
			}
		});
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new LanguageAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}


	private void setView(){
		// Each tag is a language, or a language and country joined by "_"; the adapter turns each
		// one into a Locale.
		mLanguages = new String[]{"zh_CN", "zh_TW", "en"};
		mAdapter.setItems(mLanguages);
		int size = mLanguages.length;
		// A row without a country matches the current locale's language (en_US selects "en"). If
		// the current locale matches no entry, both indexes stay 0, so the first row shows as
		// selected and counts as unchanged.
		for(int i=0; i< size; i++){
			if(mAdapter.getItem(i).equals(LocaleManager.getInstance().getLocale()) || mLanguages[i].equals(LocaleManager.getInstance().getLanguageCode())){
				mSelectionIndex = i;
				mOldSelection = i;
				break;
			}
		}
		mAdapter.setSelection(mSelectionIndex);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
	    super.onStop();

	    // Saves the new locale and restarts the app so it takes effect
	    if(mOldSelection != mSelectionIndex){
	    	LocaleManager.getInstance().setLocale(mAdapter.getItem(mSelectionIndex));
	    	Intent intent = new Intent(getApplicationContext(), LogoActivity.class);
	    	PendingIntent restartIntent = PendingIntent.getActivity(
	    	         getApplicationContext(), 999, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
	    	AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    	// RTC uses wall-clock time and does not wake the device; the restart intent fires 800
	    	// ms after this call.
	    	mgr.set(AlarmManager.RTC, System.currentTimeMillis()+800, restartIntent);
	    	// Scheduling comes before the exit broadcast, so the relaunch is already queued
	    	// whatever the broadcast's receivers do.
	    	Intent exitIntent = new Intent("com.lorvevio.wewars.frame.MainTabActivity.EXIT");
			sendBroadcast(exitIntent);
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the row that is already marked does nothing; no locale is saved until onStop.
		if(mSelectionIndex != position){
			mSelectionIndex = position;
			mAdapter.setSelection(mSelectionIndex);
			mAdapter.notifyDataSetChanged();
		}
	}

}
