/*
 * Calls a service method whose answer carries an "orderid", read into AddOrderResult. A missing or
 * non-integer id ends the call in onError.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.action;

import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.AddOrderResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderAction extends SoapAction<AddOrderResult> {
	public AddOrderAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected AddOrderResult parse(JSONObject json) throws JSONException {
		return new AddOrderResult(json);
	}
}
