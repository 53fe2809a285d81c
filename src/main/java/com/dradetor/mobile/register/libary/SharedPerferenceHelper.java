/*
 * Wraps Android SharedPreferences for string values and keeps a snapshot map of one file's entries
 * plus its key list. The two-argument constructor and each saveItTo call refresh that snapshot.
 * getData(key) and getIntData read from the snapshot, while getData(fileName, key) reads the file
 * directly. After the one-argument constructor, the snapshot stays null until a saveItTo(fileName,
 * …) call fills it.
 */
package com.dradetor.mobile.register.libary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class SharedPerferenceHelper {

	/**
	 * The snapshot comes from getAll(). removeAllValue does not refresh it, so it can still list
	 * entries that were cleared.
	 */
	private Map<String, ?> perferenceMap;
	private Context context;
	private ArrayList<String> allKeys;
	private String fileName;

	public SharedPerferenceHelper(Context context) {
		this.context = context;
	}

	public SharedPerferenceHelper(Context context, String fileName) {
		this.context = context;
		this.setFileName(fileName);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				fileName, Context.MODE_PRIVATE);
		perferenceMap = sharedPreferences.getAll();
		setAllKeys(new ArrayList<String>(perferenceMap.keySet()));
	}

	/**
	 * commit writes synchronously. The snapshot then switches to this file, so later getData(key)
	 * calls read whichever file was last written.
	 */
	public void saveItTo(String fileName, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
		perferenceMap = sharedPreferences.getAll();
		setAllKeys(new ArrayList<String>(perferenceMap.keySet()));
	}

	public void removeAllValue(String fileName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public void saveItTo(String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
		perferenceMap = sharedPreferences.getAll();
		setAllKeys(new ArrayList<String>(perferenceMap.keySet()));
	}

	public String getData(String fileName, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				fileName, Context.MODE_PRIVATE);
		// "nil" is returned when the key is absent.
		String restoredText = sharedPreferences.getString(key, "nil");
		return restoredText;
	}

	/**
	 * Gives "" when no snapshot exists yet, null when the key is missing, and otherwise the
	 * value's toString.
	 */
	public String getData(String key) {
		String content = new String();
		if (perferenceMap != null) {
			if (perferenceMap.get(key) != null) {
				content = perferenceMap.get(key).toString();
			} else {
				content = null;
			}
		}
		return content;
	}

	/**
	 * Gives -1 both for a missing key and when no snapshot exists, so a stored "-1" looks the
	 * same. A non-numeric value throws NumberFormatException.
	 */
	public int getIntData(String key) {
		if (perferenceMap != null) {
			if (perferenceMap.get(key) != null)
				return Integer.parseInt(perferenceMap.get(key).toString());
		}
		return -1;
	}

	public ArrayList<String> getAllKeys() {
		return allKeys;
	}

	public void setAllKeys(ArrayList<String> allKeys) {
		this.allKeys = allKeys;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
