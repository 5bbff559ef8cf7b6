package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import standin.ImServer.Conn;
import standin.ImState.Approval;
import standin.ImState.Dept;
import standin.ImState.Group;
import standin.ImState.GroupFile;
import standin.ImState.Msg;
import standin.ImState.Service;
import standin.ImState.Session;
import standin.ImState.Top;
import standin.ImState.TopMessage;
import standin.ImState.User;

/**
 * Part of the stand-in IM server (it stands in for the messenger's IM server): the answer to every
 * request element and type the client's GoComConnection and runners send, worked out from the
 * state and the request, in the shape the client's packet providers and reply filters read, and
 * the pushes that follow a change.
 */
final class ImRequests {

	private static final long ACCESS_TOKEN_SECONDS = 24 * 3600;
	private static final long REFRESH_TOKEN_SECONDS = 30 * 24 * 3600;
	private static final int MAX_TOPS = 10;

	private final ImServer server;
	private final ImState st;
	private final Map<String, String> appTokens = new HashMap<String, String>();
	private final Map<String, Xml> uploadedEmotions = new HashMap<String, Xml>();
	private final Map<String, Map<String, String>> pendingWhitelist = new HashMap<String, Map<String, String>>();
	private final Random random = new Random();

	ImRequests(ImServer server) {
		this.server = server;
		this.st = server.state;
	}

	void handle(Conn c, Xml x) throws Exception {
		synchronized (st) {
			String type = x.get("type", "");
			if (x.name.equals("sec")) {
				sec(c, x);
				return;
			}
			if (x.name.equals("presence") || x.name.equals("ping")) {
				return;
			}
			if (x.name.equals("sys") && sysOpen(c, x, type)) {
				return;
			}
			if (c.user == null) {
				c.reply(no(x, "not logged in"));
				return;
			}
			switch (x.name) {
			case "sys": sys(c, x, type); break;
			case "session": session(c, x, type); break;
			case "message": message(c, x, type); break;
			case "grp": grp(c, x, type); break;
			case "org": org(c, x, type); break;
			case "adb": adb(c, x, type); break;
			case "whitelist": whitelist(c, x, type); break;
			case "biz": biz(c, x, type); break;
			case "liteapp": liteapp(c, x, type); break;
			case "msg": msg(c, x, type); break;
			case "blog": blog(c, x, type); break;
			case "post": break;
			default: c.reply(no(x, "unknown request"));
			}
		}
	}

	// ---------------------------------------------------------------- replies

	/** The request's element and attributes, without children. */
	private static Xml echo(Xml req) {
		Xml x = new Xml(req.name);
		x.attrs.putAll(req.attrs);
		return x;
	}

	private static Xml ok(Xml req) {
		return echo(req).a("result", "ok");
	}

	/** A refusal; it echoes the request's attributes (but a password) so echo filters still match. */
	private static Xml no(Xml req, String reason) {
		Xml x = echo(req).a("type", req.get("type", "")).a("result", "no").a("reason", reason);
		x.attrs.remove("password");
		return x;
	}

