/*
 * Holds a login's user id; optInt gives 0 when "id" is missing or not a number.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.result;

import org.json.JSONObject;

public class LoginResult {
	public int id;

	public LoginResult(JSONObject json) {
		id = json.optInt("id");
	}
}
