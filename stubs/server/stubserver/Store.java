package stubserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's state, in memory only, and what each request does to it. A fresh Store
 * holds just the seed. Every method touching the state is synchronized on the one Store, and
 * answers are turned into JSON text before the lock is released.
 */
final class Store {
	static final class Account { String id, username, password, name, phone, email, companyId; }
	/** A company: its fields as getComById answers them (name, nsrsbh, dz, dh, khh, yhzh, qyxxrzdj_id). */
	static final class Company { String id, adminId; JSONObject info; }
	static final class Person { String userId, companyId, phone, bz, deptId = ""; }
	static final class Dept { String id, companyId, name; }
	/** An invoice: its owner account and its fields as getMyFP answers them. */
	static final class Invoice { String ownerId; JSONObject f; }

	/** {"resultType":"SUCCESS"|"ERROR","msg":...,"data":...} as text, and a session cookie to set. */
	static final class Answer {
		final String json;
		String cookie;

		Answer(boolean ok, String msg, Object data) {
			JSONObject o = obj("resultType", ok ? "SUCCESS" : "ERROR", "msg", msg);
			json = (data == null ? o : put(o, "data", data)).toString();
		}
	}

	/** Thrown by a step that refuses the request; its message becomes the ERROR answer's msg. */
	@SuppressWarnings("serial")
	static final class Refused extends RuntimeException {
		Refused(String msg) { super(msg, null, false, false); }
	}

	private static final Set<String> SESSION_CALLS = Set.of("findPersonalCom", "getComById", "updateCom", "noDeptPer",
			"findDeptList", "addComDept", "updateDept", "delDept", "addPer", "delComUser", "updateBz");
	private static final String[] COMPANY_FIELDS = { "name", "nsrsbh", "dz", "dh", "khh", "yhzh" };

	final String entUid;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>(), cookies = new HashMap<>(), smsCodes = new HashMap<>();
	private final Map<String, Company> companies = new LinkedHashMap<>();
	private final List<Person> people = new ArrayList<>();
	private final Map<String, Dept> depts = new LinkedHashMap<>();
	private final List<Invoice> invoices = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1001;

	/** The seed: one company and its admin account, which is also a person of it with no department. */
	Store(JSONObject seed) throws JSONException {
		JSONObject a = seed.getJSONObject("admin");
		Company c = new Company();
		c.info = new JSONObject(seed.getJSONObject("company").toString());
		c.id = String.valueOf(c.info.remove("id"));
		companies.put(c.id, c);
		Account admin = newAccount(a.getString("username"), a.getString("password"), a.getString("name"), a.getString("phone"), a.getString("email"));
		admin.companyId = c.id;
		c.adminId = admin.id;
		addPerson(c.id, admin.id, admin.phone, admin.name);
		entUid = seed.getString("ent_uid");
	}

	// ---- {"invoke": NAME, "p": {...}} calls ----

	synchronized Answer invoke(String name, JSONObject p) {
		try {
			switch (name) {
			case "getSmsCode":
				if (s(p, "username").isBlank()) throw new Refused("手机号不能为空");
				String code = String.format("%06d", random.nextInt(1_000_000));
				smsCodes.put(s(p, "username"), code);
				// No text message is sent in this stub: the six-digit code is only printed to
				// standard output and kept in smsCodes, where smsCode(phone) can read it back,
				// whereas the server it imitates delivers the code to the phone.
				System.out.println("[stub e-invoice server] SMS to " + s(p, "username") + ": 验证码 " + code);
				return ok("发送成功", new JSONObject());
			case "userRegist":
				checkCode(p);
				if (findAccount(s(p, "username")) != null) throw new Refused("该账号已注册");
				if (s(p, "password").isEmpty()) throw new Refused("密码不能为空");
				Account a = newAccount(s(p, "username"), s(p, "password"), s(p, "zsxm"), s(p, "username"), "");
				return codeUsed(p, ok("成功", obj("ID", a.id, "USERNAME", a.username)));
			case "loginBySms":
				Account known = existing(s(checkCode(p), "username"));
				return codeUsed(p, withSession(known, "成功", obj("ZSXM", known.name, "ID", known.id, "USERNAME", known.username)));
			case "resetPwd":
				Account forgot = existing(s(checkCode(p), "username"));
				if (s(p, "password").isEmpty()) throw new Refused("密码不能为空");
				forgot.password = s(p, "password");
				return codeUsed(p, ok("成功", new JSONObject()));
			default:
				if (!SESSION_CALLS.contains(name)) return error("未知的接口: " + name);
				return sessionCall(name, p, account(s(p, "athID")));
			}
		} catch (Refused e) {
			return error(e.getMessage());
		}
	}

