// Server replacement for the app's server, which cannot be had: its data (loaded from the seed) and the rules computed on it.
package com.cytatec.helloword.server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/** In-memory data of the server replacement. Callers synchronize on the store. */
class Store {

	static final short TEACHER = 2, PARENT = 3, STUDENT = 4;

	/** Uploaded image file names stay unique for the whole process, also across resets. */
	private static final AtomicLong UPLOAD_SEQ = new AtomicLong();

	static class User {
		int userId;
		short role;
		String phoneNum, countryCode, password, username, easemobName, easemobPass;
		Integer portraitId, teacherId, parentId;
		int wordCoupon;
		short state;
	}

	static class Image {
		int imageId;
		String name;
		String png;
		transient byte[] bytes;
	}

	static class Word {
		int wordId;
		String english, property, chinese;
	}

	static class Bank {
		short dictionaryType;
		List<List<Object>> words;
	}

	static class Dict {
		int dictionaryId;
		short dictionaryType, sequenceType;
		transient String name;
		transient List<Word> words;
	}

	static class Course {
		int reciteCourseId, studentId, dictionaryId, countPerTime, startDay, currentSequence, times;
		String reciteTime;
		boolean bigChaos, over, finishInAdvance;
		transient LocalDate startDate;
		transient LocalTime time;

		boolean current() {
			return !over && !finishInAdvance;
		}
	}

	static class Check {
		int reciteId, courseId, day, times, startSeq, endSeq;
		String time;
		List<Integer> oldSeqs, errorSeqs, unfamiliarSeqs;
		Double accuracy;
		Boolean finished;
		transient int studentId, dictionaryId;
		transient boolean done;
		transient double acc;
		/** Creation time while unfinished, finish time once finished. */
		transient LocalDateTime at;
		transient List<Integer> wordIds = new ArrayList<>(), errorIds = new ArrayList<>(), unfamiliarIds = new ArrayList<>();
	}

	static class Leave {
		int leaveId, studentId, startDay, endDay;
		transient LocalDate start, end;
	}

	static class Score {
		int fromUserId, teacherId, fromType, item, score, day;
		transient LocalDate date;
	}

	static class Seed {
		List<Image> images;
		List<User> users;
		List<Bank> wordBanks;
		List<Dict> dictionaries;
		List<Course> courses;
		List<Check> checks;
		List<Leave> leaves;
		List<Score> scores;
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Image> images = new LinkedHashMap<>();
	final Map<Integer, Word> words = new HashMap<>();
	final Map<Integer, Dict> dicts = new LinkedHashMap<>();
	final List<Course> courses = new ArrayList<>();
	final List<Check> checks = new ArrayList<>();
	final List<Leave> leaves = new ArrayList<>();
	final List<Score> scores = new ArrayList<>();
	final Map<String, Integer> tokens = new HashMap<>();
	private int nextImageId, nextCourseId, nextReciteId, nextLeaveId;

