// Stand-in for the school's SOAP web service (stubs/server), written for this project; its data is kept in memory.
// SOAP 1.1 on port 8083 (POST /web/service.asmx) and the file server on port 80 (GET /<path>), both on the loopback
// address; the app's host names reach them through stubs/hosts. Contract: SERVER.md.
package schoolserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SchoolServer {

	/** One SOAP action: its parameters by name → the reply's JSON text. */
	public interface Action {
		String run(Map<String, String> p);
	}

	public static final int SOAP_PORT = 8083;
	public static final int FILE_PORT = 80;

	private static final Map<String, Action> ACTIONS = new HashMap<>();
	private static final Data DATA = new Data();
	private static boolean started;

	static {
		DATA.load();
		SessionActions.register(ACTIONS);
		FeedActions.register(ACTIONS);
		MessageActions.register(ACTIONS);
		NoticeActions.register(ACTIONS);
		ContactActions.register(ACTIONS);
		HandbookActions.register(ACTIONS);
		PhotoActions.register(ACTIONS);
		VideoActions.register(ACTIONS);
		CookbookActions.register(ACTIONS);
		ResourceActions.register(ACTIONS);
	}

	private SchoolServer() {
	}

	/** Starts both servers once; later calls do nothing. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			HttpServer soap = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), SOAP_PORT), 0);
			soap.createContext("/web/service.asmx", SchoolServer::soap);
			HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), FILE_PORT), 0);
			files.createContext("/", SchoolServer::file);
			// daemon threads: the servers never keep a finished test run alive
			soap.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "school-server");
				t.setDaemon(true);
				return t;
			}));
			files.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "school-files");
				t.setDaemon(true);
				return t;
			}));
			// the dispatcher threads take the daemon flag of the thread that starts them
			Thread starter = new Thread(() -> {
				soap.start();
				files.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (IOException e) {
			throw new UncheckedIOException("school server: cannot bind ports " + SOAP_PORT + " and " + FILE_PORT, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("school server: interrupted while starting", e);
		}
		started = true;
	}

	/** Reseeds all data from seed.xml; stored files other than the seeded ones are dropped. */
	public static void reset() {
		synchronized (DATA) {
			DATA.load();
		}
	}

	/** The in-memory store. Actions run while holding its lock; change it from a test between calls. */
	public static Data data() {
		return DATA;
	}

	/** A parameter's value; "" when it was not sent. */
	static String arg(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	/** Whether who may delete what authorId made: the author, or a usertype "1" user. */
	static boolean mayDelete(Data.Person who, String authorId) {
		return who != null && (who.id.equals(authorId) || who instanceof Data.User && "1".equals(((Data.User) who).usertype));
	}

	// ---- SOAP ----

	private static void soap(HttpExchange ex) throws IOException {
		Element call;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element envelope = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element body = null;
			for (Element e = first(envelope); e != null; e = next(e)) {
				if ("Body".equals(e.getLocalName())) {
					body = e;
				}
			}
			call = body == null ? null : first(body);
		} catch (Exception e) {
			fault(ex, "soap:Client", "请求无法解析: " + e.getMessage());
			return;
		}
		if (call == null) {
			fault(ex, "soap:Client", "请求中没有 SOAP Body");
			return;
		}
		String action = call.getLocalName().trim();
		Action a = ACTIONS.get(action);
		if (a == null) {
			fault(ex, "soap:Client", "服务器无法识别此操作: " + action);
			return;
		}
		Map<String, String> params = new HashMap<>();
		for (Element e = first(call); e != null; e = next(e)) {
			params.put(e.getLocalName(), e.getTextContent());
		}
		String json;
		try {
			synchronized (DATA) {
				json = a.run(params);
			}
		} catch (RuntimeException e) {
			fault(ex, "soap:Server", action + ": " + e);
			return;
		}
		send(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ "<" + action + "Response xmlns=\"http://tempuri.org/\">"
				+ "<" + action + "Result>" + xml(json) + "</" + action + "Result>"
				+ "</" + action + "Response></soap:Body></soap:Envelope>");
	}

	private static void fault(HttpExchange ex, String code, String text) throws IOException {
		send(ex, 500, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>" + code + "</faultcode><faultstring>" + xml(text) + "</faultstring>"
				+ "</soap:Fault></soap:Body></soap:Envelope>");
	}

	private static void send(HttpExchange ex, int status, String xml) throws IOException {
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element first(Element parent) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element next(Element e) {
		Node n = e.getNextSibling();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	// ---- files ----

	private static void file(HttpExchange ex) throws IOException {
		if (!"GET".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(405, -1);
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] bytes;
		synchronized (DATA) {
			bytes = find(path);
		}
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int length = bytes.length;
		int from = 0;
		int to = length - 1;
		int status = 200;
		ex.getResponseHeaders().set("Content-Type", contentType(path));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String[] ab = range.substring(6).split("-", 2);
			try {
				from = Integer.parseInt(ab[0].trim());
				to = ab[1].trim().isEmpty() ? length - 1 : Math.min(length - 1, Integer.parseInt(ab[1].trim()));
				status = 206;
			} catch (RuntimeException e) {
				// a Range this server does not read: the whole file
				from = 0;
				to = length - 1;
			}
			if (status == 206 && (from >= length || from > to)) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			if (status == 206) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
			}
		}
		int n = to - from + 1;
		ex.sendResponseHeaders(status, n > 0 ? n : -1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes, from, Math.max(0, n));
		}
	}

	/** The stored file; the tp/mp/bp size variants are one file; '+' in the last segment may stand for a space. */
	private static byte[] find(String path) {
		byte[] b = DATA.files.get(path);
		if (b == null) {
			b = DATA.files.get(path.replace("/bp/", "/tp/").replace("/mp/", "/tp/"));
		}
		if (b == null) {
			int i = path.lastIndexOf('/') + 1;
			b = DATA.files.get(path.substring(0, i) + path.substring(i).replace('+', ' '));
		}
		return b;
	}

	private static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "png":
			return "image/png";
		case "amr":
			return "audio/amr";
		case "mp3":
			return "audio/mpeg";
		case "mp4":
			return "video/mp4";
		case "apk":
			return "application/vnd.android.package-archive";
		default:
			return "application/octet-stream";
		}
	}
}
