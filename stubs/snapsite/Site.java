/*
 * A stand-in for the app's site (HTTP/JSON), written from the app's calls in
 * src/main/java/share/snap/photo: every screen asks getSiteURL()+"name.php?..." and reads a JSON
 * array of objects. This one keeps everything in memory, per instance, and serves the stored
 * files back. Run it alone with `java stubs/snapsite/Site.java [port]` (default 8080), or start
 * it in-process with Site.start(port).
 */
package snapsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class Site {

	/** A registered user; ids count from 1. */
	static class User { int id; String name, email, pwd, pic = ""; }

	/** A guest, known by email; ids count from 100000. */
	static class Guest { int id, visits; String email; }

	/** A user's album. */
	static class Album { int id, owner; String name; }

	/** An upload: its file is served at uploads/file, shr is its short link. */
	static class Upload {
		int id, owner, album, visits, downloads, shares;
		String title, desc, type, file, time, shr;
		Map<Integer, Double> rates = new HashMap<>();
	}

	/** A comment on an upload. */
	static class Comment { int id, upload, user; String time, text; }

	/** What a call answers: status, content type, body, and where a redirect goes. */
	record Reply(int status, String type, byte[] body, String location) {
		static Reply json(List<Map<String, Object>> rows) {
			return new Reply(200, "application/json; charset=utf-8", Json.write(rows).getBytes(StandardCharsets.UTF_8), null);
		}
		static Reply text(int status, String type, String body) {
			return new Reply(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
		}
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final int FIRST_GUEST = 100000;

	private final HttpServer server;
	private final ExecutorService pool;
	private final String base;
	private final SecureRandom random = new SecureRandom();

	private final Map<Integer, User> users = new TreeMap<>();
	private final Map<Integer, Guest> guests = new TreeMap<>();
	private final Map<Integer, Album> albums = new TreeMap<>();
	private final Map<Integer, Upload> uploads = new TreeMap<>();
	private final Map<Integer, Comment> comments = new TreeMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<String> links = new ArrayList<>();
	private final List<String> mails = new ArrayList<>();
	private int nextAlbum = 1, nextUpload = 1, nextComment = 1;

	private Site(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(8);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** Starts a fresh, empty site on localhost; port 0 takes any free port. */
	public static Site start(int port) {
		try {
			return new Site(port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the site on port " + port, e);
		}
	}

	/** The base address, "http://localhost:PORT/". */
	public String url() {
		return base;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The mails sendmail.php recorded, in order. */
	public synchronized List<String> mails() {
		return new ArrayList<>(mails);
	}

	public static void main(String[] args) {
		Site site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("snap site at " + site.url());
	}

	/* ------------------------------------------------------------------ HTTP */

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
			if (method.equals("POST"))
				q.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			Reply r;
			try {
				r = answer(ex.getRequestURI().getRawPath().substring(1), q);
			} catch (RuntimeException e) {
				e.printStackTrace();
				r = Reply.text(500, "text/plain", String.valueOf(e));
			}
			if (r.location() != null)
				ex.getResponseHeaders().set("Location", r.location());
			ex.getResponseHeaders().set("Content-Type", r.type());
			boolean empty = method.equals("HEAD") || r.body().length == 0;
			ex.sendResponseHeaders(r.status(), empty ? -1 : r.body().length);
			if (!empty) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(r.body());
				}
			}
		} finally {
			ex.close();
		}
	}

	/** Splits on '&', each pair on its first '=', and decodes keys and values. */
	static Map<String, String> parseForm(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null)
			return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
				m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return m;
	}

	/**
	 * URL-decodes as UTF-8: '+' is a space, a '%' not followed by two hex digits stays as it is.
	 * The raw text holds one char per byte (the server reads the request line as ISO-8859-1, and
	 * so is the body read), so unencoded UTF-8 comes out right too.
	 */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else {
				out.write(c == '+' ? ' ' : c);
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static int hex(char c) {
		return Character.digit(c, 16);
	}

	/* ----------------------------------------------------------- dispatching */

	private synchronized Reply answer(String path, Map<String, String> q) {
		switch (path) {
		case "registration.php": return Reply.json(registration(q));
		case "login.php": return Reply.json(q.containsKey("frgt") ? forgot(q.get("frgt")) : login(q));
		case "guestlogin.php": return Reply.json(guestLogin(str(q, "email")));
		case "guest.php": return Reply.json(guest(num(q.get("id"))));
		case "sendmail.php": return Reply.json(sendmail(q));
		case "userprofile.php": return Reply.json(userprofile(q));
		case "albumlist.php": return Reply.json(albumList(num(q.get("id")), true));
		case "getalbums.php": return Reply.json(albumList(num(q.get("id")), false));
		case "createalbum.php": return Reply.json(createAlbum(num(q.get("id")), str(q, "albumname")));
		case "albumdetail.php": return Reply.json(albumDetail(q));
		case "editalbum.php": return Reply.json(editAlbum(num(q.get("id")), num(q.get("albid")), str(q, "editalbumname")));
		case "topten.php": return Reply.json(topTen(q.containsKey("top") ? num(q.get("top")) : 10));
		case "getSearchItem.php": return Reply.json(search(str(q, "Images").toLowerCase(Locale.ROOT)));
		case "detailpage.php": return Reply.json(detailpage(q));
		case "upload.php": return Reply.json(upload(q));
		case "zoomImage.php": return zoom(q.getOrDefault("URL", ""));
		default: return file(path);
		}
	}

	/** The stored files under uploads/ and avatar/, and the short links s/N. */
	private Reply file(String path) {
		Reply notFound = Reply.text(404, "text/plain", "not found");
		if (path.startsWith("s/")) {
			int n = num(path.substring(2));
			return n < 1 || n > links.size() ? notFound : new Reply(302, "text/plain", new byte[0], links.get(n - 1));
		}
		byte[] b = files.get(path);
		return b == null ? notFound : new Reply(200, contentType(path), b, null);
	}

	static final Map<String, String> TYPES = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
			"mp4", "video/mp4", "3gp", "video/3gpp");

	static String contentType(String name) {
		return TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT), "application/octet-stream");
	}

	/* -------------------------------------------------- users, guests and mail */

	private List<Map<String, Object>> registration(Map<String, String> q) {
		String name = str(q, "name"), email = str(q, "email"), pwd = q.getOrDefault("pwd", "");
		if (name.isEmpty() || email.isEmpty() || pwd.isEmpty() || userByEmail(email) != null)
			return one("UserId", "0");
		User u = new User();
		u.id = users.size() + 1;
		u.name = name;
		u.email = email;
		u.pwd = pwd;
		users.put(u.id, u);
		return one("UserId", "" + u.id);
	}

	private List<Map<String, Object>> login(Map<String, String> q) {
		User u = userByEmail(str(q, "email"));
		if (u == null || !u.pwd.equals(q.getOrDefault("pwd", "")))
			return one("UserId", "0", "Name", "");
		return one("UserId", "" + u.id, "Name", u.name);
	}

	/** Forgotten password: whose email it is (sendmail.php?frgt then sets and mails a new one). */
	private List<Map<String, Object>> forgot(String email) {
		User u = userByEmail(email.trim());
		if (u == null)
			return one("UserId", "0", "Email", email);
		return one("UserId", "" + u.id, "Email", u.email);
	}

	/** A new random password for u, in force from now on. */
	private String newPassword(User u) {
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++)
			sb.append(abc.charAt(random.nextInt(abc.length())));
		u.pwd = sb.toString();
		return u.pwd;
	}

	private List<Map<String, Object>> guestLogin(String email) {
		if (email.isEmpty())
			return one("GuestId", "0", "Email", "", "No_Of_Visit", "0");
		Guest g = guests.values().stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
		if (g == null) {
			g = new Guest();
			g.id = FIRST_GUEST + guests.size();
			g.email = email;
			guests.put(g.id, g);
		}
		g.visits++;
		return one("GuestId", "" + g.id, "Email", g.email, "No_Of_Visit", "" + g.visits);
	}

	private List<Map<String, Object>> guest(int id) {
		Guest g = guests.get(id);
		if (g == null)
			return new ArrayList<>();
		return one("Email", g.email, "Images", "" + count(id, 0, "Image"), "Videos", "" + count(id, 0, "Video"), "Visits", "" + g.visits);
	}

	/** Records the mail the site would send, and prints it; frgt sets a new password and mails it. */
	private List<Map<String, Object>> sendmail(Map<String, String> q) {
		String to = str(q, "email"), text = null;
		if (q.containsKey("name"))
			text = "welcome to Share MySnap, " + q.get("name") + ", you are registered";
		else if (q.containsKey("vst"))
			text = "you have visited " + q.get("vst") + " times as a guest, please register";
		else if (q.containsKey("frgt") && userByEmail(to) != null)
			text = "your new password is " + newPassword(userByEmail(to));
		if (to.isEmpty() || text == null)
			return one("mail", "false");
		mails.add("to " + to + ": " + text);
		System.out.println("mail to " + to + ": " + text);
		return one("mail", "true");
	}

	/**
	 * The profile (never the password), renames, new passwords (only with the right old one, opwd),
	 * the list of uploads, and (a POST with image) the avatar.
	 */
	private List<Map<String, Object>> userprofile(Map<String, String> q) {
		if (q.containsKey("image")) {
			User u = users.get(num(q.get("id")));
			byte[] b = base64(q.get("image"));
			if (u == null || b == null)
				return one("Pic", "");
			u.pic = u.id + ".png";
			files.put("avatar/" + u.pic, b);
			return one("Pic", u.pic);
		}
		if (q.containsKey("id4ups")) {
			int id = num(q.get("id4ups"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Upload up : uploads(up -> up.owner == id))
				rows.add(row("UploadId", "" + up.id, "UploadTitle", up.title, "UploadDateTime", up.time, "AlbumName", albumName(up), "FullPath", fullPath(up)));
			return rows;
		}
		if (q.containsKey("editid")) {
			User u = users.get(num(q.get("editid")));
			String nem = str(q, "nem"), pwd = q.getOrDefault("pwd", "");
			if (u == null || (nem.isEmpty() && pwd.isEmpty()) || (!pwd.isEmpty() && !u.pwd.equals(q.get("opwd"))))
				return one("edt", "false");
			if (!nem.isEmpty())
				u.name = nem;
			if (!pwd.isEmpty())
				u.pwd = pwd;
			return one("edt", "true");
		}
		User u = users.get(num(q.get("id")));
		if (u == null)
			return new ArrayList<>();
		long nAlbums = albums.values().stream().filter(a -> a.owner == u.id).count();
		return one("Pic", u.pic, "Name", u.name, "Email", u.email, "Albums", "" + nAlbums,
				"Images", "" + count(u.id, 0, "Image"), "Videos", "" + count(u.id, 0, "Video"));
	}

	/* ------------------------------------------------------------------ albums */

	/** albumlist.php (counted, with the uploads per type) and getalbums.php (ids and names). */
	private List<Map<String, Object>> albumList(int user, boolean counted) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Album a : albums.values()) {
			if (a.owner == user)
				rows.add(counted
						? row("AlbmID", "" + a.id, "AlbumNames", a.name, "Images", "" + count(user, a.id, "Image"), "Videos", "" + count(user, a.id, "Video"))
						: row("AlbumId", "" + a.id, "AlbumName", a.name));
		}
		return rows;
	}

	private List<Map<String, Object>> createAlbum(int user, String name) {
		if (!users.containsKey(user) || name.isEmpty() || albumByName(user, name) != null)
			return one("AlbumId", "0");
		Album a = new Album();
		a.id = nextAlbum++;
		a.owner = user;
		a.name = name;
		albums.put(a.id, a);
		return one("AlbumId", "" + a.id);
	}

	/** The uploads in an album, or (with delAlbid) deleting it: its uploads stay, in no album. */
	private List<Map<String, Object>> albumDetail(Map<String, String> q) {
		int user = num(q.get("id"));
		if (q.containsKey("delAlbid")) {
			Album a = albums.get(num(q.get("delAlbid")));
			if (a == null || a.owner != user)
				return one("dlt", "false");
			albums.remove(a.id);
			uploads(up -> up.album == a.id).forEach(up -> up.album = 0);
			return one("dlt", "true");
		}
		Album a = albums.get(num(q.get("Albid")));
		return a == null || a.owner != user ? new ArrayList<>() : idsAndPaths(uploads(up -> up.album == a.id));
	}

	private List<Map<String, Object>> editAlbum(int user, int album, String name) {
		Album a = albums.get(album), same = albumByName(user, name);
		if (a == null || a.owner != user || name.isEmpty() || (same != null && same != a))
			return one("edt", "false");
		a.name = name;
		return one("edt", "true");
	}

	/* ------------------------------------------------------- lists of uploads */

	private List<Map<String, Object>> topTen(int n) {
		List<Upload> list = uploads(up -> true);
		list.sort(Comparator.comparingInt((Upload up) -> up.visits).reversed());
		return idsAndPaths(list.subList(0, Math.max(0, Math.min(n, list.size()))));
	}

	private List<Map<String, Object>> search(String w) {
		if (w.isEmpty())
			return new ArrayList<>();
		return idsAndPaths(uploads(up -> up.title.toLowerCase(Locale.ROOT).contains(w) || up.desc.toLowerCase(Locale.ROOT).contains(w)));
	}

	/* ------------------------------------------------------------ detail page */

	/** All the forms of detailpage.php, told apart by which parameter is present. */
	private List<Map<String, Object>> detailpage(Map<String, String> q) {
		if (q.containsKey("link"))
			return one("shr", shortLink(q.get("link")));
		if (q.containsKey("rupid")) {
			Upload up = uploads.get(num(q.get("rupid")));
			int rater = num(q.get("ruid"));
			double rate = dbl(q.get("rate"));
			if (up != null && known(rater) && rate >= 0 && rate <= 5)
				up.rates.put(rater, rate);
			return one("AvgRate", up == null ? "0" : avgRate(up));
		}
		if (q.containsKey("upid")) {
			Upload up = uploads.get(num(q.get("upid")));
			return one("Rate", up != null && up.rates.containsKey(num(q.get("uid"))) ? "yes" : "no");
		}
		if (q.containsKey("totcmt"))
			return one("TotCmt", commentsOf(num(q.get("totcmt"))).size());
		if (q.containsKey("id4cmt")) {
			List<Comment> list = commentsOf(num(q.get("id4cmt")));
			if ("0".equals(q.get("get")) && list.size() > 5)
				list = list.subList(0, 5);
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Comment c : list)
				rows.add(row("CmntId", "" + c.id, "Name", nameOf(c.user), "CmntDateTime", c.time, "CmntDesc", c.text, "UserId", "" + c.user));
			return rows;
		}
		if (q.containsKey("cmtupid")) {
			Upload up = uploads.get(num(q.get("cmtupid")));
			int user = num(q.get("cmtusr"));
			String text = q.getOrDefault("cmtmsg", "");
			if (up == null || !known(user) || text.isBlank())
				return one("cmt", "false");
			Comment c = new Comment();
			c.id = nextComment++;
			c.upload = up.id;
			c.user = user;
			c.time = now();
			c.text = text;
			comments.put(c.id, c);
			return one("cmt", "true");
		}
		if (q.containsKey("edtcmtid")) {
			Comment c = comments.get(num(q.get("edtcmtid")));
			String text = q.getOrDefault("edtcmtmsg", "");
			if (text.isEmpty())
				return one("cmt", c == null ? "" : c.text);
			if (c == null || text.isBlank())
				return one("cmt", "false");
			c.text = text;
			return one("cmt", "true");
		}
		if (q.containsKey("dltcmtid"))
			return one("cmtdlt", comments.remove(num(q.get("dltcmtid"))) != null ? "true" : "false");
		if (q.containsKey("dwnupid")) {
			Upload up = uploads.get(num(q.get("dwnupid")));
			if (up != null)
				up.downloads++;
			return one("dwn", up != null ? "true" : "false");
		}
		if (q.containsKey("adshr")) {
			Upload up = uploads.get(num(q.get("adshr")));
			if (up != null)
				up.shares++;
			return one("shr", up != null ? "true" : "false");
		}
		if (q.containsKey("dltupid")) {
			Upload up = uploads.remove(num(q.get("dltupid")));
			if (up == null)
				return one("rsltdlt", "false");
			files.remove("uploads/" + up.file);
			comments.values().removeIf(c -> c.upload == up.id);
			return one("rsltdlt", "true");
		}
		if (q.containsKey("edtid")) {
			Upload up = uploads.get(num(q.get("edtid")));
			String ttl = str(q, "ttl");
			if (up == null || ttl.isEmpty())
				return one("rsltedt", "false");
			up.title = ttl;
			up.desc = q.getOrDefault("desc", "");
			Album a = albums.get(num(q.get("aid")));
			if (a != null && a.owner == up.owner)
				up.album = a.id;
			return one("rsltedt", "true");
		}
		Upload up = uploads.get(num(q.get("id")));
		if (up == null)
			return new ArrayList<>();
		up.visits++;
		return one("UserId", "" + up.owner, "Name", nameOf(up.owner), "AlbumName", albumName(up), "UploadTitle", up.title,
				"UploadDateTime", up.time, "UploadDes", up.desc, "UploadCaption", up.file, "AvgRate", avgRate(up),
				"TotalVisits", "" + up.visits, "FullPath", fullPath(up), "UploadType", up.type, "shr", up.shr);
	}

	/** The short link for url: the same one each time it is asked for. */
	private String shortLink(String url) {
		if (!links.contains(url))
			links.add(url);
		return base + "s/" + (links.indexOf(url) + 1);
	}

	/** zoomImage.php: a page showing the image at url, escaped into the HTML. */
	static Reply zoom(String url) {
		String e = url.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
		return Reply.text(200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Zoom</title></head>\n"
				+ "<body style=\"margin:0\"><img src=\"" + e + "\" alt=\"" + e + "\" style=\"width:100%\"></body></html>\n");
	}

	/* ------------------------------------------------------------------ upload */

	/** upload.php: stores the file as uploads/N.jpg (Image) or uploads/N.mp4 (Video). */
	private List<Map<String, Object>> upload(Map<String, String> q) {
		int owner = num(q.get("id"));
		String title = str(q, "title");
		byte[] b = base64(q.get("image"));
		if (b == null || title.isEmpty() || !known(owner))
			return one("UploadId", "0");
		Upload up = new Upload();
		up.id = nextUpload++;
		up.owner = owner;
		up.title = title;
		up.desc = q.getOrDefault("desc", "");
		Album a = albums.get(num(q.get("album")));
		up.album = a != null && a.owner == owner ? a.id : 0;
		up.type = str(q, "type").equalsIgnoreCase("Video") ? "Video" : "Image";
		up.file = up.id + (up.type.equals("Video") ? ".mp4" : ".jpg");
		up.time = now();
		files.put("uploads/" + up.file, b);
		up.shr = shortLink(fullPath(up));
		uploads.put(up.id, up);
		return one("UploadId", "" + up.id);
	}

	/* ----------------------------------------------------------------- helpers */

	private User userByEmail(String email) {
		return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	private Album albumByName(int user, String name) {
		return albums.values().stream().filter(a -> a.owner == user && a.name.equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	private boolean known(int id) {
		return users.containsKey(id) || guests.containsKey(id);
	}

	private String nameOf(int id) {
		User u = users.get(id);
		return u != null ? u.name : "Guest";
	}

	private String albumName(Upload up) {
		Album a = albums.get(up.album);
		return a == null ? "" : a.name;
	}

	private String fullPath(Upload up) {
		return base + "uploads/" + up.file;
	}

	/** How many uploads of owner (in album, unless album is 0) are of type. */
	private long count(int owner, int album, String type) {
		return uploads.values().stream().filter(up -> up.owner == owner && (album == 0 || up.album == album) && up.type.equals(type)).count();
	}

	/** The uploads that pass, newest first. */
	private List<Upload> uploads(Predicate<Upload> which) {
		List<Upload> list = new ArrayList<>(uploads.values().stream().filter(which).toList());
		list.sort(Comparator.comparing((Upload up) -> up.time).thenComparingInt(up -> up.id).reversed());
		return list;
	}

	private List<Map<String, Object>> idsAndPaths(List<Upload> list) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Upload up : list)
			rows.add(row("UploadId", "" + up.id, "FullPath", fullPath(up)));
		return rows;
	}

	/** The comments of an upload, oldest first. */
	private List<Comment> commentsOf(int upload) {
		return new ArrayList<>(comments.values().stream().filter(c -> c.upload == upload).toList());
	}

	static String avgRate(Upload up) {
		if (up.rates.isEmpty())
			return "0";
		double avg = up.rates.values().stream().mapToDouble(Double::doubleValue).average().orElse(0);
		return String.format(Locale.ROOT, "%.1f", avg);
	}

	/** The bytes of a base64 form value (with line breaks); a ' ' there can only be a '+' sent raw. */
	static byte[] base64(String s) {
		if (s == null || s.isBlank())
			return null;
		try {
			byte[] b = Base64.getMimeDecoder().decode(s.replace(' ', '+'));
			return b.length == 0 ? null : b;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String str(Map<String, String> q, String key) {
		return q.getOrDefault(key, "").trim();
	}

	/** A number from a parameter: 0 when it is missing or not a whole number. */
	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A rate from a parameter: -1 when it is missing or not a number. */
	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Map<String, Object>> one(Object... kv) {
		List<Map<String, Object>> l = new ArrayList<>();
		l.add(row(kv));
		return l;
	}

	/** A tiny JSON writer: arrays of objects whose values are strings or numbers. */
	static class Json {
		static String write(List<Map<String, Object>> rows) {
			StringBuilder sb = new StringBuilder("[");
			for (Map<String, Object> r : rows) {
				sb.append(sb.length() > 1 ? ",{" : "{");
				int n = 0;
				for (Map.Entry<String, Object> e : r.entrySet()) {
					string(sb.append(n++ > 0 ? "," : ""), e.getKey()).append(':');
					if (e.getValue() instanceof Number)
						sb.append(e.getValue());
					else
						string(sb, String.valueOf(e.getValue()));
				}
				sb.append('}');
			}
			return sb.append(']').toString();
		}

		static StringBuilder string(StringBuilder sb, String s) {
			sb.append('"');
			for (char c : s.toCharArray()) {
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029')
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
			}
			return sb.append('"');
		}
	}
}
