// Stand-in for the game's pay server, on loopback: model=1 issues a new order id (payId);
// model=receipt answers [{"status":N}] for the order id in the purchase's developer payload:
// 1 the first time for an order it issued, 4 after that, 2 for an order it never issued.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class PayServer {
	private final HashSet<String> issued = new HashSet<String>(), checked = new HashSet<String>();
	public final String url;

	public PayServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/pay", this::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		HashMap<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String reply = "{}";
		try {
			if ("1".equals(form.get("model")) && !form.getOrDefault("productid", "").isEmpty()) {
				String id = "pay" + (issued.size() + 1);
				issued.add(id);
				reply = new JSONObject().put("payId", id).toString();
			} else if ("receipt".equals(form.get("model"))) {
				String payload = new JSONObject(form.get("signedData")).getString("developerPayload");
				String orderid = new JSONObject(payload).getString("orderid");
				reply = "[{\"status\":" + (!issued.contains(orderid) ? 2 : checked.add(orderid) ? 1 : 4) + "}]";
			}
		} catch (Exception e) {
			// An unreadable receipt gets {}.
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
