package clinicstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the clinic's outside servers, which can't be reached here: one small HTTP server on
 * 127.0.0.1 that answers, under /host/path, what the app asks of them, built from the plain files
 * in stubs/data; the photo storage's pictures are files there too. The app reaches it when the
 * system property clinic.server names it.
 * Start: java stubs/java/clinicstub/ClinicServer.java [port] (0 = any free port).
 */
public class ClinicServer {
	static final int NEWS_PAGE_SIZE = 5;
	static final Charset BIG5 = Charset.forName("Big5");

	private final HttpServer server;
	private final Path data;
	private final List<String[]> reminders = new ArrayList<>();

	private ClinicServer(int port, Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public static ClinicServer start(int port) throws IOException {
		return new ClinicServer(port, Paths.get("stubs", "data"));
	}

	public static void main(String[] args) throws IOException {
		ClinicServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Clinic servers' stand-in on " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The reminders the remind service keeps, each {key, token}. */
	public synchronized List<String[]> reminders() {
		return new ArrayList<>(reminders);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		System.out.println("stub: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		try {
			switch (path) {
				case "/schedule-api.example/common/showWeeklyClinicTable":
					answer(exchange, 200, weeklyTable(), StandardCharsets.UTF_8);
					break;
				case "/app-backend.example/site/showHistory":
					answer(exchange, 200, "No;Status;Room;Time;DoctorName;DoctorID;DoctorTitle;DeptName;DeptId;TitleId\n"
							+ read("register.txt"), StandardCharsets.UTF_8);
					break;
				case "/files.example/team/memo/memo.txt":
					answer(exchange, 200, read("memo.txt"), StandardCharsets.UTF_8);
					break;
				case "/news.hospital.example/ne_list.asp":
					answer(exchange, 200, listPage("news.txt", "ne_detail.asp", Integer.parseInt(query.get("page"))), BIG5);
					break;
				case "/news.hospital.example/ne_detail.asp":
					answer(exchange, 200, detailPage("news.txt", Integer.parseInt(query.get("id")), Integer.parseInt(query.getOrDefault("tables", "6"))), BIG5);
					break;
				case "/www.health-site.example/lo_list.asp":
					answer(exchange, 200, listPage("health.txt", "lo_detail.asp", Integer.parseInt(query.get("page"))), BIG5);
					break;
				case "/www.health-site.example/lo_detail.asp":
					answer(exchange, 200, detailPage("health.txt", Integer.parseInt(query.get("id")), Integer.parseInt(query.getOrDefault("tables", "10"))), BIG5);
					break;
				case "/remind-service.example/clinic/getUserRemindList":
					String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					answer(exchange, remind(form(body)) ? 200 : 400, "", StandardCharsets.UTF_8);
					break;
				default:
					Path picture = data.resolve(path.substring(path.lastIndexOf('/') + 1));
					if (path.startsWith("/storage.example/team/clinic/") && Files.isRegularFile(picture)) {
						send(exchange, 200, Files.readAllBytes(picture), path.endsWith(".png") ? "image/png" : "image/jpeg");
					} else {
						answer(exchange, 404, "not found", StandardCharsets.UTF_8);
					}
			}
		} catch (RuntimeException e) {
			answer(exchange, 400, String.valueOf(e), StandardCharsets.UTF_8);
		}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : read(name).split("\n")) {
			if (!line.trim().isEmpty()) {
				rows.add(line.trim().split(";", -1));
			}
		}
		return rows;
	}

	/**
	 * One block a weekday, Monday first, joined by ####, with one more #### after the last. A block
	 * has a line for each room, "room:slot1,slot2,slot3", a slot "doctor;id;weekday;session;dept;room"
	 * or empty. The table file has one session a line: weekday;session;room;doctor;id;dept.
	 */
	private String weeklyTable() throws IOException {
		List<String[]> sessions = rows("clinic-table.txt");
		List<String> rooms = new ArrayList<>();
		for (String[] s : sessions) {
			if (!rooms.contains(s[2])) {
				rooms.add(s[2]);
			}
		}
		StringBuilder table = new StringBuilder();
		for (int weekDay = 1; weekDay <= 7; weekDay++) {
			List<String> lines = new ArrayList<>();
			for (String room : rooms) {
				String[] slots = {"", "", ""};
				for (String[] s : sessions) {
					if (s[0].equals(String.valueOf(weekDay)) && s[2].equals(room)) {
						slots[Integer.parseInt(s[1]) - 1] = String.join(";", s[3], s[4], s[0], s[1], s[5], s[2]);
					}
				}
				lines.add(room + ":" + String.join(",", slots));
			}
			table.append(String.join("\n", lines)).append("####");
		}
		return table.append("\n").toString();
	}

	/** A list page of the news or health site: date;title;body a line, NEWS_PAGE_SIZE a page. */
	private String listPage(String file, String detail, int page) throws IOException {
		List<String[]> items = rows(file);
		int pages = (items.size() + NEWS_PAGE_SIZE - 1) / NEWS_PAGE_SIZE;
		StringBuilder html = new StringBuilder("<html><body><table><tr><td>" + file + "</td></tr></table>\n");
		html.append("<p>目前為第 ").append(page).append(" 頁│共有 ").append(pages).append(" 頁</p>\n<table>\n");
		for (int i = (page - 1) * NEWS_PAGE_SIZE; i < Math.min(page * NEWS_PAGE_SIZE, items.size()); i++) {
			html.append("<tr class=\"txt_ct03\"><td class=\"txt_date\"><font>").append(items.get(i)[0])
					.append("</font></td><td><a href='").append(detail).append("?id=").append(i + 1)
					.append("' class='link1'>").append(items.get(i)[1]).append("</a></td></tr>\n");
		}
		return html.append("</table></body></html>\n").toString();
	}

	/**
	 * An article page: the site's layout tables first (tables= in the query sets how many), then a
	 * table with the section's header row and the title, one with the date, one with the body, and
	 * the footer's.
	 */
	private String detailPage(String file, int id, int layoutTables) throws IOException {
		String[] item = rows(file).get(id - 1);
		StringBuilder html = new StringBuilder("<html><body>\n");
		for (int i = 1; i <= layoutTables; i++) {
			html.append("<table><tr><td>menu ").append(i).append("</td></tr></table>\n");
		}
		html.append("<table><tr><td>").append(file).append("</td></tr><tr><td><b>").append(item[1]).append("</b></td></tr></table>\n");
		html.append("<table><tr><td>").append(item[0]).append("</td></tr></table>\n");
		html.append("<table><tr><td>").append(item[2]).append("</td></tr></table>\n");
		return html.append("<table><tr><td>footer</td></tr></table>\n</body></html>\n").toString();
	}

	/** addRemind keeps {key, token}; deleteRemind removes the ones of that key and device. */
	private synchronized boolean remind(Map<String, String> form) {
		String key = form.get("key"), token = form.get("token");
		if ("addRemind".equals(form.get("method"))) {
			reminders.add(new String[]{key, token});
			return true;
		}
		if ("deleteRemind".equals(form.get("method"))) {
			String device = token.split(",")[3];
			reminders.removeIf(r -> r[0].equals(key) && r[1].split(",")[3].equals(device));
			return true;
		}
		return false;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> fields = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int code, String body, Charset charset) throws IOException {
		send(exchange, code, body.getBytes(charset), "text/html; charset=" + charset.name());
	}

	private static void send(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
