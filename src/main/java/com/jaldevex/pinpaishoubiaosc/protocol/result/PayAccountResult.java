/*
 * Holds a shop's pay account: partner id, account and Base64 private key. optString turns each
 * missing key into an empty string.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.result;

import org.json.JSONObject;

public class PayAccountResult {
	private final String partnerId;
	private final String account;
	private final String businessPrivateKey;

	public PayAccountResult(JSONObject json) {
		partnerId = json.optString("partnerid");
		account = json.optString("account");
		businessPrivateKey = json.optString("privatekey");
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getAccount() {
		return account;
	}

	public String getBusinessPrivateKey() {
		return businessPrivateKey;
	}
}
