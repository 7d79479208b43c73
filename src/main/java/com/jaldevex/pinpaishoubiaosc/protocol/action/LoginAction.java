/*
 * Sends the login parameters and reads the answer into a LoginResult, whose id is 0 when the
 * answer holds none.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.action;

import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAction extends SoapAction<LoginResult> {
	public LoginAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected LoginResult parse(JSONObject json) throws JSONException {
		return new LoginResult(json);
	}
}
