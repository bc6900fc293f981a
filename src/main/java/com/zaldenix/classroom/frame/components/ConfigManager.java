package com.zaldenix.classroom.frame.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zaldenix.classroom.frame.runtimedata.RuntimeManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Settings kept in the application's SharedPreferences; the preferences are looked up at each call.
 */
public class ConfigManager {
	private static final String PREFS_NAME = "config";

	private static ConfigManager instance;

	public static synchronized ConfigManager Instance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * The preferences are fetched anew on every call, so RuntimeManager's application context has
	 * to be set before the first load or put; until then it is null and the call throws.
	 */
	private SharedPreferences prefs() {
		return RuntimeManager.getApplicationContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 0 when absent */
	public int loadInt(String key) {
		return prefs().getInt(key, 0);
	}

	public void putInt(String key, int value) {
		// commit writes to disk before returning, so every put blocks the calling thread until the
		// value is stored.
		prefs().edit().putInt(key, value).commit();
	}

	/** null when absent */
	public String loadString(String key) {
		return prefs().getString(key, null);
	}

	public void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	/** Stores a serializable object as the Base64 text of its serialized form. */
	public void putString(String key, Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Throws NotSerializableException when the value or anything it references is not
		// Serializable, and nothing is stored then.
		out.writeObject(value);
		out.close();
		putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
	}

	/** false when absent */
	public boolean loadBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}
