package com.jaldevex.pinpaishoubiaosc.protocol.result;

import org.json.JSONObject;

/** A goods item's attributes, as a goods screen reads them; only its shipping fee is used here. */
public class GoodsAttrResult {
	private final String fee;

	public GoodsAttrResult(JSONObject json) {
		fee = json.optString("fee", "0");
	}

	public String getFee() {
		return fee;
	}
}
