// Stand-in for the app's web-service hosts (the *.example hosts, reached through the JVM proxy
// settings http.proxyHost/http.proxyPort): answers the SOAP 1.1 calls by SOAPAction (Library does
// the work) and serves by path the covers, the paper-book page images and each e-book's EPUB
// content as a zip, with the book's password where the catalogue gives one.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Pattern COVER = Pattern.compile("/covers/(book|paper)(\\d+)\\.png");
	private static final Pattern PAGE = Pattern.compile("/pages/paper(\\d+)/(big|small)(\\d+)\\.png");
	private static final Pattern ZIP = Pattern.compile("/books/book(\\d+)\\.zip");

	private static HttpServer server;
	private static Library library;
	private static File zips;

	/** runs alone: args[0] = port (default 8080) */
	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in web service on 127.0.0.1:" + port
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
	}

	/** starts on loopback with fresh state from the data folder (port 0: any free port); returns the port */
	public static synchronized int start(int port) throws Exception {
		stop();
		library = new Library(new File(StandInServer.class.getResource("/data/students.txt").toURI()).getParentFile());
		zips = Files.createTempDirectory("standin").toFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			for (File f : zips.listFiles()) {
				f.delete();
			}
			zips.delete();
		}
	}

	/** the state of the running server, for assertions */
	public static Library library() {
		return library;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			if ("POST".equals(exchange.getRequestMethod()) && action != null) {
				soap(exchange, action.replace("\"", ""));
			} else {
				file(exchange, exchange.getRequestURI().getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void soap(HttpExchange exchange, String action) throws Exception {
		String method = action.substring(action.lastIndexOf('/') + 1);
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element call = firstElement(firstElement(envelope));
			if (!call.getLocalName().equals(method)) {
				throw new IllegalArgumentException("SOAPAction " + action + " does not match " + call.getLocalName());
			}
			Map<String, String> params = new HashMap<String, String>();
			for (Element p = firstElement(call); p != null; p = nextElement(p)) {
				boolean nil = "true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
				params.put(p.getLocalName(), nil ? null : p.getTextContent());
			}
			body = "<" + method + "Response xmlns=\"http://tempuri.org/\">"
					+ Library.tag(method + "Result", library.call(method, params)) + "</" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault>" + Library.el("faultcode", "soap:Server") + Library.el("faultstring", e.toString())
					+ "</soap:Fault>";
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
		send(exchange, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		return n == null || n instanceof Element ? (Element) n : nextElement(n);
	}

	private static Element nextElement(Node n) {
		do {
			n = n.getNextSibling();
		} while (n != null && !(n instanceof Element));
		return (Element) n;
	}

	private static void file(HttpExchange exchange, String path) throws Exception {
		Matcher m;
		if ((m = COVER.matcher(path)).matches()) {
			int id = Integer.parseInt(m.group(2));
			boolean known = m.group(1).equals("book") ? library.ebook(id) != null : paperBook(id) != null;
			if (known) {
				send(exchange, 200, "image/png", png(120, 160, path));
				return;
			}
		} else if ((m = PAGE.matcher(path)).matches()) {
			Library.PaperBook b = paperBook(Integer.parseInt(m.group(1)));
			int page = Integer.parseInt(m.group(3));
			if (b != null && page >= 1 && page <= b.pages) {
				boolean big = m.group(2).equals("big");
				send(exchange, 200, "image/png", png(big ? 300 : 60, big ? 400 : 80, path));
				return;
			}
		} else if ((m = ZIP.matcher(path)).matches()) {
			Library.EBook b = library.ebook(Integer.parseInt(m.group(1)));
			if (b != null) {
				send(exchange, 200, "application/zip", Files.readAllBytes(zip(b).toPath()));
				return;
			}
		}
		send(exchange, 404, "text/plain", new byte[0]);
	}

	private static Library.PaperBook paperBook(int id) {
		for (Library.PaperBook b : library.paperBooks) {
			if (b.id == id) {
				return b;
			}
		}
		return null;
	}

	/** a plain picture, its colour taken from the path */
	private static byte[] png(int width, int height, String path) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int colour = new Color(path.hashCode() | 0x404040).getRGB();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, x < 4 || y < 4 || x >= width - 4 || y >= height - 4 ? 0 : colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** the book folder data/books/<folder> zipped (contents at the root), made once per start */
	private static File zip(Library.EBook b) throws Exception {
		File file = new File(zips, "book" + b.idAutoSub + ".zip");
		if (!file.exists()) {
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			parameters.setIncludeRootFolder(false);
			if (!b.password.isEmpty()) {
				parameters.setEncryptFiles(true);
				parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
				parameters.setPassword(b.password);
			}
			new ZipFile(file).addFolder(new File(library.dataDir, "books/" + b.folder), parameters);
		}
		return file;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}
}
