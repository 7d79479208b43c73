/*
 * Calls a service method that answers with an "orders" array, each element parsed into an
 * OrderDetail. A single malformed order fails the whole call with ERROR_DATA.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.action;

import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.CompleteOrderResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteOrderAction extends SoapAction<CompleteOrderResult> {
	public CompleteOrderAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected CompleteOrderResult parse(JSONObject json) throws JSONException {
		return new CompleteOrderResult(json);
	}
}
