/*
 * One process-wide string-keyed store that screens use to pass objects such as the login result.
 * put accepts null, and get returns null both for that and for an unknown key.
 */
package com.jaldevex.pinpaishoubiaosc.utils;

import java.util.HashMap;

public class DataCache {
	private static DataCache instance;

	private final HashMap<String, Object> cache = new HashMap<String, Object>();

	public static synchronized DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}

	public Object get(String key) {
		return cache.get(key);
	}

	public void put(String key, Object value) {
		cache.put(key, value);
	}
}
