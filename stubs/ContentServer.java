// Stand-in for the app's content server (catalogue, thumbnails, movies, more-apps list): a plain
// static file server over a data folder. At its start it makes, from the catalogue and the
// more-apps list it serves, each entry's thumbnail and DES-encrypted movie (the free key for free
// entries, the paid key for the others) and each app's thumbnail, in a second folder that it
// serves too. Usage: java ContentServer.java <data folder> <made folder> <port>
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContentServer {
	public static void main(String[] args) throws Exception {
		File root = new File(args[0]).getCanonicalFile();
		File made = new File(args[1]).getCanonicalFile();
		makeFiles(root, made);

		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[2])), 50);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = find(root, path);
			if (file == null)
				file = find(made, path);
			byte[] body = file != null ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
			exchange.sendResponseHeaders(file != null ? 200 : 404, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		System.out.println("content stand-in on port " + args[2] + " serving " + root + " and " + made);
	}

	static File find(File folder, String path) throws java.io.IOException {
		File file = new File(folder, path).getCanonicalFile();
		return file.isFile() && file.toPath().startsWith(folder.toPath()) ? file : null;
	}

	static void makeFiles(File root, File made) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Element contents = (Element) dbf.newDocumentBuilder().parse(new File(root, "xml/content_g1.xml"))
				.getElementsByTagName("contents").item(0);
		NodeList entries = contents.getElementsByTagName("data");
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			Element cat2 = (Element) entry.getParentNode();
			String cat1 = cat2.getParentNode().getNodeName();
			String name = cat2.getNodeName() + "_" + entry.getAttribute("Cno");
			String folder = "kmobile_contents/calnetec/" + cat1;
			image(new File(made, folder + "/thumb/" + name + ".gif"), 140, 93, name, "gif");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			String key = entry.getAttribute("Free").equals("F") ? "FREE_KEY" : "PAID_KEY";
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"));
			File movie = new File(made, folder + "/contents/" + name + ".zip");
			movie.getParentFile().mkdirs();
			Files.write(movie.toPath(), cipher.doFinal(("movie " + name + " ").repeat(40).getBytes()));
		}
		NodeList apps = dbf.newDocumentBuilder().parse(new File(root, "kmobile_contents/moreApps/infoList_google.xml"))
				.getElementsByTagName("data");
		for (int i = 0; i < apps.getLength(); i++) {
			String thumb = ((Element) apps.item(i)).getAttribute("thum");
			image(new File(made, "kmobile_contents/moreApps/" + thumb), 72, 72, thumb.replaceAll("\\..*", ""), "png");
		}
	}

	// A plain thumbnail: one solid colour with the file's name.
	static void image(File file, int w, int h, String word, String format) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x64B5F6));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.setFont(new Font("DejaVu Sans", Font.BOLD, 14));
		g.drawString(word, 6, h / 2 + 5);
		file.getParentFile().mkdirs();
		ImageIO.write(image, format, file);
	}
}
