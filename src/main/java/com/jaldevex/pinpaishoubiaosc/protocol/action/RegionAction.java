/*
 * Calls a service method that answers with a "regions" array of id and name pairs. A missing array
 * or pair key ends in ERROR_DATA.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.action;

import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.RegionResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionAction extends SoapAction<RegionResult> {
	public RegionAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected RegionResult parse(JSONObject json) throws JSONException {
		return new RegionResult(json);
	}
}
