/*
 * Stand-in for the software delivery server that the delivery client applet and the agent
 * talk to (the real server is not available). It answers their requests over HTTP from a
 * folder that it is given:
 *   packages.lst, bundles.lst, bundlepkgs.lst  package and bundle lists (the XML the client
 *                                              reads; the same files as an offline image)
 *   schedules.lst                              schedule lines for the agents
 *   exports.lst                                export groups, "key description KEY..." per
 *                                              line: the package and bundle keys of the group
 *   registration.xml                           the registration form (a plain one if missing)
 *   users.properties                           userid=password, kept by the stand-in
 *   any other file                             served as it is (GET and HEAD, Last-Modified,
 *                                              Range), e.g. sdc/packages/ALIAS/..., sdc/signatures/
 *                                              NAME.sigs, sdc/apps/..., help/...
 * Requests are POSTs to /sdc/request/NAME with a query string as body. Log messages and agent
 * registrations are appended to received.log. Purchase keys are always refused. A package,
 * bundle or bundle package query with an exportKey answers that group's, one with a key that
 * key's; otherwise (e.g. a userid) every one. A package folder holding one *_IGS.SDC file is
 * answered to "directory" as that file alone.
 *
 * java deliveryserver.DeliveryServer FOLDER [PORT]   (PORT 0 or none: a free port, printed)
 */
package deliveryserver;

