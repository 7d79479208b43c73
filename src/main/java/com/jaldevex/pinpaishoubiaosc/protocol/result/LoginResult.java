package com.jaldevex.pinpaishoubiaosc.protocol.result;

import org.json.JSONObject;

/** The Login answer: the user's id, 0 when the name or password is refused. */
public class LoginResult {
	public int id;

	public LoginResult(JSONObject json) {
		id = json.optInt("id");
	}
}
