// Stand-in for Mobvista's install address (next.mobvista.com, pointed at 127.0.0.1 by stubs/hosts):
// GET /install over TLS on port 443 (key in target/standin.jks, made by the build) answers 200 and keeps each request's query.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLContext;

public class MobvistaServer {
	public static final List<String> queries = new Vector<String>();
	private static HttpsServer server;

	public static synchronized void start() throws Exception {
		if (server == null) {
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			server.createContext("/install", exchange -> {
				queries.add(exchange.getRequestURI().getRawQuery());
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			});
			server.start();
		}
	}
}
