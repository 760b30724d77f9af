/*
 * Serves files under root: 200 with the bytes when the path is a file, else 404; terminate stops
 * it.
 */
package sorcer.tools.webster;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

/** SORCER stand-in: webster, an HTTP server of the files under a root directory. */
public class Webster {
	private final HttpServer server;

	public Webster(String host, int port, File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public void terminate() {
		server.stop(0);
	}
}
