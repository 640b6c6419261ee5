/*
 * Holds a flat map from string keys to string values that can be passed in a Parcel, built from
 * JSON and written back as JSON text. Nested JSON values are kept as their JSON text, and
 * toJsonString emits text that looks like an object or an array of objects without quotes, so such
 * values come back out as JSON rather than as strings.
 */
package com.lorvevio.wewars.utlis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyDataItem implements Parcelable {
	private static final long serialVersionUID = 7127466226399768333L;
	private HashMap<String, String> values = new HashMap<String, String>();

	public String get(String key) {
		return values.get(key);
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as one map and read back with readHashMap in createFromParcel, so the two must
		// stay paired.
		dest.writeMap(values);
	}

	public static final Parcelable.Creator<AsyDataItem> CREATOR = new Parcelable.Creator<AsyDataItem>() {

		@Override
		public AsyDataItem createFromParcel(Parcel source) {
			AsyDataItem item = new AsyDataItem();
			item.values = source.readHashMap(HashMap.class.getClassLoader());
			return item;
		}

		@Override
		public AsyDataItem[] newArray(int size) {
			return new AsyDataItem[size];
		}
	};

	/**
	 * A null array gives an empty list. Each element's values become strings through optString.
	 * The first element that is not an object ends the loop and keeps the earlier items:
	 * [{"a":1},5,{"b":2}] gives one item.
	 */
	public static List<AsyDataItem> fromJsonArray(JSONArray array) {
		List<AsyDataItem> result = new ArrayList<AsyDataItem>();
		if (array != null) {
			AsyDataItem item;
			JSONObject json;
			int len = array.length();
			for (int i = 0; i < len; i++) {
				try {
					json = array.getJSONObject(i);
					item = new AsyDataItem();
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						item.put(key, json.optString(key));
					}
					result.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * json must be non-null; numbers and nested values are stored as their string form.
	 */
	public static AsyDataItem fromJsonObject(JSONObject json) {
		AsyDataItem item = new AsyDataItem();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			item.put(key, json.optString(key));
		}
		return item;
	}

	/**
	 * Appends to sb when given one and inserts "{" at the length it had on entry, so the returned
	 * string includes any earlier text in sb. For example, a="1" and b="{\"x\":2}" give
	 * {"a":"1","b":{"x":2}}, with key order taken from the HashMap. A null value is written as "".
	 */
	public String toJsonString(StringBuilder sb) {
		int offset = 0;
		if (sb == null) {
			sb = new StringBuilder();
		} else {
			offset = sb.length();
		}
		Set<String> keys = values.keySet();
		for (String key : keys) {
			sb.append("\"").append(key).append("\"").append(":");
			String value = get(key);
			if (value == null) {
				sb.append("\"\"");
			} else if ((value.startsWith("{") && value.endsWith("}"))
					|| (value.startsWith("[{") && value.endsWith("}]"))) {
				sb.append(value);
			} else {
				sb.append(JSONObject.quote(value));
			}
			sb.append(",");
		}
		// Drops the trailing comma only when a key was written, so an empty map gives "{}".
		if (keys.size() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}
		sb.insert(offset, "{");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String toString() {
		return toJsonString(null);
	}
}
