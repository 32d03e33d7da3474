/*
 * School server replacement for tests and trying the app: answers the app's school protocol
 * (index.php?s=/Api/<action> on <school>.campus-app.example, Api2/upgrade, xtgg/api, api.php
 * GetMapData and refresh) and serves the data's files by path, with Range, on 127.0.0.1. The app
 * reaches it through its proxy setting (http.proxyHost/http.proxyPort), so requests carry absolute
 * URIs. Every answer is computed from the request and school-data.xml (or the file named by the
 * system property school.data), in the XML the app's response classes parse.
 */
package schoolserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SchoolServer {

	/**
	 * Actions accepted after "/Api/" in the s parameter; any other action gets a plain 404 instead
	 * of an XML answer.
	 */
	private static final Set<String> SCHOOL_ACTIONS = Set.of("student_login", "get_student_schedule",
			"get_notice", "get_term_year", "get_student_score", "get_student_leave",
			"get_student_discipline", "get_applist", "get_student_subject", "feed_back",
			"modify_student_head");
	/**
	 * Student attributes copied as they are into the login answer's student element.
	 */
	private static final String[] PROFILE = { "id", "name", "sex", "college_id", "college_name",
			"major_id", "major_name", "enter_year", "class" };
	/**
	 * Bytes written per flush when serving a file; downloadDelay is slept between these pieces.
	 */
	private static final int PIECE = 4096;

	/**
	 * Read for every answer and also changed by refresh, which writes position, address and time
	 * into the student elements. All changes happen inside synchronized methods.
	 */
	private final Document data;
	/**
	 * File contents keyed by the raw path of each data file's url, loaded once in the constructor,
	 * so a file changed on disk later is not picked up. GET requests are matched on path alone,
	 * whatever host they name.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/**
	 * Milliseconds slept between pieces, from the root's download-delay attribute; 0 when it is
	 * absent.
	 */
	private final int downloadDelay;
	/**
	 * One session id per student element. A new login replaces it, so the older sid stops being
	 * accepted.
	 */
	private final Map<Element, String> sessions = new HashMap<Element, String>();
	private final Map<String, byte[]> heads = new HashMap<String, byte[]>();
	private final List<String> feedbacks = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private ExecutorService pool;

	/**
	 * dir is the folder of a school.data file, or null for the bundled data; read looks for
	 * files/<src> there first and falls back to the resources.
	 */
	private SchoolServer(Document data, File dir) throws IOException {
		this.data = data;
		Element root = data.getDocumentElement();
		String delay = root.getAttribute("download-delay");
		downloadDelay = delay.isEmpty() ? 0 : Integer.parseInt(delay);
		for (Element file : children(root, "file")) {
			files.put(URI.create(file.getAttribute("url")).getRawPath(), read(dir, file.getAttribute("src")));
		}
	}

	/** Loads the data (the school.data setting, else the bundled file) and serves on 127.0.0.1, a free port. */
	public static SchoolServer start() throws IOException {
		String setting = System.getProperty("school.data");
		Document data;
		try (InputStream in = setting != null ? new FileInputStream(setting)
				: SchoolServer.class.getResourceAsStream("school-data.xml")) {
			data = parse(in);
		}
		SchoolServer s = new SchoolServer(data,
				setting != null ? new File(setting).getAbsoluteFile().getParentFile() : null);
		// Daemon threads keep the server from holding the JVM open. The cached pool gives each
		// exchange its own thread, so a slow, delayed download never blocks other requests.
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		});
		// Port 0 lets the system pick a free port; port() reports it.
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * stop(0) does not wait for open exchanges, and shutdownNow interrupts the threads serving
	 * them, which ends a delayed download in serveFile's sleep.
	 */
	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Contents received by feed_back, oldest first. */
	public synchronized List<String> feedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	/** The image last received by modify_student_head for that user, or null. */
	public synchronized byte[] headImage(String userId) {
		return heads.get(userId);
	}

	/** The user's position {latitude, longitude}: the data's, or the last one sent by refresh. */
	public synchronized double[] position(String userId) {
		Element student = anyStudent(userId);
		return student == null ? null : new double[] {
				Double.parseDouble(student.getAttribute("latitude")),
				Double.parseDouble(student.getAttribute("longitude")) };
	}

	/**
	 * Every GET is a file fetch by path, whatever host or query it carries. A POST is routed to
	 * index.php with s=/Api/<action>, /Api2/upgrade or /xtgg/api, or to api.php with ac=GetMapData
	 * or refresh. Anything else gets a plain 404.
	 */
	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("GET".equals(ex.getRequestMethod())) {
				serveFile(ex, uri.getRawPath());
				return;
			}
			// Proxied requests carry an absolute URI with the host in it; without one, the Host
			// header is used.
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			Map<String, String> query = query(uri.getRawQuery());
			String route = null;
			if ("POST".equals(ex.getRequestMethod()) && "/index.php".equals(uri.getRawPath())) {
				String s = query.getOrDefault("s", "");
				if (s.startsWith("/Api/") && SCHOOL_ACTIONS.contains(s.substring(5))) {
					route = s.substring(5);
				} else if (s.equals("/Api2/upgrade") || s.equals("/xtgg/api")) {
					route = s;
				}
			} else if ("POST".equals(ex.getRequestMethod()) && "/api.php".equals(uri.getRawPath())) {
				String ac = query.getOrDefault("ac", "");
				if (ac.equals("GetMapData") || ac.equals("refresh")) {
					route = ac;
				}
			}
			if (route == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Element answer;
			try {
				// The school id is the host's first label: a proxied request for demo.<domain>:80
				// splits on dots and colons into "demo".
				answer = answer(route, host == null ? "" : host.split("[.:]")[0], body, ex.getRequestHeaders());
			} catch (Exception e) {
				// An exception while answering, such as a missing data file or a number that fails
				// to parse, still gets HTTP 200, with rc 500 and the exception text in des/msg.
				answer = error(500, "服务器错误：" + e);
			}
			send(ex, 200, "text/xml; charset=utf-8", bytes(answer));
		} finally {
			// Closing in finally ends the exchange even when send or the answer fails.
			ex.close();
		}
	}

	/**
	 * Synchronized together with feedbacks, headImage and position, so sessions, heads, feedbacks
	 * and the students' attributes are changed by one request at a time.
	 */
	private synchronized Element answer(String route, String schoolId, byte[] body, Headers headers)
			throws IOException {
		String xmllen = headers.getFirst("xmllen");
		// The xmllen header marks where the XML ends when image bytes follow it. For example, with
		// xmllen 120 and a 3120-byte body, bytes 0 to 119 are parsed and the rest is left for
		// modify_student_head. Without the header the whole body is XML.
		int xmlLength = xmllen != null ? Integer.parseInt(xmllen) : body.length;
		Element req = parse(new ByteArrayInputStream(body, 0, xmlLength)).getDocumentElement();
		String userId = req.getAttribute("user_id");
		Element root = data.getDocumentElement();
		// These routes ignore the host's school and find the student by id across all schools.
		switch (route) {
		case "/Api2/upgrade":
			return upgrade(req.getAttribute("c_v"));
		case "/xtgg/api": {
			Element student = anyStudent(userId);
			if (!loggedIn(student, req)) {
				return error(100, "登录已过期，请重新登录");
			}
			Element r = root(0);
			for (Element n : children(student, "notification")) {
				copy(r, n, "notice");
			}
			return r;
		}
		case "GetMapData":
			return nearby(anyStudent(userId), req);
		case "refresh": {
			Element student = anyStudent(userId);
			if (!loggedIn(student, req)) {
				return error(100, "登录已过期，请重新登录");
			}
			// Both values are parsed before anything is written, so a malformed position fails
			// with rc 500 and leaves the stored one unchanged.
			Double.parseDouble(req.getAttribute("latitude"));
			Double.parseDouble(req.getAttribute("longitude"));
			student.setAttribute("latitude", req.getAttribute("latitude"));
			student.setAttribute("longitude", req.getAttribute("longitude"));
			student.setAttribute("addr", req.getAttribute("addr"));
			student.setAttribute("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			return root(0);
		}
		}

		Element school = find(root, "school", schoolId);
		Element student = school == null ? null : find(school, "student", userId);
		// Login is the only school action answered without a session check.
		if (route.equals("student_login")) {
			return login(school, student, req.getAttribute("user_pwd"));
		}
		if (!loggedIn(student, req)) {
			return error(100, "登录已过期，请重新登录");
		}
		Element r = root(0);
		switch (route) {
		case "get_student_schedule":
			// Lessons are grouped by their week attribute into week elements 1 to 7, and a day
			// without lessons gets no element. The attribute is dropped from each copy because the
			// week id carries it: lessons on days 1, 1 and 3 give week 1 with two schedules and
			// week 3 with one.
			r.setAttribute("schedule_ver", scheduleVer(student));
			for (int day = 1; day <= 7; day++) {
				Element week = null;
				for (Element lesson : children(child(student, "schedule"), "lesson")) {
					if (lesson.getAttribute("week").equals("" + day)) {
						if (week == null) {
							week = add(r, "week", "id", "" + day);
						}
						copy(week, lesson, "schedule", "week");
					}
				}
			}
			break;
		case "get_notice":
			for (Element notice : children(school, "notice")) {
				copy(r, notice, "notice");
			}
			break;
		case "get_term_year":
			for (Element term : children(student, "term")) {
				add(r, "term", "id", term.getAttribute("id"), "term_year", term.getAttribute("term_year"));
			}
			break;
		case "get_student_score":
			// An unknown term_id finds no term, and children of null is empty, so the answer lists
			// no courses.
			for (Element course : children(find(student, "term", req.getAttribute("term_id")), "course")) {
				copy(r, course, "course");
			}
			break;
		case "get_student_leave":
			r.setAttribute("user_id", userId);
			for (Element leave : children(student, "leave")) {
				copy(r, leave, "leave");
			}
			break;
		case "get_student_discipline":
			r.setAttribute("user_id", userId);
			for (Element discipline : children(student, "discipline")) {
				copy(r, discipline, "discipline");
			}
			break;
		case "get_applist": {
			r.setAttribute("user_id", userId);
			Element apps = child(root, "apps");
			for (Element recommend : children(apps, "recommend")) {
				copy(r, recommend, "app_recommend");
			}
			Element list = add(r, "app_list");
			for (Element app : children(apps, "app")) {
				copy(list, app, "app");
			}
			break;
		}
		case "get_student_subject": {
			r.setAttribute("schedule_ver", scheduleVer(student));
			List<Element> subjects = children(student, "subject");
			String start = req.getAttribute("start_id");
			String num = req.getAttribute("get_num");
			// start_id is a position in the student's subject list, not a subject id. With five
			// subjects, start 2 and num 2 give positions 2 and 3. Without get_num the list runs to
			// the end. A start past the end gives no subjects.
			int from = start.isEmpty() ? 0 : Integer.parseInt(start);
			int to = num.isEmpty() ? subjects.size() : Math.min(subjects.size(), from + Integer.parseInt(num));
			for (int i = from; i < to; i++) {
				Element subject = subjects.get(i);
				Element s = add(r, "subject", "id", subject.getAttribute("id"), "name", subject.getAttribute("name"),
						"teacher", subject.getAttribute("teacher"));
				add(s, "imgeurl").setTextContent(subject.getAttribute("img"));
				Element group = add(s, "coursewares");
				for (Element c : children(subject, "courseware")) {
					Element courseware = add(group, "courseware", "id", c.getAttribute("id"),
							"title", c.getAttribute("title"), "size", "" + file(c.getAttribute("url")).length,
							"date", c.getAttribute("date"), "type", c.getAttribute("type"));
					add(courseware, "downurl").setTextContent(c.getAttribute("url"));
				}
			}
			break;
		}
		case "feed_back": {
			Element content = child(req, "content");
			String text = content == null ? "" : content.getTextContent();
			// Blank or whitespace-only feedback is refused and not stored.
			if (text.trim().isEmpty()) {
				return error(500, "反馈内容不能为空");
			}
			feedbacks.add(text);
			break;
		}
		case "modify_student_head": {
			String imglen = headers.getFirst("imglen");
			// The image is the bytes after the XML: imglen of them, or everything left when imglen
			// is absent.
			int end = imglen != null ? xmlLength + Integer.parseInt(imglen) : body.length;
			byte[] image = Arrays.copyOfRange(body, xmlLength, end);
			if (image.length == 0) {
				return error(500, "头像图片为空");
			}
			heads.put(userId, image);
			break;
		}
		}
		return r;
	}

	/**
	 * The data keeps plain passwords, and the request sends an MD5 hex, compared
	 * case-insensitively. An unknown school is reported before a wrong user or password.
	 */
	private Element login(Element school, Element student, String passwordMd5) {
		if (school == null) {
			return error(500, "学校代码不存在");
		}
		if (student == null || !md5(student.getAttribute("password")).equalsIgnoreCase(passwordMd5)) {
			return error(500, "学号或密码错误");
		}
		// 128 random bits as 32 hex digits, zero-padded.
		String sid = String.format("%032x", new BigInteger(128, random));
		sessions.put(student, sid);
		Element r = root(0);
		r.setAttribute("sid", sid);
		Element info = add(r, "student", "university_id", school.getAttribute("id"),
				"university_name", school.getAttribute("name"), "schedule_ver", scheduleVer(student));
		for (String name : PROFILE) {
			info.setAttribute(name, student.getAttribute(name));
		}
		return r;
	}

	/**
	 * rc 2 when the client is below the minimum version, 1 when it is below the current one, 0
	 * otherwise. For example, client 1.2 with minimum 1.1 and current 1.3 gives 1. size is in KiB
	 * rounded up: a 1025-byte file gives (1025 + 1023) / 1024 = 2.
	 */
	private Element upgrade(String clientVersion) throws IOException {
		Element version = child(data.getDocumentElement(), "version");
		int rc = compareVersions(clientVersion, version.getAttribute("minimum")) < 0 ? 2
				: compareVersions(clientVersion, version.getAttribute("current")) < 0 ? 1 : 0;
		Element r = root(rc);
		String url = version.getAttribute("url");
		add(r, "upgrade", "url", url, "size", "" + (file(url).length + 1023) / 1024, "des", version.getAttribute("des"));
		return r;
	}

	/** The other students of every school, nearest to the request's position first; distance in metres. */
	private Element nearby(Element me, Element req) {
		if (!loggedIn(me, req)) {
			return error(100, "登录已过期，请重新登录");
		}
		// Distances are measured from the position sent in the request, not from the caller's
		// stored one.
		final double lat = Double.parseDouble(req.getAttribute("latitude"));
		final double lng = Double.parseDouble(req.getAttribute("longitude"));
		List<Element> others = new ArrayList<Element>();
		for (Element school : children(data.getDocumentElement(), "school")) {
			for (Element student : children(school, "student")) {
				// Compared by identity, so only the caller's own element is left out.
				if (student != me) {
					others.add(student);
				}
			}
		}
		others.sort(Comparator.comparingDouble(s -> distance(lat, lng, s)));
		Element r = root(0);
		for (Element s : others) {
			add(r, "student", "id", s.getAttribute("id"), "name", s.getAttribute("name"),
					"img", s.getAttribute("img"), "time", s.getAttribute("time"), "sex", s.getAttribute("sex"),
					"adrr", s.getAttribute("addr"), "school", ((Element) s.getParentNode()).getAttribute("name"),
					"distance", "" + Math.round(distance(lat, lng, s)),
					"longitude", s.getAttribute("longitude"), "latitude", s.getAttribute("latitude"));
		}
		return r;
	}

	/**
	 * Haversine great-circle distance on a sphere of radius 6371000 m: two points 0.01° of
	 * latitude apart on one meridian come out at about 1112 m.
	 */
	private static double distance(double lat, double lng, Element student) {
		double lat2 = Math.toRadians(Double.parseDouble(student.getAttribute("latitude")));
		double lat1 = Math.toRadians(lat);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(Double.parseDouble(student.getAttribute("longitude")) - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/**
	 * A student who never logged in has no stored sid, and a request without a sid attribute sends
	 * an empty one; neither matches a stored sid.
	 */
	private boolean loggedIn(Element student, Element req) {
		return student != null && req.getAttribute("sid").equals(sessions.get(student));
	}

	/**
	 * Student ids are searched school by school in document order, and the first match wins.
	 */
	private Element anyStudent(String id) {
		for (Element school : children(data.getDocumentElement(), "school")) {
			Element student = find(school, "student", id);
			if (student != null) {
				return student;
			}
		}
		return null;
	}

	private static String scheduleVer(Element student) {
		Element schedule = child(student, "schedule");
		return schedule == null ? "" : schedule.getAttribute("ver");
	}

	/**
	 * Looked up by the url's raw path, so a host change in the url still finds the file.
	 */
	private byte[] file(String url) throws IOException {
		byte[] file = files.get(URI.create(url).getRawPath());
		if (file == null) {
			throw new FileNotFoundException(url);
		}
		return file;
	}

	/**
	 * Compares dot-separated numbers one by one, with a missing or empty part counted as 0: "1.10"
	 * is above "1.9", and "1.0" equals "1".
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/**
	 * Only an open-ended "bytes=N-" range is honoured; any other Range form gets the whole file
	 * with 200. For a 10000-byte file, "bytes=4096-" gives 206, Content-Range bytes
	 * 4096-9999/10000 and 5904 bytes. A start at or past the end gives 416 with no body.
	 */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] file = files.get(path);
		if (file == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int from = 0;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= file.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		}
		ex.getResponseHeaders().set("Content-Type", contentType(path));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(code, file.length - from);
		OutputStream out = ex.getResponseBody();
		for (int i = from; i < file.length; i += PIECE) {
			out.write(file, i, Math.min(PIECE, file.length - i));
			out.flush();
			// No sleep after the last piece. An interrupt during the sleep, as sent by stop, ends
			// the response early.
			if (downloadDelay > 0 && i + PIECE < file.length) {
				try {
					Thread.sleep(downloadDelay);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private static String contentType(String path) {
		// Uses the text after the last dot, lowercased; an extension not listed, such as flv, is
		// served as application/octet-stream.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png": return "image/png";
		case "jpg": return "image/jpeg";
		case "html": return "text/html; charset=utf-8";
		case "apk": return "application/vnd.android.package-archive";
		case "pdf": return "application/pdf";
		case "mp3": return "audio/mpeg";
		case "mp4": return "video/mp4";
		default: return "application/octet-stream";
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/**
	 * Keys and values are URL-decoded as UTF-8; a pair without "=" maps to an empty value, and a
	 * repeated key keeps its last value.
	 */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String md5(String s) {
		try {
			// The signum 1 keeps the digest positive, and %032x restores leading zero digits, so
			// the hex always has 32 characters.
			return String.format("%032x",
					new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(File dir, String src) throws IOException {
		File beside = dir == null ? null : new File(dir, "files/" + src);
		// A file next to the data file wins over the bundled resource of the same name; a missing
		// resource yields null, reported as FileNotFoundException.
		try (InputStream in = beside != null && beside.exists() ? new FileInputStream(beside)
				: SchoolServer.class.getResourceAsStream("files/" + src)) {
			if (in == null) {
				throw new FileNotFoundException("files/" + src);
			}
			return in.readAllBytes();
		}
	}

	// XML helpers: the data file, requests and answers are all DOM.

	private static Document parse(InputStream in) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
	}

	private static byte[] bytes(Element root) throws IOException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Serializes the whole document of the given root; root() gives every answer a
			// document of its own, so nothing else is written with it.
			t.transform(new DOMSource(root.getOwnerDocument()), new StreamResult(out));
			return out.toByteArray();
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	/**
	 * A fresh document per answer: answers never share nodes with the data, which is why copy
	 * copies attributes and text instead of moving elements.
	 */
	private static Element root(int rc) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element r = doc.createElement("resp");
			r.setAttribute("rc", "" + rc);
			doc.appendChild(r);
			return r;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element error(int rc, String msg) {
		Element r = root(rc);
		add(r, "des", "msg", msg);
		return r;
	}

	/** Appends a new element with the attributes given as name, value pairs. */
	private static Element add(Element parent, String name, String... attributes) {
		Element e = parent.getOwnerDocument().createElement(name);
		for (int i = 0; i < attributes.length; i += 2) {
			e.setAttribute(attributes[i], attributes[i + 1]);
		}
		parent.appendChild(e);
		return e;
	}

	/** Appends a copy of a data element's attributes (but the skipped ones) and trimmed text, named name. */
	private static void copy(Element parent, Element from, String name, String... skip) {
		Element e = add(parent, name);
		for (int i = 0; i < from.getAttributes().getLength(); i++) {
			Node a = from.getAttributes().item(i);
			if (!Arrays.asList(skip).contains(a.getNodeName())) {
				e.setAttribute(a.getNodeName(), a.getNodeValue());
			}
		}
		String text = from.getTextContent().trim();
		if (!text.isEmpty()) {
			e.setTextContent(text);
		}
	}

	/**
	 * Only direct children, in document order. A null parent gives an empty list, so lookups on
	 * missing elements chain without null checks.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	private static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Element find(Element parent, String name, String id) {
		for (Element e : children(parent, name)) {
			if (e.getAttribute("id").equals(id)) {
				return e;
			}
		}
		return null;
	}
}
