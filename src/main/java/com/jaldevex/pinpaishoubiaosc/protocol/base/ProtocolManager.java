/*
 * One shared instance runs each submitted action on a pooled thread. It wraps the action's JSON
 * parameters in a SOAP envelope and posts it, takes the text of the method's Result element from
 * the XML answer, parses that text as JSON, and lets the action build its result. Success and
 * failure are both posted to the main looper, so listeners never run on the worker thread.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.jaldevex.pinpaishoubiaosc.R;
import com.jaldevex.pinpaishoubiaosc.WiseSiteApplication;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends SoapActions to the shop's web service (the service_url setting) as SOAP 1.1 calls whose
 * one parameter, json, holds the action's parameters; the answer's JSON becomes its result.
 */
public class ProtocolManager {
	/** The service could not be reached, or answered with an error. */
	public static final int ERROR_NETWORK = 1;
	/** The answer was not what the action reads. */
	public static final int ERROR_DATA = 2;

	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * In milliseconds, applied to both connecting and reading, so an unresponsive service can take
	 * up to ten seconds per phase before ERROR_NETWORK.
	 */
	private static final int TIMEOUT = 10000;
	private static ProtocolManager instance;

	/**
	 * A cached pool reuses idle threads and adds new ones as needed, so several actions can be in
	 * flight at once and their answers may arrive in any order.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized ProtocolManager getProtocolManager() {
		if (instance == null) {
			instance = new ProtocolManager();
		}
		return instance;
	}

	/** Sends the action off the main thread; its listener hears the outcome on the main thread. */
	public <T> void submitAction(final SoapAction<T> action) {
		// Read on the calling thread, which needs WiseSiteApplication.onCreate to have set the
		// context first.
		final String url = WiseSiteApplication.getContext().getString(R.string.service_url);
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception here, checked or runtime, falls into the catch below; this
					// includes the call itself, the JSONObject constructor and parse.
					final T result = action.parse(new JSONObject(call(url, action.method, action.params.toString())));
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The listener is read here, on the main thread, so an action whose
							// listener is set on the main thread right after submitAction still
							// gets its answer.
							action.listener.onSucceed(result);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// An IOException covers a refused connection, a timeout and a non-200
							// status. An XmlPullParserException, a JSONException or any runtime
							// exception from parse counts as ERROR_DATA.
							action.listener.onError(e instanceof IOException ? ERROR_NETWORK : ERROR_DATA);
						}
					});
				}
			}
		});
	}

	private static String call(String url, String method, String json) throws IOException, XmlPullParserException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
		// Escaping '&' first keeps the entities added for '<' and '>' from being escaped again, so
		// a<b&c becomes a&lt;b&amp;c. Quotes need no escaping in element text.
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + " xmlns=\"" + NAMESPACE + "\"><json>"
				+ json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</json></" + method + "></soap:Body></soap:Envelope>";
		OutputStream out = conn.getOutputStream();
		out.write(envelope.getBytes("UTF-8"));
		out.close();
		// A SOAP 1.1 fault comes back as HTTP 500, so faults raised by the service are also
		// reported as ERROR_NETWORK.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(method + ": HTTP " + conn.getResponseCode());
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(conn.getInputStream(), "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// For the method Login the element sought is LoginResult. The first match is taken,
			// and nextText returns its text, the JSON string.
			if (event == XmlPullParser.START_TAG && parser.getName().equals(method + "Result")) {
				return parser.nextText();
			}
		}
		throw new XmlPullParserException("no " + method + "Result in the answer");
	}
}
