/*
 * Replacement for the listings web service behind Const.BASE_URL, which can't be had here. It
 * answers each request XML that TransformXml builds, in the reply formats that the app's handlers
 * parse, from the areas, houses and comments in listings.tsv, and keeps registered users,
 * comments, given prices and opinions in memory. House icons are placeholder PNGs it draws itself.
 *
 * Alone: mvn -q test-compile && java -cp target/test-classes com.welvefen.houses.server.ListingsServer 8080
 * (port 0 takes a free one); it prints its URL, which the app reads from the system property
 * houses.url.
 */
package com.welvefen.houses.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ListingsServer {
	/** Nearby search reaches this far, in km. */
	static final double NEARBY_KM = 5;
	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

	private final HttpServer http;
	/** province → city → districts, in file order. */
	private final Map<String, Map<String, String[]>> areas = new LinkedHashMap<>();
	private final List<Map<String, String>> houses = new ArrayList<>();
	/** Each comment: house, user, content, date, id; the list keeps the order they came in. */
	private final List<Map<String, String>> comments = new ArrayList<>();
	private final Map<String, String> users = new HashMap<>();
	private final Map<String, String> sexes = new HashMap<>();
	private final Map<String, List<Integer>> prices = new HashMap<>();
	private final List<String> opinions = new ArrayList<>();

	private ListingsServer(int port) throws IOException {
		load();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static ListingsServer start(int port) throws IOException {
		return new ListingsServer(port);
	}

	public static void main(String[] args) throws IOException {
		ListingsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String sexOf(String user) {
		return sexes.get(user);
	}

	public synchronized List<String> opinions() {
		return new ArrayList<>(opinions);
	}

	private void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				ListingsServer.class.getResourceAsStream("/listings.tsv"), StandardCharsets.UTF_8));
		String[] columns = null;
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("#") || line.isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (cells[0].equals("table")) {
				columns = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < cells.length; i++) {
				row.put(columns[i], cells[i]);
			}
			if (cells[0].equals("area")) {
				areas.computeIfAbsent(row.get("province"), p -> new LinkedHashMap<>())
						.put(row.get("city"), row.get("districts").split(","));
			} else if (cells[0].equals("house")) {
				houses.add(row);
			} else {
				row.put("id", String.valueOf(comments.size() + 1));
				comments.add(row);
			}
		}
		in.close();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "text/xml; charset=UTF-8";
		int status = 200;
		if (path.startsWith("/icon/")) {
			body = icon(path.replaceAll("\\D", ""));
			type = "image/png";
		} else {
			Map<String, String> request = new HashMap<>();
			Matcher m = ELEMENT.matcher(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
			while (m.find()) {
				request.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">")
						.replace("&amp;", "&"));
			}
			String reply = answer(request, "http://" + exchange.getRequestHeaders().getFirst("Host"));
			if (reply == null) {
				status = 400;
				reply = "<rsp><cr>400</cr></rsp>";
			}
			body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The reply to one request, or null for a method this service does not have. */
	synchronized String answer(Map<String, String> rq, String host) {
		String method = String.valueOf(rq.get("method"));
		List<Map<String, String>> found = new ArrayList<>();
		switch (method) {
		case "building":
			for (Map<String, String> h : houses) {
				if (inArea(h, rq.get("city"))) {
					found.add(h);
				}
			}
			found.sort("1".equals(rq.get("type"))
					? Comparator.comparingInt((Map<String, String> h) -> -commentsOf(h.get("id")).size())
					: Comparator.comparing((Map<String, String> h) -> h.get("date")).reversed());
			return houses(page(found, rq), host);
		case "search":
			for (Map<String, String> h : houses) {
				if (inArea(h, rq.get("area")) && matches(h.get("developer"), rq.get("developer"))
						&& matches(h.get("propertytype"), rq.get("type"))
						&& inPrice(Integer.parseInt(h.get("price")), rq.get("price"))) {
					found.add(h);
				}
			}
			return houses(page(found, rq), host);
		case "housesearch":
			String keyword = String.valueOf(rq.get("keyword"));
			for (Map<String, String> h : houses) {
				if (h.get("name").contains(keyword) || h.get("address").contains(keyword)) {
					found.add(h);
				}
			}
			return houses(found, host);
		case "sitesearch":
			double lat = Double.parseDouble(rq.get("latitude"));
			double lon = Double.parseDouble(rq.get("longitude"));
			for (Map<String, String> h : houses) {
				if (km(h, lat, lon) <= NEARBY_KM) {
					found.add(h);
				}
			}
			found.sort(Comparator.comparingDouble(h -> km(h, lat, lon)));
			return houses(page(found, rq), host);
		case "buildingdetail":
			for (Map<String, String> h : houses) {
				if (h.get("building").equals(rq.get("buildingid"))) {
					found.add(h);
				}
			}
			return houses(page(found, rq), host);
		case "city":
			StringBuilder cities = new StringBuilder();
			for (Map.Entry<String, Map<String, String[]>> p : areas.entrySet()) {
				if (province(p.getKey()).equals(province(String.valueOf(rq.get("province"))))) {
					for (String city : p.getValue().keySet()) {
						cities.append(element("city", city));
					}
				}
			}
			return "<rsp><cr>131</cr><data><cl>" + cities + "</cl></data></rsp>";
		case "district":
			StringBuilder districts = new StringBuilder();
			for (Map<String, String[]> p : areas.values()) {
				for (String district : p.getOrDefault(rq.get("city"), new String[0])) {
					districts.append(element("district", district));
				}
			}
			return "<rsp><cr>132</cr><data><dl>" + districts + "</dl></data></rsp>";
		case "comment":
			List<Map<String, String>> list = commentsOf(rq.get("houseid"));
			StringBuilder cl = new StringBuilder();
			for (Map<String, String> c : page(list, rq)) {
				cl.append("<comment>").append(element("commentid", c.get("id")))
						.append(element("user", c.get("user")))
						.append(element("attention", c.getOrDefault("attention", "0")))
						.append(element("content", c.get("content")))
						.append(element("commentdate", c.get("date"))).append("</comment>");
			}
			return "<rsp><cr>161</cr><data><cl>" + cl + "</cl></data></rsp>";
		case "pricecomment":
			List<Integer> given = prices.getOrDefault(rq.get("houseid"), new ArrayList<>());
			long sum = 0;
			for (int price : given) {
				sum += price;
			}
			return "<rsp><cr>151</cr><data><pricecomment>"
					+ (given.isEmpty() ? "" : element("priceaverage", String.valueOf(Math.round((double) sum / given.size()))))
					+ "</pricecomment></data></rsp>";
		case "submitcomment":
			boolean commented = users.containsKey(rq.get("user"));
			if (commented) {
				Map<String, String> c = new HashMap<>();
				c.put("house", rq.get("houseid"));
				c.put("user", rq.get("user"));
				c.put("attention", rq.get("attention"));
				c.put("content", rq.get("content"));
				c.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				c.put("id", String.valueOf(comments.size() + 1));
				comments.add(c);
			}
			return result(181, commented);
		case "submitprice":
			boolean priced = users.containsKey(rq.get("user"));
			if (priced) {
				prices.computeIfAbsent(rq.get("houseid"), k -> new ArrayList<>())
						.add(Integer.parseInt(rq.get("price")));
			}
			return result(171, priced);
		case "opinion":
			boolean heard = users.containsKey(rq.get("user"));
			if (heard) {
				opinions.add(rq.get("user") + ": " + rq.get("content"));
			}
			return result(211, heard);
		case "register":
			String name = rq.get("user");
			boolean registered = name != null && !name.isEmpty() && !users.containsKey(name);
			if (registered) {
				users.put(name, rq.get("password"));
				sexes.put(name, rq.get("sex"));
			}
			return result(121, registered);
		case "login":
			return result(111, rq.get("password") != null
					&& rq.get("password").equals(users.get(rq.get("user"))));
		default:
			return null;
		}
	}

	/** A house's comments, newest first. */
	private List<Map<String, String>> commentsOf(String houseId) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> c : comments) {
			if (String.valueOf(Integer.parseInt(houseId)).equals(c.get("house"))) {
				list.add(0, c);
			}
		}
		list.sort(Comparator.comparing((Map<String, String> c) -> c.get("date")).reversed());
		return list;
	}

	/** "province-city-district", where "0", an empty or a missing level means any. */
	static boolean inArea(Map<String, String> house, String area) {
		String[] levels = area == null ? new String[0] : area.split("-");
		String[] own = { province(house.get("province")), house.get("city"), house.get("district") };
		for (int i = 0; i < levels.length && i < 3; i++) {
			String level = i == 0 ? province(levels[i]) : levels[i];
			if (!level.isEmpty() && !level.equals("0") && !level.equals(own[i])) {
				return false;
			}
		}
		return true;
	}

	/** "江苏省" and "北京市", as a geocoder names them, are the provinces "江苏" and "北京". */
	private static String province(String name) {
		return name.endsWith("省") || name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
	}

	private static boolean matches(String value, String wanted) {
		return wanted == null || wanted.isEmpty() || wanted.equals(value);
	}

	/** "min-max", or "min-50000以上" with no upper bound; empty means any. */
	static boolean inPrice(int price, String range) {
		if (range == null || range.isEmpty()) {
			return true;
		}
		String[] bounds = range.split("-");
		if (price < Integer.parseInt(bounds[0])) {
			return false;
		}
		return bounds[1].endsWith("以上") || price <= Integer.parseInt(bounds[1]);
	}

	private static double km(Map<String, String> house, double lat, double lon) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(house.get("latitude")));
		double dLat = la2 - la1;
		double dLon = Math.toRadians(Double.parseDouble(house.get("longitude")) - lon);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static List<Map<String, String>> page(List<Map<String, String>> list, Map<String, String> rq) {
		int start = Math.min(list.size(), Integer.parseInt(rq.getOrDefault("start", "0")));
		int count = Integer.parseInt(rq.getOrDefault("count", String.valueOf(list.size())));
		return list.subList(start, Math.min(list.size(), start + count));
	}

	private static String houses(List<Map<String, String>> list, String host) {
		StringBuilder sb = new StringBuilder("<rsp><cr>141</cr><data><ol>");
		for (Map<String, String> h : list) {
			sb.append("<house>").append(element("houseid", String.format("%03d", Integer.parseInt(h.get("id")))))
					.append(element("housename", h.get("name")))
					.append(element("houseiconurl", host + "/icon/" + h.get("id") + ".png"))
					.append(element("houseaddress", h.get("address")))
					.append(element("location", h.get("location")))
					.append(element("latitude", h.get("latitude")))
					.append(element("longitude", h.get("longitude")))
					.append(element("date", h.get("date")))
					.append(element("price", h.get("price")))
					.append(element("state", h.get("state")))
					.append(element("shopping", h.get("shopping")))
					.append(element("update", h.get("date")))
					.append(element("developerinfo", h.get("developer")))
					.append(element("detail", h.get("detail")))
					.append(element("size", h.get("size")))
					.append(element("star", h.get("star")))
					.append(element("propertytype", h.get("propertytype")))
					.append(element("buildingtype", h.get("buildingtype")))
					.append(element("decoration", h.get("decoration")))
					.append(element("traffic", h.get("traffic")))
					.append(element("supporting", h.get("supporting")))
					.append(element("propertycompany", h.get("company")))
					.append(element("phone", h.get("phone")))
					.append(element("email", h.get("email"))).append("</house>");
		}
		return sb.append("</ol></data></rsp>").toString();
	}

	private static String result(int code, boolean ok) {
		return "<rsp><cr>" + code + "</cr><data><result>" + ok + "</result></data></rsp>";
	}

	private static String element(String tag, String value) {
		return "<" + tag + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</" + tag + ">";
	}

	/** A plain square in a colour of the house's own. */
	private static byte[] icon(String id) throws IOException {
		BufferedImage image = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id.hashCode() % 12) / 12f, 0.45f, 0.8f);
		for (int x = 0; x < 96; x++) {
			for (int y = 0; y < 72; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
