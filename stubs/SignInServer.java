// Stand-in for the member sign-in service (HTTPS): checks the id and password against an accounts
// file and answers LogInOutSystem's XML in EUC-KR. As a billing stand-in it answers every
// subscription unpaid (0000-00-00). Usage: java SignInServer.java <accounts> <keystore.p12> <password> <port>
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignInServer {
	static final String[] SUBJECTS = {"aga", "korean", "number", "english", "song", "tale", "think", "science", "world", "hanja", "chodung"};

	public static void main(String[] args) throws Exception {
		char[] password = args[2].toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(args[1]), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(args[3])), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			int status = 200;
			if (path.equals("/")) {
				body = "ok".getBytes();
			} else if (path.equals("/ks_office/app_login.asp")) {
				Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
				body = login(args[0], query.get("login_id"), query.get("login_pw")).getBytes("EUC-KR");
			} else {
				status = 404;
				body = "not found".getBytes();
			}
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		System.out.println("sign-in stand-in on port " + args[3]);
	}

	static Map<String, String> parse(String rawQuery) {
		Map<String, String> map = new HashMap<>();
		if (rawQuery == null) return map;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	// Accounts file: one account a line, "id password name state"; # starts a comment.
	static String login(String accountsFile, String id, String pw) throws java.io.IOException {
		String state = "fail", name = "";
		for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 4 && !f[0].startsWith("#") && f[0].equals(id) && f[1].equals(pw)) {
				name = f[2];
				state = f[3];
			}
		}
		// No whitespace between elements: the app's parser takes every text event as a value.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?><result>");
		xml.append("<accountInfo date=\"").append(LocalDate.now()).append("\"/>");
		xml.append("<login>").append(state).append("</login><user>").append(name).append("</user>");
		for (String subject : SUBJECTS)
			xml.append('<').append(subject).append(">0000-00-00</").append(subject).append('>');
		return xml.append("</result>").toString();
	}
}
