// Stand-in for Mobvista's install address (next.mobvista.com, pointed at 127.0.0.1 by stubs/hosts):
// GET /install on port 80 answers 200 and keeps each request's query.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

public class MobvistaServer {
	public static final List<String> queries = new Vector<String>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			server.createContext("/install", exchange -> {
				queries.add(exchange.getRequestURI().getRawQuery());
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			});
			server.start();
		}
	}
}
