/*
 * Stand-in for the shop's SOAP web service, which can't be had here: a JDK HTTP server answering
 * ProtocolManager's SOAP 1.1 calls from an in-memory store seeded at start, and serving the orders'
 * picture.
 */
package shopservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class ShopService {
	/** Type (0 province, 1 city, 2 district), parent id, id, name. */
	private static final String[] REGIONS = {"0,0,1,广东省", "0,0,2,浙江省", "1,1,11,广州市", "1,1,12,深圳市",
			"1,2,21,杭州市", "1,2,22,宁波市", "2,11,111,天河区", "2,11,112,越秀区", "2,12,121,南山区",
			"2,12,122,福田区", "2,21,211,西湖区", "2,21,212,滨江区", "2,22,221,海曙区", "2,22,222,鄞州区"};

	private final HttpServer server;
	private final String pictureUrl;
	private final byte[] picture;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> shops = new LinkedHashMap<>();
	/** Orders as OrderLists answers them, with their userid, shopid and type (1 unpaid, 2 complete). */
	public final Map<Integer, JSONObject> orders = new LinkedHashMap<>();

	private ShopService(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pictureUrl = "http://127.0.0.1:" + port + "/picture.png";
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) {
			image.setRGB(i % 16, i / 16, 0xE53935);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		picture = png.toByteArray();

		users.put("zhangsan", new JSONObject().put("id", 1).put("password", "123456"));
		users.put("lisi", new JSONObject().put("id", 2).put("password", "654321"));
		shops.put(1, new JSONObject().put("phone", "020-12345678").put("partnerid", "2088000000000001")
				.put("account", "shop1@example.com").put("privatekey",
				Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded())));
		shops.put(2, new JSONObject().put("phone", "0755-87654321"));
		addOrder(1, 1, 1, "机械表一只", goods("机械表", "1280.00", "1"), "0");
		addOrder(1, 2, 1, "石英表两只", goods("石英表", "300.00", "2"), "10.00");
		addOrder(1, 1, 2, "手表表带", goods("表带", "45.50", "2"), "0");
		addOrder(2, 2, 1, "电子表", goods("电子表", "99.00", "1"), "0");
		addOrder(2, 1, 2, "怀表", goods("怀表", "560.00", "1"), "0");

		server.createContext("/", this::handle);
	}

	public static ShopService start(int port) throws Exception {
		ShopService service = new ShopService(port);
		service.server.start();
		return service;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
	}

	private static JSONArray goods(String name, String price, String number) throws JSONException {
		return new JSONArray().put(new JSONObject().put("name", name).put("price", price).put("number", number));
	}

	/** A new unpaid (1) or complete (2) order; its total is its goods lines plus the shipping fee. */
	private int addOrder(int userId, int shopId, int type, String title, JSONArray goods, String fee)
			throws JSONException {
		int id = orders.size() + 1;
		BigDecimal total = new BigDecimal(fee);
		int count = 0;
		for (int i = 0; i < goods.length(); i++) {
			JSONObject line = goods.getJSONObject(i);
			BigDecimal subTotal = new BigDecimal(line.getString("price")).multiply(new BigDecimal(line.getString("number")));
			line.put("subtotal", subTotal.toPlainString());
			total = total.add(subTotal);
			count += line.getInt("number");
		}
		orders.put(id, new JSONObject().put("orderid", id).put("orderno", String.format("2026%06d", id))
				.put("title", title).put("total", total.toPlainString()).put("goodscount", String.valueOf(count))
				.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
				.put("picture", pictureUrl).put("goods", goods)
				.put("userid", userId).put("shopid", shopId).put("type", type));
		return id;
	}

	private JSONObject answer(String method, JSONObject params) throws JSONException {
		switch (method) {
		case "Login": {
			JSONObject user = users.get(params.getString("username"));
			boolean ok = user != null && user.getString("password").equals(params.getString("password"));
			return new JSONObject().put("id", ok ? user.getInt("id") : 0);
		}
		case "OrderLists": {
			JSONArray list = new JSONArray();
			for (JSONObject order : orders.values()) {
				if (order.getInt("userid") == params.getInt("userid") && order.getInt("type") == params.getInt("type")) {
					list.put(order);
				}
			}
			return new JSONObject().put("orders", list);
		}
		case "PcdLink": {
			JSONArray list = new JSONArray();
			for (String row : REGIONS) {
				String[] region = row.split(",");
				if (region[0].equals(params.getString("type")) && region[1].equals(params.getString("parentid"))) {
					list.put(new JSONObject().put("id", region[2]).put("name", region[3]));
				}
			}
			return new JSONObject().put("regions", list);
		}
		case "ShopCarOrder": {
			JSONArray ids = params.getJSONArray("carid");
			int count = 0;
			for (int i = 0; i < ids.length(); i++) {
				JSONObject order = orders.get(ids.getInt(i));
				if (order != null && order.getInt("userid") == params.getInt("userid") && order.getInt("type") == 1) {
					for (String key : new String[] {"consignee", "mobile", "province", "city", "district", "address", "zipcode", "pay_way", "goodsamount"}) {
						order.put(key, params.get(key));
					}
					order.put("type", 2);
					count++;
				}
			}
			return new JSONObject().put("count", count);
		}
		case "AddOrder": {
			JSONObject order = params.getJSONArray("order").getJSONObject(0);
			int id = addOrder(order.getInt("userid"), order.getInt("shopid"), 1, order.getString("title"),
					new JSONArray(order.getString("goodsjson")), order.getString("shippingfee"));
			return new JSONObject().put("orderid", id);
		}
		case "GetPayAccount": {
			JSONObject shop = shops.get(params.getInt("companyid"));
			return new JSONObject().put("partnerid", shop.optString("partnerid")).put("account", shop.optString("account"))
					.put("privatekey", shop.optString("privatekey"));
		}
		case "Upgradeorders": {
			orders.get(params.getInt("orderid")).put("type", 2);
			return new JSONObject().put("orderid", params.getInt("orderid"));
		}
		default:
			throw new IllegalArgumentException("no method " + method);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().equals("/picture.png")) {
			send(exchange, 200, "image/png", picture);
			return;
		}
		int status = 200;
		String body;
		try {
			Node json = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagName("json").item(0);
			String method = json.getParentNode().getNodeName();
			String result = escape(answer(method, new JSONObject(json.getTextContent())).toString());
			body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result + "</"
					+ method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault>";
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
		send(exchange, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