	private Answer sessionCall(String name, JSONObject p, Account me) {
		JSONArray list = new JSONArray();
		switch (name) {
		case "findPersonalCom":
			for (Company c : companies.values()) {
				Person own = personOf(c.id, me);
				boolean admin = me.id.equals(c.adminId);
				if (own != null || admin) list.put(obj("com", c.id, "name", c.info.optString("name"), "admin", admin ? "1" : "0", "userid", own != null ? own.userId : me.id));
			}
			return ok("成功", list);
		case "getComById":
			return ok("成功", visible(me, s(p, "custinfo")).info);
		case "updateCom":
			Company com = administered(me, s(p, "id"));
			if (p.has("name") && s(p, "name").isBlank()) throw new Refused("公司名称不能为空");
			for (String field : COMPANY_FIELDS) if (p.has(field)) put(com.info, field, s(p, field));
			return ok("成功", com.info);
		case "noDeptPer":
			for (Person x : peopleOf(visible(me, s(p, "comid")).id)) if (x.deptId.isEmpty()) list.put(obj("user", x.userId, "bz", x.bz, "phone", x.phone));
			return ok("成功", list);
		case "findDeptList":
			String comId = visible(me, s(p, "entid")).id;
			for (Dept d : depts.values()) if (d.companyId.equals(comId)) list.put(obj("id", d.id, "name", d.name));
			return ok("成功", list);
		case "addComDept":
			Dept d = new Dept();
			d.companyId = administered(me, s(p, "comid")).id;
			d.name = deptName(p);
			d.id = newId();
			depts.put(d.id, d);
			return ok("成功", obj("id", d.id, "name", d.name));
		case "updateDept":
			Dept old = dept(s(p, "id"), me);
			if (!s(p, "entid").isEmpty() && !s(p, "entid").equals(old.companyId)) throw new Refused("部门不存在");
			old.name = deptName(p);
			return ok("成功", obj("id", old.id, "name", old.name));
		case "delDept":
			Dept gone = dept(s(p, "id"), me);
			depts.remove(gone.id);
			for (Person x : people) if (x.deptId.equals(gone.id)) x.deptId = "";
			return ok("成功", new JSONObject());
		case "addPer":
			return addPer(administered(me, s(p, "com")), s(p, "bz").trim(), s(p, "phone").trim(), s(p, "dept"));
		case "delComUser":
			Company from = administered(me, s(p, "com"));
			Person leaving = person(from.id, s(p, "user"));
			if (leaving.userId.equals(from.adminId)) throw new Refused("不能删除管理员");
			people.remove(leaving);
			return ok("成功", new JSONObject());
		default: // updateBz
			Person renamed = person(administered(me, s(p, "comid")).id, s(p, "user"));
			if (s(p, "bz").isBlank()) throw new Refused("姓名不能为空");
			renamed.bz = s(p, "bz").trim();
			return ok("成功", obj("user", renamed.userId, "bz", renamed.bz, "phone", renamed.phone));
		}
	}

