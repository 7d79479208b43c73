/*
 * Subclasses differ only in parse. The fields are package-private so that ProtocolManager reads
 * them directly.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call of the shop's SOAP web service: the method, its parameters as one JSON object, and the
 * listener that ProtocolManager hands the answer to.
 */
public abstract class SoapAction<T> {
	public enum ACTION_TYPE {
		ACTION_COMMON
	}

	public interface ActionListener<T> {
		void onSucceed(T result);

		void onError(int resultCode);
	}

	final String method;
	final JSONObject params = new JSONObject();
	ActionListener<T> listener;

	public SoapAction(ACTION_TYPE type, String method) {
		this.method = method;
	}

	/**
	 * Adding an existing key replaces its value. A JSONException, thrown for a null key or a
	 * non-finite double, is rethrown unchecked.
	 */
	public void addJsonParam(String key, Object value) {
		try {
			params.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Read only when the answer is posted to the main looper, so from the main thread it may be
	 * set after submitAction.
	 */
	public void setActionListener(ActionListener<T> listener) {
		this.listener = listener;
	}

	/** Turns the JSON that the service answers into this action's result. */
	protected abstract T parse(JSONObject json) throws JSONException;
}
