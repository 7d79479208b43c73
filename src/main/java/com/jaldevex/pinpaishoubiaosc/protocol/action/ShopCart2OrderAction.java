/*
 * Sends a service call whose answer content is ignored. parse returns an empty result, so success
 * only needs the answer text to be a JSON object.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.action;

import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.ShopCart2OrderResult;

import org.json.JSONObject;

public class ShopCart2OrderAction extends SoapAction<ShopCart2OrderResult> {
	public ShopCart2OrderAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ShopCart2OrderResult parse(JSONObject json) {
		return new ShopCart2OrderResult();
	}
}
