/*
 * Stand-in for the Alipay SDK's PayTask, the one class of that SDK that buy.alipay.Alipay calls.
 * Alipay's payment service can't be had here, so nothing is paid: it answers "cancelled" (6001),
 * unless a test's own call to setPaid(true) makes it answer "paid" (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only. */
	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}

	/**
	 * Ignores both arguments, unlike Alipay's SDK, which runs a real payment.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + (paid ? 9000 : 6001) + "};memo={};result={}";
	}
}
