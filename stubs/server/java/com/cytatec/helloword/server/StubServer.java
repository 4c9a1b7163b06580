// Server replacement for the app's server, which cannot be had: HTTPS plumbing and the endpoints the app calls.
package com.cytatec.helloword.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server the app talks to, over HTTPS on 127.0.0.1, with the key and certificate of the
 * PKCS12 key store named by the system property helloword.keystore (default
 * target/stub-server.p12, which the build makes; password "helloword"). Both roots
 * (/HelloWord/mobile and /HelloWordTest/mobile) are served alike; bodies are form-encoded POSTs;
 * every reply is HTTP 200 with {"result", "resultDesp", "content"}; GET of a portrait URL returns
 * its bytes.
 * Tests: start(), getPort(), reset() between tests, stop().
 */
public class StubServer {

	static final int SUCCESS = 1, TOKEN_INVALID = 2, SERVER_ERROR = 3, NO_USER = 4, REFUSED = 5;
	private static final String[] ROOTS = {"/HelloWord/mobile", "/HelloWordTest/mobile"};
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter PIGEON = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private static final Object LOCK = new Object();
	private static HttpServer server;
	private static volatile int port;
	private static Store store;

	/** Starts on 127.0.0.1 at a free port with the seed loaded; returns the port. */
	public static synchronized int start() throws IOException {
		return start(0);
	}

