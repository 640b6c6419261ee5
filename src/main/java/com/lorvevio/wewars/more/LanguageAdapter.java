/*
 * Turns language tags into Locale rows for the language screen. getItem splits a tag on "_",
 * making a language-only Locale from one part and a language-and-country Locale otherwise. Each
 * row shows the locale's name in the app's current locale, and only the selected row gets a
 * trailing check drawable.
 */
package com.lorvevio.wewars.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.LocaleManager;
import com.lorvevio.wewars.utlis.MyBaseAdapter;

import java.util.Locale;

public class LanguageAdapter extends MyBaseAdapter{

	private String[] mLanguages;
	/**
	 * Stays 0 until setSelection is called, so the first row is marked by default.
	 */
	private int mSelectionIndex;

	public void setSelection(int index){
		mSelectionIndex = index;
	}
	public LanguageAdapter(Context context) {
		super(context);
	}

	public void setItems(String[] items){
		mLanguages = items;
	}

	@Override
	public int getCount() {
		return mLanguages == null ? 0 : mLanguages.length;
	}

	@Override
	public Locale getItem(int position) {
		if(mLanguages == null) return null;

		Locale locale = null;
		// Example: "zh_TW" splits into "zh" and "TW" and becomes Locale("zh", "TW"); "en" gives
		// one part and becomes Locale("en"). Parts after the second are ignored.
		String[] languageStr = mLanguages[position].split("_");
		switch (languageStr.length) {
		case 1:
			locale = new Locale(languageStr[0]);
			break;
		default:
			locale = new Locale(languageStr[0], languageStr[1]);
			break;
		}
		return locale;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.item_language, parent, false);
		}

		TextView nameView = (TextView) view.findViewById(R.id.name_tv);
		Locale locale = getItem(position);
		nameView.setText(locale.getDisplayName(LocaleManager.getInstance().getLocale()));
		// The drawable is set in both branches, so a recycled row never keeps a stale check mark.
		if(mSelectionIndex != position){
			nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else{
			nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selection, 0);
		}
		return view;
	}



}
