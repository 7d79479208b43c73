/*
 * Shows the signed-in user's orders in two tabs, unpaid and completed, each filled by its own
 * OrderLists request. init checks the cached login first, and without a user id it sends the user
 * to LoginActivity instead of building the tabs. getOrderList submits a request with the user id
 * and a type code (1 or 2). On success it builds a CompleteOrderAdapter over the returned list and
 * binds it to the ListView chosen by resId. Tapping a row opens OrderDetailActivity with that
 * order and the same type code, and both requests share one progress dialog through showProgress.
 */
package com.jaldevex.pinpaishoubiaosc.buy;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.pinpaishoubiaosc.R;
import com.jaldevex.pinpaishoubiaosc.main.LoginActivity;
import com.jaldevex.pinpaishoubiaosc.protocol.action.CompleteOrderAction;
import com.jaldevex.pinpaishoubiaosc.protocol.base.ProtocolManager;
import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.CompleteOrderResult;
import com.jaldevex.pinpaishoubiaosc.protocol.result.LoginResult;
import com.jaldevex.pinpaishoubiaosc.utils.DataCache;
import com.jaldevex.pinpaishoubiaosc.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends TabActivity {
	/**
	 * Shared by both list requests; it is created on the first showProgress call and reused after
	 * that, so whichever request finishes first dismisses it for both.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_orders);
		
		init();
		
		ImageButton back = (ImageButton) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrdersActivity.this.onBackPressed();
			}
		});
	}
	
	/**
	 * A cached LoginResult with a non-zero id counts as signed in; a missing entry or id 0
	 * redirects to LoginActivity, and finish() removes this screen so no empty tab host is left
	 * behind.
	 */
	private void init(){
		LoginResult lr = (LoginResult) DataCache.getInstance().get(
				"isLogined");
		if (lr != null && lr.id != 0) {
			TabHost tabHost = getTabHost();
			// Tab contents are views that already exist in the my_orders layout, picked by id.
			tabHost.addTab(tabHost
					.newTabSpec("topay_orders")
					.setIndicator("未支付订单")
					.setContent(R.id.topay_orders));
			tabHost.addTab(tabHost
					.newTabSpec("complete_orders")
					.setIndicator("已完成订单")
					.setContent(R.id.complete_orders));
			
			// Type code 1 fetches unpaid orders into the first tab's list and type 2 completed
			// orders into the second; the same code is later forwarded to the detail screen.
			getOrderList(lr.id, 1, R.id.topay_listview); //未完成
			getOrderList(lr.id, 2, R.id.complete_listview); //已完成
		}
		else{
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			finish();
		}		
	}
	
	/**
	 * type and resId are final because the anonymous listeners below capture them; resId decides
	 * which ListView receives this request's result.
	 */
	private void getOrderList(int userId, final int type, final int resId) {
		CompleteOrderAction orderListAction = new CompleteOrderAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "OrderLists");
		orderListAction.addJsonParam("userid", userId);
		orderListAction.addJsonParam("type", type);
		showProgress();
		ProtocolManager.getProtocolManager().submitAction(orderListAction);

		orderListAction
				.setActionListener(new SoapAction.ActionListener<CompleteOrderResult>() {
					@Override
					public void onSucceed(CompleteOrderResult result) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						
						// orders is captured by the click listener, so a tapped position maps
						// straight back to the OrderDetail at that index in the list the adapter
						// shows.
						final ArrayList<OrderDetail> orders = result.getOrders();
						
						CompleteOrderAdapter adapter = new CompleteOrderAdapter(orders, MyOrdersActivity.this);
						ListView listview = (ListView) findViewById(resId);
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
								OrderDetail order = orders.get(pos);
								Intent intent = new Intent(MyOrdersActivity.this, OrderDetailActivity.class);
								intent.putExtra("order", order);
								
								// Any code other than 1 is sent as 2, which OrderDetailActivity
								// treats as a completed order and hides its pay button.
								if(type == 1){
									intent.putExtra("type", 1);
								}
								else{
									intent.putExtra("type", 2);
								}
								
								MyOrdersActivity.this.startActivity(intent);
							}
						});
						listview.setAdapter(adapter);
					}

					@Override
					public void onError(int resultCode) {
						// Every failure, whatever resultCode is, ends in the same
						// connection-timeout toast.
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						Toast.makeText(MyOrdersActivity.this, "连接超时", Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * Creates the dialog on first use and re-shows it on later calls; each call also posts a
	 * dismissal 6000 ms later, and the empty catch ignores any exception that dismissal throws.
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
	
	/**
	 * Adapter over the returned order list, with the row position doubling as the item id.
	 */
	class CompleteOrderAdapter extends BaseAdapter{
	    private LayoutInflater inflater;
	    private List<OrderDetail> orders;
	    private Context context;
	    
	    public CompleteOrderAdapter(ArrayList<OrderDetail> orders, Context context) {
	    	this.orders = orders;
	    	this.context = context;
		}

		@Override
		public int getCount() {
			return this.orders.size();
		}

		@Override
		public Object getItem(int position) {
			return this.orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row is inflated from my_orders_item and filled with the order's title, total,
		 * number, add time and goods count; the icon is loaded from the order's picture URL
		 * through the ImageLoader singleton.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			OrderDetail order = orders.get(position);
			
		    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View view = inflater.inflate(R.layout.my_orders_item, null);

			TextView title = (TextView) view.findViewById(R.id.order_title);
			TextView sum = (TextView) view.findViewById(R.id.order_sum);
			TextView orderNo = (TextView) view.findViewById(R.id.order_number);
			TextView date = (TextView) view.findViewById(R.id.order_date);
			TextView count = (TextView) view.findViewById(R.id.order_goods_count);
	
			title.setText(order.getTitle());
			sum.setText(order.getOrderTotal());
			orderNo.setText(order.getOrderNo());
			date.setText(order.getAddTime());
			count.setText(order.getGoodsCount());
			
			ImageView icon = (ImageView) view.findViewById(R.id.icon_image);
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(order.getPictureUrl(), icon));
			
			return view;
		}	
	}
}
