/*
 * Keeps the app's chosen locale in private SharedPreferences and applies it to the app's
 * resources. It turns that locale into data-file folders and config-key prefixes. The locale is
 * read once from preferences and cached. setLocale writes the new value and drops the cache, so
 * the next getLocale reads it back. init must run before any instance method, because getLocale
 * reads preferences through the context that init stores.
 */
package com.lorvevio.wewars.utlis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LocaleManager {
	
	// locale setting SharedPreferences name
	private static final String LOCALE_PREF_NAME = "LocaleSetting";
	
	// key of language code value
	private static final String KEY_LANGUAGE_CODE = "languageCode";
	
	private static LocaleManager instance;
	/**
	 * Guards the double-checked creation in getInstance.
	 */
	private static Object instanceLock = new Object();
	private Context context;
	/**
	 * Cache for getLocale; null means it must be reread from preferences.
	 */
	private Locale locale;
	
	/** 
	 * 取得語言代碼，會是小寫
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * 取得國籍代碼，會是大寫
	 */
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * Only an exact match on Locale.CHINA or Locale.TAIWAN picks a Chinese folder. A plain "zh"
	 * locale with no country, and every other locale, fall back to "Base".
	 */
	public String getLocalizedPath(String fileName){
		String prefix = "Base";
		Locale locale = getLocale();
		if(locale.equals(Locale.CHINA)){
			prefix = "zh-Hans";
		}else if(locale.equals(Locale.TAIWAN)){
			prefix = "zh-Hant";
		}
		
		return "res/Data/" + prefix + "/" + fileName;
	}
	
	/**
	 * China adds no prefix, Taiwan adds "TW_", and any other locale adds its upper-cased language.
	 * For example, English turns "Config_X" into "EN_Config_X".
	 */
	public String getLocalizedPrefix(String tag){
		String prefix = "";
		Locale locale = getLocale();
		if(locale.equals(Locale.CHINA)){
			prefix = "";
		}else if(locale.equals(Locale.TAIWAN)){
			prefix = "TW";
		}else{
			prefix = locale.getLanguage().toUpperCase(Locale.getDefault());
		}
		
		if(prefix.length() != 0){
			prefix += "_";
			tag = prefix + tag;
		}
		
		return tag;
	}
	
	public static LocaleManager getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null)
					instance = new LocaleManager();
			}
		}
		return instance;
	}
	
	/**
	 * Stores the context and pushes the saved or system locale into the app resources.
	 */
	public void init(Context c) {
		this.context = c;
		applyLocale(getLocale());
	}
	
	/**
	 * 取得目前語系代碼，如：zh，en，zh_CN
	 */
	public Locale getLocale() {
		if (this.locale != null)
			return this.locale;

		SharedPreferences perf = context
				.getSharedPreferences(LOCALE_PREF_NAME, Context.MODE_PRIVATE);
		// "Sys" is the default stored value and means follow the device locale.
		String langCode = perf.getString(KEY_LANGUAGE_CODE, "Sys");
		if (langCode.equals("Sys")) {
			this.locale = Locale.getDefault();
		} else {
			// A stored value such as "zh_TW" splits into language "zh" and country "TW". A value
			// with no underscore becomes a language-only locale.
			String[] languages = langCode.split("_");
			if (languages.length > 1)
				this.locale = new Locale(languages[0], languages[1]);
			else
				this.locale = new Locale(languages[0]);
		}

		return this.locale;
	}
	
	/**
	 * 指取得得語言
	 */
	public String getLanguageCode() {
		return getLocale().getLanguage();
	}
	
	/**
	 * 指取得得語言簡稱，結合著國家，如：zh_TW
	 */
	public String getLanguageTag() {
		// Chinese keeps its country, as in "zh_TW", while other languages return only the
		// language, as in "en".
		Locale tmpLocale = getLocale();
		if (tmpLocale.getLanguage().equals("zh")) {
			return tmpLocale.toString();
		}

		return tmpLocale.getLanguage();
	}
	
	/** 
	 * 指取得代表是那一國，如：TW
	 */
	public String getCountryCode(){
		return getLocale().getCountry();
	}
	
	/**
	 * Saves toString() because getLocale parses that same "lang_COUNTRY" form. This method does
	 * not call applyLocale, so the resources keep the old locale until init runs again.
	 */
	public void setLocale(Locale locale){
		saveLocale(locale.toString());
		//force reset locale object.
		this.locale = null;
	}
	
	/**
	 * Sets the locale on the resources' Configuration and commits it through updateConfiguration.
	 */
	private void applyLocale(Locale locale) {
		Log.d("xxxx", "APP language："+locale.toString());
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}
	
	private void saveLocale(String value) {
		SharedPreferences perf = this.context.getSharedPreferences(LOCALE_PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = perf.edit();
		edit.putString(KEY_LANGUAGE_CODE, value);
		edit.commit();
	}
}
