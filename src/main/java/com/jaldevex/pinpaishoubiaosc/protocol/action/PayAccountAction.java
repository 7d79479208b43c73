/*
 * Reads a shop's pay account answer into PayAccountResult. Missing keys become empty strings, so
 * absent fields never make this parse fail.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.action;

import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.PayAccountResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAccountAction extends SoapAction<PayAccountResult> {
	public PayAccountAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected PayAccountResult parse(JSONObject json) throws JSONException {
		return new PayAccountResult(json);
	}
}
