/*
 * Sends a service call and ignores what the answer holds. Any JSON object counts as success, while
 * non-JSON text still ends as ERROR_DATA.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.action;

import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.UpdateOrderStatusResult;

import org.json.JSONObject;

public class UpdateOrderStatusAction extends SoapAction<UpdateOrderStatusResult> {
	public UpdateOrderStatusAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected UpdateOrderStatusResult parse(JSONObject json) {
		return new UpdateOrderStatusResult();
	}
}
