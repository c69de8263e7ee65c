/*
 * Replacement for the dunk app's server, which can't be had: a small working server that answers
 * every request the app sends from its own in-memory state, seeded at start.
 * JDK only. Run it alone with: java stubs/server/DunkServer.java PORT (it listens on 127.0.0.1).
 * The mail it would send (activation links, password codes) is printed on its output.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * An in-memory HTTP server that answers the dunk app's requests with JSON in the shapes the app
 * reads, plus generated PNG squares for image paths and stored uploads. The constructor seeds
 * articles, matches, awards and one demo user, then sends every path to handle through a single
 * context. handle gathers query, form or multipart parameters and calls answer under the server's
 * lock, so one request at a time reads or changes the lists and user sets. It then encodes the
 * result with json: null becomes a bodiless 404 and a byte array is sent as image/png. Mails the
 * real server would send are kept in mails and printed.
 */
public class DunkServer {
	/**
	 * All time fields are milliseconds; HOUR is 3,600,000 and DAY 86,400,000.
	 */
	static final long HOUR = 3600 * 1000L;
	static final long DAY = 24 * HOUR;

	/** Anything the app names by its Id. */
	static class Item {
		/**
		 * Assigned from the owning list's size at creation, so ids run 1, 2, 3… in seeding order;
		 * byId matches them as decimal strings.
		 */
		int id;
	}

	static class Article extends Item {
		int category, praiseNums, readNums;
		String title, pic, summary, content, author;
		long createTime;
	}

	static class Team {
		String name, logo;
	}

	static class Match extends Item {
		int homeScore, awayScore;
		String title, optionYes, optionNo;
		/**
		 * day is the local midnight the match is grouped under; over is always start plus two and
		 * a half hours.
		 */
		long day, start, over;
		Team home, away;

		/**
		 * Uses the wall clock at call time, so a match turns finished while the server runs and
		 * only then shows its scores.
		 */
		boolean finished() {
			return over < System.currentTimeMillis();
		}
	}

	static class Award extends Item {
		int integral, nums;
		String name, smallPic, bigPic, content;
		long createTime, overTime;
	}

	static class User extends Item {
		int integral;
		String name, email, password, headPic, activationCode, resetCode;
		long createTime;
		boolean activated;
		/**
		 * Article ids in insertion order; getcollectlist returns collections in this order.
		 */
		Set<Integer> collects = new LinkedHashSet<>();
		Set<Integer> praises = new LinkedHashSet<>();
		/**
		 * Match id to the guess: true means the home team wins, matching optionYes.
		 */
		Map<Integer, Boolean> guesses = new LinkedHashMap<>();
	}

	private final HttpServer http;
	private final Random random = new Random();
	private final List<Article> articles = new ArrayList<>();
	private final List<Match> matches = new ArrayList<>();
	private final List<Award> awards = new ArrayList<>();
	private final List<User> users = new ArrayList<>();
	/**
	 * Uploaded bytes keyed by the exact path they are served back from.
	 */
	private final Map<String, byte[]> uploads = new HashMap<>();
	/**
	 * Paths registered while seeding; the default route answers them with a generated PNG.
	 */
	private final Set<String> images = new LinkedHashSet<>();
	/** Every mail the server would have sent, as printed. */
	public final List<String> mails = Collections.synchronizedList(new ArrayList<>());

	public static void main(String[] args) throws IOException {
		// args[0] must be the port; 0 asks for a free one, which port() then reports.
		DunkServer server = new DunkServer(Integer.parseInt(args[0]));
		System.out.println("dunk server on http://127.0.0.1:" + server.port());
	}

