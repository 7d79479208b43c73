/*
 * Parses the "orders" array into OrderDetail objects in array order. An empty array gives an empty
 * list, and a missing one throws JSONException.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.result;

import com.jaldevex.pinpaishoubiaosc.buy.OrderDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CompleteOrderResult {
	private final ArrayList<OrderDetail> orders = new ArrayList<OrderDetail>();

	public CompleteOrderResult(JSONObject json) throws JSONException {
		JSONArray arr = json.getJSONArray("orders");
		for (int i = 0; i < arr.length(); i++) {
			orders.add(new OrderDetail(arr.getJSONObject(i)));
		}
	}

	public ArrayList<OrderDetail> getOrders() {
		return orders;
	}
}
