/*
 * Reads and writes strings in the private SharedPreferences file "dunkData" through one editor
 * created in the constructor; setData and clear only stage changes until commit writes them.
 */
package com.dortalix.dunk.operation;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveData {

	private String fileName = "dunkData";
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor = null;

	public SaveData(Context con) {
		this.sharedPreferences = con.getSharedPreferences(this.fileName,
				Context.MODE_PRIVATE);
		this.editor = this.sharedPreferences.edit();
	}

	/**
	 * Stores a string under the given key; call commit() to persist it.
	 */
	public void setData(String key, String value) {
		this.editor.putString(key, value);
	}

	public void commit() {
		this.editor.commit();
	}

	public String getData(String key) {
		// A missing key returns the four-letter string "null", not a Java null, so callers compare
		// against that text.
		return this.sharedPreferences.getString(key, "null");

	}

	public void clear() {
		this.editor.clear();
		
	}

}
