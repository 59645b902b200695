// Replacement for the station's stream server, which can't be had here: an HTTP server on this machine that
// streams silent audio bytes and, to a client that asks with Icy-MetaData: 1, the title its caller sets as
// ICY metadata (icy-metaint). With no title set it sends audio only, as a stream without metadata does.
package station;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StreamServer {
	public static final int META_INT = 8192;
	private static final int BLOCKS = 4;
	private final HttpServer server;
	private volatile String streamTitle;

	public StreamServer(String streamTitle) throws IOException {
		this.streamTitle = streamTitle;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** The stream's address, for Info.StationURL. */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/stream";
	}

	/** Sets the title sent from the next request on; null sends no metadata. */
	public void setStreamTitle(String streamTitle) {
		this.streamTitle = streamTitle;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String title = streamTitle;
		boolean meta = title != null && "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		if (meta) {
			exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
		}
		exchange.sendResponseHeaders(200, 0);
		try (OutputStream out = exchange.getResponseBody()) {
			// The stream ends after four blocks of 8192 zero bytes, each followed by its metadata
			// block when metadata is on, unlike a live ICY stream, which keeps sending until the
			// client disconnects.
			for (int i = 0; i < BLOCKS; i++) {
				out.write(new byte[META_INT]);
				if (meta) {
					byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
					byte[] block = new byte[(text.length + 15) / 16 * 16];
					System.arraycopy(text, 0, block, 0, text.length);
					out.write(block.length / 16);
					out.write(block);
				}
			}
		} catch (IOException e) {
			// The player read what it needed and hung up.
		}
	}
}
