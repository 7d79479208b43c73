/*
 * Holds the id of the order the service just created; a missing or non-integer "orderid" throws.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.result;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderResult {
	private final int orderId;

	public AddOrderResult(JSONObject json) throws JSONException {
		orderId = json.getInt("orderid");
	}

	public int getOrderId() {
		return orderId;
	}
}
