/*
 * Holds a fee read as text; an absent "fee" gives "0".
 */
package com.jaldevex.pinpaishoubiaosc.protocol.result;

import org.json.JSONObject;

public class GoodsAttrResult {
	private final String fee;

	public GoodsAttrResult(JSONObject json) {
		fee = json.optString("fee", "0");
	}

	public String getFee() {
		return fee;
	}
}