	/** The user id is the account with that phone (or login name) when there is one, else a new id. */
	private Answer addPer(Company c, String bz, String phone, String deptId) {
		if (phone.isEmpty()) throw new Refused("手机号不能为空");
		Dept d = depts.get(deptId);
		if (!deptId.isEmpty() && (d == null || !d.companyId.equals(c.id))) throw new Refused("部门不存在");
		Account a = findAccount(phone);
		String userId = a != null ? a.id : newId();
		for (Person x : peopleOf(c.id)) if (x.phone.equals(phone) || x.userId.equals(userId)) throw new Refused("该用户已存在");
		String shown = !bz.isEmpty() ? bz : a != null && !a.name.isEmpty() ? a.name : phone;
		addPerson(c.id, userId, phone, shown).deptId = deptId;
		return ok("成功", obj("user", userId, "bz", shown, "phone", phone));
	}

	// ---- form posts ----

	/** yhlx "1" is a personal login; "0" and "2" are enterprise logins, for enterprise accounts only. */
	synchronized Answer perLogin(Map<String, String> f) {
		Account a = findAccount(f.getOrDefault("username", ""));
		if (a == null || !a.password.equals(f.getOrDefault("password", ""))) return error("用户名或密码错误");
		String yhlx = f.getOrDefault("yhlx", "");
		if (yhlx.equals("1")) return withSession(a, "登录成功", obj("grdh", a.phone, "grusername", a.username, "grmail", a.email, "gryhid", a.id));
		if (!yhlx.equals("0") && !yhlx.equals("2")) return error("未知的用户类型");
		if (a.companyId == null) return error("该账号不是企业账号");
		JSONObject c = companies.get(a.companyId).info;
		return withSession(a, "登录成功", obj("qydh", c.optString("dh"), "qyusername", a.name, "qymc", c.optString("name"), "qymail", a.email,
				"qyyhid", a.companyId, "qyyhzh", c.optString("yhzh"), "nsrsbh", c.optString("nsrsbh"), "id", a.id));
	}

	synchronized Answer perRegister(Map<String, String> f) {
		String username = f.getOrDefault("username", "").trim(), password = f.getOrDefault("password", "");
		if (username.isEmpty() || password.isEmpty()) return error("用户名和密码不能为空");
		if (findAccount(username) != null) return error("该账号已注册");
		newAccount(username, password, "", username.matches("\\d+") ? username : "", username.contains("@") ? username : "");
		return ok("注册成功", new JSONObject());
	}

	/** The account is the session cookie's; the form's id and username are not trusted. */
	synchronized Answer updatePassword(Map<String, String> f, String cookie) {
		Account a = cookie == null ? null : accounts.get(cookies.get(cookie));
		if (a == null) return error("请先登录");
		if (!a.password.equals(f.getOrDefault("password", ""))) return error("原密码错误");
		if (f.getOrDefault("npassword", "").isEmpty()) return error("新密码不能为空");
		a.password = f.get("npassword");
		return ok("修改成功", new JSONObject());
	}

	// ---- GETs and the invoice issue ----

	synchronized Answer findQYUser(String comId) {
		if (!companies.containsKey(comId)) return error("公司不存在");
		JSONArray list = new JSONArray();
		for (Person x : peopleOf(comId)) list.put(obj("id", x.userId, "zsxm", x.bz, "username", x.phone));
		return ok("成功", list);
	}

	/** The session account's invoices, newest first, from offset begin, at most size of them. */
	synchronized Answer getMyFP(String athID, String begin, String size) {
		String owner = sessions.get(athID);
		if (owner == null) return error("登录已失效");
		JSONArray list = new JSONArray();
		int skip = number(begin, 0), room = number(size, 10);
		for (int k = invoices.size() - 1; k >= 0 && list.length() < room; k--) {
			if (!invoices.get(k).ownerId.equals(owner)) continue;
			if (skip > 0) skip--;
			else list.put(invoices.get(k).f);
		}
		return ok("成功", list);
	}