	/** Seeds the data and starts listening on 127.0.0.1 (port 0 picks a free one). */
	public DunkServer(int port) throws IOException {
		// Seeding before the listener starts means no request can see half-built data.
		seed(System.currentTimeMillis());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Truncates to 00:00 in the JVM's default time zone; every match day and day lookup goes
	 * through this, so they compare equal.
	 */
	static long midnight(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private void seed(long now) {
		// Twelve articles result: categories 1 to 4, three each, ids 1 to 12 in loop order.
		long today = midnight(now);
		String[][] titles = {
				{ "揭幕战前瞻：新赛季谁主沉浮", "季后赛回顾：逆转之夜", "休赛期盘点：十大交易" },
				{ "高手教你练好低位背身", "三分球的出手节奏", "挡拆后的传球选择" },
				{ "观点：小球时代还能走多远", "观点：中锋的价值", "观点：老将该不该退役" },
				{ "玩货：实战球鞋测评", "玩货：护具怎么选", "玩货：室外篮球推荐" } };
		for (int c = 1; c <= 4; c++) {
			for (int i = 0; i < 3; i++) {
				Article a = new Article();
				a.id = articles.size() + 1;
				a.category = c;
				a.title = titles[c - 1][i];
				a.pic = image("/images/article/" + a.id + ".png");
				// Leaves the summary null for the third article of categories 2 to 4 and the
				// author null for each second article, so the app also receives null fields.
				a.summary = c > 1 && i == 2 ? null : "摘要：" + a.title;
				a.author = i == 1 ? null : "灌篮编辑部";
				a.content = "<h3>" + a.title + "</h3><p>正文：" + a.title + "。</p>";
				// Spreads dates so no two share a day: c=1,i=0 gives today minus 1 day plus 10 h;
				// c=4,i=2 gives today minus 10 days plus 10 h.
				a.createTime = today - (i * 3 + c) * DAY + 10 * HOUR;
				a.praiseNums = 10 + a.id;
				a.readNums = 100 + a.id;
				articles.add(a);
			}
		}
		String[] names = { "猛龙", "雄鹿", "湖人", "勇士", "凯尔特人", "热火", "快船", "掘金" };
		List<Team> teams = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			Team t = new Team();
			t.name = names[i];
			t.logo = image("/images/team/" + (i + 1) + ".png");
			teams.add(t);
		}
		// Finished days before the start day, today's matches a few hours ahead, later days.
		match(today - 3 * DAY, today - 3 * DAY + 19 * HOUR, teams.get(0), teams.get(1), 102, 98, true);
		match(today - 3 * DAY, today - 3 * DAY + 21 * HOUR, teams.get(2), teams.get(3), 95, 110, false);
		match(today - DAY, today - DAY + 19 * HOUR, teams.get(4), teams.get(5), 88, 91, true);
		match(today - DAY, today - DAY + 20 * HOUR, teams.get(6), teams.get(7), 120, 99, true);
		// Today's two matches start 3 and 5 hours after seeding, so they stay unfinished for
		// hours; ids run 1 to 9 in call order.
		match(today, now + 3 * HOUR, teams.get(1), teams.get(2), 0, 0, true);
		match(today, now + 5 * HOUR, teams.get(3), teams.get(4), 0, 0, false);
		match(today + DAY, today + DAY + 19 * HOUR, teams.get(5), teams.get(6), 0, 0, true);
		match(today + DAY, today + DAY + 21 * HOUR, teams.get(7), teams.get(0), 0, 0, true);
		match(today + 3 * DAY, today + 3 * DAY + 20 * HOUR, teams.get(2), teams.get(5), 0, 0, true);
		String[] prizes = { "球星卡", "护腕", "头带", "水杯", "毛巾", "背包", "球衣", "篮球", "球鞋", "签名海报", "门票",
				"耳机" };
		for (int i = 0; i < prizes.length; i++) {
			Award a = new Award();
			a.id = i + 1;
			a.name = prizes[i];
			a.smallPic = image("/images/award/" + a.id + "_small.png");
			a.bigPic = image("/images/award/" + a.id + "_big.png");
			a.content = "<p>" + a.name + "：积分兑换，包邮到家。</p>";
			// Costs run 20, 40 … 240; award 3 has no stock, so converting it is refused.
			a.integral = 20 * (i + 1);
			a.nums = i == 2 ? 0 : 5;
			a.createTime = today - 30 * DAY;
			a.overTime = today + 30 * DAY;
			awards.add(a);
		}
		// Registered so the PicAddress returned by /home/loading can be fetched.
		image("/images/ad.png");
		User demo = newUser("demo", "demo@dunk.test", "demo123");
		demo.activated = true;
		demo.integral = 120;
		// With the seeded scores match 1 is a win (102 to 98), match 3 a loss (88 to 91) and match
		// 7 still open.
		demo.guesses.put(1, true);
		demo.guesses.put(3, true);
		demo.guesses.put(7, false);
	}

	/**
	 * Registers the path for serving and returns it unchanged for storing in the seeded item.
	 */
	private String image(String path) {
		images.add(path);
		return path;
	}

	private void match(long day, long start, Team home, Team away, int homeScore, int awayScore,
			boolean guess) {
		Match m = new Match();
		m.id = matches.size() + 1;
		m.day = day;
		m.start = start;
		m.over = start + 5 * HOUR / 2;
		m.home = home;
		m.away = away;
		m.homeScore = homeScore;
		m.awayScore = awayScore;
		// Without a title a match cannot be guessed on, since /user/competion refuses a null
		// title; matches 2 and 6 are seeded so.
		if (guess) {
			m.title = home.name + "对阵" + away.name + "，谁会赢？";
			m.optionYes = home.name + "胜";
			m.optionNo = away.name + "胜";
		}
		matches.add(m);
	}

	private User newUser(String name, String email, String password) {
		User u = new User();
		// Users are never removed, so the size-based id stays unique.
		u.id = users.size() + 1;
		u.name = name;
		u.email = email;
		u.password = password;
		u.createTime = System.currentTimeMillis();
		users.add(u);
		return u;
	}

	private void handle(HttpExchange ex) throws IOException {
		// Parameters come from the query first; form fields in the body are merged over them, so a
		// body value wins on a shared name.
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> params = form(ex.getRequestURI().getRawQuery());
		// String.valueOf turns a missing header into "null", which falls to the form branch.
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] pic = null;
		if (type.startsWith("multipart/form-data")) {
			// For multipart bodies only the part named pic is kept; other fields there are not
			// read as parameters.
			pic = part(body, type.substring(type.indexOf("boundary=") + 9), "pic");
		} else {
			params.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		Object answer;
		// The lock covers only answer; reading the body and writing the reply run outside it.
		synchronized (this) {
			// Lower-casing the path lets routes match whatever case the caller used.
			answer = answer(ex.getRequestURI().getPath().toLowerCase(), params, pic);
		}
		byte[] out;
		if (answer == null) {
			// A length of -1 tells HttpExchange there is no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		} else if (answer instanceof byte[]) {
			out = (byte[]) answer;
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			out = json(answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Object answer(String path, Map<String, String> p, byte[] pic) throws IOException {
		// Each route resolves the caller from userid; null when the parameter is missing or names
		// no user.
		User user = byId(users, p.get("userid"));
		switch (path) {
		case "/home/loading":
			return map("Id", 1, "LinkAddress", "/detail/1.html", "PicAddress", "/images/ad.png");
		case "/article/getbycategory":
			// Answers only the newest article of the category, not a list; an unknown or empty
			// category gives status false.
			return article(articlesOf(number(p.get("category"))).stream().findFirst().orElse(null), user);
		case "/article/get":
		case "/article/getbyidanduserid":
			return article(byId(articles, p.get("id")), user);
		case "/article/getnext":
		case "/article/getpre": {
			Article a = byId(articles, p.get("id"));
			if (a == null) {
				return null;
			}
			List<Article> same = articlesOf(a.category);
			// Moves through the newest-first list, so next is older: in category 1, next from id 1
			// gives id 2, and pre from id 1 is out of range and answers 404.
			int i = same.indexOf(a) + (path.endsWith("next") ? 1 : -1);
			return i < 0 || i >= same.size() ? null : article(same.get(i), user);
		}
		case "/user/regist": {
			for (User u : users) {
				// Names must differ exactly, emails ignoring case; either clash refuses the
				// registration.
				if (u.name.equals(p.get("username")) || u.email.equalsIgnoreCase(p.get("email"))) {
					return status(false);
				}
			}
			User u = newUser(p.get("username"), p.get("email"), p.get("password"));
			u.activationCode = code();
			// The link's userId parameter still resolves, because form lower-cases parameter
			// names.
			mail(u.email, "激活帐号: http://127.0.0.1:" + port() + "/user/activate?userId=" + u.id
					+ "&code=" + u.activationCode);
			return data(profile(u, false));
		}
		case "/user/activate":
			// A wrong code, or a second use after the code is cleared, answers 404 rather than
			// status false.
			if (user == null || user.activationCode == null || !user.activationCode.equals(p.get("code"))) {
				return null;
			}
			user.activated = true;
			user.activationCode = null;
			return status(true);
		case "/user/login":
			for (User u : users) {
				// Login does not require activation; the profile's Status carries the activation
				// flag.
				if (u.name.equals(p.get("username")) && u.password.equals(p.get("password"))) {
					return data(profile(u, true));
				}
			}
			return status(false);
		case "/user/information":
			return user == null ? status(false)
					: data(map("Integral", user.integral, "Status", user.activated));
		case "/user/forgetpassword": {
			User u = byEmail(p.get("email"));
			// Codes go only to activated accounts.
			if (u == null || !u.activated) {
				return status(false);
			}
			u.resetCode = code();
			mail(u.email, "验证码: " + u.resetCode);
			return status(true);
		}
		case "/user/resetpasswordbyemailcode": {
			User u = byEmail(p.get("email"));
			if (u == null || u.resetCode == null || !u.resetCode.equals(p.get("code"))) {
				return status(false);
			}
			u.password = p.get("newpassword");
			// Clearing the code makes it single use.
			u.resetCode = null;
			return data(profile(u, false));
		}
		case "/user/resetpassword":
			if (user == null || !user.password.equals(p.get("password"))) {
				return status(false);
			}
			user.password = p.get("newpassword");
			return status(true);
		case "/upload/image": {
			if (pic == null) {
				return status(false);
			}
			// The current time in milliseconds followed by the upload count, such as
			// /upload/<millis>0.png for the first upload.
			String name = "/upload/" + System.currentTimeMillis() + uploads.size() + ".png";
			uploads.put(name, pic);
			return map("status", true, "data", name);
		}
		case "/user/sethead":
			if (user == null) {
				return status(false);
			}
			// Any picurl value is stored as given.
			user.headPic = p.get("picurl");
			return status(true);
		case "/user/collectarticle":
			// False when the user or article is unknown or the article is already collected, since
			// the set's add then returns false.
			return status(user != null && byId(articles, p.get("articleid")) != null
					&& user.collects.add(number(p.get("articleid"))));
		case "/user/uncollectarticle":
			// A bad id parses to -1, which is never in the set, so the answer is false.
			return status(user != null && user.collects.remove(number(p.get("articleid"))));
		case "/user/praisearticle": {
			Article a = byId(articles, p.get("articleid"));
			// A second praise of the same article is refused; a first one raises both the
			// article's count and the user's integral by one.
			if (user == null || a == null || !user.praises.add(a.id)) {
				return status(false);
			}
			a.praiseNums++;
			user.integral++;
			return status(true);
		}
		case "/user/getcollectlist": {
			if (user == null) {
				return status(false);
			}
			List<Object> list = new ArrayList<>();
			for (int id : user.collects) {
				// Never null: collecting checks the article exists and articles are never removed.
				Article a = byId(articles, String.valueOf(id));
				list.add(map("Id", a.id, "Title", a.title, "CreateTime", date(a.createTime), "UpdateTime",
						date(a.createTime), "Category", a.category, "Author", a.author));
			}
			return data(list);
		}
		case "/competion/gettodaylist":
			return day(midnight(System.currentTimeMillis()));
		case "/competion/getnextday":
		case "/competion/getpreday": {
			// Only days that have matches count, so stepping skips empty days: from today, nextday
			// gives today plus one day, and from there today plus three days.
			TreeSet<Long> days = new TreeSet<>();
			for (Match m : matches) {
				days.add(m.day);
			}
			// The date is milliseconds; truncating to midnight lets any time within a day work,
			// and higher and lower then step strictly past that day.
			long from = midnight(Long.parseLong(p.get("date")));
			Long day = path.endsWith("nextday") ? days.higher(from) : days.lower(from);
			return day == null ? status(false) : day(day);
		}
		case "/user/competion": {
			Match m = byId(matches, p.get("competionid"));
			if (user == null || !user.activated || m == null || m.title == null
					|| user.guesses.containsKey(m.id)) {
				return status(false);
			}
			int sameDay = 0;
			// Counts the user's guesses on the same day; seeded days hold at most two matches, so
			// the limit of five does not bind on seeded data.
			for (int id : user.guesses.keySet()) {
				sameDay += byId(matches, String.valueOf(id)).day == m.day ? 1 : 0;
			}
			if (sameDay >= 5) {
				return status(false);
			}
			user.guesses.put(m.id, "true".equals(p.get("value")));
			return status(true);
		}
		case "/user/getcompetionlist": {
			if (user == null) {
				return status(false);
			}
			int win = 0, lose = 0, open = 0;
			List<Object> list = new ArrayList<>();
			for (Map.Entry<Integer, Boolean> g : user.guesses.entrySet()) {
				Match m = byId(matches, String.valueOf(g.getKey()));
				// A tie counts as an away win; the result stays null until the match is finished.
				Boolean result = m.finished() ? m.homeScore > m.awayScore : null;
				if (result == null) {
					open++;
				} else if (result == g.getValue()) {
					win++;
				} else {
					lose++;
				}
				list.add(map("GameTime", date(m.start), "Title", m.title, "IGuess", g.getValue(), "Result",
						result, "OptionYes", m.optionYes, "OptionNo", m.optionNo, "HomeTeam",
						map("Name", m.home.name), "AwayTeam", map("Name", m.away.name)));
			}
			return data(map("win", win, "lose", lose, "dontkonw", open, "list", list));
		}
		case "/award/getlist": {
			// After the award lastId names; from the start when it names none.
			int from = awards.indexOf(byId(awards, p.get("lastid"))) + 1;
			List<Object> list = new ArrayList<>();
			for (Award a : awards.subList(from, Math.min(from + 10, awards.size()))) {
				list.add(map("Id", a.id, "Name", a.name, "SmallPic", a.smallPic, "BigPic", a.bigPic, "Content",
						a.content, "Integral", a.integral, "Nums", a.nums, "CreateTime", date(a.createTime),
						"OverTime", date(a.overTime)));
			}
			return data(list);
		}
		case "/award/convert": {
			Award a = byId(awards, p.get("awardid"));
			// The first failing check names the refusal: the demo user's 120 points buy award 6
			// (120) but not award 7 (140).
			String refusal = user == null ? "no such user"
					: a == null ? "no such award"
							: a.nums <= 0 ? "lack of award"
									: user.integral < a.integral ? "lack of necessary integration" : null;
			if (refusal != null) {
				return map("Status", false, "Message", refusal);
			}
			// Points and stock change together inside the lock, so stock cannot be sold below
			// zero.
			user.integral -= a.integral;
			a.nums--;
			return map("Status", true, "Message", "success");
		}
		default:
			// Uploads match the lower-cased path exactly; seeded images are then compared ignoring
			// case; anything else is 404.
			if (uploads.containsKey(path)) {
				return uploads.get(path);
			}
			for (String image : images) {
				if (image.equalsIgnoreCase(path)) {
					return png(image);
				}
			}
			return null;
		}
	}

	private List<Article> articlesOf(int category) {
		List<Article> list = new ArrayList<>();
		for (Article a : articles) {
			if (a.category == category) {
				list.add(a);
			}
		}
		// Newest first; each call builds a fresh list.
		list.sort((x, y) -> Long.compare(y.createTime, x.createTime));
		return list;
	}

	/** The item of the list with the given Id, or null. */
	private static <T extends Item> T byId(List<T> items, String id) {
		for (T item : items) {
			// A string comparison, so "01" or " 1" do not match id 1, and a null id matches
			// nothing.
			if (String.valueOf(item.id).equals(id)) {
				return item;
			}
		}
		return null;
	}

	private User byEmail(String email) {
		for (User u : users) {
			// String.valueOf turns a missing email into the text "null" before comparing.
			if (u.email.equalsIgnoreCase(String.valueOf(email))) {
				return u;
			}
		}
		return null;
	}

	private Object article(Article a, User user) {
		if (a == null) {
			return status(false);
		}
		// Every article returned counts as a read, including next, previous and by-category
		// lookups.
		a.readNums++;
		return data(map("IsPraise", user != null && user.praises.contains(a.id), "IsCollect",
				user != null && user.collects.contains(a.id), "Article",
				map("Id", a.id, "Title", a.title, "PicAddress", a.pic, "Summary", a.summary, "Content", a.content,
						"CreateTime", date(a.createTime), "UpdateTime", date(a.createTime), "Category", a.category,
						"Author", a.author, "PraiseNums", a.praiseNums, "ReadNums", a.readNums)));
	}

	private Map<String, Object> profile(User u, boolean withStatus) {
		Map<String, Object> m = map("Id", u.id, "CreateTime", date(u.createTime), "HeadPic", u.headPic,
				"Integral", u.integral, "UserName", u.name, "Email", u.email);
		if (withStatus) {
			// Only login adds Status; registration and password reset omit it.
			m.put("Status", u.activated);
		}
		return m;
	}

	private Object day(long day) {
		List<Object> list = new ArrayList<>();
		for (Match m : matches) {
			if (m.day == day) {
				boolean over = m.finished();
				list.add(map("Id", m.id, "Title", m.title, "OptionYes", m.optionYes, "OptionNo", m.optionNo,
						"StartTime", date(m.start), "OverTime", date(m.over), "HomeScore", over ? m.homeScore : 0,
						"AwayScore", over ? m.awayScore : 0, "HomeTeam", map("Name", m.home.name, "Logo", m.home.logo),
						"AwayTeam", map("Name", m.away.name, "Logo", m.away.logo)));
			}
		}
		return map("status", true, "date", date(day), "data", list);
	}

	private void mail(String to, String text) {
		String mail = "MAIL to " + to + ": " + text;
		mails.add(mail);
		System.out.println(mail);
	}

	private String code() {
		// Always six digits, 100000 to 999999.
		return String.valueOf(100000 + random.nextInt(900000));
	}

	private static int number(String s) {
		try {
			// Missing or malformed numbers give -1, which no seeded id equals.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String date(long time) {
		// The time in milliseconds wrapped as /Date(…)/.
		return "/Date(" + time + ")/";
	}

	private static Map<String, Object> status(boolean ok) {
		// Failures carry only status; successes go through data with a payload.
		return map("status", ok);
	}

	private static Map<String, Object> data(Object data) {
		return map("status", true, "data", data);
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			// Arguments alternate key and value; the LinkedHashMap keeps that order in the JSON,
			// and a repeated key keeps its last value.
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	/** A small square of one colour, picked from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		// The hue comes from the low 8 bits of the path's hash, so one path always gets the same
		// colour.
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Parameters by lower-case name, so /user/ and /User/ callers alike are read. */
	private static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<>();
		if (text == null || text.isEmpty()) {
			return m;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty name are skipped; names are lower-cased, values
			// are not, and a later duplicate wins.
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	/** The bytes of the multipart part with the given name, or null. */
	private static byte[] part(byte[] body, String boundary, String name) {
		// ISO-8859-1 maps each byte to one char and back, so binary image bytes survive the string
		// handling.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
				String content = part.substring(head + 4);
				// Drops the CRLF before the next boundary; the first part named pic is returned.
				return content.substring(0, content.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private static String json(Object o) {
		if (o == null) {
			return "null";
		} else if (o instanceof String) {
			StringBuilder s = new StringBuilder("\"");
			for (char c : ((String) o).toCharArray()) {
				// Escapes quotes, backslashes and control characters; other characters pass
				// through and handle encodes them as UTF-8.
				s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
			}
			return s.append('"').toString();
		} else if (o instanceof Map) {
			List<String> entries = new ArrayList<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				entries.add(json(e.getKey()) + ":" + json(e.getValue()));
			}
			return "{" + String.join(",", entries) + "}";
		} else if (o instanceof List) {
			List<String> items = new ArrayList<>();
			for (Object item : (List<?>) o) {
				items.add(json(item));
			}
			return "[" + String.join(",", items) + "]";
		}
		// Numbers and booleans print as their literal text.
		return String.valueOf(o);
	}
}
