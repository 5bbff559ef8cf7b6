package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in IM server (it stands in for the messenger's IM server): everything the
 * server knows, kept in memory. It starts from the seed file and changes only through what clients
 * send. Callers lock the instance while they read or change it.
 */
final class ImState {

	/** A user: login data plus the profile attributes the client reads (the "card"). */
	static final class User {
		final String id;
		String loginname;
		/** hex MD5 of the password, as the client sends it after an "md5" challenge */
		String password;
		String dept;
		final Map<String, String> card = new LinkedHashMap<String, String>();
		String accessToken;
		String refreshToken;
		String httpToken;
		long accessExpires;
		long refreshExpires;
		long timestamp;
		/** the push channel the user's device last gave (sys pushtoken) */
		String pushToken;

		User(String id) {
			this.id = id;
		}

		String name() {
			String n = card.get("name");
			return n == null ? id : n;
		}
	}

	static final class Dept {
		final String id;
		String name;
		String parentid;
		String domain;

		Dept(String id) {
			this.id = id;
		}
	}

	static final class GroupFile {
		String msgid, from, fromname, filename, filetag, filesize, url;
		long uptime;
	}

	static final class TopMessage {
		long stateid;
		String msgid, from, fromname, text;
		long toptime;
	}

	/** An invitation waiting for a manager's approval. */
	static final class Approval {
		String id, guid, userid, username, msgid;
		long datetime;
		final Map<String, String> users = new LinkedHashMap<String, String>();
	}

	static final class Group {
		final String guid;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		/** member id -> "manager" or "user", in joining order */
		final Map<String, String> members = new LinkedHashMap<String, String>();
		long updatetime;
		long usersstamp;
		final List<GroupFile> files = new ArrayList<GroupFile>();
		final List<TopMessage> tops = new ArrayList<TopMessage>();
		final Set<String> apps = new LinkedHashSet<String>();
		final Map<String, String> appStates = new HashMap<String, String>();

		Group(String guid) {
			this.guid = guid;
		}

		String name() {
			return attrs.get("name");
		}
	}

	/** One stored message: the stanza as it is handed out, with the ids the server gave it. */
	static final class Msg {
		long msgid;
		long seqid;
		String sid;
		String from;
		long sendtime;
		String originConn;
		Xml stanza;
		final Map<String, Long> confirmedBy = new LinkedHashMap<String, Long>();
	}

	/** A conversation: p2p (two users), grp (a group) or a service number's sessions. */
	static final class Session {
		final String sid;
		String type;
		String guid;
		final Set<String> members = new LinkedHashSet<String>();
		final List<Msg> log = new ArrayList<Msg>();
		final Map<String, Long> read = new HashMap<String, Long>();
		long updated;

		Session(String sid) {
			this.sid = sid;
		}

		long lastSeq() {
			return log.isEmpty() ? 0 : log.get(log.size() - 1).seqid;
		}
	}

	static final class AddressBook {
		final Set<String> depts = new LinkedHashSet<String>();
		final Set<String> users = new LinkedHashSet<String>();
		final Set<String> groups = new LinkedHashSet<String>();
		final Set<String> discussions = new LinkedHashSet<String>();
		final Set<String> orgs = new LinkedHashSet<String>();
	}

	static final class Service {
		final String id;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		Xml menu;
		final Set<String> subscribers = new LinkedHashSet<String>();

		Service(String id) {
			this.id = id;
		}
	}

	static final class Top {
		String sid;
		String toptype;
		long time;
	}

	final String domain;
	final String domainName;
	final String domainId;
	final Map<String, String> vars = new LinkedHashMap<String, String>();
	final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	final Map<Long, Msg> messages = new HashMap<Long, Msg>();
	final Map<String, AddressBook> addressBooks = new HashMap<String, AddressBook>();
	final Map<String, Set<String>> whitelists = new HashMap<String, Set<String>>();
	final Map<String, Map<String, Top>> tops = new HashMap<String, Map<String, Top>>();
	final Map<String, Map<String, Long>> timestamps = new HashMap<String, Map<String, Long>>();
	/** per user: "global" -> "true"/"false", and the muted ids under "u", "g", "group2" */
	final Map<String, Map<String, Set<String>>> notify = new HashMap<String, Map<String, Set<String>>>();
	final Map<String, Service> services = new LinkedHashMap<String, Service>();
	final List<Xml> liteApps = new ArrayList<Xml>();
	/** per user: light app id -> its badge, as the app's server last set it */
	final Map<String, Map<String, Integer>> badges = new HashMap<String, Map<String, Integer>>();
	/** business accounts by id, each with the menustrip its chat shows */
	final Map<String, Xml> businesses = new LinkedHashMap<String, Xml>();
	final List<Xml> panels = new ArrayList<Xml>();
	final List<Xml> banners = new ArrayList<Xml>();
	final List<Xml> groupApps = new ArrayList<Xml>();
	final List<Xml> appExts = new ArrayList<Xml>();
	final List<Xml> emotionGroups = new ArrayList<Xml>();
	/** labels (tags) of the domain: id, name and the ids of their users */
	final List<Xml> labels = new ArrayList<Xml>();
	/** per user: emotion group ids added, and own stickers */
	final Map<String, Set<String>> userEmotionGroups = new HashMap<String, Set<String>>();
	final Map<String, List<Xml>> customEmotions = new HashMap<String, List<Xml>>();
	final List<Approval> approvals = new ArrayList<Approval>();
	/** per service number or app: the events its server was told ("type key") */
	final Map<String, List<String>> appEvents = new HashMap<String, List<String>>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	/** A server's message ids never repeat: a server started after another in the same process goes on from its ids. */
	static long nextMsgId = 1000;
	long nextId = 1;

	private ImState(String domain, String domainName, String domainId) {
		this.domain = domain;
		this.domainName = domainName;
		this.domainId = domainId;
	}

	/** Loads the seed file; "{http}" in any value becomes httpHostPort. */
	static ImState load(Path seed, String httpHostPort) throws Exception {
		String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8).replace("{http}", httpHostPort);
		Xml root = Xml.parse(text);
		ImState s = new ImState(root.get("domain"), root.get("domainname"), root.get("domainid"));
		long now = now();
		for (Xml x : root.children) {
			if (x.name.equals("var")) {
				s.vars.put(x.get("name"), x.get("value", ""));
			} else if (x.name.equals("dept")) {
				Dept d = new Dept(x.get("id"));
				d.name = x.get("name");
				d.parentid = x.get("parentid", "0");
				d.domain = x.get("domain", s.domain);
				s.depts.put(d.id, d);
			} else if (x.name.equals("user")) {
				User u = new User(x.get("id"));
				u.loginname = x.get("loginname");
				u.password = md5(x.get("password", ""));
				u.dept = x.get("dept");
				u.timestamp = now;
				for (Map.Entry<String, String> e : x.attrs.entrySet()) {
					if (!Arrays.asList("id", "loginname", "password", "dept").contains(e.getKey())) {
						u.card.put(e.getKey(), e.getValue());
					}
				}
				s.users.put(u.id, u);
			} else if (x.name.equals("group")) {
				Group g = new Group(x.get("guid"));
				for (Map.Entry<String, String> e : x.attrs.entrySet()) {
					if (!Arrays.asList("guid", "members", "managers").contains(e.getKey())) {
						g.attrs.put(e.getKey(), e.getValue());
					}
				}
				g.attrs.putIfAbsent("grptype", "1");
				g.attrs.putIfAbsent("open", "true");
				g.attrs.putIfAbsent("ismute", "0");
				g.attrs.putIfAbsent("domain", s.domain);
				List<String> managers = split(x.get("managers"));
				for (String m : split(x.get("members"))) {
					g.members.put(m, managers.contains(m) ? "manager" : "user");
				}
				g.updatetime = now;
				g.usersstamp = now;
				s.groups.put(g.guid, g);
			} else if (x.name.equals("addressbook")) {
				AddressBook a = s.addressBook(x.get("user"));
				a.depts.addAll(split(x.get("depts")));
				a.users.addAll(split(x.get("users")));
				a.groups.addAll(split(x.get("groups")));
			} else if (x.name.equals("service")) {
				Service sv = new Service(x.get("id"));
				for (Map.Entry<String, String> e : x.attrs.entrySet()) {
					if (!e.getKey().equals("subscribers")) {
						sv.attrs.put(e.getKey(), e.getValue());
					}
				}
				sv.attrs.putIfAbsent("apptype", "service");
				sv.attrs.put("updatetime", String.valueOf(now));
				sv.menu = x.child("menu");
				sv.subscribers.addAll(split(x.get("subscribers")));
				s.services.put(sv.id, sv);
			} else if (x.name.equals("liteapp")) {
				Xml app = x.copy();
				app.attrs.putIfAbsent("updatetime", String.valueOf(now));
				s.liteApps.add(app);
			} else if (x.name.equals("business")) {
				s.businesses.put(x.get("id"), x.copy());
			} else if (x.name.equals("panel")) {
				s.panels.add(x.copy());
			} else if (x.name.equals("banner")) {
				s.banners.add(x.copy());
			} else if (x.name.equals("groupapp")) {
				Xml app = x.copy();
				app.attrs.putIfAbsent("updatetime", String.valueOf(now));
				s.groupApps.add(app);
			} else if (x.name.equals("appext")) {
				s.appExts.add(x.copy());
			} else if (x.name.equals("label")) {
				s.labels.add(x.copy());
			} else if (x.name.equals("emotiongroup")) {
				s.emotionGroups.add(x.copy());
			} else if (x.name.equals("message")) {
				s.seedMessage(x.get("from"), x.get("to"), x.get("guid"), x.get("text"), now);
			}
		}
		return s;
	}

	/** A seed text message, stored as a client sends it (to a user, or to a group when guid is set). */
	private void seedMessage(String from, String to, String guid, String text, long now) {
		Xml x = new Xml("message").a("msgtype", "text").a("from", from).a("fromname", userName(from));
		Session s;
		if (guid != null) {
			s = session(groupSid(guid));
			s.type = "grp";
			s.guid = guid;
			x.a("type", "grp").a("guid", guid).a("groupname", groups.get(guid).name());
		} else {
			s = session(p2pSid(from, to));
			s.type = "p2p";
			s.members.add(from);
			s.members.add(to);
			x.a("type", "p2p").a("to", to).a("toname", userName(to));
		}
		Msg m = new Msg();
		m.msgid = ++nextMsgId;
		m.seqid = s.lastSeq() + 1;
		m.sid = s.sid;
		m.from = from;
		m.sendtime = now;
		String tag = "seed" + m.msgid;
		x.a("sid", s.sid).a("tag", tag).a("localid", tag).a("msgid", m.msgid).a("seqid", m.seqid).a("sendtime", now)
				.add(new Xml("text").a("content", text));
		m.stanza = x;
		s.log.add(m);
		messages.put(m.msgid, m);
		s.read.put(from, m.seqid);
		s.updated = now * 1000;
	}

	static List<String> split(String list) {
		List<String> out = new ArrayList<String>();
		if (list != null) {
			for (String p : list.split(",")) {
				if (!p.trim().isEmpty()) {
					out.add(p.trim());
				}
			}
		}
		return out;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The session ids both sides compute: "p_" + the two ids sorted, "g_" + group id. */
	static String p2pSid(String a, String b) {
		List<String> two = new ArrayList<String>(Arrays.asList(a, b));
		java.util.Collections.sort(two);
		return md5("p_" + two.get(0).toLowerCase(Locale.ROOT) + "_" + two.get(1).toLowerCase(Locale.ROOT));
	}

	static String groupSid(String guid) {
		return md5("g_" + guid.toLowerCase(Locale.ROOT));
	}

	static String serviceSid(String user, String appid) {
		return md5("b_" + user.toLowerCase(Locale.ROOT) + "_" + appid.toLowerCase(Locale.ROOT));
	}

	/** Finds a user by login name, id or mobile number. */
	User findLogin(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (name.equalsIgnoreCase(u.loginname) || name.equalsIgnoreCase(u.id) || name.equals(u.card.get("mobile"))) {
				return u;
			}
		}
		// a login name or mobile number with the domain after it (the login screen adds it)
		int at = name.indexOf('@');
		User u = at > 0 ? findLogin(name.substring(0, at)) : null;
		return u != null && u.id.endsWith(name.substring(at)) ? u : null;
	}

	User byAccessToken(String token) {
		for (User u : users.values()) {
			if (token != null && token.equals(u.accessToken)) {
				return u;
			}
		}
		return null;
	}

	User byRefreshToken(String token) {
		for (User u : users.values()) {
			if (token != null && token.equals(u.refreshToken)) {
				return u;
			}
		}
		return null;
	}

	String userName(String id) {
		User u = users.get(id);
		return u == null ? id : u.name();
	}

	AddressBook addressBook(String user) {
		AddressBook a = addressBooks.get(user);
		if (a == null) {
			a = new AddressBook();
			addressBooks.put(user, a);
		}
		return a;
	}

	Set<String> whitelist(String user) {
		Set<String> w = whitelists.get(user);
		if (w == null) {
			w = new LinkedHashSet<String>();
			whitelists.put(user, w);
		}
		return w;
	}

	Map<String, Top> tops(String user) {
		Map<String, Top> t = tops.get(user);
		if (t == null) {
			t = new LinkedHashMap<String, Top>();
			tops.put(user, t);
		}
		return t;
	}

	Map<String, Set<String>> notify(String user) {
		Map<String, Set<String>> n = notify.get(user);
		if (n == null) {
			n = new HashMap<String, Set<String>>();
			for (String k : new String[] { "global", "u", "g", "group2" }) {
				n.put(k, new LinkedHashSet<String>());
			}
			n.get("global").add("true");
			notify.put(user, n);
		}
		return n;
	}

	/** The sync timestamp of one kind (emotion, top, group, addressbook, app, myapp, apppanel). */
	long timestamp(String user, String kind) {
		Map<String, Long> t = timestamps.get(user);
		Long v = t == null ? null : t.get(kind);
		return v == null ? 1 : v;
	}

	void touch(String user, String kind) {
		Map<String, Long> t = timestamps.get(user);
		if (t == null) {
			t = new HashMap<String, Long>();
			timestamps.put(user, t);
		}
		t.put(kind, Math.max(now(), timestamp(user, kind) + 1));
	}

	Set<String> emotionGroupsOf(String user) {
		Set<String> s = userEmotionGroups.get(user);
		if (s == null) {
			s = new LinkedHashSet<String>();
			for (Xml g : emotionGroups) {
				if ("true".equals(g.get("default"))) {
					s.add(g.get("id"));
				}
			}
			userEmotionGroups.put(user, s);
		}
		return s;
	}

	List<Xml> customEmotions(String user) {
		List<Xml> l = customEmotions.get(user);
		if (l == null) {
			l = new ArrayList<Xml>();
			customEmotions.put(user, l);
		}
		return l;
	}

	Session session(String sid) {
		Session s = sessions.get(sid);
		if (s == null) {
			s = new Session(sid);
			sessions.put(sid, s);
		}
		return s;
	}

	/** Departments below parentid, then the users of parentid, as the org replies list them. */
	List<Object> departChildren(String parentid) {
		List<Object> out = new ArrayList<Object>();
		for (Dept d : depts.values()) {
			if (parentid.equals(d.parentid)) {
				out.add(d);
			}
		}
		for (User u : users.values()) {
			if (parentid.equals(u.dept)) {
				out.add(u);
			}
		}
		return out;
	}

	/** Number of users in a department and all departments below it. */
	int userCount(String deptId) {
		int n = 0;
		for (User u : users.values()) {
			if (deptId.equals(u.dept)) {
				n++;
			}
		}
		for (Dept d : depts.values()) {
			if (deptId.equals(d.parentid) && !d.id.equals(deptId)) {
				n += userCount(d.id);
			}
		}
		return n;
	}

	/** True when the user sits in deptId or in a department below it. */
	boolean inDept(String userId, String deptId) {
		User u = users.get(userId);
		String d = u == null ? null : u.dept;
		while (d != null && depts.containsKey(d)) {
			if (d.equals(deptId)) {
				return true;
			}
			d = depts.get(d).parentid;
		}
		return false;
	}

	/** The path from the top department down to deptId. */
	List<Dept> deptPath(String deptId) {
		List<Dept> path = new ArrayList<Dept>();
		Dept d = depts.get(deptId);
		while (d != null && !path.contains(d)) {
			path.add(0, d);
			d = depts.get(d.parentid);
		}
		return path;
	}

	String newId(String prefix) {
		return prefix + (nextId++);
	}
}
