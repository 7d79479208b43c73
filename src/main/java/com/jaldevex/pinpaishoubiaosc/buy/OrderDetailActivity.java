/*
 * Shows one order passed in the Intent: its status, its total, its goods list and, for unfinished
 * orders, a pay button. onCreate must call init before setListviewEvent and setPayEvent, because
 * init reads the order that both of them use. Paying forwards the order id and the total to
 * ReceiveAddressActivity.
 */
package com.jaldevex.pinpaishoubiaosc.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.pinpaishoubiaosc.R;
import com.jaldevex.pinpaishoubiaosc.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OrderDetailActivity extends Activity {
	private OrderDetail order;
	
	/**
	 * Status codes matching the type extra that MyOrdersActivity sends.
	 */
	private final int ORDER_INCOMPLETE = 1;
	private final int ORDER_COMPLETE = 2;
	
	/**
	 * A set, so repeated pay clicks add the same order id only once; the whole set is passed as
	 * the orders extra.
	 */
	private HashSet<Integer> checkedIds = new HashSet<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_detail);

		init();
		setListviewEvent();
		setPayEvent();
		ImageButton back = (ImageButton) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDetailActivity.this.onBackPressed();
			}
		});
	}

	private void init() {
		order =  (OrderDetail) getIntent().getSerializableExtra("order");
		// A missing type extra defaults to ORDER_COMPLETE, which hides the pay button; any value
		// other than 2 leaves the button visible and shows the unfinished status.
		int type = getIntent().getIntExtra("type", ORDER_COMPLETE);
		
		if(type == this.ORDER_COMPLETE){
			((TextView) findViewById(R.id.order_status)).setText("已完成");
			findViewById(R.id.pay).setVisibility(View.GONE);
		}
		else
			((TextView) findViewById(R.id.order_status)).setText("未完成");
		
		((TextView) findViewById(R.id.order_total)).setText(order.getOrderTotal());
	}
	
	private void setListviewEvent(){
		// The goods list comes from the same order object that init read, so init must have run
		// first.
		ArrayList<OrderDetail.GoodsDetail> goodsList = order.getGoodsList();
		ListView listview = (ListView) findViewById(R.id.listview);
		
		OrderDetailAdapter adapter = new OrderDetailAdapter(goodsList, this);
		listview.setAdapter(adapter);
	}
	
	private void setPayEvent(){
		Button pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order id goes into the set before the Intent is built, so the set passed on
				// always holds at least this order.
				checkedIds.add(order.getOrderId());
				
				Intent intent = new Intent(OrderDetailActivity.this,
						ReceiveAddressActivity.class);
				// ReceiveAddressActivity receives the marker "cart", the id set and the order
				// total string exactly as shown on screen.
				intent.putExtra("type", "cart");
				intent.putExtra("orders", checkedIds);
				intent.putExtra("goodsAmount", order.getOrderTotal());
				OrderDetailActivity.this.startActivity(intent);
			}
		});		
	}
	
	/**
	 * Adapter over the order's goods items, with one freshly inflated row per item and the
	 * position as the id.
	 */
	class OrderDetailAdapter extends BaseAdapter{
	    private LayoutInflater inflater;
	    private List<OrderDetail.GoodsDetail> orders;
	    private Context context;
	    
	    public OrderDetailAdapter(ArrayList<OrderDetail.GoodsDetail> orders, Context context) {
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

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			OrderDetail.GoodsDetail goods = orders.get(position);
			
		    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View view = inflater.inflate(R.layout.order_detail_item, null);

			TextView title = (TextView) view.findViewById(R.id.order_title);
			TextView price = (TextView) view.findViewById(R.id.order_price);
			TextView number = (TextView) view.findViewById(R.id.order_number);
			TextView sum = (TextView) view.findViewById(R.id.order_sum);
			TextView total = (TextView) view.findViewById(R.id.order_goods_total);
			TextView count = (TextView) view.findViewById(R.id.order_goods_count);
	
			title.setText(goods.getName());
			price.setText(goods.getPrice());
			number.setText(goods.getNumber());
			sum.setText(goods.getSubTotal());
			
			// The count and total views repeat the item's number and subtotal already shown above
			// them.
			count.setText(goods.getNumber());
			total.setText(goods.getSubTotal());
			
			ImageView icon = (ImageView) view.findViewById(R.id.icon_image);
			// The icon uses the enclosing order's picture URL, so every row shows the same image.
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(order.getPictureUrl(), icon));
			
			return view;
		}	
	}
}
