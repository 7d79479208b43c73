/*
 * Lets the user pay for a PayOrder taken from the Intent, either through Alipay or cash on
 * delivery. The Alipay button runs a chain of requests, each started from the previous one's
 * success callback. AddOrder creates the order, GetPayAccount fetches the shop's Alipay partner
 * id, account and key, and Alipay.pay runs the payment. Upgradeorders then updates the new order's
 * status before MyOrdersActivity opens and this screen closes. The cash button only offers to dial
 * the shop, and every request step shares one progress dialog through showProgress.
 */
package com.jaldevex.pinpaishoubiaosc.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jaldevex.pinpaishoubiaosc.R;
import com.jaldevex.pinpaishoubiaosc.buy.alipay.Alipay;
import com.jaldevex.pinpaishoubiaosc.protocol.action.AddOrderAction;
import com.jaldevex.pinpaishoubiaosc.protocol.action.PayAccountAction;
import com.jaldevex.pinpaishoubiaosc.protocol.action.UpdateOrderStatusAction;
import com.jaldevex.pinpaishoubiaosc.protocol.base.ProtocolManager;
import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.AddOrderResult;
import com.jaldevex.pinpaishoubiaosc.protocol.result.PayAccountResult;
import com.jaldevex.pinpaishoubiaosc.protocol.result.UpdateOrderStatusResult;
import com.jaldevex.pinpaishoubiaosc.utils.Util;

import org.json.JSONArray;

public class PayWayActivity extends Activity {
	private PayOrder order;
	/**
	 * Flow marker from the Intent; only "buy", ignoring case, enables the Alipay path.
	 */
	private String type;
	
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_way);

		init();
		setAliEvent();
		setCashEvent();
		ImageButton back = (ImageButton) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayWayActivity.this.onBackPressed();
			}
		});
	}
	
	private void init(){
		order =  (PayOrder) getIntent().getSerializableExtra("order");
		type = getIntent().getStringExtra("type");
	}

	private void setAliEvent() {
		Button ali = (Button) findViewById(R.id.pay_ali);
		ali.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For any other type the Alipay button does nothing.
				if(type.equalsIgnoreCase("buy")){
					order.setPayWay("alipay");
					JSONArray arr = new JSONArray();
					// The order is sent as a one-element JSON array under the key "order".
					arr.put(order.toJson());

					AddOrderAction addOrderAction = new AddOrderAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "AddOrder");
					addOrderAction.addJsonParam("order", arr);
					showProgress();
					ProtocolManager.getProtocolManager().submitAction(addOrderAction);

					addOrderAction.setActionListener(new SoapAction.ActionListener<AddOrderResult>() {
						@Override
						public void onSucceed(final AddOrderResult addOrderResult) {
							if (mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							
							PayAccountAction payAccountAction = new PayAccountAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "GetPayAccount");
							// The shop id selects whose Alipay account the server returns.
							payAccountAction.addJsonParam("companyid", order.getShopId());
							payAccountAction.addJsonParam("type", "alipay");
							showProgress();
							ProtocolManager.getProtocolManager().submitAction(payAccountAction);

							payAccountAction.setActionListener(new SoapAction.ActionListener<PayAccountResult>() {

								@Override
								public void onSucceed(PayAccountResult result) {
									if (mProgressDialog.isShowing())
										mProgressDialog.dismiss();
									
									// Both the partner id and the account must be non-empty;
									// otherwise no payment starts and a retry toast is shown
									// instead.
									if(!Util.isEmpty(result.getPartnerId()) && !Util.isEmpty(result.getAccount())){
										Alipay alipay = new Alipay();
										alipay.setOnPayResult(new Alipay.PayResult() {
											@Override
											public void onSuccess() {
												UpdateOrderStatusAction updateOrderStatusAction = new UpdateOrderStatusAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "Upgradeorders");
												// Uses the id the server assigned in AddOrder, not a
												// field of the local PayOrder.
												updateOrderStatusAction.addJsonParam("orderid", addOrderResult.getOrderId());
												showProgress();
												ProtocolManager.getProtocolManager().submitAction(updateOrderStatusAction);

												updateOrderStatusAction.setActionListener(new SoapAction.ActionListener<UpdateOrderStatusResult>() {

													@Override
													public void onSucceed(
															UpdateOrderStatusResult result) {
														// After the status update succeeds the user lands on
														// the orders list, and finish() takes this screen
														// off the back stack.
														Intent intent =  new Intent(PayWayActivity.this,
																MyOrdersActivity.class);
														PayWayActivity.this.startActivity(intent);
														
														PayWayActivity.this.finish();
													}

													@Override
													public void onError(int resultCode) {
														if (mProgressDialog.isShowing())
															mProgressDialog.dismiss();
														Toast.makeText(PayWayActivity.this, "连接超时", Toast.LENGTH_LONG).show();
													}
													
												});
											}

											@Override
											public void onFailed() {

											}
										});
										// The pay string is built from the order plus the fetched
										// partner id, account and private key; the outcome arrives
										// in the PayResult set just above.
										alipay.pay(PayWayActivity.this, order.toPayString(result.getPartnerId(), result.getAccount(), result.getBusinessPrivateKey()));
									}
									else{
										Util.toast(PayWayActivity.this, "获取支付账号失败，请稍后重试");
									}
								}

								@Override
								public void onError(int resultCode) {
									if (mProgressDialog.isShowing())
										mProgressDialog.dismiss();
									Toast.makeText(PayWayActivity.this, "连接超时", Toast.LENGTH_LONG).show();								
								}
							});

						}

						@Override
						public void onError(int resultCode) {
							if (mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							Toast.makeText(PayWayActivity.this, "连接超时", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Same dialog handling as in MyOrdersActivity: the dialog is created once and reused, and
	 * every call schedules its own dismissal 6000 ms later.
	 */
	protected void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this,
					null, getString(R.string.loading));
		} else if (!mProgressDialog.isShowing())
			mProgressDialog.show();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 6000);
	}

	private void setCashEvent() {
		Button cash = (Button) findViewById(R.id.pay_cash);
		cash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cash on delivery sends no order request; "yes" opens the dialer with the shop's
				// number, which ACTION_DIAL fills in without calling, and closes this screen,
				// while "no" just closes the dialog.
				new AlertDialog.Builder(PayWayActivity.this).setTitle("货到付款").setMessage("您已选择货到付款，是否立即拨打商户电话？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("tel:" + order.getShopPhone());
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						PayWayActivity.this.startActivity(intent);
						PayWayActivity.this.finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		});		
	}
}