	static synchronized int start(int port) throws IOException {
		if (server != null) {
			return StubServer.port;
		}
		synchronized (LOCK) {
			store = Store.load();
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server = https;
		server.createContext("/", StubServer::handle);
		server.start();
		StubServer.port = server.getAddress().getPort();
		return StubServer.port;
	}

	private static SSLContext sslContext() throws IOException {
		char[] password = "helloword".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("helloword.keystore", "target/stub-server.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static int getPort() {
		return port;
	}

	/** Back to the seed (tokens, uploads and changes are dropped). */
	public static void reset() {
		Store fresh = Store.load();
		synchronized (LOCK) {
			store = fresh;
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Server replacement on https://127.0.0.1:" + port + ROOTS[0] + " (and " + ROOTS[1] + ")");
	}

	// ---- plumbing ----

	/** One request: the root it came in on, its parameters and the user of its token. */
	static class Req {
		String root;
		Map<String, String> params;
		Store.User me;

		String p(String key) {
			return params.get(key);
		}

		int i(String key) {
			return Integer.parseInt(params.get(key).trim());
		}
	}

	/** A reply: code, text and content. */
	static class Reply extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final String desp;
		final Object content;

		Reply(int code, String desp, Object content) {
			super(desp, null, false, false);
			this.code = code;
			this.desp = desp;
			this.content = content;
		}
	}

	static Reply ok(String desp, Object content) {
		return new Reply(SUCCESS, desp, content);
	}

	static Reply refuse(String desp) {
		return new Reply(REFUSED, desp, null);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String root = null;
			for (String r : ROOTS) {
				if (path.startsWith(r + "/")) {
					root = r;
				}
			}
			if (root == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String endpoint = path.substring(root.length());
			if (endpoint.startsWith("/images/")) {
				Store.Image image;
				synchronized (LOCK) {
					image = store.imageByFile(endpoint.substring("/images/".length()));
				}
				if (image == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/png", image.bytes);
				}
				return;
			}
			Req req = new Req();
			req.root = root;
			req.params = parseForm(ex.getRequestURI().getRawQuery());
			req.params.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			Reply reply;
			synchronized (LOCK) {
				try {
					reply = dispatch(endpoint, req);
				} catch (Reply r) {
					reply = r;
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = new Reply(SERVER_ERROR, "服务器错误", null);
				}
			}
			Map<String, Object> json = new LinkedHashMap<>();
			json.put("result", reply.code);
			json.put("resultDesp", reply.desp);
			json.put("content", reply.content);
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> map = new HashMap<>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static Store.User auth(Req req) {
		String token = req.p("token");
		Integer id = token == null ? null : store.tokens.get(token);
		if (id == null || store.user(id) == null) {
			throw new Reply(TOKEN_INVALID, "登录已失效，请重新登录", null);
		}
		return store.user(id);
	}

	private static Store.User student(Req req) {
		Store.User u = store.user(req.i("studentId"));
		if (u == null || u.role != Store.STUDENT) {
			throw new Reply(NO_USER, "用户不存在", null);
		}
		return u;
	}

	private static Store.Course currentCourse(Store.User student) {
		Store.Course c = store.currentCourse(student.userId);
		if (c == null) {
			throw refuse("该学生当前没有课程");
		}
		return c;
	}

	private static Reply dispatch(String endpoint, Req req) {
		if (endpoint.equals("/login")) {
			return login(req);
		}
		req.me = auth(req);
		switch (endpoint) {
		case "/logout": return logout(req);
		case "/modifyPassword": return modifyPassword(req);
		case "/updatePersonalInfo": return updatePersonalInfo(req);
		case "/uploadPortrait": return uploadPortrait(req);
		case "/getUserInfoByEasemob": return userByEasemob(req);
		case "/student/studentFrontPage": return studentFrontPage(req);
		case "/parent/parentFrontPage": return parentFrontPage(req);
		case "/studentHomepage": return studentHomepage(req);
		case "/parent/parentHomepage": return parentHomepage(req);
		case "/getPigeonDetail": return pigeonDetail(req);
		case "/getRankList": return rankList(req);
		case "/getLastestReciteResult": return latestResult(req);
		case "/leave": return leave(req);
		case "/scoreTeacher": return scoreTeacher(req);
		case "/teacherHomepage": return teacherHomepage(req);
		case "/teacher/getStudents": return getStudents(req);
		case "/getDictionaryList": return dictionaryList(req);
		case "/teacher/schedule": return schedule(req);
		case "/teacher/modifyCountPerTime": return modifyCountPerTime(req);
		case "/teacher/modifyReciteTime": return modifyReciteTime(req);
		case "/teacher/finishClassInAdvance": return finishClassInAdvance(req);
		case "/teacher/getCandidateWords": return candidateWords(req);
		case "/teacher/uploadSelectedWords": return uploadSelectedWords(req);
		case "/teacher/finishRecite": return finishRecite(req);
		case "/student/getReciteWords": return reciteWords(req);
		default: return new Reply(SERVER_ERROR, "未知接口: " + endpoint, null);
		}
	}

	// ---- JSON of the app's beans ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static String date(LocalDateTime t) {
		return t == null ? null : t.format(DATE_TIME);
	}

	private static Map<String, Object> image(Req req, Store.Image i) {
		String base = "https://127.0.0.1:" + getPort() + req.root + "/images/" + i.name;
		return m("imageId", i.imageId, "scaleImageUrl", base + "_s.png", "ratio", 1.0f, "originImageUrl", base + ".png");
	}

	/** UserBean; the chat password only for the asking user's own record. */
	private static Map<String, Object> user(Req req, Store.User u) {
		if (u == null) {
			return null;
		}
		Map<String, Object> map = m("userId", u.userId, "username", u.username, "phoneNum", u.phoneNum,
				"countryCode", u.countryCode, "role", u.role,
				"portrait", u.portraitId == null ? null : image(req, store.images.get(u.portraitId)),
				"easemobName", u.easemobName);
		if (req.me != null && req.me.userId == u.userId) {
			map.put("easemobPass", u.easemobPass);
		}
		return map;
	}

	private static Map<String, Object> dictionary(Store.Dict d) {
		return m("dictionaryId", d.dictionaryId, "name", d.name, "count", d.words.size(), "sequenceType", d.sequenceType);
	}

	private static Map<String, Object> course(Store.Course c) {
		Store.Dict d = store.dicts.get(c.dictionaryId);
		return m("reciteCourseId", c.reciteCourseId, "accuracy", (float) store.courseAccuracy(c), "bigChaos", c.bigChaos,
				"reciteTime", date(LocalDate.of(1970, 1, 1).atTime(c.time)), "countPerTime", c.countPerTime,
				"currentSequence", c.currentSequence, "dictionaryId", c.dictionaryId, "sequenceId", d.sequenceType,
				"times", c.times, "over", c.over, "finishInAdvance", c.finishInAdvance,
				"startDate", date(c.startDate.atStartOfDay()));
	}

	/** StudentBean with the state computed now; scored is by the asking user. */
	private static Map<String, Object> studentBean(Req req, Store.User s) {
		if (s == null) {
			return null;
		}
		Map<String, Object> map = user(req, s);
		Store.Course c = store.currentCourse(s.userId);
		List<Object> leaves = new ArrayList<>();
		for (Store.Leave l : store.leavesOf(s.userId)) {
			leaves.add(m("startDate", date(l.start.atStartOfDay()), "endDate", date(l.end.atTime(23, 59, 59))));
		}
		map.put("wordCoupon", s.wordCoupon);
		map.put("pigeonCount", store.pigeons(s.userId).size());
		map.put("state", s.state);
		map.put("dictionary", c == null ? null : dictionary(store.dicts.get(c.dictionaryId)));
		map.put("leaves", leaves);
		map.put("currentReciteCourse", c == null ? null : course(c));
		map.put("reciteToday", store.reciteOn(s.userId, LocalDate.now()));
		map.put("reciteThisMonth", store.reciteThisMonth(s.userId));
		map.put("nextReciteTime", c == null ? null : date(store.nextReciteTime(c)));
		map.put("scored", store.scoredThisMonth(req.me.userId, s.teacherId));
		return map;
	}

	private static List<Object> words(List<Store.Word> list) {
		List<Object> out = new ArrayList<>();
		for (Store.Word w : list) {
			out.add(m("wordId", w.wordId, "english", w.english, "chinese", w.chinese, "property", w.property));
		}
		return out;
	}

	private static Map<String, Object> reciteResult(Store.Check k) {
		Store.Course c = store.course(k.courseId);
		return m("reciteDate", date(k.at), "dictionaryName", store.dicts.get(k.dictionaryId).name,
				"dictionaryTimes", k.times, "currentStartSeq", k.startSeq, "currentEndSeq", k.endSeq,
				"countPerTime", c.countPerTime, "totalWordCount", k.wordIds.size(),
				"errorWordCount", k.errorIds.size(), "unfamiliarWordCount", k.unfamiliarIds.size(),
				"accuracy", (float) k.acc, "errorWords", words(store.wordsOf(k.errorIds)),
				"unfamiliarWords", words(store.wordsOf(k.unfamiliarIds)));
	}

	private static Store.User teacherOf(Store.User s) {
		return s == null || s.teacherId == null ? null : store.user(s.teacherId);
	}

	private static List<Integer> ids(String csv) {
		List<Integer> list = new ArrayList<>();
		if (csv != null) {
			for (String part : csv.split(",")) {
				if (!part.trim().isEmpty()) {
					list.add(Integer.parseInt(part.trim()));
				}
			}
		}
		return list;
	}

	private static LocalDate day(String s) {
		String[] p = s.trim().split("-");
		return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	private static LocalTime time(String s) {
		String[] p = s.trim().split(":");
		return LocalTime.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 0);
	}

	// ---- account ----

	private static Reply login(Req req) {
		Store.User u = store.userByPhone(req.p("phoneNum"), req.p("countryCode"));
		if (u == null) {
			return new Reply(NO_USER, "用户不存在", null);
		}
		if (!u.password.equals(req.p("password"))) {
			return refuse("密码错误");
		}
		req.me = u;
		return ok("登录成功", m("token", store.newToken(u), "userInfo", user(req, u)));
	}

	private static Reply logout(Req req) {
		store.tokens.remove(req.p("token"));
		return ok("退出成功", null);
	}

	private static Reply modifyPassword(Req req) {
		if (!req.me.password.equals(req.p("originPassword"))) {
			return refuse("原密码错误");
		}
		req.me.password = req.p("password");
		return ok("修改成功", null);
	}

	private static Reply updatePersonalInfo(Req req) {
		req.me.username = req.p("username");
		return ok("修改成功", user(req, req.me));
	}

	private static Reply uploadPortrait(Req req) {
		Store.Image i = store.addImage(Base64.getMimeDecoder().decode(req.p("imageFile")));
		req.me.portraitId = i.imageId;
		return ok("上传成功", image(req, i));
	}

	private static Reply userByEasemob(Req req) {
		Store.User u = store.userByEasemob(req.p("easemobName"));
		if (u == null) {
			return new Reply(NO_USER, "用户不存在", null);
		}
		return ok("成功", user(req, u));
	}

	// ---- student and parent ----

	private static Reply studentFrontPage(Req req) {
		Store.User s = req.me;
		return ok("成功", m("student", studentBean(req, s), "rankOfToday", store.rankOfToday(s.userId),
				"rankHistory", store.rankHistory(s.userId), "teacher", user(req, teacherOf(s))));
	}

	private static Reply parentFrontPage(Req req) {
		Store.User child = store.childOf(req.me);
		Store.User teacher = teacherOf(child);
		Store.Check last = child == null ? null : store.latestFinished(child.userId);
		return ok("成功", m("parent", user(req, req.me), "student", studentBean(req, child),
				"lastRecite", last == null ? null : m("date", date(last.at), "accuracy", (float) last.acc),
				"teacher", user(req, teacher),
				"rankOfToday", child == null ? -1 : store.rankOfToday(child.userId),
				"rankHistory", child == null ? -1 : store.rankHistory(child.userId),
				"scored", teacher != null && store.scoredThisMonth(req.me.userId, teacher.userId)));
	}

	private static Reply studentHomepage(Req req) {
		Store.User s = student(req);
		Map<String, List<Object>> byDictionary = new LinkedHashMap<>();
		for (Store.Check k : store.finishedChecks(s.userId)) {
			byDictionary.computeIfAbsent(store.dicts.get(k.dictionaryId).name, n -> new ArrayList<>())
					.add(m("accuracy", (float) k.acc, "times", k.times));
		}
		List<Object> history = new ArrayList<>();
		byDictionary.forEach((name, list) -> history.add(m("dictionary", name, "history", list)));
		return ok("成功", m("student", studentBean(req, s), "teacher", user(req, teacherOf(s)),
				"parent", s.parentId == null ? null : user(req, store.user(s.parentId)),
				"reciteHistoryList", history));
	}

	private static Reply parentHomepage(Req req) {
		Store.User p = store.user(req.i("parentId"));
		if (p == null || p.role != Store.PARENT) {
			return new Reply(NO_USER, "用户不存在", null);
		}
		return ok("成功", user(req, p));
	}

	private static Reply pigeonDetail(Req req) {
		List<String> list = new ArrayList<>();
		for (LocalDateTime t : store.pigeons(student(req).userId)) {
			list.add(t.format(PIGEON));
		}
		return ok("成功", list);
	}

	private static Reply rankList(Req req) {
		List<Object> today = new ArrayList<>();
		for (Store.Check k : store.todayRanking()) {
			Store.Dict d = store.dicts.get(k.dictionaryId);
			today.add(m("name", store.user(k.studentId).username, "dictionaryName", d.name,
					"recitedCount", k.endSeq, "totalCount", d.words.size(), "accuracy", (float) k.acc));
		}
		List<Object> history = new ArrayList<>();
		for (int id : store.historyRanking()) {
			history.add(m("name", store.user(id).username, "times", store.finishedChecks(id).size(),
					"accuracy", (float) store.averageAccuracy(id)));
		}
		return ok("成功", m("history", history, "today", today));
	}

	private static Reply latestResult(Req req) {
		Store.Check k = store.latestFinished(student(req).userId);
		if (k == null) {
			return refuse("暂无检查记录");
		}
		return ok("成功", reciteResult(k));
	}

	private static Reply leave(Req req) {
		Store.User s = student(req);
		store.addLeave(s.userId, day(req.p("startTime")), day(req.p("endTime")));
		return ok("请假成功", null);
	}

	private static Reply scoreTeacher(Req req) {
		int teacherId = req.i("teacherId");
		int fromType = req.i("fromType");
		JsonArray items = JsonParser.parseString(req.p("score")).getAsJsonArray();
		for (JsonElement e : items) {
			Store.Score s = new Store.Score();
			s.fromUserId = req.me.userId;
			s.teacherId = teacherId;
			s.fromType = fromType;
			s.item = Integer.parseInt(e.getAsJsonObject().get("item").getAsString().trim());
			s.score = Integer.parseInt(e.getAsJsonObject().get("score").getAsString().trim());
			s.date = LocalDate.now();
			store.scores.add(s);
		}
		return ok("打分成功", null);
	}

	private static Reply teacherHomepage(Req req) {
		Store.User t = store.user(req.i("teacherId"));
		if (t == null || t.role != Store.TEACHER) {
			return new Reply(NO_USER, "用户不存在", null);
		}
		TreeMap<Integer, double[]> sums = new TreeMap<>();
		for (Store.Score s : store.scores) {
			if (s.teacherId == t.userId) {
				double[] sum = sums.computeIfAbsent(s.fromType * 100 + s.item, k -> new double[2]);
				sum[0] += s.score;
				sum[1]++;
			}
		}
		List<Object> scores = new ArrayList<>();
		sums.forEach((key, sum) -> scores.add(m("fromType", key / 100, "averageScore", (float) (sum[0] / sum[1]),
				"scoreItem", key % 100)));
		return ok("成功", m("teacher", user(req, t), "score", scores));
	}

	// ---- teacher ----

	private static Reply getStudents(Req req) {
		List<Object> list = new ArrayList<>();
		for (Store.User s : store.studentsOf(req.me)) {
			list.add(studentBean(req, s));
		}
		return ok("成功", list);
	}

	private static Reply dictionaryList(Req req) {
		List<Object> list = new ArrayList<>();
		for (Store.Dict d : store.dicts.values()) {
			list.add(dictionary(d));
		}
		return ok("成功", list);
	}

	private static Reply schedule(Req req) {
		Store.User s = student(req);
		if (store.currentCourse(s.userId) != null) {
			return refuse("该学生已有正在进行的课程");
		}
		int count;
		try {
			count = Integer.parseInt(req.p("countPerTime").trim());
		} catch (RuntimeException e) {
			count = 0;
		}
		if (count <= 0) {
			return refuse("每次单词数须为正整数");
		}
		Store.Dict d = store.dicts.get(req.i("dictionaryId"));
		if (d == null) {
			return refuse("词库不存在");
		}
		Store.Course c = store.addCourse(s.userId, d, count, time(req.p("reciteTime")), day(req.p("startDate")),
				Boolean.parseBoolean(req.p("isBigChaos")));
		return ok("安排成功", course(c));
	}

	private static Reply modifyCountPerTime(Req req) {
		Store.Course c = currentCourse(student(req));
		int count = req.i("countPerTime");
		if (count <= 0) {
			return refuse("每次单词数须为正整数");
		}
		c.countPerTime = count;
		return ok("修改成功", null);
	}

	private static Reply modifyReciteTime(Req req) {
		Store.Course c = currentCourse(student(req));
		c.time = time(req.p("time"));
		c.reciteTime = c.time.toString();
		return ok("修改成功", null);
	}

	private static Reply finishClassInAdvance(Req req) {
		Store.Course c = currentCourse(student(req));
		c.finishInAdvance = true;
		c.over = true;
		return ok("结束成功", null);
	}

	private static Reply candidateWords(Req req) {
		Store.User s = student(req);
		Store.Course c = currentCourse(s);
		Store.Check last = store.latestFinished(s.userId);
		List<Integer> old = new ArrayList<>();
		if (last != null) {
			old.addAll(last.errorIds);
			for (int id : last.unfamiliarIds) {
				if (!old.contains(id)) {
					old.add(id);
				}
			}
		}
		List<Store.Word> fresh = store.range(store.dicts.get(c.dictionaryId), c.currentSequence + 1,
				c.currentSequence + c.countPerTime);
		return ok("成功", m("oldWords", words(store.wordsOf(old)), "newWords", words(fresh)));
	}

	private static Reply uploadSelectedWords(Req req) {
		Store.Course c = currentCourse(student(req));
		Store.Check k = store.addCheck(c, ids(req.p("errorWords")), req.i("startWordSeq"), req.i("endWordSeq"));
		return ok("成功", m("reciteId", k.reciteId, "words", words(store.wordsOf(k.wordIds))));
	}

	private static Reply finishRecite(Req req) {
		Store.User s = student(req);
		Store.Check k = store.check(req.i("reciteId"));
		if (k == null || k.studentId != s.userId) {
			return refuse("检查不存在");
		}
		if (k.done) {
			return refuse("该检查已经结束");
		}
		store.finishCheck(k, ids(req.p("errorWords")), ids(req.p("unfamiliarWords")),
				Double.parseDouble(req.p("accuracy").trim()));
		return ok("检查完成", reciteResult(k));
	}

	private static Reply reciteWords(Req req) {
		Store.Check k = store.latestUnfinished(req.me.userId);
		return ok("成功", k == null ? new ArrayList<>() : words(store.wordsOf(k.wordIds)));
	}
}