	private static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String b64(String s) {
		return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- sec, login, account

	private void sec(Conn c, Xml x) {
		try {
			c.key = b64(x.get("key"));
			c.iv = b64(x.get("iv"));
		} catch (Exception e) {
			c.reply(no(x, "bad key"));
			return;
		}
		c.reply(new Xml("sec").a("key", x.get("key")).a("iv", x.get("iv")).a("result", "ok"));
		c.secDone();
	}

	/** The sys requests allowed before login; returns false for the others. */
	private boolean sysOpen(Conn c, Xml x, String type) {
		switch (type) {
		case "challenge":
			c.reply(new Xml("sys").a("type", "challenge").a("result", "ok").a("encrypttype", "md5").a("cpversion", x.get("cpversion")));
			return true;
		case "login":
			login(c, x);
			return true;
		case "refreshtoken":
			refreshToken(c, x);
			return true;
		case "smscode":
			smsCode(c, x);
			return true;
		case "refreshpwdurl":
			String url = st.vars.get("resetpwd.url");
			c.reply(url == null || url.isEmpty() ? no(x, "reset password is not enabled") : ok(x).a("url", url));
			return true;
		case "getgocomserver":
			c.reply(ok(x).a("ip", "127.0.0.1").a("port", server.port()).a("domain", st.domain));
			return true;
		default:
			return false;
		}
	}

	private void login(Conn c, Xml x) {
		String loginname = x.get("loginname", "");
		String password = x.get("password", "");
		long now = ImState.now();
		User u;
		if (loginname.isEmpty() && password.isEmpty()) {
			if (x.get("accesstoken", "").isEmpty()) {
				c.reply(no(x, "no userid node"));
				return;
			}
			u = st.byAccessToken(x.get("accesstoken"));
			if (u == null || u.accessExpires < now) {
				c.reply(no(x, "accesstoken has expired"));
				return;
			}
		} else {
			u = st.findLogin(loginname);
			boolean good;
			if ("1".equals(x.get("logintype"))) {
				good = u != null && password.equals(st.smsCodes.get(u.id));
				if (good) {
					st.smsCodes.remove(u.id);
				}
			} else {
				good = u != null && password.equalsIgnoreCase(u.password);
			}
			if (!good) {
				c.reply(no(x, "user or password error"));
				return;
			}
			tokens(u);
		}
		if (u.httpToken == null) {
			u.httpToken = UUID.randomUUID().toString();
		}
		c.user = u.id;
		c.device = x.get("deviceid", "");
		// a login from another device ends the user's sessions elsewhere; a desktop client's
		// ("device" pc) leaves the phones on (the client takes calls and answers from its own user)
		for (Conn other : server.online(u.id)) {
			if (other != c && !c.device.equals(other.device) && !"pc".equals(x.get("device"))) {
				other.end("other login");
			}
		}
		Dept root = st.deptPath(u.dept).isEmpty() ? st.depts.get(st.domainId) : st.deptPath(u.dept).get(0);
		String http = server.httpHost + ":" + server.httpPort;
		// a server with its token login off (variable token.login "false") gives no tokens: its clients log in again with the password
		boolean tokens = !"false".equals(st.vars.get("token.login"));
		c.reply(new Xml("sys").a("type", "login").a("result", "ok").a("userid", u.id).a("truename", u.name())
				.a("sourcefrom", u.card.getOrDefault("sourcefrom", "local")).a("accesstoken", tokens ? u.accessToken : null)
				.a("refreshtoken", tokens ? u.refreshToken : null)
				.a("httptoken", u.httpToken).a("httpip", "local").a("httpport", server.httpPort)
				.a("asip", "local").a("asport", server.httpPort) // the application server's pages: the file server's
				.a("shttpport", server.httpPort).a("sslused", "false").a("workworld", http).a("sworkworld", http)
				.a("offlinefilesize", st.vars.containsKey("offlinefilesize") ? st.vars.get("offlinefilesize") : "100")
				.a("workplace", "1").a("domain", root.domain).a("domainname", root.name)
				.a("domaindeptid", root.id).a("usertype", u.card.containsKey("usertype") ? u.card.get("usertype") : "0")
				.a("logintype", "1".equals(x.get("logintype")) ? "1" : "0").a("deviceid", x.get("deviceid", ""))
				.a("stunip", "").a("stunport", "").a("turnip", "").a("turnport", "").a("turnuser", "").a("turnpswd", ""));
		// a badge the seed sets for a light app reaches the user at login, as one set later does
		for (Xml app : st.liteApps) {
			int seeded = Integer.parseInt(app.get("badge", "0"));
			if (seeded > 0 && !st.badges.getOrDefault(u.id, new HashMap<String, Integer>()).containsKey(app.get("id"))) {
				c.push(ImServer.badgePush(app, u.id, seeded));
			}
		}
	}

	/** A new access token for the user, and a new refresh token when the old one ran out. */
	private void tokens(User u) {
		long now = ImState.now();
		u.accessToken = UUID.randomUUID().toString();
		u.accessExpires = now + ACCESS_TOKEN_SECONDS;
		if (u.refreshToken == null || u.refreshExpires < now) {
			u.refreshToken = UUID.randomUUID().toString();
			u.refreshExpires = now + REFRESH_TOKEN_SECONDS;
		}
	}

	private void refreshToken(Conn c, Xml x) {
		User u = st.byRefreshToken(x.get("refreshtoken"));
		long now = ImState.now();
		if (u == null || u.refreshExpires < now) {
			c.reply(no(x, "refreshtoken has expired"));
			return;
		}
		u.accessToken = UUID.randomUUID().toString();
		u.accessExpires = now + ACCESS_TOKEN_SECONDS;
		c.reply(new Xml("sys").a("type", "refreshtoken").a("result", "ok").a("accesstoken", u.accessToken)
				.a("refreshtoken", u.refreshToken));
	}

	/** Makes a login code for the user with that mobile number; the code is logged, as an SMS would carry it. */
	private void smsCode(Conn c, Xml x) {
		User u = st.findLogin(x.get("loginname"));
		if (u == null) {
			c.reply(no(x, "mobile not exist"));
			return;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		st.smsCodes.put(u.id, code);
		System.out.println("[standin-im] sms code for " + u.id + ": " + code);
		c.reply(new Xml("sys").a("type", "smscode").a("result", "ok").a("loginname", x.get("loginname")));
	}

	// ---------------------------------------------------------------- sys

	private void sys(Conn c, Xml x, String type) {
		String me = c.user;
		User user = st.users.get(me);
		switch (type) {
		case "logout":
			c.user = null;
			return;
		case "pushtoken":
			user.pushToken = x.get("baidutoken");
			return;
		case "updatetimestamp":
			user.timestamp = ImState.now();
			return;
		case "changepass":
			if (x.get("old", "").equalsIgnoreCase(user.password) && !x.get("pass", "").isEmpty()) {
				user.password = x.get("pass").toLowerCase(Locale.ROOT);
				c.push(new Xml("sys").a("type", "changepass").a("result", "ok"));
				for (Conn other : server.online(me)) {
					if (other != c) {
						other.end("update password");
					}
				}
			} else {
				c.push(new Xml("sys").a("type", "changepass").a("result", "no").a("reason", "password error"));
			}
			return;
		case "mobileversion":
			String latest = st.vars.get("mobile.version");
			c.push(new Xml("sys").a("type", "mobileversion").a("result", "ok").a("devicetype", x.get("devicetype"))
					.a("version", latest == null || latest.isEmpty() ? x.get("version") : latest)
					.a("url", st.vars.get("mobile.url")));
			return;
		case "getrights":
			User target = st.users.get(x.get("uid", me));
			c.reply(ok(x).a("rights", target == null ? "" : target.card.getOrDefault("rights", "")));
			return;
		case "getdomains":
			Xml domains = ok(x);
			for (Dept d : st.depts.values()) {
				if ("0".equals(d.parentid)) {
					// the unread messages of the same account in that domain
					String there = me.substring(0, me.indexOf('@') + 1) + d.domain;
					long unread = 0;
					for (Session s : sessionsOf(there)) {
						unread += Math.max(0, s.lastSeq() - s.read.getOrDefault(there, 0L));
					}
					domains.add(new Xml("domain").a("id", d.domain).a("name", d.name).a("deptid", d.id).a("msgcount", unread));
				}
			}
			c.reply(domains);
			return;
		case "changedomain":
			for (Dept d : st.depts.values()) {
				if ("0".equals(d.parentid) && d.domain.equals(x.get("domain"))) {
					// the same account in that domain; the client logs in to it with these tokens
					User to = st.users.get(me.substring(0, me.indexOf('@') + 1) + d.domain);
					if (to == null) {
						c.reply(no(x, "user not exist"));
						return;
					}
					tokens(to);
					c.reply(ok(x).a("domainname", d.name).a("domaindeptid", d.id).a("accesstoken", to.accessToken)
							.a("refreshtoken", to.refreshToken));
					return;
				}
			}
			c.reply(no(x, "domain not exist"));
			return;
		case "getuserinfo":
			User info = st.users.get(x.get("uid"));
			if (info == null) {
				c.reply(no(x, "user not exist"));
				return;
			}
			c.reply(userInfo(x, info));
			return;
		case "updateuser":
			for (String k : new String[] { "sign", "bp", "birthday", "sex", "faxnumber", "officepos", "zip", "duty",
					"mobile", "email", "gender", "needapprove", "isopen", "cansearch" }) {
				if (x.get(k) != null) {
					user.card.put(k, x.get(k));
				}
			}
			user.timestamp = ImState.now();
			c.reply(ok(x).a("timestamp", user.timestamp));
			return;
		case "sign":
			user.card.put("sign", x.get("sign", ""));
			user.timestamp = ImState.now();
			c.reply(ok(x));
			return;
		case "getsign":
			User signer = st.users.get(x.get("uid"));
			c.reply(signer == null ? no(x, "user not exist") : ok(x).a("sign", signer.card.getOrDefault("sign", "")));
			return;
		case "getnotifysettings":
			Map<String, Set<String>> n = st.notify(me);
			Xml settings = ok(x).add(new Xml("global").a("notify", n.get("global").contains("true") ? "true" : "false"));
			for (String k : new String[] { "u", "g", "group2" }) {
				for (String id : n.get(k)) {
					settings.add(new Xml(k).a("id", id));
				}
			}
			c.reply(settings);
			return;
		case "updatenotifysetting":
			Map<String, Set<String>> ns = st.notify(me);
			boolean on = !"false".equals(x.get("notify"));
			if ("global".equals(x.get("id"))) {
				ns.get("global").clear();
				ns.get("global").add(String.valueOf(on));
			} else {
				String kind = x.get("usertype", "user");
				Set<String> muted = ns.get(kind.equals("user") ? "u" : kind.equals("group2") ? "group2" : "g");
				if (on) {
					muted.remove(x.get("id"));
				} else {
					muted.add(x.get("id"));
				}
			}
			c.reply(ok(x));
			return;
		case "getkeywords":
			String v = st.vars.getOrDefault("keywords.version", "0");
			c.reply(v.equals(x.get("version")) ? ok(x) : new Xml("sys").a("type", "getkeywords").a("result", "no")
					.a("version", v).a("keys", st.vars.getOrDefault("keywords", "")));
			return;
		case "getsrvar":
			String value = st.vars.get(x.get("name"));
			c.reply(value == null ? no(x, "no such variable") : ok(x).a("value", value));
			return;
		case "getsrvars":
			Xml vars = new Xml("sys").a("type", "getsrvars").a("result", "ok");
			for (Xml var : x.all("var")) {
				vars.add(new Xml("var").a("name", var.get("name")).a("value", st.vars.getOrDefault(var.get("name"), "")));
			}
			c.reply(vars);
			return;
		case "getfunction":
			c.reply(ok(x).add(new Xml("department").a("isdisabledmanage", st.vars.getOrDefault("function.isdisabledmanage", "1"))
					.a("manageurl", st.vars.getOrDefault("function.manageurl", ""))));
			return;
		case "getlabels":
			Xml domain = new Xml("domain").a("id", st.domain).a("name", st.domainName);
			for (Xml l : st.labels) {
				domain.add(new Xml("label").a("id", l.get("id")).a("name", l.get("name"))
						.a("usercount", ImState.split(l.get("users")).size()));
			}
			c.reply(ok(x).add(domain));
			return;
		case "getlabelusers":
			Xml members = ok(x);
			for (Xml l : st.labels) {
				if (l.get("id").equals(x.get("labelid"))) {
					for (String id : ImState.split(l.get("users"))) {
						User u = st.users.get(id);
						members.add(new Xml("u").a("id", id).a("name", st.userName(id)).a("domain", st.domain)
								.a("duty", u == null ? "" : u.card.getOrDefault("duty", "")));
					}
				}
			}
			c.reply(members);
			return;
		case "screen":
			c.reply(ok(x).a("url", st.vars.getOrDefault("screen.url", "")));
			return;
		case "sync":
			Xml sync = ok(x);
			for (String kind : new String[] { "emotion", "top", "group", "addressbook", "app", "myapp", "apppanel" }) {
				sync.add(new Xml(kind).a("timestamp", st.timestamp(me, kind)));
			}
			c.reply(sync);
			return;
		case "toplist":
			Xml list = ok(x).a("timestamp", st.timestamp(me, "top"));
			for (Top t : st.tops(me).values()) {
				list.add(new Xml("top").a("sid", t.sid).a("toptype", t.toptype).a("time", t.time));
			}
			c.reply(list);
			return;
		case "addtop":
		case "deletetop":
			String sid = x.get("sid");
			Map<String, Top> tops = st.tops(me);
			if (type.equals("addtop") && !tops.containsKey(sid) && tops.size() >= MAX_TOPS) {
				c.reply(no(x, "user tops was out of range").a("sid", sid));
				return;
			}
			setTop(me, sid, type.equals("addtop") ? x.get("toptype", "0") : null);
			Xml done = ok(x).a("time", ImState.now()).a("timestamp", st.timestamp(me, "top"));
			c.reply(done);
			server.push(me, done, c);
			return;
		case "emotions":
			c.reply(emotions(x, me));
			return;
		case "emotionlib":
			emotionLib(c, x, me);
			return;
		case "uploademotion":
			Xml up = ok(x);
			for (Xml e : x.all("emotion")) {
				Xml made = new Xml("emotion").a("id", st.newId("ce")).a("name", e.get("name", "")).a("icon", e.get("icon"));
				uploadedEmotions.put(made.get("id"), made);
				up.add(made);
			}
			c.reply(up);
			return;
		case "addemotion":
		case "deleteemotion":
			changeEmotions(c, x, me, type.equals("addemotion"));
			return;
		default:
			c.reply(no(x, "unknown request"));
		}
	}

	private Xml userInfo(Xml req, User u) {
		Dept d = st.depts.get(u.dept);
		StringBuilder path = new StringBuilder();
		for (Dept p : st.deptPath(u.dept)) {
			path.append(path.length() == 0 ? "" : "/").append(p.name);
		}
		Xml x = ok(req).a("uid", u.id).a("username", u.name()).a("name", u.name())
				.a("department", d == null ? "" : d.name).a("depart", d == null ? "" : d.name)
				.a("fullpath", path.toString()).a("timestamp", u.timestamp);
		for (Map.Entry<String, String> e : u.card.entrySet()) {
			if (!e.getKey().equals("rights")) {
				x.attrs.putIfAbsent(e.getKey(), e.getValue());
			}
		}
		x.attrs.putIfAbsent("usertype", "0");
		x.attrs.putIfAbsent("isopen", "true");
		x.attrs.putIfAbsent("sign", "");
		for (Xml l : st.labels) {
			if (ImState.split(l.get("users")).contains(u.id)) {
				x.add(new Xml("l").a("id", l.get("id")).a("name", l.get("name")));
			}
		}
		return x;
	}

	/** Sets (toptype non-null) or clears the top mark of a session for a user. */
	private void setTop(String user, String sid, String toptype) {
		if (toptype == null) {
			st.tops(user).remove(sid);
		} else {
			Top t = new Top();
			t.sid = sid;
			t.toptype = toptype;
			t.time = ImState.now();
			st.tops(user).put(sid, t);
		}
		st.touch(user, "top");
	}

	private Xml findEmotionGroup(String id) {
		for (Xml g : st.emotionGroups) {
			if (g.get("id").equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** A seed emotion group as the client reads it: &lt;group id name icon&gt;&lt;emotion .../&gt;...&lt;/group&gt;. */
	private static Xml emotionGroup(Xml g) {
		Xml out = new Xml("group");
		out.attrs.putAll(g.attrs);
		out.attrs.remove("default");
		for (Xml e : g.children) {
			out.add(e.copy());
		}
		return out;
	}

	private Xml emotions(Xml req, String me) {
		Xml x = ok(req).a("timestamp", st.timestamp(me, "emotion"));
		for (String id : st.emotionGroupsOf(me)) {
			Xml g = findEmotionGroup(id);
			if (g != null) {
				x.add(emotionGroup(g));
			}
		}
		Xml custom = new Xml("custom");
		custom.children.addAll(st.customEmotions(me));
		return x.add(custom);
	}

	private void emotionLib(Conn c, Xml x, String me) {
		List<Xml> lib = st.emotionGroups;
		int count = (int) num(x.get("count", "20"), 20);
		int start = 0;
		for (int i = 0; i < lib.size(); i++) {
			if (lib.get(i).get("id").equals(x.get("fromid"))) {
				start = "0".equals(x.get("direction")) ? Math.max(0, i - count) : i + 1;
			}
		}
		Xml out = ok(x).a("total", lib.size());
		List<Xml> page = lib.subList(Math.min(start, lib.size()), Math.min(start + count, lib.size()));
		for (Xml g : page) {
			out.add(new Xml("group").a("id", g.get("id")).a("name", g.get("name")).a("icon", g.get("icon"))
					.a("description", g.get("description", "")).a("subscribed", st.emotionGroupsOf(me).contains(g.get("id")) ? "true" : "false"));
		}
		out.a("first", page.isEmpty() ? "" : page.get(0).get("id")).a("last", page.isEmpty() ? "" : page.get(page.size() - 1).get("id"));
		c.reply(out);
	}

	private void changeEmotions(Conn c, Xml x, String me, boolean add) {
		Xml out = new Xml("sys").a("type", x.get("type")).a("userid", me).a("result", "ok");
		List<Xml> custom = st.customEmotions(me);
		for (Xml e : x.children) {
			String id = e.get("id");
			if (e.name.equals("group")) {
				Xml g = findEmotionGroup(id);
				if (g == null) {
					continue;
				}
				if (add) {
					st.emotionGroupsOf(me).add(id);
					out.add(emotionGroup(g));
				} else {
					st.emotionGroupsOf(me).remove(id);
					out.add(new Xml("group").a("id", id));
				}
			} else if (e.name.equals("emotion")) {
				custom.removeIf(old -> old.get("id").equals(id));
				if (add) {
					Xml known = uploadedEmotions.get(id);
					Xml made = new Xml("emotion").a("id", id).a("name", known != null ? known.get("name") : e.get("name", ""))
							.a("icon", known != null ? known.get("icon") : e.get("icon"));
					custom.add(made);
					out.add(made);
				} else {
					out.add(new Xml("emotion").a("id", id));
				}
			}
		}
		st.touch(me, "emotion");
		out.a("timestamp", st.timestamp(me, "emotion"));
		c.reply(out);
		server.push(me, out, c);
	}

	// ---------------------------------------------------------------- sessions and messages

	/** The sessions a user takes part in, newest activity first. */
	private List<Session> sessionsOf(String user) {
		List<Session> list = new ArrayList<Session>();
		for (Session s : st.sessions.values()) {
			if (members(s).contains(user)) {
				list.add(s);
			}
		}
		list.sort((a, b) -> Long.compare(b.updated, a.updated));
		return list;
	}

	private Set<String> members(Session s) {
		if ("grp".equals(s.type)) {
			Group g = st.groups.get(s.guid);
			return g == null ? Collections.<String> emptySet() : g.members.keySet();
		}
		return s.members;
	}

	private static String content(Xml m) {
		Xml text = m.child("text");
		if (text != null) {
			return text.get("content", "");
		}
		return "[" + m.get("msgtype", "message") + "]";
	}

	/** The session entry as getsession and getbatchsession give it to user. */
	private Xml sessionEntry(Session s, String user) {
		Msg last = s.log.get(s.log.size() - 1);
		Xml m = last.stanza;
		Xml x = new Xml("s").a("sid", s.sid).a("type", s.type).a("from", last.from).a("fromname", m.get("fromname"));
		if ("grp".equals(s.type)) {
			Group g = st.groups.get(s.guid);
			x.a("to", s.guid).a("toname", g == null ? m.get("groupname") : g.name());
		} else {
			x.a("to", m.get("to", m.get("appid"))).a("toname", m.get("toname", m.get("appname")));
		}
		Top top = st.tops(user).get(s.sid);
		Group g = "grp".equals(s.type) ? st.groups.get(s.guid) : null;
		x.a("seqid", last.seqid).a("lastseqid", s.read.getOrDefault(user, 0L)).a("msgid", last.msgid)
				.a("content", content(m)).a("sendtime", last.sendtime).a("istop", top == null ? 0 : 1)
				.a("isdisabled", 0).a("isbig", 0).a("firstseqid", s.log.get(0).seqid).a("atmsgid", 0)
				.a("confirmmsgid", 0).a("topmsgid", g == null ? "0" : g.attrs.getOrDefault("topmsgid", "0")).a("usertype", 0);
		if ("p2p".equals(s.type)) {
			for (String other : s.members) {
				if (!other.equals(user)) {
					x.a("lastreadseqid", s.read.getOrDefault(other, 0L));
				}
			}
		}
		return x;
	}

	private void session(Conn c, Xml x, String type) {
		String me = c.user;
		switch (type) {
		case "getsession":
			long since = num(x.get("timestamp", "0"), 0);
			long now = System.currentTimeMillis();
			Xml list = ok(x).a("version", num(x.get("version", "0"), 0)).a("timestamp", now);
			for (Session s : sessionsOf(me)) {
				if (!s.log.isEmpty() && s.updated >= since) {
					list.add(sessionEntry(s, me));
				}
			}
			c.reply(list);
			return;
		case "getbatchsession":
			Xml batch = ok(x);
			for (Xml want : x.all("s")) {
				Session s = st.sessions.get(want.get("sid"));
				if (s != null && !s.log.isEmpty() && members(s).contains(me)) {
					batch.add(sessionEntry(s, me));
				}
			}
			c.reply(batch);
			return;
		case "getmessage":
			getMessage(c, x, me);
			return;
		case "getroammessage":
			Xml roam = ok(x);
			for (Xml want : x.all("s")) {
				Session s = st.sessions.get(want.get("sid"));
				if (s == null || !members(s).contains(me)) {
					continue;
				}
				long from = num(want.get("fromseqid", "0"), 0);
				int count = (int) num(want.get("count", "20"), 20);
				boolean newer = "1".equals(want.get("direction"));
				List<Msg> slice = new ArrayList<Msg>();
				for (Msg m : s.log) {
					if (newer ? m.seqid > from : (from <= 0 || m.seqid <= from)) {
						slice.add(m);
					}
				}
				slice = newer ? slice.subList(0, Math.min(count, slice.size()))
						: slice.subList(Math.max(0, slice.size() - count), slice.size());
				Xml entry = new Xml("s").a("sid", s.sid).a("type", s.type)
						.a("firstseqid", s.log.isEmpty() ? 0 : s.log.get(0).seqid).a("lastseqid", s.lastSeq())
						.a("count", slice.size()).a("direction", newer ? 1 : 0);
				for (Msg m : slice) {
					entry.add(deliver(m, s, me));
				}
				roam.add(entry);
			}
			c.reply(roam);
			return;
		case "updatelastseqid":
			Session s = st.sessions.get(x.get("sid"));
			long seq = num(x.get("lastseqid", "0"), 0);
			if (s != null && members(s).contains(me)) {
				s.read.put(me, Math.max(seq, s.read.getOrDefault(me, 0L)));
				s.updated = System.currentTimeMillis();
				Xml read = new Xml("session").a("type", "updatelastseqid").a("sid", s.sid).a("lastseqid", s.read.get(me));
				server.push(me, read, null);
				Xml peer = new Xml("session").a("type", "updateread").a("sid", s.sid).a("lastseqid", s.read.get(me));
				for (String other : members(s)) {
					if (!other.equals(me)) {
						server.push(other, peer, null);
					}
				}
			}
			return;
		case "addtop":
		case "deletetop":
			String sid = x.get("sid");
			Xml target = x.children.isEmpty() ? null : x.children.get(0);
			if (type.equals("addtop") && !st.tops(me).containsKey(sid) && st.tops(me).size() >= MAX_TOPS) {
				c.reply(no(x, "user tops was out of range").a("sid", sid));
				return;
			}
			String toptype = target == null ? "0" : target.name.equals("g") ? "1" : target.name.equals("b") ? "2" : "0";
			setTop(me, sid, type.equals("addtop") ? toptype : null);
			long ts = st.timestamp(me, "top");
			Xml done = new Xml("session").a("type", type).a("sid", sid).a("result", "ok");
			if (type.equals("addtop")) {
				done.add(new Xml(target == null ? "p" : target.name).a("id", target == null ? null : target.get("id"))
						.a("timestamp", ts).a("isdeleted", 0).a("time", ImState.now()));
			} else {
				done.a("timestamp", ts);
			}
			c.reply(done);
			server.push(me, done, c);
			return;
		default:
			c.reply(no(x, "unknown request"));
		}
	}

	/** A stored message as it goes to user; one that asks to be confirmed carries the confirmations. */
	private Xml deliver(Msg m, Session s, String user) {
		Xml x = m.stanza.copy();
		String confirm = x.get("confirm", "0");
		if (!confirm.equals("0") && !confirm.equals("false")) {
			x.a("confirmnum", m.confirmedBy.size()).a("confirmtotal", Math.max(0, members(s).size() - 1))
					.a("confirmself", m.confirmedBy.containsKey(user) ? "1" : "0");
		}
		return x;
	}

	/** Every message after lastmsgid in the caller's sessions, except those this connection sent. */
	private void getMessage(Conn c, Xml x, String me) {
		long last = num(x.get("lastmsgid", "0"), 0);
		Map<String, Xml> bySid = new LinkedHashMap<String, Xml>();
		long max = last;
		List<Msg> found = new ArrayList<Msg>();
		for (Session s : st.sessions.values()) {
			if (!members(s).contains(me)) {
				continue;
			}
			for (Msg m : s.log) {
				if (m.msgid > last && !c.id.equals(m.originConn)) {
					found.add(m);
				}
			}
		}
		found.sort((a, b) -> Long.compare(a.msgid, b.msgid));
		for (Msg m : found) {
			Xml s = bySid.get(m.sid);
			if (s == null) {
				Session session = st.sessions.get(m.sid);
				s = new Xml("s").a("sid", m.sid).a("type", session.type).a("from", m.from).a("fromname", m.stanza.get("fromname"))
						.a("to", "grp".equals(session.type) ? session.guid : m.stanza.get("to")).a("toname",
								"grp".equals(session.type) ? m.stanza.get("groupname") : m.stanza.get("toname"));
				bySid.put(m.sid, s);
			}
			s.add(deliver(m, st.sessions.get(m.sid), me));
			max = Math.max(max, m.msgid);
		}
		Xml out = new Xml("session").a("type", "getmessage").a("result", "ok").a("lastmsgid", max);
		out.children.addAll(bySid.values());
		c.reply(out);
	}

	private void message(Conn c, Xml x, String type) {
		String me = c.user;
		String msgtype = x.get("msgtype", "text");
		if ("va".equals(msgtype)) {
			// sdp and candidate go on as the message (the client reads them there); the call's
			// request, answers and close as a <va> packet: the va child's attributes with from, to
			// and their names, also to the sender's other devices (an answer there ends their ringing)
			Xml va = x.child("va");
			String vaType = va == null ? "" : va.get("type", "");
			if (vaType.equals("sdp") || vaType.equals("candidate")) {
				server.push(x.get("to"), x.copy().a("from", me).a("sendtime", ImState.now()), null);
			} else if (va != null) {
				Xml push = new Xml("va");
				push.attrs.putAll(va.attrs);
				push.a("from", me).a("fromname", x.get("fromname", st.userName(me))).a("to", x.get("to")).a("toname", x.get("toname"));
				server.push(x.get("to"), push, null);
				server.push(me, push, c);
			}
			return;
		}
		if ("offline_receive".equals(msgtype)) {
			Xml file = x.child("file");
			Xml trs = new Xml("trs").a("type", "ResultReceiveOfflineFile").a("from", me).a("to", x.get("to"))
					.a("filename", file == null ? "" : file.get("filename")).a("receiveType", file == null ? "mobile" : file.get("device", "mobile"));
			server.push(x.get("to"), trs, null);
			server.push(me, trs, c);
			return;
		}
		if (("p2b".equals(type) || "g2b".equals(type)) && "event".equals(msgtype)) {
			serviceEvent(c, x, type);
			return;
		}
		if ("confirm".equals(msgtype)) {
			confirm(c, x);
			return;
		}
		Session s;
		Set<String> members;
		String sid = x.get("sid");
		if ("grp".equals(type)) {
			Group g = st.groups.get(x.get("guid"));
			if (g == null || !g.members.containsKey(me)) {
				ImServer.log("dropped: " + me + " is not in group " + x.get("guid"));
				return;
			}
			if (sid == null || sid.isEmpty()) {
				sid = ImState.groupSid(g.guid);
			}
			s = st.session(sid);
			s.type = "grp";
			s.guid = g.guid;
			members = g.members.keySet();
		} else if ("p2p".equals(type)) {
			String to = x.get("to");
			if (!st.users.containsKey(to)) {
				ImServer.log("dropped: no user " + to);
				return;
			}
			if (sid == null || sid.isEmpty()) {
				sid = ImState.p2pSid(me, to);
			}
			s = st.session(sid);
			s.type = "p2p";
			s.members.add(me);
			s.members.add(to);
			members = s.members;
		} else {
			String appid = x.get("appid", "");
			if (sid == null || sid.isEmpty()) {
				sid = ImState.serviceSid(me, appid);
			}
			s = st.session(sid);
			s.type = type;
			s.members.add(me);
			members = s.members;
		}
		long now = ImState.now();
		Msg m = new Msg();
		m.msgid = ++st.nextMsgId;
		m.seqid = s.lastSeq() + 1;
		m.sid = sid;
		m.from = me;
		m.sendtime = now;
		m.originConn = c.id;
		Xml stored = x.copy();
		stored.attrs.remove("resend");
		stored.a("sid", sid).a("from", me).a("fromname", x.get("fromname", st.userName(me))).a("msgid", m.msgid)
				.a("seqid", m.seqid).a("sendtime", now);
		if ("grp".equals(type)) {
			stored.a("groupname", st.groups.get(s.guid).name());
		}
		m.stanza = stored;
		Xml revoke = x.child("revoke");
		if (revoke != null) {
			Msg old = st.messages.get(num(revoke.get("msgid", "0"), 0));
			if (old != null && old.from.equals(me)) {
				old.stanza.a("isdeleted", "1");
			}
		}
		Xml file = x.child("file");
		if ("grp".equals(type) && file != null) {
			GroupFile gf = new GroupFile();
			gf.msgid = String.valueOf(m.msgid);
			gf.from = me;
			gf.fromname = st.userName(me);
			gf.filename = file.get("filename");
			gf.filetag = file.get("filetag");
			gf.filesize = file.get("filesize", "0");
			gf.url = file.get("url", "groupfile/" + file.get("filetag"));
			gf.uptime = now;
			st.groups.get(s.guid).files.add(gf);
		}
		s.log.add(m);
		st.messages.put(m.msgid, m);
		s.read.put(me, m.seqid);
		s.updated = System.currentTimeMillis();
		Xml ack = new Xml("ack").a("localid", x.get("localid")).a("tag", x.get("tag")).a("sid", sid).a("msgid", m.msgid)
				.a("seqid", m.seqid).a("sendtime", now);
		Xml reply = x.child("reply");
		if (reply != null) {
			ack.a("replycount", replies(reply.get("rootmsgid", reply.get("msgid"))).size());
		}
		c.reply(ack);
		Xml notify = new Xml("session").a("type", "notify").a("sid", sid).a("seqid", m.seqid).a("msgid", m.msgid);
		server.pushAll(members, notify, c);
	}

	/** A receipt for a message that asked to be confirmed: noted, and told to its sender. */
	private void confirm(Conn c, Xml x) {
		Xml conf = x.child("confirm");
		Msg target = conf == null ? null : st.messages.get(num(conf.get("msgid", "0"), 0));
		if (target == null) {
			return;
		}
		long now = ImState.now();
		c.reply(new Xml("ack").a("localid", x.get("localid")).a("tag", x.get("tag")).a("sid", target.sid)
				.a("msgid", target.msgid).a("seqid", target.seqid).a("sendtime", now));
		target.confirmedBy.put(c.user, now);
		if ("grp".equals(x.get("type"))) {
			Group g = st.groups.get(x.get("guid"));
			server.push(target.from, new Xml("grp").a("type", "confirm").a("guid", x.get("guid"))
					.a("groupname", g == null ? "" : g.name()).a("msgid", target.msgid).a("sender", c.user)
					.a("sendername", st.userName(c.user)).a("num", target.confirmedBy.size())
					.a("content", content(target.stanza)).a("datetime", time(now)), null);
		} else {
			server.push(target.from, x.copy().a("from", c.user).a("sendtime", now), null);
		}
	}

	/** Events sent to a service number (p2b) or a group application (g2b). */
	private void serviceEvent(Conn c, Xml x, String type) {
		String me = c.user;
		Xml event = x.child("event");
		String kind = event == null ? "" : event.get("type", "");
		String appid = x.get("appid");
		long now = ImState.now();
		Xml answer = x.copy().a("from", me).a("msgid", ++st.nextMsgId).a("sendtime", now).a("result", "ok");
		if ("subscribe".equals(kind) || "unsubscribe".equals(kind)) {
			Service sv = st.services.get(appid);
			if (sv == null) {
				c.reply(answer.a("result", "no").a("reason", "app not exist"));
				return;
			}
			if (kind.equals("subscribe")) {
				sv.subscribers.add(me);
			} else {
				sv.subscribers.remove(me);
			}
			st.touch(me, "app");
			server.push(me, answer.a("appname", sv.attrs.get("name")), null);
		} else if ("install".equals(kind) || "uninstall".equals(kind)) {
			Group g = st.groups.get(x.get("guid"));
			if (g == null || !"manager".equals(g.members.get(me))) {
				c.reply(answer.a("result", "no").a("reason", "not a group manager"));
				return;
			}
			if (kind.equals("install")) {
				g.apps.add(appid);
				for (Xml a : st.groupApps) { // the app's button rides on the answer
					if (a.get("id").equals(appid)) {
						answer.child("event").add(new Xml("button").a("type", a.get("type")).a("key", a.get("key")));
					}
				}
			} else {
				g.apps.remove(appid);
			}
			server.pushAll(g.members.keySet(), answer, null);
		} else if ("statusbtn".equals(kind)) {
			c.reply(answer.a("msgtype", "action"));
		} else {
			st.appEvents.computeIfAbsent(appid, k -> new ArrayList<String>()).add(kind + " " + event.get("key", ""));
			c.reply(answer);
		}
	}

	/** Messages that reply to the message rootid, oldest first. */
	private List<Msg> replies(String rootid) {
		List<Msg> list = new ArrayList<Msg>();
		if (rootid == null) {
			return list;
		}
		for (Msg m : st.messages.values()) {
			Xml r = m.stanza.child("reply");
			if (r != null && rootid.equals(r.get("rootmsgid", r.get("msgid")))) {
				list.add(m);
			}
		}
		list.sort((a, b) -> Long.compare(a.msgid, b.msgid));
		return list;
	}

	/** The o (the root message) and r (its replies) entries of a reply list. */
	private void replyList(Xml out, String rootid, String fromid, int count) {
		Msg root = st.messages.get(num(rootid, 0));
		if (root != null) {
			out.add(new Xml("o").add(replyEntry(root)));
		}
		long from = num(fromid == null ? "0" : fromid, 0);
		int n = 0;
		for (Msg m : replies(rootid)) {
			if (m.msgid > from && n++ < count) {
				out.add(new Xml("r").add(replyEntry(m)));
			}
		}
	}

	private static Xml replyEntry(Msg m) {
		Xml e = new Xml("message").a("from", m.from).a("fromname", m.stanza.get("fromname")).a("sendtime", m.sendtime)
				.a("msgid", m.msgid);
		for (Xml child : m.stanza.children) {
			if (child.name.equals("text") || child.name.equals("file") || child.name.equals("reply")) {
				e.add(child.copy());
			}
		}
		return e;
	}

	// ---------------------------------------------------------------- groups

	private Xml groupAttrs(Xml x, Group g, String viewer) {
		x.a("guid", g.guid).a("id", g.guid);
		for (Map.Entry<String, String> e : g.attrs.entrySet()) {
			x.attrs.putIfAbsent(e.getKey(), e.getValue());
		}
		int online = 0;
		for (String m : g.members.keySet()) {
			online += server.isOnline(m) ? 1 : 0;
		}
		String role = g.members.get(viewer);
		return x.a("descrption", g.attrs.getOrDefault("description", "")).a("count", g.members.size())
				.a("usercount", g.members.size()).a("onlinecount", online).a("isbig", "0").a("isexit", "1")
				.a("myrole", role == null ? "none" : role).a("updatetime", g.updatetime).a("usersstamp", g.usersstamp);
	}

	private Xml groupPush(String type, Group g) {
		return new Xml("grp").a("type", type).a("guid", g.guid).a("name", g.name());
	}

	private void grp(Conn c, Xml x, String type) {
		String me = c.user;
		Group g = st.groups.get(x.get("guid", x.get("groupid", "")));
		long now = ImState.now();
		switch (type) {
		case "getmygroups":
			Xml mine = ok(x);
			for (Group each : st.groups.values()) {
				if (each.members.containsKey(me)) {
					mine.add(groupAttrs(new Xml("group"), each, me));
				}
			}
			c.reply(mine);
			return;
		case "newgroup":
			newGroup(c, x, me, now);
			return;
		case "searchmygroups":
			String key = x.get("keywords", "").toLowerCase(Locale.ROOT);
			Xml found = new Xml("grp").a("type", "searchmygroups-resp").a("result", "ok");
			for (Group each : st.groups.values()) {
				if (!each.members.containsKey(me)) {
					continue;
				}
				Xml gx = groupAttrs(new Xml("g"), each, me);
				boolean hit = each.name().toLowerCase(Locale.ROOT).contains(key);
				for (String m : each.members.keySet()) {
					if (st.userName(m).toLowerCase(Locale.ROOT).contains(key)) {
						gx.add(new Xml("u").a("id", m).a("name", st.userName(m)));
						hit = true;
						break;
					}
				}
				if (hit && !key.isEmpty()) {
					found.add(gx);
				}
			}
			c.reply(found);
			return;
		case "getapprovelist":
			Xml approvals = new Xml("grp").a("type", "getapprovelist-resp").a("result", "ok");
			long amend = num(x.get("localid", "0"), 0);
			for (Approval a : st.approvals) {
				Group ag = st.groups.get(a.guid);
				if (ag != null && "manager".equals(ag.members.get(me))) {
					approvals.add(approvalXml(a, ag));
					amend = Math.max(amend, num(a.id, 0));
				}
			}
			c.reply(approvals.a("amendid", amend));
			return;
		case "getusertoken":
			c.reply(ok(x).a("token", token(me, x.get("appid"))));
			return;
		default:
			break;
		}
		if (g == null) {
			c.reply(no(x, "group not exist"));
			return;
		}
		boolean member = g.members.containsKey(me);
		boolean manager = "manager".equals(g.members.get(me));
		switch (type) {
		case "getgrpinfo":
			c.reply(groupAttrs(ok(x), g, me));
			return;
		case "getmembers":
			List<String> ids = new ArrayList<String>(g.members.keySet());
			int index = (int) num(x.get("index", "0"), 0);
			int count = (int) num(x.get("count", String.valueOf(ids.size())), ids.size());
			Xml page = ok(x).a("creator", g.attrs.get("creator")).a("total", ids.size());
			for (String id : ids.subList(Math.min(index, ids.size()), Math.min(index + count, ids.size()))) {
				User u = st.users.get(id);
				page.add(new Xml("u").a("id", id).a("name", st.userName(id)).a("role", g.members.get(id))
						.a("duty", u == null ? "" : u.card.getOrDefault("duty", "")));
			}
			c.reply(page);
			return;
		default:
			break;
		}
		if (!member) {
			c.reply(no(x, "not a group member"));
			return;
		}
		switch (type) {
		case "updatemanager":
			if (!manager) {
				c.reply(no(x, "not a group manager"));
				return;
			}
			Set<String> managers = new LinkedHashSet<String>();
			for (Xml mx : x.all("manager")) {
				managers.add(mx.get("id"));
			}
			managers.add(g.attrs.get("creator"));
			Xml push = groupPush("updategroupmanagers", g).a("usersstamp", now);
			for (String id : g.members.keySet()) {
				g.members.put(id, managers.contains(id) ? "manager" : "user");
				if (managers.contains(id)) {
					push.add(new Xml("manager").a("id", id).a("name", st.userName(id)));
				}
			}
			g.usersstamp = now;
			c.reply(ok(x));
			server.pushAll(g.members.keySet(), push, null);
			return;
		case "invite":
			invite(c, x, g, ImState.split(x.get("userid")), manager, now);
			return;
		case "removeuser":
			if (!manager) {
				c.reply(no(x, "not a group manager"));
				return;
			}
			List<String> removed = new ArrayList<String>();
			for (String id : ImState.split(x.get("userid"))) {
				if (g.members.containsKey(id) && !id.equals(g.attrs.get("creator"))) {
					g.members.remove(id);
					removed.add(id);
				}
			}
			g.usersstamp = now;
			List<String> names = new ArrayList<String>();
			for (String id : removed) {
				names.add(st.userName(id));
				touchGroups(Collections.singleton(id));
				Xml each = groupPush("removeuser", g).a("userid", id).a("username", st.userName(id)).a("usersstamp", now);
				server.push(id, each, null);
				server.pushAll(g.members.keySet(), each, c);
			}
			c.reply(ok(x).a("name", g.name()).a("username", String.join("、", names)).a("usersstamp", now));
			return;
		case "quitgroup":
			g.members.remove(me);
			g.usersstamp = now;
			touchGroups(Collections.singleton(me));
			Xml quit = groupPush("quitgroup", g).a("userid", me).a("username", st.userName(me)).a("usersstamp", now).a("result", "ok");
			c.reply(quit);
			server.push(me, quit, c);
			server.pushAll(g.members.keySet(), quit, null);
			if (g.members.isEmpty()) {
				st.groups.remove(g.guid);
			}
			return;
		case "dismissgroup":
			if (!me.equals(g.attrs.get("creator"))) {
				c.reply(no(x, "not the group creator"));
				return;
			}
			st.groups.remove(g.guid);
			touchGroups(g.members.keySet());
			Xml gone = groupPush("dismissgroup", g).a("userid", me).a("datetime", now).a("result", "ok");
			c.reply(gone);
			server.pushAll(g.members.keySet(), gone, c);
			return;
		case "updategroup":
			String field = x.get("field", "1");
			if (!manager && !"1".equals(field)) {
				c.reply(no(x, "not a group manager"));
				return;
			}
			if ("1".equals(field) && x.get("name") != null) {
				g.attrs.put("name", x.get("name"));
			} else if ("2".equals(field) && x.get("open") != null) {
				g.attrs.put("open", x.get("open"));
			} else if ("3".equals(field) && x.get("ismute") != null) {
				g.attrs.put("ismute", x.get("ismute"));
			}
			if (x.get("descrption") != null) {
				g.attrs.put("description", x.get("descrption"));
			}
			g.updatetime = now;
			touchGroups(g.members.keySet());
			Xml changed = groupPush("updategroup", g).a("field", field).a("open", g.attrs.get("open"))
					.a("ismute", g.attrs.get("ismute")).a("updatetime", now);
			c.reply(changed.copy().a("result", "ok"));
			server.pushAll(g.members.keySet(), changed, c);
			return;
		case "filelist":
			fileList(c, x, g);
			return;
		case "deletefile":
			Xml del = new Xml("grp").a("type", "deletefile-resp").a("guid", g.guid).a("msgid", x.get("msgid"));
			for (GroupFile f : g.files) {
				if (f.msgid.equals(x.get("msgid")) && (f.from.equals(me) || manager)) {
					g.files.remove(f);
					c.reply(del.a("result", "ok"));
					return;
				}
			}
			c.reply(del.a("result", "no").a("reason", "file not exist or not yours"));
			return;
		case "addtopmessage":
			Msg topped = st.messages.get(num(x.get("msgid", "0"), 0));
			if (topped == null) {
				c.reply(new Xml("grp").a("type", "addtopmessage-resp").a("result", "no").a("reason", "message not exist"));
				return;
			}
			TopMessage t = new TopMessage();
			t.stateid = g.tops.isEmpty() ? 1 : g.tops.get(g.tops.size() - 1).stateid + 1;
			t.msgid = x.get("msgid");
			t.from = me;
			t.fromname = st.userName(me);
			t.toptime = now;
			t.text = topped.stanza.toXml();
			g.tops.add(t);
			c.reply(new Xml("grp").a("type", "addtopmessage-resp").a("result", "ok").a("guid", g.guid).a("stateid", t.stateid));
			server.pushAll(g.members.keySet(), new Xml("msg").a("type", "addtopmessage").a("guid", g.guid)
					.a("stateid", t.stateid).a("msgid", t.msgid).a("from", me).a("fromname", t.fromname), c);
			return;
		case "topmessagelist":
			Xml tops = new Xml("grp").a("type", "topmessagelist-resp").a("result", "ok").a("guid", g.guid);
			long start = num(x.get("startid", "0"), 0);
			int size = (int) num(x.get("pagesize", "20"), 20);
			List<TopMessage> newestFirst = new ArrayList<TopMessage>(g.tops);
			Collections.reverse(newestFirst);
			for (TopMessage each : newestFirst) {
				if ((start <= 0 || each.stateid < start) && tops.children.size() < size) {
					tops.add(new Xml("t").a("from", each.from).a("fromname", each.fromname).a("stateid", each.stateid)
							.a("toptime", each.toptime).add(new Xml("x").text(each.text)));
				}
			}
			c.reply(tops);
			return;
		case "deletetopmessage":
			boolean removedTop = g.tops.removeIf(each -> String.valueOf(each.stateid).equals(x.get("stateid"))
					&& (each.from.equals(me) || manager));
			Xml dt = new Xml("grp").a("type", "deletetopmessage-resp").a("guid", g.guid);
			if (!removedTop) {
				c.reply(dt.a("result", "no").a("reason", "top message not exist"));
				return;
			}
			c.reply(dt.a("result", "ok"));
			server.pushAll(g.members.keySet(), new Xml("msg").a("type", "deletetopmessage").a("guid", g.guid)
					.a("laststateid", g.tops.isEmpty() ? 0 : g.tops.get(g.tops.size() - 1).stateid), c);
			return;
		case "updatetopmessageid":
			g.attrs.put("topmsgid", x.get("msgid", "0"));
			c.reply(ok(x));
			return;
		case "appstate":
			String appid = null;
			for (Xml s : x.all("s")) {
				g.appStates.put(s.get("appid"), s.get("stateid"));
				appid = s.get("appid");
			}
			c.reply(new Xml("grp").a("type", "appstate-resp").a("result", "ok").a("guid", g.guid).a("appid", appid));
			return;
		case "requestapproved":
		case "requestrejected":
			decide(c, x, g, type.equals("requestapproved"), manager, now);
			return;
		case "confirmlist":
			Msg asked = st.messages.get(num(x.get("msgid", "0"), 0));
			if (asked == null) {
				c.reply(no(x, "message not exist"));
				return;
			}
			Xml conf = ok(x).a("sendtime", time(asked.sendtime)).a("content", content(asked.stanza));
			for (String id : g.members.keySet()) {
				if (!id.equals(asked.from)) {
					Long when = asked.confirmedBy.get(id);
					User u = st.users.get(id);
					conf.add(new Xml("i").add(new Xml("u").a("id", id).a("name", st.userName(id)).a("confirm", when == null ? "false" : "true")
							.a("datetime", when == null ? "" : time(when)).a("duty", u == null ? "" : u.card.getOrDefault("duty", ""))));
				}
			}
			c.reply(conf);
			return;
		case "replylist":
			Xml rl = ok(x);
			replyList(rl, x.get("rootid"), x.get("fromid"), (int) num(x.get("count", "20"), 20));
			c.reply(rl);
			return;
		case "getappinfo":
			Xml app = groupApp(x.get("appid"));
			if (app == null) {
				c.reply(no(x, "app not exist"));
				return;
			}
			c.reply(ok(x).a("name", app.get("name")).a("memo", app.get("memo")).a("installed", g.apps.contains(app.get("id")) ? "1" : "0")
					.a("isopen", "1"));
			return;
		case "getapplist":
			Xml apps = ok(x);
			for (Xml a : st.groupApps) {
				boolean installed = g.apps.contains(a.get("id"));
				if (!"installed".equals(x.get("scope")) || installed) {
					Xml one = new Xml("app"); // the client reads <app>
					one.attrs.putAll(a.attrs);
					apps.add(one.a("installed", installed ? "1" : "0").a("isopen", "1"));
				}
			}
			c.reply(apps);
			return;
		case "getappext":
			Xml exts = ok(x);
			for (Xml e : st.appExts) {
				if (g.apps.contains(e.get("appid"))) {
					exts.add(new Xml("ext").a("appid", e.get("appid")).a("appname", e.get("appname")).a("extid", e.get("extid"))
							.a("extname", e.get("extname")).a("supporttype", e.get("supporttype")).a("updatetime", e.get("updatetime", "0"))
							.a("weight", e.get("weight", "0")));
				}
			}
			c.reply(exts);
			return;
		case "sendappext":
			c.reply(no(x, "no application answers ext " + x.get("extid")));
			return;
		case "checkapplist":
			StringBuilder sum = new StringBuilder();
			for (Xml a : st.groupApps) {
				if (g.apps.contains(a.get("id"))) {
					sum.append(a.get("id")).append(':').append(a.get("updatetime")).append(';');
				}
			}
			c.reply(ok(x).a("applistmd5", ImState.md5(sum.toString())));
			return;
		default:
			c.reply(no(x, "unknown request"));
		}
	}

	private Xml groupApp(String id) {
		for (Xml a : st.groupApps) {
			if (a.get("id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	private void touchGroups(Set<String> users) {
		for (String u : new ArrayList<String>(users)) {
			st.touch(u, "group");
		}
	}

	private void newGroup(Conn c, Xml x, String me, long now) {
		String guid = x.get("guid", UUID.randomUUID().toString());
		if (st.groups.containsKey(guid)) {
			c.reply(no(x, "group exists").a("guid", guid));
			return;
		}
		Group g = new Group(guid);
		g.attrs.put("name", x.get("name", "Group"));
		g.attrs.put("creator", me);
		g.attrs.put("grptype", x.get("grptype", "1"));
		g.attrs.put("open", x.get("open", "true"));
		g.attrs.put("catalog", x.get("catalog", ""));
		g.attrs.put("domain", x.get("domain", st.domain));
		g.attrs.put("description", "");
		g.attrs.put("ismute", "0");
		g.members.put(me, "manager");
		Xml made = groupPush("newgroup", g).a("creator", me).a("usersstamp", now).a("updatetime", now).a("isbig", "0");
		for (Xml u : x.all("u")) {
			String id = u.get("id");
			if (st.users.containsKey(id) && !g.members.containsKey(id)) {
				g.members.put(id, "user");
				made.add(new Xml("u").a("id", id).a("name", st.userName(id)));
			}
		}
		g.updatetime = now;
		g.usersstamp = now;
		st.groups.put(guid, g);
		touchGroups(g.members.keySet());
		c.reply(made.copy().a("result", "ok"));
		server.pushAll(g.members.keySet(), made, c);
	}

	private void invite(Conn c, Xml x, Group g, List<String> ids, boolean manager, long now) {
		List<String> fresh = new ArrayList<String>();
		for (String id : ids) {
			if (st.users.containsKey(id) && !g.members.containsKey(id)) {
				fresh.add(id);
			}
		}
		// a group that is not open (join verification on) asks its managers first
		if (("1".equals(g.attrs.get("approve")) || "false".equals(g.attrs.get("open"))) && !manager) {
			Approval a = new Approval();
			a.id = String.valueOf(st.nextId++);
			a.guid = g.guid;
			a.userid = c.user;
			a.username = st.userName(c.user);
			a.msgid = a.id;
			a.datetime = now;
			for (String id : fresh) {
				a.users.put(id, st.userName(id));
			}
			st.approvals.add(a);
			c.reply(ok(x).a("approve", "1"));
			for (Map.Entry<String, String> m : g.members.entrySet()) {
				if ("manager".equals(m.getValue())) {
					server.push(m.getKey(), approvalXml(a, g), null);
				}
			}
			return;
		}
		addMembers(c, g, fresh, now);
		c.reply(ok(x).a("usersstamp", now));
	}

	private Xml approvalXml(Approval a, Group g) {
		Xml x = new Xml("grp").a("id", a.id).a("type", "appeal2approve").a("guid", g.guid).a("name", g.name())
				.a("userid", a.userid).a("username", a.username).a("msgid", a.msgid).a("datetime", time(a.datetime));
		for (Map.Entry<String, String> u : a.users.entrySet()) {
			x.add(new Xml("u").a("id", u.getKey()).a("name", u.getValue()));
		}
		return x;
	}

	private void addMembers(Conn c, Group g, List<String> fresh, long now) {
		if (fresh.isEmpty()) {
			return;
		}
		Set<String> old = new LinkedHashSet<String>(g.members.keySet());
		Xml added = groupPush("adduser", g).a("isbig", "0").a("usersstamp", now);
		for (String id : fresh) {
			g.members.put(id, "user");
			added.add(new Xml("u").a("id", id).a("name", st.userName(id)));
		}
		g.usersstamp = now;
		touchGroups(g.members.keySet());
		server.pushAll(fresh, groupPush("addtogroup", g).a("isbig", "0").a("usersstamp", now)
				.a("topmsgid", g.tops.isEmpty() ? null : g.tops.get(g.tops.size() - 1).stateid), null);
		server.pushAll(old, added, c);
	}

	/** A manager's answer to an invitation waiting for approval. */
	private void decide(Conn c, Xml x, Group g, boolean approved, boolean manager, long now) {
		if (!manager) {
			c.reply(no(x, "not a group manager"));
			return;
		}
		Approval found = null;
		for (Approval a : st.approvals) {
			if (a.msgid.equals(x.get("msgid")) && a.guid.equals(g.guid)) {
				found = a;
			}
		}
		if (found == null) {
			c.reply(no(x, "request not exist"));
			return;
		}
		st.approvals.remove(found);
		Xml result = new Xml("grp").a("type", x.get("type")).a("guid", g.guid).a("name", g.name()).a("userid", found.userid)
				.a("manager", c.user).a("msgid", found.msgid);
		for (Map.Entry<String, String> u : found.users.entrySet()) {
			result.add(new Xml("u").a("id", u.getKey()).a("name", u.getValue()));
		}
		if (approved) {
			List<String> fresh = new ArrayList<String>();
			for (String id : found.users.keySet()) {
				if (!g.members.containsKey(id)) {
					fresh.add(id);
				}
			}
			addMembers(null, g, fresh, now);
		}
		c.reply(result.copy().a("result", "ok"));
		Set<String> told = new LinkedHashSet<String>();
		told.add(found.userid);
		for (Map.Entry<String, String> m : g.members.entrySet()) {
			if ("manager".equals(m.getValue())) {
				told.add(m.getKey());
			}
		}
		server.pushAll(told, result, c);
	}

	private void fileList(Conn c, Xml x, Group g) {
		String keys = x.get("keys", "").toLowerCase(Locale.ROOT);
		long start = num(x.get("startid", "0"), 0);
		int size = Math.max(1, (int) num(x.get("pagesize", "20"), 20));
		List<GroupFile> files = new ArrayList<GroupFile>();
		for (int i = g.files.size() - 1; i >= 0; i--) {
			GroupFile f = g.files.get(i);
			if (f.filename != null && f.filename.toLowerCase(Locale.ROOT).contains(keys)) {
				files.add(f);
			}
		}
		Xml out = new Xml("grp").a("type", "filelist-resp").a("result", "ok").a("guid", g.guid);
		int pages = (files.size() + size - 1) / size;
		for (GroupFile f : files) {
			if ((start <= 0 || num(f.msgid, 0) < start) && out.children.size() < size) {
				out.add(new Xml("file").a("filename", f.filename).a("filesize", f.filesize).a("filetag", f.filetag)
						.a("from", f.from).a("fromname", f.fromname).a("msgid", f.msgid).a("pagecount", pages)
						.a("uptime", time(f.uptime)).a("url", server.httpHost + ":" + server.httpPort).a("type", "file"));
			}
		}
		c.reply(out);
	}

	private String token(String user, String appid) {
		String k = user + "|" + appid;
		String t = appTokens.get(k);
		if (t == null) {
			t = UUID.randomUUID().toString();
			appTokens.put(k, t);
		}
		return t;
	}

	// ---------------------------------------------------------------- org, address book, whitelist

	private Xml memberXml(Object o) {
		if (o instanceof Dept) {
			Dept d = (Dept) o;
			return new Xml("d").a("id", d.id).a("name", d.name).a("domain", d.domain).a("parentid", d.parentid)
					.a("usercount", st.userCount(d.id)).a("istopdept", "0".equals(d.parentid) ? "1" : "0");
		}
		User u = (User) o;
		Dept d = st.depts.get(u.dept);
		return new Xml("u").a("id", u.id).a("name", u.name()).a("domain", st.domain).a("duty", u.card.getOrDefault("duty", ""))
				.a("dept", u.dept).a("department", d == null ? "" : d.name).a("sign", u.card.getOrDefault("sign", ""))
				.a("usertype", u.card.getOrDefault("usertype", "0")).a("needapprove", u.card.getOrDefault("needapprove", "false"))
				.a("mobile", u.card.get("mobile")).a("email", u.card.get("email"));
	}

	private String parentOrRoot(String id) {
		return id == null || id.isEmpty() || id.equals(st.domain) ? "0" : id;
	}

	private void org(Conn c, Xml x, String type) {
		Xml out = ok(x);
		switch (type) {
		case "departmembers":
			for (Object o : st.departChildren(parentOrRoot(x.get("parentid")))) {
				out.add(memberXml(o));
			}
			break;
		case "getdomains":
			for (Object o : st.departChildren("0")) {
				out.add(memberXml(o));
			}
			break;
		case "search":
			String key = x.get("key", "").toLowerCase(Locale.ROOT);
			if (!key.isEmpty()) {
				for (Dept d : st.depts.values()) {
					if (d.name.toLowerCase(Locale.ROOT).contains(key)) {
						out.add(memberXml(d));
					}
				}
				for (User u : st.users.values()) {
					if (u.name().toLowerCase(Locale.ROOT).contains(key) || u.id.toLowerCase(Locale.ROOT).contains(key)
							|| key.equals(u.card.get("mobile"))) {
						out.add(memberXml(u));
					}
				}
			}
			break;
		case "departnavbar":
			for (Dept d : st.deptPath(x.get("deptid", ""))) {
				out.add(memberXml(d));
			}
			break;
		default:
			out = no(x, "unknown request");
		}
		c.reply(out);
	}

	private void blog(Conn c, Xml x, String type) {
		if (!"departs".equals(type)) {
			c.reply(no(x, "unknown request"));
			return;
		}
		Xml out = ok(x);
		for (Object o : st.departChildren(parentOrRoot(x.get("parentid")))) {
			out.add(memberXml(o));
		}
		c.reply(out);
	}

	private void adb(Conn c, Xml x, String type) {
		String me = c.user;
		ImState.AddressBook a = st.addressBook(me);
		if ("getaddressbooks".equals(type)) {
			Xml out = ok(x);
			for (String id : a.depts) {
				Dept d = st.depts.get(id);
				if (d != null) {
					out.add(memberXml(d));
				}
			}
			for (String id : a.users) {
				User u = st.users.get(id);
				if (u != null) {
					out.add(new Xml("p").a("id", id).a("name", u.name()).a("usertype", u.card.getOrDefault("usertype", "0")));
				}
			}
			Set<String> groups = new LinkedHashSet<String>(a.groups);
			groups.addAll(a.discussions);
			for (String id : groups) {
				Group g = st.groups.get(id);
				if (g != null) {
					out.add(groupAttrs(new Xml("g"), g, me));
				}
			}
			for (String id : a.orgs) {
				Dept d = st.depts.get(id);
				out.add(new Xml("o").a("id", id).a("name", d == null ? id : d.name).a("url", ""));
			}
			c.reply(out);
		} else if ("modifyaddressbooks".equals(type)) {
			for (Xml section : x.children) {
				boolean add = section.name.equals("add");
				for (Xml e : section.children) {
					// the client writes groups and discussions alike as g: the id tells which it is
					Set<String> set = e.name.equals("d") ? a.depts : e.name.equals("p") ? a.users : e.name.equals("q") ? a.groups
							: e.name.equals("g") ? (st.groups.containsKey(e.get("id")) ? a.groups : a.discussions)
							: e.name.equals("o") ? a.orgs : null;
					if (set != null && e.get("id") != null) {
						if (add) {
							set.add(e.get("id"));
						} else {
							set.remove(e.get("id"));
							if (e.name.equals("g")) {
								a.groups.remove(e.get("id"));
								a.discussions.remove(e.get("id"));
							}
						}
					}
				}
			}
			st.touch(me, "addressbook");
			c.reply(ok(x));
			server.push(me, new Xml("adb").a("type", "modifyaddressbooks").a("uid", me), c);
		} else {
			c.reply(no(x, "unknown request"));
		}
	}

	private void whitelist(Conn c, Xml x, String type) {
		String me = c.user;
		switch (type) {
		case "checkwhitelist":
			String other = x.get("uid");
			boolean in = st.whitelist(other).contains(x.get("myid", me)) || !"true".equals(st.vars.get("whitelistopen"));
			c.reply(ok(x).a("inlist", String.valueOf(in)));
			return;
		case "whitelistrequest":
			String to = x.get("toid");
			if (!st.users.containsKey(to)) {
				c.reply(no(x, "user not exist"));
				return;
			}
			Map<String, String> asks = pendingWhitelist.computeIfAbsent(to, k -> new LinkedHashMap<String, String>());
			asks.put(me, x.get("memo", ""));
			c.reply(ok(x));
			server.push(to, new Xml("whitelist").a("type", "whitelistapply").a("fromid", me).a("fromname", st.userName(me))
					.a("toid", to).a("toname", st.userName(to)).a("memo", x.get("memo", "")).a("name", st.userName(me)), null);
			return;
		case "whitelistapprove":
			String requester = x.get("fromid");
			Map<String, String> pending = pendingWhitelist.get(me);
			boolean fresh = !st.whitelist(me).contains(requester);
			st.whitelist(me).add(requester);
			st.whitelist(requester).add(me);
			if (pending != null) {
				pending.remove(requester);
			}
			c.reply(ok(x));
			if (fresh) {
				server.push(requester, new Xml("whitelist").a("type", "whitelistapproved").a("fromid", requester).a("toid", me), null);
				server.push(me, new Xml("whitelist").a("type", "whitelistapprove").a("fromid", requester).a("toid", me), c);
			}
			return;
		case "getwhitelist":
			Xml list = ok(x);
			for (String id : st.whitelist(x.get("uid", me))) {
				list.add(new Xml("u").a("id", id).a("name", st.userName(id)));
			}
			c.reply(list);
			return;
		case "modifywhitelist":
			for (Xml section : x.children) {
				for (Xml u : section.all("u")) {
					if (section.name.equals("add")) {
						st.whitelist(me).add(u.get("id"));
					} else if (section.name.equals("delete")) {
						st.whitelist(me).remove(u.get("id"));
					}
				}
			}
			c.reply(ok(x));
			return;
		default:
			c.reply(no(x, "unknown request"));
		}
	}

	// ---------------------------------------------------------------- service numbers, light apps, search

	private Xml serviceXml(Service sv, String user) {
		Xml app = new Xml("app");
		app.attrs.putAll(sv.attrs);
		return app.a("subscribed", String.valueOf(sv.subscribers.contains(user)));
	}

	private void biz(Conn c, Xml x, String type) {
		String me = c.user;
		Service sv = st.services.get(x.get("appid", x.get("bizid", "")));
		switch (type) {
		case "getapplist":
			Xml list = ok(x);
			boolean all = "all".equals(x.get("scope"));
			for (Service each : st.services.values()) {
				if (all || each.subscribers.contains(me)) {
					list.add(serviceXml(each, me));
				}
			}
			c.reply(list);
			return;
		case "search":
			Xml found = ok(x);
			String words = x.get("words", "").toLowerCase(Locale.ROOT);
			for (Service each : st.services.values()) {
				if (!words.isEmpty() && (each.attrs.getOrDefault("name", "") + " " + each.attrs.getOrDefault("memo", ""))
						.toLowerCase(Locale.ROOT).contains(words)) {
					found.add(serviceXml(each, me));
				}
			}
			c.reply(found);
			return;
		case "getappext":
			Xml exts = ok(x);
			for (Xml e : st.appExts) {
				if (st.services.containsKey(e.get("appid"))) {
					exts.add(new Xml("ext").add(new Xml("item").a("appid", e.get("appid")).a("appname", e.get("appname"))
							.a("extid", e.get("extid")).a("extname", e.get("extname")).a("supporttype", e.get("supporttype"))
							.a("updatetime", e.get("updatetime", "0")).a("weight", e.get("weight", "0"))));
				}
			}
			c.reply(exts);
			return;
		case "sendappext":
			c.reply(no(x, "no application answers ext " + x.get("extid")));
			return;
		default:
			break;
		}
		if (sv == null) {
			c.reply(no(x, "app not exist"));
			return;
		}
		switch (type) {
		case "getbizinfo":
			c.reply(ok(x).a("name", sv.attrs.get("name")).a("callbackurl", sv.attrs.getOrDefault("callbackurl", "")));
			return;
		case "getappinfo":
			c.reply(ok(x).a("name", sv.attrs.get("name")).a("memo", sv.attrs.get("memo"))
					.a("subscribed", String.valueOf(sv.subscribers.contains(me))).a("subscribemod", sv.attrs.getOrDefault("subscribemod", "0")));
			return;
		case "getappmenu":
			Xml menu = ok(x);
			if (sv.menu != null) {
				menu.add(sv.menu.copy());
			}
			c.reply(menu);
			return;
		case "getusertoken":
			c.reply(ok(x).a("token", token(me, sv.id)));
			return;
		default:
			c.reply(no(x, "unknown request"));
		}
	}

	/** The light apps by group name, each with the user's token. */
	private List<Xml> liteAppGroups(String me) {
		Map<String, Xml> groups = new LinkedHashMap<String, Xml>();
		for (Xml app : st.liteApps) {
			String name = app.get("group", "");
			Xml g = groups.computeIfAbsent(name, k -> new Xml("group").a("name", k));
			Xml a = new Xml("app");
			a.attrs.putAll(app.attrs);
			a.attrs.remove("group");
			a.a("token", token(me, app.get("id"))).a("badge", st.badges.getOrDefault(me, new HashMap<String, Integer>())
					.getOrDefault(app.get("id"), Integer.valueOf(app.get("badge", "0"))));
			g.add(a);
		}
		return new ArrayList<Xml>(groups.values());
	}

	private void liteapp(Conn c, Xml x, String type) {
		String me = c.user;
		switch (type) {
		case "getapplist":
			Xml list = ok(x);
			list.children.addAll(liteAppGroups(me));
			c.reply(list);
			return;
		case "getmylist":
			Xml mine = new Xml("liteapp").a("type", "getmylist").a("result", "ok").a("timestamp", st.timestamp(me, "myapp"));
			mine.children.addAll(liteAppGroups(me));
			c.push(mine);
			return;
		case "getmypanels":
			Xml panels = new Xml("liteapp").a("type", "getmypanels").a("result", "ok").a("timestamp", st.timestamp(me, "apppanel"));
			for (Xml p : st.panels) {
				panels.add(p.copy());
			}
			c.push(panels);
			return;
		case "getbanner":
			Xml banners = ok(x);
			for (Xml b : st.banners) {
				banners.add(b.copy());
			}
			c.reply(banners);
			return;
		case "getusertoken":
			c.reply(ok(x).a("token", token(me, x.get("appid"))));
			return;
		case "getusertokens":
			Xml tokens = ok(x);
			for (Xml app : x.all("app")) {
				tokens.add(new Xml("app").a("id", app.get("id")).a("token", token(me, app.get("id"))));
			}
			c.reply(tokens);
			return;
		case "getportal":
		case "getportaltoken":
			String url = st.vars.get("portal.url");
			Xml portal = new Xml("liteapp").a("type", type + "-resp").a("tag", x.get("domain"));
			c.reply(url == null || url.isEmpty() ? portal.a("result", "no").a("reason", "portal not configured")
					: portal.a("result", "ok").a("url", url).a("token", token(me, "portal")));
			return;
		default:
			c.reply(no(x, "unknown request"));
		}
	}

	private void msg(Conn c, Xml x, String type) {
		String me = c.user;
		if ("searchx".equals(type)) {
			String key = x.get("key", "").toLowerCase(Locale.ROOT);
			Xml out = new Xml("msg").a("type", "searchx-resp").a("result", "ok");
			if (!key.isEmpty()) {
				for (User u : st.users.values()) {
					if (u.name().toLowerCase(Locale.ROOT).contains(key) || u.id.toLowerCase(Locale.ROOT).contains(key)) {
						Dept d = st.depts.get(u.dept);
						out.add(new Xml("u").a("id", u.id).a("name", u.name()).a("domain", st.domain)
								.a("duty", u.card.getOrDefault("duty", "")).a("mobile", u.card.get("mobile")).a("email", u.card.get("email"))
								.a("dept", d == null ? "" : d.name).a("isopen", u.card.getOrDefault("isopen", "true"))
								.a("usertype", u.card.getOrDefault("usertype", "0")));
					}
				}
				for (Group g : st.groups.values()) {
					if (g.members.containsKey(me) && g.name().toLowerCase(Locale.ROOT).contains(key)) {
						out.add(groupAttrs(new Xml("g"), g, me).a("type", g.attrs.get("grptype")));
					}
				}
				for (Dept d : st.depts.values()) {
					if (d.name.toLowerCase(Locale.ROOT).contains(key)) {
						out.add(memberXml(d));
					}
				}
			}
			c.reply(out);
		} else if ("replylist".equals(type)) {
			Xml out = ok(x);
			replyList(out, x.get("rootid"), x.get("fromid"), (int) num(x.get("count", "20"), 20));
			c.reply(out);
		} else {
			c.reply(no(x, "unknown request"));
		}
	}
}
