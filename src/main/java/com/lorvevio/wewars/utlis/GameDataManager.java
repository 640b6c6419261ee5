/*
 * Loads game data and grade tables from bundled JSON files, and looks up entries in them. It also
 * fetches share-content settings from the analytics service's online config. The singleton must
 * get a context through setContext before any getter runs, because every loader reads through that
 * context. Each table is parsed on first use and then cached. Lookups scan the cached arrays in
 * order and return a default when nothing matches.
 */
package com.lorvevio.wewars.utlis;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDataManager {
	/**
	 * Created lazily without locking, so the first call to getInstance should come from a single
	 * thread.
	 */
	private static GameDataManager instance = null;
	private Context context = null;
	
	public void setContext(Context ctx) {
		context = ctx;
	}
	
	public static GameDataManager getInstance() {
		if (instance == null) {
			instance = new GameDataManager();
		}
		return instance;
	}
	
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	public static final int CODE_14 = 14;
	public static final int CODE_15 = 15;
	public static final int CODE_16 = 16;
	public static final int CODE_17 = 17;
	public static final int CODE_18 = 18;
	
	/**
	 * Cached only when parsing succeeds, so a failed load leaves this null and the load is tried
	 * again on the next call.
	 */
	private JSONArray gameData = null;
	public JSONArray getGameData() {
		if (gameData == null) {
			loadGameData();
		}
		return gameData;
	}
	
	private JSONArray gradeList = null;
	public JSONArray getGradeList() {
		if (gradeList == null) {
			loadGradeList();
		}
		return gradeList;
	}
	
	private JSONArray signData = null;
	public JSONArray getSignData() {
		if (signData == null) {
			loadSignData();
		}
		return signData;
	}
	
	/**
	 * Returns the first element whose "id" equals the argument. Returns null when nothing matches
	 * or the data could not be loaded.
	 */
	public JSONObject getGameDataById(int id){
		JSONArray gameData = getGameData();
		if(gameData != null){
			int len = gameData.length();
			for(int i = 0; i < len; ++i){
				JSONObject item = gameData.optJSONObject(i);
				if(id == item.optInt("id")){
					return item;
				}
			}
		}
		return null;
	}
	
	private void loadSignData() {
		// Read from a fixed path, while game data comes from a locale folder.
		signData = readJsonArray("res/Data/signData.json");
	}
	
	private void loadGameData() {
		// For example, under Locale.TAIWAN this becomes "res/Data/zh-Hant/gameData.json".
		String filePath = LocaleManager.getInstance().getLocalizedPath("gameData.json");
		gameData = AppUtils.readJsonArray(context, filePath);
	}
	
	private void loadGradeList() {
		gradeList = readJsonArray("res/Data/gradeList.json");
	}
	
	/**
	 * Returns null when the file can't be read or its text is not a JSON array; parse errors are
	 * only printed.
	 */
	private JSONArray readJsonArray(String filePath) {
		byte[] data = AppUtils.readBytes(context, filePath);
		if (data == null)
			return null;
		JSONArray result = null;
		try {
			result = new JSONArray(new String(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@SuppressWarnings("unused")
	private JSONObject readJsonObject(String filePath) {
		byte[] data = AppUtils.readBytes(context, filePath);
		JSONObject result = null;
		try {
			result = new JSONObject(new String(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Matches on the numeric "level" field and returns 0 when no grade matches.
	 */
	public int getUnlockLevel(int grade){
		int ret = 0;
		JSONArray gradeList = getGradeList();
		if(gradeList != null){
			int len = gradeList.length();
			for(int i = 0; i < len; ++i){
				JSONObject gradeInfo = gradeList.optJSONObject(i);
				if(grade == gradeInfo.optInt("level")){
					ret = gradeInfo.optInt("unlock_lv");
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Matches on the string "grade" field and returns 1.0 when nothing matches. If a matched entry
	 * has no "factor", optDouble yields NaN.
	 */
	public float getGradeFactor(String grade){
		JSONArray gradeList = getGradeList();
		float ret = 1.0f;
		if(gradeList != null){
			int len = gradeList.length();
			for(int i = 0; i < len; ++i){
				JSONObject gradeInfo = gradeList.optJSONObject(i);
				if(grade.equals(gradeInfo.optString("grade"))){
					ret = (float) gradeInfo.optDouble("factor");
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns "??" when no entry has this level.
	 */
	public String getGradeName(int grade){
		String ret = "??";
		JSONArray gradeList = getGradeList();
		if(gradeList != null){
			int len = gradeList.length();
			for(int i = 0; i < len; ++i){
				JSONObject gradeInfo = gradeList.optJSONObject(i);
				if(grade == gradeInfo.optInt("level")){
					ret = gradeInfo.optString("grade");
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Scores map to factors by band: below 200 gives 0, below 400 gives 1, below 500 gives 1.5,
	 * below 700 gives 2, below 900 gives 2.5, and 900 or more gives 3. For example, a score of 450
	 * falls in the 400–499 band and gives 1.5.
	 */
	public float getScoreFactor(int score){
		float result = 3.0f;
		if(score < 200){
			result = 0.0f;
		}else if(score < 400){
			result = 1.0f;
		}else if(score < 500){
			result = 1.5f;
		}else if(score < 700){
			result = 2.0f;
		}else if(score < 900){
			result = 2.5f;
		}
		return result;
	}
	
	/**
	 * For id 5 the key is "Config_ShareContent_ID5", which gets a locale prefix such as
	 * "TW_Config_ShareContent_ID5" on a Taiwan locale. Returns null when the value is missing,
	 * empty or not a JSON object.
	 */
	public JSONObject getShareContentConfig(int id){
		String tag = "Config_ShareContent_ID" + id;
		String localizedTag = LocaleManager.getInstance().getLocalizedPrefix(tag);
		String jsonTxt = com.umeng.analytics.game.UMGameAgent.getConfigParams(context, localizedTag);
		if(jsonTxt == null || "".equals(jsonTxt)){
			return null;
		}
		JSONObject result = null;
		try {
			result = new JSONObject(jsonTxt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
