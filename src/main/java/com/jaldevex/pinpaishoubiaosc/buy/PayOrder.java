/*
 * Collects an order's buyer, address, payment and amount fields through setters, then renders them
 * either as the JSON the service takes or as a signed pay string. No field is checked, and
 * anything never set stays null.
 */
package com.jaldevex.pinpaishoubiaosc.buy;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class PayOrder implements Serializable {
	private String userId;
	private String shopId;
	private String shopPhone;
	private String title;
	private String receiver;
	private String phone;
	private String country;
	private String province;
	private String city;
	private String district;
	private String address;
	private String zipCode;
	private String payWay;
	private String shippingFee;
	private String goodsAmount;
	private String goodsJson;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public void setGoodsJson(String goodsJson) {
		this.goodsJson = goodsJson;
	}

	/**
	 * The JSON keys are the service's names, not the field names: receiver goes out as consignee,
	 * phone as mobile and payWay as pay_way. org.json's put with a null value removes the key, so
	 * unset fields are simply absent from the result.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userId);
			json.put("shopid", shopId);
			json.put("shopphone", shopPhone);
			json.put("title", title);
			json.put("consignee", receiver);
			json.put("mobile", phone);
			json.put("country", country);
			json.put("province", province);
			json.put("city", city);
			json.put("district", district);
			json.put("address", address);
			json.put("zipcode", zipCode);
			json.put("pay_way", payWay);
			json.put("shippingfee", shippingFee);
			json.put("goodsamount", goodsAmount);
			json.put("goodsjson", goodsJson);
		} catch (JSONException e) {
			// put throws only for a null key or a non-finite number, and every value here is a
			// String under a fixed key.
			throw new IllegalStateException(e);
		}
		return json;
	}

	/**
	 * Alipay's mobile pay order string for this order, signed SHA1withRSA with the shop's PKCS#8
	 * private key (base64).
	 */
	public String toPayString(String partnerId, String account, String privateKey) {
		// The total is computed before the try, so a null or non-numeric amount throws
		// NullPointerException or NumberFormatException from here, not the
		// IllegalArgumentException below. Example: goodsAmount "128.00" and shippingFee "12.00"
		// give total_fee "140.00", and toPlainString keeps that form with no exponent.
		String content = "partner=\"" + partnerId + "\"&seller_id=\"" + account + "\"&subject=\"" + title
				+ "\"&total_fee=\"" + new BigDecimal(goodsAmount).add(new BigDecimal(shippingFee)).toPlainString() + "\"";
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 signature on one line. URL-encoding then turns its '+', '/'
			// and '=' into percent escapes so they survive inside the pay string.
			String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
			return content + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
		} catch (Exception e) {
			// Any failure in decoding the key or signing ends here, such as a key that is not
			// valid Base64 or not a PKCS#8 RSA key.
			throw new IllegalArgumentException("cannot sign with this private key", e);
		}
	}
}