import com.ibm.webd.server.common.Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeliveryServer {

	private static final String FORM =
		"<form>\n"
		+ "<field name=\"userid\" label=\"User ID\" required=\"true\"/>\n"
		+ "<field name=\"email\" label=\"E-mail\" required=\"true\"/>\n"
		+ "<field name=\"name\" label=\"Name\"/>\n"
		+ "<field name=\"formState\" type=\"hidden\" value=\"1\"/>\n"
		+ "<field name=\"password.min.length\" type=\"hidden\" value=\"4\"/>\n"
		+ "<field name=\"password.max.length\" type=\"hidden\" value=\"16\"/>\n"
		+ "</form>";

	/** A line of exports.lst: the group's key, its description (quoted or one word), its keys. */
	private static final Pattern EXPORT_LINE = Pattern.compile("(\\S+)\\s+(\"[^\"]*\"|\\S+)(.*)");

	private final File dir;
	private final HttpServer http;

	public DeliveryServer(File dir, int port) throws IOException {
		this.dir = dir.getAbsoluteFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: DeliveryServer FOLDER [PORT]");
			System.exit(2);
		}
		DeliveryServer s = new DeliveryServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		s.start();
		System.out.println("delivery server on 127.0.0.1:" + s.getPort() + " serving " + s.dir);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			int r = path.indexOf("/sdc/request/");
			if (r >= 0 && "POST".equals(ex.getRequestMethod())) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reply(ex, 200, answer(path.substring(r + "/sdc/request/".length()), parse(body)));
			} else {
				serveFile(ex, URLDecoder.decode(path, "UTF-8"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, e.toString());
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
		}
		return m;
	}

	/** The reply to one request. */
	synchronized String answer(String name, Map<String, String> q) throws IOException {
		switch (name) {
		case "login":
			return passwordOf(q.get("userid")) != null
				&& passwordOf(q.get("userid")).equals(Encrypt.dencryptPasword(q.get("password")))
				? "<ok/>" : "<error>invalid_userid_or_password</error>";
		case "newUser":
			if (passwordOf(q.get("userid")) != null) return "<error>userid_exists</error>";
			return addUser(q.get("userid"), Encrypt.dencryptPasword(q.get("password")));
		case "changePassword":
			if (passwordOf(q.get("userid")) == null
				|| !passwordOf(q.get("userid")).equals(Encrypt.dencryptPasword(q.get("password"))))
				return "<error>invalid_userid_or_password</error>";
			return addUser(q.get("userid"), Encrypt.dencryptPasword(q.get("newPassword")));
		case "registerUser":
			if ("0".equals(q.get("formState"))) return text("registration.xml", FORM);
			if (q.get("userid") == null || q.get("password") == null) return "<error>missing_fields</error>";
			if (!q.get("password").equals(q.get("password2"))) return "<error>passwords_differ</error>";
			if (passwordOf(q.get("userid")) != null) return "<error>userid_exists</error>";
			return addUser(q.get("userid"), q.get("password"));
		case "pkgQuery":
			return select("packages.lst", "package", "packageKey", wanted(q, "packageKey"));
		case "package":
			return select("packages.lst", "package", "packageKey", wanted(q, "pkgKey"));
		case "bundleQuery":
			return select("bundles.lst", "bundle", "bundleKey", wanted(q, "bundleKey"));
		case "bundlePkgQuery":
			return select("bundlepkgs.lst", "package", "bundleKey", wanted(q, "bundleKey"));
		case "scheduleQuery":
			return text("schedules.lst", "");
		case "exportQuery":
			return text("exports.lst", "");
		case "directory":
			return directory(q.get("alias"));
		case "agentRegister":
			record("agentRegister " + q);
			return "<ok/>";
		case "logAdd":
			record("log " + q);
			return "<ok/>";
		case "checkPurchaseKey":
			record("checkPurchaseKey " + q);
			return "<error>invalid_purchase_key</error>";
		default:
			return "<error>unknown_request " + name + "</error>";
		}
	}

	private String passwordOf(String user) throws IOException {
		return (user == null) ? null : users().getProperty(user.toUpperCase());
	}

	private Properties users() throws IOException {
		Properties p = new Properties();
		File f = new File(dir, "users.properties");
		if (f.isFile()) try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	private String addUser(String user, String password) throws IOException {
		if (user == null || password == null) return "<error>missing_fields</error>";
		Properties p = users();
		p.setProperty(user.toUpperCase(), password);
		try (OutputStream out = new FileOutputStream(new File(dir, "users.properties"))) {
			p.store(out, "delivery server users");
		}
		return "<ok/>";
	}

	private void record(String line) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(dir, "received.log"), true)) {
			out.write((new Date() + " " + line + "\n").getBytes(StandardCharsets.UTF_8));
		}
		System.out.println(line);
	}

	private String text(String name, String dflt) throws IOException {
		File f = new File(dir, name);
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : dflt;
	}

	/** The keys a query asks for: its export group's (exports.lst), or the one given; null for all. */
	private List<String> wanted(Map<String, String> q, String key) throws IOException {
		if (q.get("exportKey") == null) return q.get(key) == null ? null : List.of(q.get(key));
		for (String line : text("exports.lst", "").split("\n")) {
			Matcher m = EXPORT_LINE.matcher(line.trim());
			if (m.matches() && m.group(1).equals(q.get("exportKey"))) return List.of(m.group(3).trim().split("\\s+"));
		}
		return List.of();
	}

	/**
	 * The elements of a list file, all (values null) or those whose child element key has one
	 * of the values as text, in a document of the same shape.
	 */
	private String select(String file, String element, String key, List<String> values) {
		try {
			File f = new File(dir, file);
			if (!f.isFile()) return "<sdc></sdc>";
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
			NodeList nl = doc.getElementsByTagName(element);
			List<Element> drop = new ArrayList<>();
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				if (key == null || values == null) continue;
				NodeList k = e.getElementsByTagName(key);
				if (k.getLength() == 0 || !values.contains(k.item(0).getTextContent().trim())) drop.add(e);
			}
			for (Element e : drop) e.getParentNode().removeChild(e);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "<error>" + file + ": " + e.getMessage() + "</error>";
		}
	}

	/** The folder of a package (under the server's URL), then its files, one per line. */
	private String directory(String alias) {
		String base = "/sdc/packages/" + alias + "/";
		File pdir = new File(dir, base);
		if (alias == null || alias.contains("..") || !pdir.isDirectory()) return "<error>no_files " + alias + "</error>";
		StringBuilder sb = new StringBuilder(base).append('\n');
		list(pdir, "", sb);
		String[] lines = sb.toString().split("\n");
		return (lines.length == 2 && lines[1].endsWith("_IGS.SDC")) ? base + lines[1] + "\n" : sb.toString();
	}

	private static void list(File d, String prefix, StringBuilder sb) {
		String[] names = d.list();
		Arrays.sort(names);
		for (String n : names) {
			File f = new File(d, n);
			if (f.isDirectory()) list(f, prefix + n + "/", sb);
			else sb.append(prefix).append(n).append('\n');
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		File f = new File(dir, path);
		if (path.contains("..") || !f.isFile()) {
			reply(ex, 404, "not found: " + path);
			return;
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		ex.getResponseHeaders().set("Last-Modified", http.format(new Date(f.lastModified())));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String type = URLConnection.guessContentTypeFromName(f.getName());
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		long len = f.length(), from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		int status = 200;
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Math.min(len, Long.parseLong(range.substring(6, range.length() - 1)));
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
		}
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", Long.toString(len - from));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, (len - from == 0) ? -1 : len - from);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		}
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
