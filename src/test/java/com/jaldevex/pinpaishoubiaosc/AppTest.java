/*
 * Robolectric tests that drive the screens end to end against a ShopService started on the port of
 * the service_url setting, so ProtocolManager's HTTP calls reach it. Before each test the login
 * entry in DataCache is cleared. After each test the service is stopped and PayTask is set back to
 * unpaid. Helpers start screens with a given user id, follow started intents to the next screen,
 * wait on the main looper for answers, and fill the address form. Each test then checks what the
 * user would see or what the service received.
 */
package com.jaldevex.pinpaishoubiaosc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jaldevex.pinpaishoubiaosc.buy.MyOrdersActivity;
import com.jaldevex.pinpaishoubiaosc.buy.OrderDetailActivity;
import com.jaldevex.pinpaishoubiaosc.buy.PayOrder;
import com.jaldevex.pinpaishoubiaosc.buy.PayWayActivity;
import com.jaldevex.pinpaishoubiaosc.buy.ReceiveAddressActivity;
import com.jaldevex.pinpaishoubiaosc.main.LoginActivity;
import com.jaldevex.pinpaishoubiaosc.protocol.action.RegionAction;
import com.jaldevex.pinpaishoubiaosc.protocol.base.ProtocolManager;
import com.jaldevex.pinpaishoubiaosc.protocol.base.SoapAction;
import com.jaldevex.pinpaishoubiaosc.protocol.result.BussnissItem;
import com.jaldevex.pinpaishoubiaosc.protocol.result.GoodsAttrResult;
import com.jaldevex.pinpaishoubiaosc.protocol.result.LoginResult;
import com.jaldevex.pinpaishoubiaosc.protocol.result.RegionResult;
import com.jaldevex.pinpaishoubiaosc.utils.DataCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopservice.ShopService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private ShopService service;

	@Before
	public void startService() throws Exception {
		// DataCache is one instance for the whole process, so a login left by an earlier test
		// would otherwise carry over.
		DataCache.getInstance().put("isLogined", null);
		service = ShopService.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.service_url)).getPort());
	}

	@After
	public void stopService() {
		service.stop();
		PayTask.setPaid(false);
	}

	/** Runs the main thread until the condition holds, while the service answers on other threads. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Each of up to 500 rounds sleeps 10 ms so worker threads can answer, then runs 10 ms of
		// main-looper time so their posted callbacks run. That is about five seconds before the
		// final assert fails.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(condition.call());
	}

	private static <T extends Activity> T start(Class<T> type, int userId) throws Exception {
		// Stores a LoginResult with the given id as the logged-in user. With id 0,
		// MyOrdersActivity finishes and opens LoginActivity, as the login test shows.
		DataCache.getInstance().put("isLogined", new LoginResult(new JSONObject().put("id", userId)));
		return Robolectric.buildActivity(type).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, and the assert fails if it targets another
		// class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(View view, int textId) {
		return ((TextView) view.findViewById(textId)).getText().toString();
	}

	private static void type(Activity activity, int textId, String text) {
		((TextView) activity.findViewById(textId)).setText(text);
	}

	private static View row(Activity activity, int listId, int position) throws Exception {
		ListView list = activity.findViewById(listId);
		// A list may get its adapter only after the service answers, so the wait comes first.
		await(() -> list.getAdapter() != null);
		return list.getAdapter().getView(position, null, list);
	}

	private static int count(Activity activity, int listId) throws Exception {
		// The row is built only to wait for the adapter and is then thrown away.
		row(activity, listId, 0);
		return ((ListView) activity.findViewById(listId)).getCount();
	}

	/** Robolectric's setSelection(int) reports the choice twice; setSelection(int, boolean) once. */
	@SuppressWarnings("unchecked")
	private static void choose(Activity activity, int spinnerId, String name) throws Exception {
		Spinner spinner = activity.findViewById(spinnerId);
		await(() -> spinner.getAdapter() != null && ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(name) >= 0);
		// The main looper runs for 100 ms before and after the selection, so callbacks already
		// queued and those the selection posts are handled before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(name), false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Fills the fields, keeping the regions shown first: 广东省, 广州市, 天河区. */
	private static void fill(ReceiveAddressActivity screen) throws Exception {
		type(screen, R.id.receiver, "王五");
		type(screen, R.id.phone, "13800000000");
		choose(screen, R.id.district, "天河区");
		type(screen, R.id.address, "中山东路1号");
		type(screen, R.id.zipCode, "315000");
	}

	private static PayWayActivity buy(int shopId, String phone) throws Exception {
		BussnissItem goods = new BussnissItem();
		goods.shopId = shopId;
		goods.phone = phone;
		goods.title = "机械表";
		// A fee of 12.00 goes into the shared GoodsAttrResult, where the screens read the shipping
		// fee. With goodsAmount 128.00, two at 64.00, the paid order totals 140.00.
		WiseSiteApplication.getContext().setGoodsAttrResult(new GoodsAttrResult(new JSONObject().put("fee", "12.00")));
		Intent intent = new Intent().putExtra("type", "buy").putExtra("goods", goods).putExtra("goodsAmount", "128.00")
				.putExtra("goodsJson", "[{\"name\":\"机械表\",\"price\":\"64.00\",\"number\":\"2\"}]");
		DataCache.getInstance().put("isLogined", new LoginResult(new JSONObject().put("id", 1)));
		ReceiveAddressActivity address = Robolectric.buildActivity(ReceiveAddressActivity.class, intent).setup().get();
		fill(address);
		address.findViewById(R.id.address_ok).performClick();
		return next(address, PayWayActivity.class);
	}

	/** What the listener heard on the main thread: the region names, or "error" and the code. */
	private static List<String> submit(String method) throws Exception {
		RegionAction action = new RegionAction(SoapAction.ACTION_TYPE.ACTION_COMMON, method);
		// The same three parameters are sent whatever method is named.
		action.addJsonParam("parentid", 1);
		action.addJsonParam("type", 1);
		action.addJsonParam("companyid", 1);
		ProtocolManager.getProtocolManager().submitAction(action);
		List<String> heard = new ArrayList<>();
		// Set after submitAction. The listener is read only in the runnable posted to the main
		// looper, and that runs no earlier than await idles it.
		action.setActionListener(new SoapAction.ActionListener<RegionResult>() {
			@Override
			public void onSucceed(RegionResult result) {
				assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
				heard.addAll(result.getRegionNames());
			}

			@Override
			public void onError(int resultCode) {
				heard.add("error " + resultCode);
			}
		});
		await(() -> !heard.isEmpty());
		return heard;
	}

	@Test
	public void serviceCallsAnswerOnTheMainThreadOrGoToOnError() throws Exception {
		assertEquals(List.of("广州市", "深圳市"), submit("PcdLink"));
		// The GetPayAccount answer is JSON that RegionResult cannot read, so the call gives
		// ERROR_DATA instead of a list.
		assertEquals(List.of("error " + ProtocolManager.ERROR_DATA), submit("GetPayAccount"));
		service.stop();
		// With the service stopped the connection is refused, an IOException, so the call gives
		// ERROR_NETWORK.
		assertEquals(List.of("error " + ProtocolManager.ERROR_NETWORK), submit("PcdLink"));
	}

	@Test
	public void logInRefusedThenAcceptedListsBothTabs() throws Exception {
		// User 0 counts as not logged in, so the orders screen finishes and starts the login
		// screen.
		MyOrdersActivity launcher = start(MyOrdersActivity.class, 0);
		assertTrue(launcher.isFinishing());
		LoginActivity login = next(launcher, LoginActivity.class);
		type(login, R.id.username, "zhangsan");
		type(login, R.id.password, "000000");
		login.findViewById(R.id.login).performClick();
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		await(login::isFinishing);
		MyOrdersActivity orders = next(login, MyOrdersActivity.class);
		assertEquals("机械表一只", text(row(orders, R.id.topay_listview, 0), R.id.order_title));
		assertEquals("2026000002", text(row(orders, R.id.topay_listview, 1), R.id.order_number));
		View strap = row(orders, R.id.complete_listview, 0);
		assertEquals("手表表带", text(strap, R.id.order_title));
		assertEquals(1, count(orders, R.id.complete_listview));
		// ImageLoader loads the icon on its own thread, so its drawable appears only after
		// waiting.
		await(() -> ((ImageView) strap.findViewById(R.id.icon_image)).getDrawable() != null);
	}

	@Test
	public void withNoServiceMyOrdersSaysTimeout() throws Exception {
		service.stop();
		start(MyOrdersActivity.class, 1);
		// A refused connection on the orders request shows the timeout toast.
		await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static OrderDetailActivity detail(int listId, int position) throws Exception {
		MyOrdersActivity orders = start(MyOrdersActivity.class, 1);
		row(orders, listId, position);
		((ListView) orders.findViewById(listId)).performItemClick(null, position, position);
		return next(orders, OrderDetailActivity.class);
	}

	@Test
	public void aTappedRowOpensItsDetail() throws Exception {
		OrderDetailActivity unpaid = detail(R.id.topay_listview, 1);
		View screen = unpaid.findViewById(android.R.id.content);
		View goods = row(unpaid, R.id.listview, 0);
		// Status, order total and the first goods line are joined into one string, so a single
		// assert shows all four values.
		assertEquals("未完成 610.00 石英表 600.00", text(screen, R.id.order_status) + " " + text(screen, R.id.order_total)
				+ " " + text(goods, R.id.order_title) + " " + text(goods, R.id.order_goods_total));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.pay).getVisibility());

		OrderDetailActivity complete = detail(R.id.complete_listview, 0);
		assertEquals("已完成", text(complete.findViewById(android.R.id.content), R.id.order_status));
		assertEquals(View.GONE, complete.findViewById(R.id.pay).getVisibility());
		complete.findViewById(R.id.title_back).performClick();
		assertTrue(complete.isFinishing());
	}

	private static ReceiveAddressActivity cart() throws Exception {
		OrderDetailActivity detail = detail(R.id.topay_listview, 0);
		detail.findViewById(R.id.pay).performClick();
		ReceiveAddressActivity address = next(detail, ReceiveAddressActivity.class);
		fill(address);
		return address;
	}

	@Test
	public void theCartPathCompletesTheOrder() throws Exception {
		ReceiveAddressActivity address = cart();
		// After the province changes, the district is chosen again from the regions loaded for
		// that province, while the city stays on the first one shown.
		choose(address, R.id.province, "浙江省");
		choose(address, R.id.district, "西湖区");
		address.findViewById(R.id.address_ok).performClick();
		// peek leaves the intent in place, so the following next can still take it.
		await(() -> shadowOf(address).peekNextStartedActivity() != null);
		MyOrdersActivity orders = next(address, MyOrdersActivity.class);
		assertEquals("机械表一只", text(row(orders, R.id.complete_listview, 0), R.id.order_title));
		assertEquals(1, count(orders, R.id.topay_listview));
		JSONObject placed = service.orders.get(1);
		// The service recorded the cart order with region ids 2, 21 and 211 and a goods amount of
		// 1280.00.
		assertEquals("2 21 211 1280.00", placed.get("province") + " " + placed.get("city") + " " + placed.get("district") + " "
				+ placed.get("goodsamount"));
	}

	@Test
	public void theFirstMissingFieldIsNamedAndNothingSent() throws Exception {
		ReceiveAddressActivity address = cart();
		type(address, R.id.receiver, "");
		address.findViewById(R.id.address_ok).performClick();
		assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
		// Two unpaid orders remain, so the missing receiver stopped the form before any order was
		// sent.
		assertEquals(2, count(start(MyOrdersActivity.class, 1), R.id.topay_listview));

		type(address, R.id.receiver, "王五");
		service.stop();
		// With the service down, choosing a city cannot load its districts: the timeout toast
		// shows and the district stays unset.
		choose(address, R.id.city, "深圳市");
		await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		address.findViewById(R.id.address_ok).performClick();
		assertEquals("请选择要发往的区/县", ShadowToast.getTextOfLatestToast());
		// A new province cannot load its cities, so the city is now a missing field too, and it is
		// reported before the district.
		choose(address, R.id.province, "浙江省");
		await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		address.findViewById(R.id.address_ok).performClick();
		assertEquals("请选择要发往的城市", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBuyPathHandsTheOrderToPayWay() throws Exception {
		JSONObject order = ((PayOrder) buy(1, "020-12345678").getIntent().getSerializableExtra("order")).toJson();
		// The order handed to PayWayActivity carries shop 1, the receiver, the first regions shown
		// (1, 11, 111) and the 12.00 fee from GoodsAttrResult.
		assertEquals("1 020-12345678 王五 1 11 111 12.00", order.get("shopid") + " " + order.get("shopphone") + " "
				+ order.get("consignee") + " " + order.get("province") + " " + order.get("city") + " " + order.get("district")
				+ " " + order.get("shippingfee"));
	}

	@Test
	public void aPaidAlipayOrderEndsComplete() throws Exception {
		PayTask.setPaid(true);
		PayWayActivity payWay = buy(1, "020-12345678");
		payWay.findViewById(R.id.pay_ali).performClick();
		await(payWay::isFinishing);
		View paid = row(next(payWay, MyOrdersActivity.class), R.id.complete_listview, 1);
		// 140.00 is the 128.00 goods amount plus the 12.00 fee.
		assertEquals("机械表 140.00", text(paid, R.id.order_title) + " " + text(paid, R.id.order_sum));
	}

	@Test
	public void aFailedStatusUpdateAfterPayingIsSaid() throws Exception {
		PayTask.setPaid(true);
		PayWayActivity payWay = buy(1, "020-12345678");
		payWay.findViewById(R.id.pay_ali).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The main looper is stepped one task at a time, for up to 500 rounds, only until the
		// progress dialog closes. The service is then stopped, so a later call of the paid flow
		// fails and shows the timeout toast.
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(10);
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		service.stop();
		await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anUnpaidAlipayOrderStaysUnpaid() throws Exception {
		PayWayActivity payWay = buy(1, "020-12345678");
		payWay.findViewById(R.id.pay_ali).performClick();
		// About one second of idling, after which an unpaid result must neither finish the screen
		// nor start another.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(payWay.isFinishing());
		assertNull(shadowOf(payWay).getNextStartedActivity());
		// The new order is user 1's third unpaid one.
		assertEquals(3, count(start(MyOrdersActivity.class, 1), R.id.topay_listview));
	}

	@Test
	public void aShopWithoutPayAccountIsSaid() throws Exception {
		// Shop 2 has no pay account on the service, so fetching it fails and the toast says so.
		buy(2, "0755-87654321").findViewById(R.id.pay_ali).performClick();
		await(() -> "获取支付账号失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cashOnDeliveryDialsTheShopWhenAnsweredYes() throws Exception {
		PayWayActivity payWay = buy(1, "020-12345678");
		payWay.findViewById(R.id.pay_cash).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Answering no leaves the pay screen open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(payWay.isFinishing());

		payWay.findViewById(R.id.pay_cash).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(payWay).getNextStartedActivity();
		// Answering yes dials the shop's phone and closes the pay screen.
		assertEquals(Intent.ACTION_DIAL + " tel:020-12345678", dial.getAction() + " " + dial.getDataString());
		assertTrue(payWay.isFinishing());
	}
}
