/*
 * Collects a delivery address and turns it into an order. The launching intent picks one of two
 * paths: "buy" carries one item with its JSON and amount, while "cart" carries a set of cart ids.
 * Three chained region lookups fill the province, city and district spinners. Each selection
 * stores its id in a field and starts the next lookup. The submit button checks the form and those
 * ids, then either builds a PayOrder and opens PayWayActivity, or sends a cart-to-order request
 * and opens MyOrdersActivity when it succeeds. Every request shares the one progress dialog
 * managed by showProgress.
 */
package com.jaldevex.pinpaishoubiaosc.buy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.pinpaishoubiaosc.R;
import com.jaldevex.pinpaishoubiaosc.WiseSiteApplication;
import com.jaldevex.pinpaishoubiaosc.protocol.action.RegionAction;
import com.jaldevex.pinpaishoubiaosc.protocol.action.ShopCart2OrderAction;
import com.jaldevex.pinpaishoubiaosc.protocol.base.ProtocolManager;
import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.BussnissItem;
import com.jaldevex.pinpaishoubiaosc.protocol.result.GoodsAttrResult;
import com.jaldevex.pinpaishoubiaosc.protocol.result.LoginResult;
import com.jaldevex.pinpaishoubiaosc.protocol.result.RegionResult;
import com.jaldevex.pinpaishoubiaosc.protocol.result.ShopCart2OrderResult;
import com.jaldevex.pinpaishoubiaosc.utils.DataCache;
import com.jaldevex.pinpaishoubiaosc.utils.Util;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

public class ReceiveAddressActivity extends Activity {
	private ProgressDialog mProgressDialog;
	/**
	 * Either "buy" or "cart", compared case-insensitively here and on submit. The intent must
	 * supply it, since a null value throws in init. Any other value leaves both order paths
	 * unused.
	 */
	private String type;
	/**
	 * Set only on the "buy" path. Submit reads its shop id, phone and title.
	 */
	private BussnissItem goods;
	/**
	 * Set only on the "cart" path. These are the cart ids sent as "carid".
	 */
	private HashSet<Integer> payIds;
	/**
	 * Taken from the application-wide holder rather than the intent. Both paths read the shipping
	 * fee from it.
	 */
	private GoodsAttrResult detail;
	private String goodsAmount;
	private String goodsJson;

