/*
 * Small helpers: an empty-text test, where null and "" count as empty but spaces do not, and a
 * short toast.
 */
package com.jaldevex.pinpaishoubiaosc.utils;

import android.content.Context;
import android.widget.Toast;

public class Util {
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
