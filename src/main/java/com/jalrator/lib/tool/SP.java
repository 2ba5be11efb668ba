package com.jalrator.lib.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrator.lib.core.custom.CustomApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences wrapper: one preference file per name, over the application context.
 * Lists and objects are stored as JSON text. Every write is committed synchronously.
 */
public class SP {
	private final SharedPreferences preferences;

	private SP(String name) {
		preferences = CustomApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SP getInstance(String name) {
		return new SP(name);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	/** 0 when the key is absent. */
	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	/** The stored list in its order, or null when the key is absent. */
	public List<String> getStringList(String key) {
		String json = preferences.getString(key, null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
		}.getType());
	}

	public Editor edit() {
		return new Editor(preferences.edit());
	}

	public static class Editor {
		private final SharedPreferences.Editor editor;

		private Editor(SharedPreferences.Editor editor) {
			this.editor = editor;
		}

		public Editor put(String key, boolean value) {
			editor.putBoolean(key, value);
			return this;
		}

		public Editor put(String key, int value) {
			editor.putInt(key, value);
			return this;
		}

		/** The object is stored as JSON. */
		public Editor put(String key, Object value) {
			editor.putString(key, new Gson().toJson(value));
			return this;
		}

		public Editor remove(String key) {
			editor.remove(key);
			return this;
		}

		/** Writes synchronously. */
		public boolean commit() {
			return editor.commit();
		}
	}
}
