package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the conferencing module's REST server (the paths of com.cydelix.http.IServerAPI,
 * one path a method, on every host the module uses) on 127.0.0.1. It keeps the meetings of the
 * seed file (&lt;meeting&gt; elements) and what joins, stops, roll calls and feedback do to them.
 * Answers are the module's BaseResponse JSON: {"status":0,"message":"","result":...}; status 0 is
 * success, any other status is the error code the module's join handling knows.
 * <p>
 * The join result is the conference "call string": the text of a JSON object with the keys the
 * module's CmdlineBean reads: cid, confId, confTitle, userId, umsUserId, huid, puid, userName,
 * myConf, master, and the meeting's own settings from its seed element.
 */
final class MeetingServer {

	/** Seed attributes that are the meeting's identity rather than settings for the call string. */
	private static final List<String> IDENTITY = Arrays.asList("conferenceId", "pcode1", "pcode2", "title", "host",
			"hostName", "start", "minutes", "billingCode", "accessNumbers", "companyContacts");

	private static final class Attendee {
		String userId, tempUserId, name, email, mobile;
		long huid;
		boolean signed;
	}

	private static final class Meeting {
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		long start, end;
		String tempConferenceId;
		final Map<String, Attendee> attendees = new LinkedHashMap<String, Attendee>();
		final List<String> rollcalls = new ArrayList<String>();

		String get(String k) {
			String v = attrs.get(k);
			return v == null ? "" : v;
		}
	}

	private final List<Meeting> meetings = new ArrayList<Meeting>();
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private long nextId = 1;
	private HttpServer http;