	synchronized Answer getFPInfo(String fpdm, String fphm) {
		Invoice i = invoice(fpdm, fphm);
		if (i == null) return error("发票不存在");
		JSONObject o = new JSONObject();
		for (String k : new String[] { "fpdm", "fphm", "ghdwmc", "companyname", "jshj", "kprq", "kpsj", "fpzt" }) put(o, k, i.f.opt(k));
		return ok("成功", new JSONArray().put(o));
	}

	/** The seller a scanned code names by its ent_uid: only the seeded company has one. */
	synchronized Answer getEntInfo(String entUid, String randomStr) {
		if (!this.entUid.equals(entUid)) return error("企业不存在");
		JSONObject c = companies.values().iterator().next().info;
		return ok("成功", obj("randomstr", randomStr, "qydh", c.optString("dh"), "nsrsbh", c.optString("nsrsbh"),
				"qymc", c.optString("name"), "qydz", c.optString("dz"), "djzt", "1", "qyyhzh", c.optString("yhzh")));
	}

	/** A new invoice for the athID's account: fpdm and fphm count up, so each is unique. */
	synchronized Answer fpkj(JSONObject body) {
		try {
			Invoice i = new Invoice();
			i.ownerId = account(s(body, "athID")).id;
			if (s(body, "ghdwmc").isBlank()) throw new Refused("购方名称不能为空");
			String total;
			try {
				total = new BigDecimal(s(body, "jshj").trim()).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
			} catch (NumberFormatException e) {
				throw new Refused("价税合计有误");
			}
			JSONArray items = body.optJSONArray("xmxx");
			LocalDateTime now = LocalDateTime.now();
			int n = invoices.size() + 1;
			String fpdm = "0440" + now.format(DateTimeFormatter.ofPattern("yy")) + String.format("%06d", n);
			String fphm = String.format("%08d", n), kprq = now.format(DateTimeFormatter.BASIC_ISO_DATE);
			String kpsj = now.format(DateTimeFormatter.ofPattern("HHmmss"));
			String file = "/test/invoice_search/base/fpcy/viewFile.do?fphm=" + fphm + "&fpdm=" + fpdm + "&kprq=" + kprq + "&kpsj=" + kpsj + "&fpzt=0";
			StringBuilder jym = new StringBuilder(); // the 20-digit check code
			while (jym.length() < 20) jym.append(random.nextInt(10));
			i.f = obj("bdurl", "http://www.einvoice.example" + file, "companyname", s(body, "xhdwmc"), "fplx", "026",
					"zyspmc", items != null && items.length() > 0 ? s(items.optJSONObject(0), "spmc") : "", "ghdwmc", s(body, "ghdwmc").trim(),
					"kpsj", kpsj, "fpzt", "0", "xhdwsbh", s(body, "xhdwsbh"), "url", "http://www.invoice-portal.example" + file,
					"id", newId(), "jym", jym.toString(), "fphm", fphm, "fpdm", fpdm, "jshj", total, "kprq", kprq);
			invoices.add(i);
			return ok("开票成功", obj("fpdm", fpdm, "fphm", fphm));
		} catch (Refused e) {
			return error(e.getMessage());
		}
	}

	synchronized Invoice invoice(String fpdm, String fphm) {
		for (Invoice i : invoices) if (i.f.optString("fpdm").equals(fpdm) && i.f.optString("fphm").equals(fphm)) return i;
		return null;
	}

	synchronized String smsCode(String phone) { return smsCodes.get(phone); }

	// ---- helpers ----

	private Account newAccount(String username, String password, String name, String phone, String email) {
		Account a = new Account();
		a.id = newId();
		a.username = username;
		a.password = password;
		a.name = name;
		a.phone = phone;
		a.email = email;
		accounts.put(a.id, a);
		return a;
	}

	private Person addPerson(String companyId, String userId, String phone, String bz) {
		Person x = new Person();
		x.companyId = companyId;
		x.userId = userId;
		x.phone = phone;
		x.bz = bz;
		people.add(x);
		return x;
	}

	private String newId() { return String.valueOf(nextId++); }

