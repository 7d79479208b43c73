/*
 * Hands a signed order string to the Alipay SDK and reports paid or not through one PayResult
 * callback.
 */
package com.jaldevex.pinpaishoubiaosc.buy.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

public class Alipay {
	/**
	 * Matched as a substring of the whole result string, so the status may sit anywhere in it.
	 */
	private static final String PAID = "resultStatus={9000}";

	public interface PayResult {
		void onSuccess();

		void onFailed();
	}

	private PayResult onPayResult;

	public void setOnPayResult(PayResult onPayResult) {
		this.onPayResult = onPayResult;
	}

	/** Runs the SDK's blocking pay call off the main thread; the result comes on the main thread. */
	public void pay(final Activity activity, final String orderInfo) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only an answer containing the 9000 status counts as paid; every other
						// answer, a cancelled payment included, goes to onFailed. onPayResult must
						// be set before this runs.
						if (result.contains(PAID)) {
							onPayResult.onSuccess();
						} else {
							onPayResult.onFailed();
						}
					}
				});
			}
		}).start();
	}
}