	/** Reads the &lt;meeting&gt; elements of the seed; start is minutes from now, minutes the length. */
	MeetingServer(Path seed) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		Xml root = Xml.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		for (Xml x : root.all("meeting")) {
			Meeting m = new Meeting();
			m.attrs.putAll(x.attrs);
			m.start = now + 60 * Long.parseLong(x.get("start", "0"));
			m.end = m.start + 60 * Long.parseLong(x.get("minutes", "60"));
			meetings.add(m);
		}
	}

	void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.createContext("/", this::serve);
		http.start();
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String answer;
		try {
			String path = ex.getRequestURI().getPath();
			String call = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> query = FileServer.query(ex.getRequestURI().getRawQuery());
			String body = new String(FileServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, Object> req = ctype != null && ctype.contains("json") ? Json.object(body) : new LinkedHashMap<String, Object>();
			ImServer.log("meeting " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
			String self = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			answer = Json.write(call(call, req, query, self));
		} catch (Exception e) {
			e.printStackTrace();
			answer = Json.write(resp(-1, String.valueOf(e), null));
		}
		byte[] data = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		ex.close();
	}

	private static Map<String, Object> resp(int status, String message, Object result) {
		return Json.obj("status", status, "message", message, "result", result);
	}

	private static Map<String, Object> ok(Object result) {
		return resp(0, "", result);
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private Meeting byPcode(String pcode) {
		for (Meeting m : meetings) {
			if (!pcode.isEmpty() && (pcode.equals(m.get("pcode1")) || pcode.equals(m.get("pcode2")) || pcode.equals(m.get("conferenceId")))) {
				return m;
			}
		}
		return null;
	}

	/** By the running conference id (confId / tempConferenceId), else by the conference id (cid). */
	private Meeting byIds(String confId, String cid) {
		for (Meeting m : meetings) {
			if (!confId.isEmpty() && confId.equals(m.tempConferenceId)) {
				return m;
			}
		}
		return byPcode(cid);
	}

	private Map<String, Object> info(Meeting m) {
		List<Object> numbers = new ArrayList<Object>();
		for (String n : ImState.split(m.get("accessNumbers"))) {
			numbers.add(Json.obj("number", n));
		}
		return Json.obj("pcode1", m.get("pcode1"), "pcode2", m.get("pcode2"), "conferenceId", m.get("conferenceId"),
				"conferenceTitle", m.get("title"), "confHostName", m.get("hostName"), "meetingStartTimeUnix", m.start,
				"meetingEndTimeUnix", m.end, "conferenceJoinUrl", joinUrl(m), "billingCode", m.get("billingCode"),
				"accessNumList", numbers);
	}

	private String joinUrl(Meeting m) {
		return "meeting://standin/join?meetingid=" + m.get("pcode2");
	}

	@SuppressWarnings("unchecked")
	private synchronized Map<String, Object> call(String call, Map<String, Object> req, Map<String, String> query, String self) {
		switch (call) {
		case "joinConference":
			return join(req.get("joinParam") instanceof Map ? (Map<String, Object>) req.get("joinParam") : req);
		case "getMeetingInfo": {
			Meeting m = byIds(str(req.get("confId")), str(req.get("cid")));
			if (m == null) {
				m = byPcode(str(req.get("pcode")));
			}
			return m == null ? resp(50312, "conference not found", null) : ok(info(m));
		}
		case "getJoinSecondaryData": {
			Meeting m = byIds(str(req.get("confId")), str(req.get("cid")));
			if (m == null) {
				return resp(50312, "conference not found", null);
			}
			return ok(Json.obj("showCompanyContactsUI", "1".equals(m.get("companyContacts")) ? 1 : 0));
		}
		case "stopConference": {
			Meeting m = byIds(str(req.get("tempConferenceId")), "");
			if (m == null) {
				return resp(50312, "conference not running", null);
			}
			if (!str(req.get("userId")).equals(m.get("host")) && !str(req.get("pcode")).equals(m.get("pcode1"))) {
				return resp(50314, "only the host can stop the conference", null);
			}
			m.tempConferenceId = null;
			m.attendees.clear();
			m.rollcalls.clear();
			return ok(null);
		}
		case "getInterfaceDomain":
			List<String> me = Collections.singletonList(self);
			return ok(Json.obj("meetserviceDomain", me, "officialWebSiteDomain", me, "meetnowDomain", me, "statisDomain", me));
		case "getClusterStatus": {
			Meeting m = byIds("", str(req.get("cid")));
			if (m == null) {
				m = byPcode(str(req.get("pcode")));
			}
			if (m == null) {
				return resp(50312, "conference not found", null);
			}
			return ok(Json.obj("clusterStatus", m.tempConferenceId != null ? 1 : 0,
					"pwdType", str(req.get("pcode")).equals(m.get("pcode1")) ? 1 : 0));
		}
		case "getAttendeeSign":
		case "checkIn": {
			Meeting m = byIds(str(req.get("tempConferenceId")), str(req.get("conferenceId")));
			if (m == null || m.tempConferenceId == null) {
				return resp(50312, "conference not running", null);
			}
			String rollcall = str(req.get("openRollcallTime"));
			if (!m.rollcalls.contains(rollcall)) {
				m.rollcalls.add(rollcall);
			}
			Map<String, Object> sign = req.get("attendeeSign") instanceof Map ? (Map<String, Object>) req.get("attendeeSign")
					: new LinkedHashMap<String, Object>();
			Attendee a = null;
			for (Attendee each : m.attendees.values()) {
				if (String.valueOf(each.huid).equals(str(req.get("userId"))) || each.tempUserId.equals(str(sign.get("tempUserId")))) {
					a = each;
				}
			}
			if (a == null) {
				return resp(50735, "not an attendee of this conference", null);
			}
			if (call.equals("checkIn")) {
				a.signed = true;
				a.email = str(sign.get("email"));
				a.mobile = str(sign.get("mobile"));
				return ok("");
			}
			return ok(Json.obj("status", "1", "isSign", a.signed ? 1 : 0, "currentTime", System.currentTimeMillis()));
		}
		case "getConfLinkToUC": {
			Meeting m = byPcode(str(req.get("pcode")));
			if (m == null) {
				m = byPcode(str(req.get("conferenceId")));
			}
			return m == null ? resp(50312, "conference not found", null) : ok(joinUrl(m));
		}
		case "getConferenceBaseInfoById": {
			Meeting m = byIds(query.getOrDefault("callId", ""), query.getOrDefault("callId", ""));
			return m == null ? resp(50312, "conference not found", null) : ok(info(m));
		}
		case "getTimelyconfList":
		case "getConferenceList": {
			List<Object> list = new ArrayList<Object>();
			for (Meeting m : meetings) {
				if (m.end > now()) {
					list.add(info(m));
				}
			}
			return ok(call.equals("getConferenceList") ? Json.write(list) : list);
		}
		case "feedback":
		case "feedbackMailVSec":
		case "reportAccept":
		case "uploadlog":
			feedback.add(Json.obj("call", call, "request", req));
			return ok(call.equals("uploadlog") ? Json.obj() : "");
		case "logoutAccount":
			return ok("");
		default:
			return resp(-1, "not served by the stand-in server: " + call, null);
		}
	}

	/** Joins a known meeting, starting it when it is not running; answers with the call string. */
	private Map<String, Object> join(Map<String, Object> p) {
		Meeting m = byPcode(str(p.get("pcode")));
		if (m == null) {
			m = byPcode(str(p.get("conferenceId")));
		}
		if (m == null) {
			return resp(50312, "conference password invalid", null);
		}
		long now = now();
		if (m.end < now) {
			return resp(50705, "the conference has ended", null);
		}
		if (m.start - now > 3600) {
			return resp(50711, "the conference has not started", Json.obj("advanceHours", "1"));
		}
		String userId = str(p.get("userId"));
		boolean host = str(p.get("pcode")).equals(m.get("pcode1")) || (!userId.isEmpty() && userId.equals(m.get("host")));
		if (host) {
			for (Meeting other : meetings) {
				if (other != m && other.tempConferenceId != null && userId.equals(other.get("host"))) {
					return resp(50738, "you are hosting another conference",
							Json.obj("tempConferenceId", other.tempConferenceId));
				}
			}
		}
		if (m.tempConferenceId == null) {
			m.tempConferenceId = String.valueOf(100000 + nextId++);
		}
		String key = userId.isEmpty() ? str(p.get("tempUserId")) : userId;
		Attendee a = key.isEmpty() ? null : m.attendees.get(key);
		if (a == null) {
			a = new Attendee();
			a.userId = userId;
			a.huid = nextId++;
			a.tempUserId = str(p.get("tempUserId")).isEmpty() ? String.valueOf(a.huid) : str(p.get("tempUserId"));
			m.attendees.put(key.isEmpty() ? a.tempUserId : key, a);
		}
		a.name = str(p.get("name")).isEmpty() ? str(p.get("inputName")) : str(p.get("name"));
		Map<String, Object> cmd = new LinkedHashMap<String, Object>();
		cmd.put("cid", m.get("conferenceId"));
		cmd.put("confId", m.tempConferenceId);
		cmd.put("confTitle", m.get("title"));
		cmd.put("userId", a.tempUserId);
		cmd.put("umsUserId", String.valueOf(a.huid));
		cmd.put("huid", String.valueOf(a.huid));
		cmd.put("puid", userId.isEmpty() ? "0" : userId);
		cmd.put("userName", a.name);
		cmd.put("myConf", host);
		cmd.put("master", host);
		for (Map.Entry<String, String> e : m.attrs.entrySet()) {
			if (!IDENTITY.contains(e.getKey())) {
				cmd.put(e.getKey(), e.getValue());
			}
		}
		return ok(Json.write(cmd));
	}
}
