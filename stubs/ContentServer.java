// Stand-in for the app's content server (catalogue, thumbnails, movies, more-apps list): a plain
// static file server over a data folder. Usage: java ContentServer.java <folder> <port>
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {
	public static void main(String[] args) throws Exception {
		File root = new File(args[0]).getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 50);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			boolean found = file.isFile() && file.toPath().startsWith(root.toPath());
			byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		System.out.println("content stand-in on port " + args[1] + " serving " + root);
	}
}