	/** An account by login name, else by phone; null when none. */
	private Account findAccount(String name) {
		for (Account a : accounts.values()) if (a.username.equals(name)) return a;
		for (Account a : accounts.values()) if (!name.isEmpty() && a.phone.equals(name)) return a;
		return null;
	}

	private Account existing(String name) {
		Account a = findAccount(name);
		if (a == null) throw new Refused("该账号不存在");
		return a;
	}

	/** Checks p's code against the one last sent to p's username; returns p. */
	private JSONObject checkCode(JSONObject p) {
		String sent = smsCodes.get(s(p, "username"));
		if (sent == null || !sent.equals(s(p, "code"))) throw new Refused("验证码错误");
		return p;
	}

	/** A code serves one successful request. */
	private Answer codeUsed(JSONObject p, Answer answer) {
		smsCodes.remove(s(p, "username"));
		return answer;
	}

	/** A new session for the account: data gets its athID, the answer a JSESSIONID cookie. */
	private Answer withSession(Account a, String msg, JSONObject data) {
		String athID = token(), cookie = token().toUpperCase();
		sessions.put(athID, a.id);
		cookies.put(cookie, a.id);
		Answer answer = ok(msg, put(data, "athID", athID));
		answer.cookie = cookie;
		return answer;
	}

	private String token() {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < 16; k++) sb.append(String.format("%02x", random.nextInt(256)));
		return sb.toString();
	}

	private Account account(String athID) {
		Account a = accounts.get(sessions.get(athID));
		if (a == null) throw new Refused("登录已失效");
		return a;
	}

	/** The account's own entry among the company's people: by user id, or by its phone or login name. */
	private Person personOf(String companyId, Account a) {
		for (Person x : peopleOf(companyId)) {
			if (x.userId.equals(a.id) || (!a.phone.isEmpty() && x.phone.equals(a.phone)) || x.phone.equals(a.username)) return x;
		}
		return null;
	}

	private List<Person> peopleOf(String companyId) {
		List<Person> list = new ArrayList<>();
		for (Person x : people) if (x.companyId.equals(companyId)) list.add(x);
		return list;
	}

	private Person person(String companyId, String userId) {
		for (Person x : peopleOf(companyId)) if (x.userId.equals(userId)) return x;
		throw new Refused("该用户不存在");
	}

	/** A department that the account administers. */
	private Dept dept(String id, Account me) {
		Dept d = depts.get(id);
		if (d == null) throw new Refused("部门不存在");
		administered(me, d.companyId);
		return d;
	}

	private static String deptName(JSONObject p) {
		if (s(p, "name").isBlank()) throw new Refused("部门名称不能为空");
		return s(p, "name").trim();
	}

	/** A company its admin or one of its people may read. */
	private Company visible(Account me, String companyId) {
		Company c = companies.get(companyId);
		if (c == null) throw new Refused("公司不存在");
		if (!me.id.equals(c.adminId) && personOf(c.id, me) == null) throw new Refused("无权限");
		return c;
	}

	/** A company only its admin may change. */
	private Company administered(Account me, String companyId) {
		Company c = companies.get(companyId);
		if (c == null) throw new Refused("公司不存在");
		if (!me.id.equals(c.adminId)) throw new Refused("无权限");
		return c;
	}

	private static int number(String s, int fallback) {
		try {
			return Math.max(Integer.parseInt(s.trim()), 0);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** A field as text: "" when missing or JSON null. */
	static String s(JSONObject o, String key) {
		return o == null || o.isNull(key) ? "" : o.optString(key);
	}

	static Answer ok(String msg, Object data) { return new Answer(true, msg, data); }

	static Answer error(String msg) { return new Answer(false, msg, null); }

	/** A JSON object from key, value pairs; a null value is written as "". */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int k = 0; k < kv.length; k += 2) put(o, (String) kv[k], kv[k + 1] == null ? "" : kv[k + 1]);
		return o;
	}

	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
