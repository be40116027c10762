/*
 * Holds one shared Gson instance, built once when the class loads.
 */
package com.teltador.xingdyg.utils;

import com.google.gson.Gson;

public class GsonUtils {
	private static final Gson gson;
	static {
		gson = new Gson();
	}

	private GsonUtils() {
	}

	public static Gson getGson() {
		return gson;
	}
}
