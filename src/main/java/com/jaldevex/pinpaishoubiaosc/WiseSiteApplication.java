/*
 * Keeps a process-wide handle to the running Application and one GoodsAttrResult that screens
 * share. onCreate fills the static handle, so getContext returns null until the framework has
 * created the application.
 */
package com.jaldevex.pinpaishoubiaosc;

import android.app.Application;

import com.jaldevex.pinpaishoubiaosc.protocol.result.GoodsAttrResult;

import org.json.JSONObject;

public class WiseSiteApplication extends Application {
	private static WiseSiteApplication context;

	/** Stored by a goods screen; until then an empty one, whose fee reads "0". */
	private GoodsAttrResult goodsAttrResult = new GoodsAttrResult(new JSONObject());

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static WiseSiteApplication getContext() {
		return context;
	}

	public GoodsAttrResult getGoodsAttrResult() {
		return goodsAttrResult;
	}

	public void setGoodsAttrResult(GoodsAttrResult goodsAttrResult) {
		this.goodsAttrResult = goodsAttrResult;
	}
}