	/**
	 * Each region id stays null until its spinner reports a selection. Submit refuses to continue
	 * while any of the three is empty.
	 */
	private String selectedProvinceId;
	private String selectedCityId;
	private String selectedDistrictId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_address);

		// init must run first, because both the spinner chain and the submit handler depend on the
		// fields it fills. setSpinnerEvent starts the province request right away.
		init();
		setSpinnerEvent();
		setSubmit();
		ImageButton back = (ImageButton) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void init() {
		type = getIntent().getStringExtra("type");
		detail = WiseSiteApplication.getContext().getGoodsAttrResult();
		goodsAmount = getIntent().getStringExtra("goodsAmount");
		// Only the extras for the chosen path are read, so the other path's fields stay null.
		if (type.equalsIgnoreCase("buy")) {
			goods = (BussnissItem) getIntent()
					.getSerializableExtra("goods");
			goodsJson = getIntent().getStringExtra("goodsJson");
		} else if (type.equalsIgnoreCase("cart")) {
			payIds = (HashSet<Integer>) getIntent().getSerializableExtra(
					"orders");
		}
	}

	/**
	 * Each lookup uses the "PcdLink" call, with type 0 for provinces under parent 0, type 1 for
	 * cities under a province, and type 2 for districts under a city. Each level's listener is
	 * created inside the previous level's success callback, so every response's node list is
	 * captured for its own spinner.
	 */
	private void setSpinnerEvent() {
		// 获得省
		final RegionAction regionAction = new RegionAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "PcdLink");
		regionAction.addJsonParam("parentid", 0);
		regionAction.addJsonParam("type", 0);
		showProgress();
		ProtocolManager.getProtocolManager().submitAction(regionAction);
		regionAction.setActionListener(new SoapAction.ActionListener<RegionResult>() {
			@Override
			public void onSucceed(final RegionResult result) {
				// Spinner positions index both this node list and the name list given to the
				// adapter, so getRegions and getRegionNames must come back in the same order.
				final ArrayList<RegionResult.RegionNode> provinces = result.getRegions();
				// Only the province response dismisses the dialog here. The city and district
				// lookups leave it to the timed dismissal in showProgress.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Spinner province = (Spinner) findViewById(R.id.province);
				province.setSelected(false);
				ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
						ReceiveAddressActivity.this,
						android.R.layout.simple_spinner_item,
						result.getRegionNames());
				province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
						// The spinner reports position 0 as soon as its adapter is set, so the
						// first province is chosen and its cities load at once.
						selectedProvinceId = provinces.get(pos).getId();

						final RegionAction regionAction = new RegionAction(
								SoapAction.ACTION_TYPE.ACTION_COMMON,
								"PcdLink");
						// The parent id is the province id just stored, so every new province
						// choice reloads its cities.
						regionAction.addJsonParam("parentid", selectedProvinceId);
						regionAction.addJsonParam("type", 1);
						showProgress();
						ProtocolManager.getProtocolManager().submitAction(
								regionAction);
						regionAction
								.setActionListener(new SoapAction.ActionListener<RegionResult>() {
									@Override
									public void onSucceed(
											final RegionResult result) {
										final ArrayList<RegionResult.RegionNode> cities = result
												.getRegions();
										Spinner city = (Spinner) findViewById(R.id.city);
										ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
												ReceiveAddressActivity.this,
												android.R.layout.simple_spinner_item,
												result.getRegionNames());
										city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											@Override
											public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
												// The city id is overwritten before the district
												// request goes out. Until that request succeeds,
												// selectedDistrictId still holds the district picked
												// under the earlier city.
												selectedCityId = cities.get(pos).getId();
												final RegionAction regionAction = new RegionAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "PcdLink");
												regionAction.addJsonParam("parentid", selectedCityId);
												regionAction.addJsonParam("type", 2);
												showProgress();
												ProtocolManager.getProtocolManager().submitAction(regionAction);
												regionAction.setActionListener(new SoapAction.ActionListener<RegionResult>() {
													@Override
													public void onSucceed(final RegionResult result) {
														final ArrayList<RegionResult.RegionNode> districts = result.getRegions();
														Spinner district = (Spinner) findViewById(R.id.district);
														ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(ReceiveAddressActivity.this, android.R.layout.simple_spinner_item, result.getRegionNames());
														// Setting its adapter immediately selects the first
														// district.
														district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
															@Override
															public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
																selectedDistrictId = districts.get(pos).getId();
															}

															@Override
															public void onNothingSelected(AdapterView<?> av) {
															}
														});
														// Setting the adapter after the listener lets the
														// automatic first selection fill selectedDistrictId
														// without user input.
														district.setAdapter(districtAdapter);
													}

													@Override
													public void onError(int resultCode) {
														// Clearing the id makes submit stop at the district
														// check rather than send a stale district.
														selectedDistrictId = null;
														Toast.makeText(ReceiveAddressActivity.this, "连接超时", Toast.LENGTH_LONG).show();
													}
												});
											}

											@Override
											public void onNothingSelected(AdapterView<?> av) {
											}
										});
										// As with provinces, setting the adapter fires a selection
										// at position 0, which loads the first city's districts.
										city.setAdapter(cityAdapter);
									}

									@Override
									public void onError(int resultCode) {
										// Both lower levels are cleared because the old city and
										// district no longer match the province just chosen. For
										// example, if switching province fails here, submit stops
										// at "请选择要发往的城市".
										selectedCityId = null;
										selectedDistrictId = null;
										Toast.makeText(ReceiveAddressActivity.this, "连接超时", Toast.LENGTH_LONG).show();
									}
								});
					}

					@Override
					public void onNothingSelected(AdapterView<?> av) {
						Util.toast(ReceiveAddressActivity.this, "请选择您所在的省份");
					}
				});
				province.setAdapter(provinceAdapter);
			}

			@Override
			public void onError(int resultCode) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(ReceiveAddressActivity.this, "连接超时", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void setSubmit() {
		Button ok = (Button) findViewById(R.id.address_ok);
		ok.setOnClickListener(new Button.OnClickListener() {

			// Kept on the listener instance and replaced by a new PayOrder on each "buy" click.
			private PayOrder order;

			@Override
			public void onClick(View v) {
				String receiver = ((TextView) findViewById(R.id.receiver))
						.getText().toString();
				String phone = ((TextView) findViewById(R.id.phone)).getText()
						.toString();
				String address = ((TextView) findViewById(R.id.address))
						.getText().toString();
				String zipCode = ((TextView) findViewById(R.id.zipCode))
						.getText().toString();

				// The checks run in the order of the form. The first empty value shows its toast
				// and ends the click, so at most one message appears.
				if (Util.isEmpty(receiver)) {
					Util.toast(getApplicationContext(), "请填写收货人");
					return;
				}
				if (Util.isEmpty(phone)) {
					Util.toast(getApplicationContext(), "请填写联系人手机");
					return;
				}
				if (Util.isEmpty(selectedProvinceId)) {
					Util.toast(getApplicationContext(), "请选择要发往的省份");
					return;
				}
				if (Util.isEmpty(selectedCityId)) {
					Util.toast(getApplicationContext(), "请选择要发往的城市");
					return;
				}
				if (Util.isEmpty(selectedDistrictId)) {
					Util.toast(getApplicationContext(), "请选择要发往的区/县");
					return;
				}
				if (Util.isEmpty(address)) {
					Util.toast(getApplicationContext(), "请填写详细地址");
					return;
				}
				if (Util.isEmpty(zipCode)) {
					Util.toast(getApplicationContext(), "请填写邮政编码");
					return;
				}

				if (type.equalsIgnoreCase("buy")) {
					order = new PayOrder();
					// A missing login entry and a login id of 0 both give user id "0".
					LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined"); 
					if (lr == null || lr.id == 0) {
						order.setUserId("0");
					} else {
						order.setUserId(String.valueOf(lr.id));
					}
					order.setShopId(String.valueOf(goods.shopId));
					order.setShopPhone(goods.phone);
					order.setTitle(goods.title);
					order.setReceiver(receiver);
					order.setPhone(phone);
					// Country is fixed at "0" and the pay way at "1". The cart path sends the same
					// two values.
					order.setCountry("0");
					order.setProvince(selectedProvinceId);
					order.setCity(selectedCityId);
					order.setDistrict(selectedDistrictId);
					order.setAddress(address);
					order.setZipCode(zipCode);
					order.setPayWay("1");
					order.setShippingFee(detail.getFee());
					order.setGoodsAmount(goodsAmount);
					order.setGoodsJson(goodsJson);
					
					JSONArray arr = new JSONArray();
					arr.put(order.toJson());
					Intent intent = new Intent(ReceiveAddressActivity.this, PayWayActivity.class);
					intent.putExtra("type", "buy");
					Bundle bundle = new Bundle();
					// Passing the order through a Bundle as Serializable requires PayOrder to
					// implement Serializable. PayWayActivity gets the order object itself rather
					// than its JSON.
					bundle.putSerializable("order", order);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (type.equalsIgnoreCase("cart")) {
					final ShopCart2OrderAction cartOrderAction = new ShopCart2OrderAction(
							SoapAction.ACTION_TYPE.ACTION_COMMON,
							"ShopCarOrder");
					// The cart ids are copied from the HashSet, so their order in the array
					// follows the set's iteration order.
					JSONArray ids = new JSONArray();
					for (Integer id : payIds) {
						ids.put(id);
					}
					cartOrderAction.addJsonParam("carid", ids);
					// This uses the same login rule as the "buy" path, but sends a numeric 0
					// rather than the string "0".
					LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
					if (lr == null || lr.id == 0) {
						cartOrderAction.addJsonParam("userid", 0);
					} else {
						cartOrderAction.addJsonParam("userid", lr.id);
					}
					cartOrderAction.addJsonParam("consignee", receiver);
					cartOrderAction.addJsonParam("mobile", phone);
					cartOrderAction.addJsonParam("country", "0");
					cartOrderAction.addJsonParam("province", selectedProvinceId);
					cartOrderAction.addJsonParam("city", selectedCityId);
					cartOrderAction.addJsonParam("district", selectedDistrictId);
					cartOrderAction.addJsonParam("address", address);
					cartOrderAction.addJsonParam("zipcode", zipCode);
					cartOrderAction.addJsonParam("pay_way", "1");
					cartOrderAction.addJsonParam("shippingfee", detail.getFee());
					cartOrderAction.addJsonParam("goodsamount", goodsAmount);
					showProgress();
					ProtocolManager.getProtocolManager().submitAction(
							cartOrderAction);
					cartOrderAction
							.setActionListener(new SoapAction.ActionListener<ShopCart2OrderResult>() {
								@Override
								public void onSucceed(
										final ShopCart2OrderResult result) {
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									// A successful response is not inspected. Reaching onSucceed
									// is enough to move on to the orders list.
									Intent intent = new Intent(
											ReceiveAddressActivity.this,
											MyOrdersActivity.class);
									startActivity(intent);
								}

								@Override
								public void onError(int resultCode) {
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									Toast.makeText(ReceiveAddressActivity.this, "连接超时", Toast.LENGTH_LONG).show();
								}
							});
				}
			}
		});
	}

	/**
	 * Creates the dialog on the first call, re-shows it on later calls, and posts a dismissal 6000
	 * ms after each call. An earlier timer can therefore end a later request's dialog. For
	 * example, with calls at 0 s and 4 s, the dialog closes at 6 s even if the second request is
	 * still pending.
	 */
	protected void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.loading));
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any exception thrown while dismissing the dialog is caught and ignored.
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 6000);
	}
}