	/** Reads /stub-seed.json from the class path; day offsets count from today. */
	static Store load() {
		Seed seed;
		try (InputStream in = Store.class.getResourceAsStream("/stub-seed.json")) {
			if (in == null) {
				throw new IllegalStateException("stub-seed.json not on the class path");
			}
			seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		Store s = new Store();
		LocalDate today = LocalDate.now();
		LocalDateTime now = LocalDateTime.now();
		for (Image i : seed.images) {
			i.bytes = Base64.getMimeDecoder().decode(i.png);
			s.images.put(i.imageId, i);
			s.nextImageId = Math.max(s.nextImageId, i.imageId);
		}
		for (User u : seed.users) {
			s.users.put(u.userId, u);
		}
		Map<Short, List<Word>> banks = new HashMap<>();
		for (Bank b : seed.wordBanks) {
			List<Word> list = new ArrayList<>();
			for (List<Object> row : b.words) {
				Word w = new Word();
				w.wordId = ((Number) row.get(0)).intValue();
				w.english = (String) row.get(1);
				w.property = (String) row.get(2);
				w.chinese = (String) row.get(3);
				list.add(w);
				s.words.put(w.wordId, w);
			}
			banks.put(b.dictionaryType, list);
		}
		for (Dict d : seed.dictionaries) {
			d.words = new ArrayList<>(banks.get(d.dictionaryType));
			switch (d.sequenceType) {
			case 1:
				Collections.reverse(d.words);
				break;
			case 2:
			case 3:
				Collections.shuffle(d.words, new Random(d.dictionaryId * 31L + d.sequenceType));
				break;
			default:
				break;
			}
			d.name = dictionaryName(d.dictionaryType, d.sequenceType);
			s.dicts.put(d.dictionaryId, d);
		}
		for (Course c : seed.courses) {
			c.startDate = today.plusDays(c.startDay);
			c.time = LocalTime.parse(c.reciteTime);
			s.courses.add(c);
			s.nextCourseId = Math.max(s.nextCourseId, c.reciteCourseId);
		}
		for (Check k : seed.checks) {
			Course c = s.course(k.courseId);
			Dict d = s.dicts.get(c.dictionaryId);
			k.studentId = c.studentId;
			k.dictionaryId = c.dictionaryId;
			k.done = k.finished == null || k.finished;
			k.acc = k.accuracy == null ? 0 : k.accuracy;
			k.at = today.plusDays(k.day).atTime(LocalTime.parse(k.time));
			if (k.at.isAfter(now)) {
				k.at = now.withNano(0);
			}
			for (int seq : nn(k.oldSeqs)) {
				k.wordIds.add(d.words.get(seq - 1).wordId);
			}
			for (int seq = k.startSeq; seq <= k.endSeq; seq++) {
				k.wordIds.add(d.words.get(seq - 1).wordId);
			}
			for (int seq : nn(k.errorSeqs)) {
				k.errorIds.add(d.words.get(seq - 1).wordId);
			}
			for (int seq : nn(k.unfamiliarSeqs)) {
				k.unfamiliarIds.add(d.words.get(seq - 1).wordId);
			}
			s.checks.add(k);
			s.nextReciteId = Math.max(s.nextReciteId, k.reciteId);
		}
		for (Leave l : seed.leaves) {
			l.start = today.plusDays(l.startDay);
			l.end = today.plusDays(l.endDay);
			s.leaves.add(l);
			s.nextLeaveId = Math.max(s.nextLeaveId, l.leaveId);
		}
		for (Score sc : seed.scores) {
			sc.date = today.plusDays(sc.day);
			s.scores.add(sc);
		}
		return s;
	}

	private static List<Integer> nn(List<Integer> l) {
		return l == null ? Collections.emptyList() : l;
	}

	/**
	 * "<dictionary> <order>", the way the app's BaseActivity.getDictionaryName names them, but the
	 * big shuffle only "<dictionary>": the app adds "-大乱序" to the name itself.
	 */
	static String dictionaryName(short type, short sequenceType) {
		String t;
		switch (type) {
		case 16: t = "CET_4"; break;
		case 17: t = "CET_6"; break;
		case 12: t = "GRE"; break;
		case 10: t = "SAT"; break;
		case 11: t = "TOEFL"; break;
		case 14: t = "初中"; break;
		case 13: t = "高中"; break;
		case 15: t = "IELTS"; break;
		case 20: t = "新SAT"; break;
		case 18: t = "新概念"; break;
		case 19: t = "SSAT"; break;
		case 21: t = "SAT1"; break;
		case 22: t = "SAT2"; break;
		default: t = "未知"; break;
		}
		String[] orders = {"正序", "逆序", "标准乱序"};
		return sequenceType == 3 ? t : t + " " + (sequenceType >= 0 && sequenceType < 3 ? orders[sequenceType] : "未知");
	}

	// ---- look-ups ----

	User user(int id) {
		return users.get(id);
	}

	User userByPhone(String phoneNum, String countryCode) {
		for (User u : users.values()) {
			if (u.phoneNum.equals(phoneNum) && u.countryCode.equals(countryCode)) {
				return u;
			}
		}
		return null;
	}

	User userByEasemob(String name) {
		for (User u : users.values()) {
			if (name != null && name.equals(u.easemobName)) {
				return u;
			}
		}
		return null;
	}

	User childOf(User parent) {
		for (User u : users.values()) {
			if (u.role == STUDENT && u.parentId != null && u.parentId == parent.userId) {
				return u;
			}
		}
		return null;
	}

	List<User> studentsOf(User teacher) {
		List<User> list = new ArrayList<>();
		for (User u : users.values()) {
			if (u.role == STUDENT && u.teacherId != null && u.teacherId == teacher.userId) {
				list.add(u);
			}
		}
		return list;
	}

	Course course(int id) {
		for (Course c : courses) {
			if (c.reciteCourseId == id) {
				return c;
			}
		}
		return null;
	}

	/** The student's course that is neither over nor ended early, or null. */
	Course currentCourse(int studentId) {
		Course found = null;
		for (Course c : courses) {
			if (c.studentId == studentId && c.current()) {
				found = c;
			}
		}
		return found;
	}

	Check check(int reciteId) {
		for (Check k : checks) {
			if (k.reciteId == reciteId) {
				return k;
			}
		}
		return null;
	}

	/** The student's finished checks, oldest first. */
	List<Check> finishedChecks(int studentId) {
		List<Check> list = new ArrayList<>();
		for (Check k : checks) {
			if (k.studentId == studentId && k.done) {
				list.add(k);
			}
		}
		list.sort(Comparator.comparing((Check k) -> k.at).thenComparingInt(k -> k.reciteId));
		return list;
	}

	Check latestFinished(int studentId) {
		List<Check> list = finishedChecks(studentId);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	Check latestUnfinished(int studentId) {
		Check found = null;
		for (Check k : checks) {
			if (k.studentId == studentId && !k.done && (found == null || !k.at.isBefore(found.at))) {
				found = k;
			}
		}
		return found;
	}

	/** The student's leaves, the latest stored first. */
	List<Leave> leavesOf(int studentId) {
		List<Leave> list = new ArrayList<>();
		for (Leave l : leaves) {
			if (l.studentId == studentId) {
				list.add(l);
			}
		}
		list.sort(Comparator.comparingInt((Leave l) -> l.leaveId).reversed());
		return list;
	}

	List<Word> wordsOf(List<Integer> ids) {
		List<Word> list = new ArrayList<>();
		for (int id : ids) {
			if (words.containsKey(id)) {
				list.add(words.get(id));
			}
		}
		return list;
	}

	/** Words numbered from..to (1-based, inclusive) of the dictionary, cut at its end. */
	List<Word> range(Dict d, int from, int to) {
		List<Word> list = new ArrayList<>();
		for (int seq = Math.max(1, from); seq <= Math.min(to, d.words.size()); seq++) {
			list.add(d.words.get(seq - 1));
		}
		return list;
	}

	// ---- rules ----

	boolean reciteOn(int studentId, LocalDate day) {
		for (Check k : finishedChecks(studentId)) {
			if (k.at.toLocalDate().equals(day)) {
				return true;
			}
		}
		return false;
	}

	boolean reciteThisMonth(int studentId) {
		YearMonth month = YearMonth.now();
		for (Check k : finishedChecks(studentId)) {
			if (YearMonth.from(k.at).equals(month)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user scored the teacher in the current month. */
	boolean scoredThisMonth(int fromUserId, Integer teacherId) {
		YearMonth month = YearMonth.now();
		for (Score s : scores) {
			if (s.fromUserId == fromUserId && teacherId != null && s.teacherId == teacherId
					&& YearMonth.from(s.date).equals(month)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Next check: the start date's check time when the course starts later; else today's check
	 * time while today has no finished check (past it, the app shows the time-up mark); else
	 * tomorrow's.
	 */
	LocalDateTime nextReciteTime(Course c) {
		LocalDate today = LocalDate.now();
		if (c.startDate.isAfter(today)) {
			return c.startDate.atTime(c.time);
		}
		if (!reciteOn(c.studentId, today)) {
			return today.atTime(c.time);
		}
		return today.plusDays(1).atTime(c.time);
	}

	boolean onLeave(int studentId, LocalDate day) {
		for (Leave l : leaves) {
			if (l.studentId == studentId && !day.isBefore(l.start) && !day.isAfter(l.end)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Missed checks of the current course, latest first: each day from its start date up to
	 * yesterday with no finished check and no leave covering it, at the course's check time.
	 */
	List<LocalDateTime> pigeons(int studentId) {
		List<LocalDateTime> list = new ArrayList<>();
		Course c = currentCourse(studentId);
		if (c == null) {
			return list;
		}
		LocalDate today = LocalDate.now();
		for (LocalDate d = today.minusDays(1); !d.isBefore(c.startDate); d = d.minusDays(1)) {
			if (!reciteOn(studentId, d) && !onLeave(studentId, d)) {
				list.add(d.atTime(c.time));
			}
		}
		return list;
	}

	/** Course accuracy: the average of its finished checks (0 with none). */
	double courseAccuracy(Course c) {
		double sum = 0;
		int n = 0;
		for (Check k : checks) {
			if (k.courseId == c.reciteCourseId && k.done) {
				sum += k.acc;
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	/** Today's ranking: students with a finished check today, by that (latest) check's accuracy. */
	List<Check> todayRanking() {
		List<Check> list = new ArrayList<>();
		LocalDate today = LocalDate.now();
		for (User u : users.values()) {
			if (u.role != STUDENT) {
				continue;
			}
			Check latest = null;
			for (Check k : finishedChecks(u.userId)) {
				if (k.at.toLocalDate().equals(today)) {
					latest = k;
				}
			}
			if (latest != null) {
				list.add(latest);
			}
		}
		list.sort(Comparator.comparingDouble((Check k) -> -k.acc).thenComparingInt(k -> k.studentId));
		return list;
	}

	/** The history ranking: student ids with finished checks, by their average accuracy. */
	List<Integer> historyRanking() {
		List<Integer> list = new ArrayList<>();
		for (User u : users.values()) {
			if (u.role == STUDENT && !finishedChecks(u.userId).isEmpty()) {
				list.add(u.userId);
			}
		}
		list.sort(Comparator.comparingDouble((Integer id) -> -averageAccuracy(id)).thenComparingInt(id -> id));
		return list;
	}

	double averageAccuracy(int studentId) {
		List<Check> list = finishedChecks(studentId);
		double sum = 0;
		for (Check k : list) {
			sum += k.acc;
		}
		return list.isEmpty() ? 0 : sum / list.size();
	}

	int rankOfToday(int studentId) {
		List<Check> list = todayRanking();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).studentId == studentId) {
				return i + 1;
			}
		}
		return -1;
	}

	int rankHistory(int studentId) {
		int i = historyRanking().indexOf(studentId);
		return i < 0 ? -1 : i + 1;
	}

	// ---- changes ----

	String newToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.userId);
		return token;
	}

	Image addImage(byte[] bytes) {
		Image i = new Image();
		i.imageId = ++nextImageId;
		i.name = "portrait_upload" + UPLOAD_SEQ.incrementAndGet() + "_" + i.imageId;
		i.bytes = bytes;
		images.put(i.imageId, i);
		return i;
	}

	Image imageByFile(String file) {
		for (Image i : images.values()) {
			if (file.equals(i.name + ".png") || file.equals(i.name + "_s.png")) {
				return i;
			}
		}
		return null;
	}

	Course addCourse(int studentId, Dict d, int countPerTime, LocalTime time, LocalDate start, boolean bigChaos) {
		Course c = new Course();
		c.reciteCourseId = ++nextCourseId;
		c.studentId = studentId;
		c.dictionaryId = d.dictionaryId;
		c.countPerTime = countPerTime;
		c.time = time;
		c.reciteTime = time.toString();
		c.startDate = start;
		c.currentSequence = 0;
		c.times = 1;
		c.bigChaos = bigChaos;
		courses.add(c);
		return c;
	}

	Check addCheck(Course c, List<Integer> oldIds, int startSeq, int endSeq) {
		Dict d = dicts.get(c.dictionaryId);
		Check k = new Check();
		k.reciteId = ++nextReciteId;
		k.courseId = c.reciteCourseId;
		k.studentId = c.studentId;
		k.dictionaryId = c.dictionaryId;
		k.times = c.times;
		k.startSeq = startSeq;
		k.endSeq = endSeq;
		k.at = LocalDateTime.now().withNano(0);
		for (int id : oldIds) {
			if (words.containsKey(id) && !k.wordIds.contains(id)) {
				k.wordIds.add(id);
			}
		}
		for (Word w : range(d, startSeq, endSeq)) {
			if (!k.wordIds.contains(w.wordId)) {
				k.wordIds.add(w.wordId);
			}
		}
		checks.add(k);
		return k;
	}

	/**
	 * Finishes the check: the course moves on to the check's end (after the dictionary's last
	 * word the next pass starts at 0) and one word coupon is used.
	 */
	void finishCheck(Check k, List<Integer> errorIds, List<Integer> unfamiliarIds, double accuracy) {
		k.done = true;
		k.at = LocalDateTime.now().withNano(0);
		k.acc = accuracy;
		k.errorIds = errorIds;
		k.unfamiliarIds = unfamiliarIds;
		Course c = course(k.courseId);
		Dict d = dicts.get(c.dictionaryId);
		if (k.endSeq >= d.words.size()) {
			c.currentSequence = 0;
			c.times = k.times + 1;
		} else {
			c.currentSequence = k.endSeq;
		}
		User s = user(k.studentId);
		if (s.wordCoupon > 0) {
			s.wordCoupon--;
		}
	}

	Leave addLeave(int studentId, LocalDate start, LocalDate end) {
		Leave l = new Leave();
		l.leaveId = ++nextLeaveId;
		l.studentId = studentId;
		l.start = start;
		l.end = end;
		leaves.add(l);
		return l;
	}
}
