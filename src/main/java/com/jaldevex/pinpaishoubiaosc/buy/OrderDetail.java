/*
 * Builds a read-only order, with its list of goods, from one element of a service answer. Every
 * field is read with getInt or getString, so an element lacking any key throws JSONException, and
 * through ProtocolManager that reaches the listener as ERROR_DATA. Amounts and counts stay strings
 * as the service sends them; getString turns a JSON number into its text.
 */
package com.jaldevex.pinpaishoubiaosc.buy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail implements Serializable {
	private final int orderId;
	private final String orderNo;
	private final String title;
	private final String orderTotal;
	private final String addTime;
	private final String goodsCount;
	private final String pictureUrl;
	/**
	 * Filled in the order of the "goods" array; an empty array leaves it empty.
	 */
	private final ArrayList<GoodsDetail> goodsList = new ArrayList<GoodsDetail>();

	public OrderDetail(JSONObject json) throws JSONException {
		orderId = json.getInt("orderid");
		orderNo = json.getString("orderno");
		title = json.getString("title");
		orderTotal = json.getString("total");
		addTime = json.getString("addtime");
		goodsCount = json.getString("goodscount");
		pictureUrl = json.getString("picture");
		JSONArray goods = json.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			goodsList.add(new GoodsDetail(goods.getJSONObject(i)));
		}
	}

	public int getOrderId() {
		return orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getTitle() {
		return title;
	}

	public String getOrderTotal() {
		return orderTotal;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public ArrayList<GoodsDetail> getGoodsList() {
		return goodsList;
	}

	/**
	 * One goods line of an order. Like the outer class it is Serializable, so a whole OrderDetail
	 * with its list can be serialized.
	 */
	public static class GoodsDetail implements Serializable {
		private final String name;
		private final String price;
		private final String number;
		private final String subTotal;

		GoodsDetail(JSONObject json) throws JSONException {
			name = json.getString("name");
			price = json.getString("price");
			number = json.getString("number");
			subTotal = json.getString("subtotal");
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getNumber() {
			return number;
		}

		public String getSubTotal() {
			return subTotal;
		}
	}
}
