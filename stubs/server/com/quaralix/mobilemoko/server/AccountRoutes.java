/*
 * Server stand-in, account part: registration with SMS/mail codes, login/logout, the user's
 * profile (nickname, gender, area, vocation), bound phone and e-mail, passwords (a recovered one
 * on the chat account too), and the count of new messages. Users live in memory; me(req) is the
 * caller named by the "userid" header (or parameter), for the other route sets too. The support
 * accounts the app names are there from the start.
 */
package com.quaralix.mobilemoko.server;

import static com.quaralix.mobilemoko.server.MokoServer.json;

import com.quaralix.mobilemoko.server.MokoServer.Fail;
import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the account state in static fields that the other route sets share: USERS, MESSAGES and
 * the id counter. seed() should run before any user is created, because USERS.put replaces any
 * entry already stored under a support id.
 */
final class AccountRoutes {

	/** users by id; each holds its profile as the app reads it plus "password" and "email" */
	static final Map<Integer, JSONObject> USERS = new LinkedHashMap<Integer, JSONObject>();
	/** messages for the users: {id, touserid, readed, ...} */
	static final List<JSONObject> MESSAGES = new ArrayList<JSONObject>();
	/** vocations users can pick: an agent (usertype 2) publishes jobs, the others are talents (usertype 1) */
	static final JSONArray VOCATIONS = MokoServer.array(vocation(1, "模特"), vocation(2, "摄影师"), vocation(3, "化妆师"),
			vocation(4, "造型师"), vocation(5, "经纪人"));
	/**
	 * The vocationId that /me/vocation maps to usertype 2; every other vocation gives usertype 1.
	 */
	static final int AGENT_VOCATION = 5;
	/**
	 * Matched as substrings of the lowercased nickname, so "Admin" and "xADMINx" are both refused.
	 */
	static final String[] BANNED_WORDS = { "管理员", "客服", "admin" };
	/** the support accounts the app names: 联系客服 (SettingFragment) and 官方小秘书 (ContactListActivity) */
	static final int[] SUPPORT_IDS = { 1000000, 2527711 };
	/**
	 * Read by index in step with SUPPORT_IDS; seed() sets each entry as that account's nickname.
	 */
	static final String[] SUPPORT_NAMES = { "客服", "官方小秘书" };
	/**
	 * One generator serves the starting id, the six-digit codes and the recovered passwords.
	 */
	private static final Random RANDOM = new Random();
	/** Prosody keeps its chat accounts between runs: each run starts its ids at random, so it meets no old account */
	private static int nextId = 100001 + RANDOM.nextInt(89000000);

	private AccountRoutes() {
	}

	/**
	 * The description simply repeats the name.
	 */
	private static JSONObject vocation(int id, String name) {
		return json("vocationId", id, "vocationName", name, "description", name);
	}

	/** The user with this login name: a phone number, user name or bound e-mail. */
	static JSONObject byLogin(String name) {
		// A linear scan in insertion order, so the first match wins: if one user's mobile equals
		// another user's username, the user stored earlier is returned.
		for (JSONObject u : USERS.values()) {
			// The empty-name guard keeps "" from matching every user whose mobile or email is
			// blank, such as the support accounts, third-party users and users with no bound
			// e-mail.
			if (name.length() > 0 && (name.equals(u.optString("mobile")) || name.equals(u.optString("username"))
					|| name.equals(u.optString("email")))) {
				return u;
			}
		}
		return null;
	}

	static JSONObject user(String id) {
		try {
			// The id is trimmed and then looked up as an Integer key; a non-numeric id such as
			// "abc" or "" gives null, not an error.
			return USERS.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The caller; refuses with 401 when the request names no known user. */
	static JSONObject me(Req r) {
		// A non-empty "userid" header wins; an absent or empty header falls back to the "userid"
		// parameter.
		JSONObject u = r.userid == null || r.userid.length() == 0 ? user(r.str("userid")) : user(r.userid);
		if (u == null) {
			throw new Fail(401, "401");
		}
		return u;
	}

	/** The profile as the app reads it, without the private keys. */
	static JSONObject profile(JSONObject u) throws Exception {
		// Copies through a round trip to text, so removing the private keys leaves the stored user
		// untouched.
		JSONObject p = new JSONObject(u.toString());
		p.remove("password");
		p.remove("nicknameChanges");
		return p;
	}

	private static void checkCode(Req r, String address) {
		// With no code on record, or with a different code, the request fails with 400 and "405".
		// The code stays valid after a match, which lets /checkcode/verify and then /register
		// check the same code.
		String code = MokoServer.sentCode(address);
		if (code == null || !code.equals(r.str("code"))) {
			throw new Fail(400, "405");
		}
	}

	/** Sets the password of the user and of its chat account; the chat account first, so the two stay in step. */
	private static void setPassword(JSONObject u, String password) throws Exception {
		try {
			// The chat account is changed with the old password before anything else. If that
			// fails, the stored password is left as it was, so login and chat still share one
			// password.
			ChatAccounts.changePassword(String.valueOf(u.getInt("id")), u.getString("password"), password);
		} catch (XMPPException e) {
			MokoServer.log("chat password of " + u.getInt("id") + " not changed: " + e);
			throw new Fail(500, "500");
		}
		u.put("password", password);
	}

	private static void sendCode(String address) {
		// 100000 + nextInt(900000) gives a number from 100000 to 999999, so every code has six
		// digits.
		MokoServer.sendCode(address, String.valueOf(100000 + RANDOM.nextInt(900000)));
	}

	private static JSONObject newUser(String username, String mobile, String password) throws Exception {
		// Skips ids that are taken. The seeded ids 1000000 and 2527711 lie inside the random
		// starting range, which runs from 100001 to 89100000.
		while (USERS.containsKey(nextId)) {
			nextId++;
		}
		// Post-increment: this user gets the current id, and the next call starts one higher.
		return newUser(nextId++, username, mobile, password);
	}

	/** A user; its QR code links to its picture at the server (ProfileRoutes), which the scan lookup resolves. */
	private static JSONObject newUser(int id, String username, String mobile, String password) throws Exception {
		// A new user has usertype 0 until a vocation is picked, although its vocation list already
		// holds the first entry. "nicknameChanges" counts renames and is dropped by profile().
		JSONObject u = json("id", id, "username", username, "mobile", mobile, "password", password, "email", "",
				"nickname", "用户" + id, "gender", "0", "area", "", "provinceid", "", "cityid", "", "usertype", 0,
				"level", 1, "isMtb", 0, "qrcode", MokoServer.base() + "/qrcode/" + id, "type", "", "height", 0,
				"logo", json("thumb", "", "large", ""),
				"vocation", MokoServer.array(VOCATIONS.getJSONObject(0)), "weixin", false, "weibo", false, "qq", false,
				"nicknameChanges", 0);
		USERS.put(id, u);
		MokoServer.log("new user " + id + " " + username);
		return u;
	}

	/** Puts in the support accounts (their chat accounts are registered by stubs/prosody/start). */
	static void seed() {
		try {
			for (int i = 0; i < SUPPORT_IDS.length; i++) {
				// For example, "support1000000". The mobile is blank, so byLogin finds these
				// accounts only by user name.
				String name = "support" + SUPPORT_IDS[i];
				newUser(SUPPORT_IDS[i], name, "", MokoServer.SUPPORT_PASSWORD).put("nickname", SUPPORT_NAMES[i]);
			}
		} catch (Exception e) {
			// seed() declares no checked exception, so JSON errors are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	static void register() {
		MokoServer.route("POST", "/checkcode/send", new Route() {
			@Override
			public Object handle(Req r) {
				String address = r.str("mobile");
				if (address.length() == 0) {
					throw new Fail(400, "400");
				}
				// An address that already belongs to a user is refused with 409 and "201" before
				// any code is sent.
				if (byLogin(address) != null) {
					throw new Fail(409, "201");
				}
				sendCode(address);
				return null;
			}
		});
		MokoServer.route("POST", "/checkcode/verify", new Route() {
			@Override
			public Object handle(Req r) {
				checkCode(r, r.str("mobile"));
				return null;
			}
		});
		MokoServer.route("POST", "/register", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String mobile = r.str("mobile");
				// The code is checked before the duplicate check, so a wrong code gives "405" even
				// for a number that is taken.
				checkCode(r, mobile);
				if (byLogin(mobile) != null) {
					throw new Fail(409, "201");
				}
				if (r.str("password").length() == 0) {
					throw new Fail(400, "400");
				}
				// The phone number serves as both the user name and the mobile.
				JSONObject u = newUser(mobile, mobile, r.str("password"));
				return json("id", u.getInt("id"), "nickname", u.getString("nickname"));
			}
		});
		MokoServer.route("POST", "/login", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// byLogin also matches user names and bound e-mails, so the "mobile" field accepts
				// any of the three.
				JSONObject u = byLogin(r.str("mobile"));
				if (u == null || !u.getString("password").equals(r.str("password"))) {
					throw new Fail(401, "402");
				}
				return profile(u);
			}
		});
		MokoServer.route("POST", "/login/third", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// The login name is built from type and uid: type "qq" with uid "42" gives
				// "thirdqq_42", which byLogin finds again by user name on the next login. For a
				// new user the token becomes the password.
				String name = "third" + r.str("type") + "_" + r.str("uid");
				if (r.str("uid").length() == 0 || r.str("token").length() == 0) {
					throw new Fail(401, "402");
				}
				JSONObject u = byLogin(name);
				if (u == null) {
					u = newUser(name, "", r.str("token"));
				}
				// Unlike /login, this answers with the id as a string plus a nickname and logo
				// URL, not the full profile.
				return json("userid", String.valueOf(u.getInt("id")), "nickname", u.getString("nickname"),
						"logourl", u.getJSONObject("logo").getString("thumb"));
			}
		});
		MokoServer.route("POST", "/logout", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// Only checks that the caller is known (otherwise 401); no server state changes.
				MokoServer.log("logout " + me(r).getInt("id"));
				return null;
			}
		});
		MokoServer.route("POST", "/findpass/mobile/send", new Route() {
			@Override
			public Object handle(Req r) {
				// Codes are sent only to numbers that already belong to a user; unknown numbers
				// get 404.
				if (byLogin(r.str("mobile")) == null) {
					throw new Fail(404, "404");
				}
				sendCode(r.str("mobile"));
				return null;
			}
		});
		MokoServer.route("PUT", "/findpass/mobile", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// The user is looked up before the code is checked, so an unknown number gives 404
				// whatever code is sent.
				JSONObject u = byLogin(r.str("mobile"));
				if (u == null) {
					throw new Fail(404, "404");
				}
				checkCode(r, r.str("mobile"));
				if (r.str("password").length() == 0) {
					throw new Fail(400, "400");
				}
				setPassword(u, r.str("password"));
				return null;
			}
		});
		MokoServer.route("POST", "/findpass/mail/check", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String email = r.str("email");
				JSONObject u = byLogin(email);
				// The second test means the address must be the user's bound e-mail; a user name
				// or mobile that happens to equal it does not count.
				if (u == null || !email.equals(u.optString("email"))) {
					throw new Fail(404, "404");
				}
				// the mail stand-in: a new password, "mailed" to the address as the codes are
				String password = String.valueOf(100000 + RANDOM.nextInt(900000));
				// The password is changed before it is "mailed", so a failed chat change sends
				// nothing.
				setPassword(u, password);
				MokoServer.sendCode(email, password);
				return null;
			}
		});
		MokoServer.route("PUT", "/me/passwd", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = me(r);
				if (!u.getString("password").equals(r.str("oldpassword"))) {
					throw new Fail(401, "402");
				}
				if (r.str("password").length() == 0) {
					throw new Fail(400, "400");
				}
				u.put("password", r.str("password"));
				return null;
			}
		});
		MokoServer.route("GET", "/me/", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// An "id" parameter reads any user's profile (404 if unknown). Without one, the
				// caller's own profile is returned, or 401 for an unknown caller.
				JSONObject u = r.str("id").length() > 0 ? user(r.str("id")) : me(r);
				if (u == null) {
					throw new Fail(404, "404");
				}
				return profile(u);
			}
		});
		MokoServer.route("PUT", "/me/nickname", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = me(r);
				// Checks run in this order: empty gives 400 "400", a banned word "101", a
				// disallowed character "102", a name another user holds 409 "201", the change
				// limit 403 "103".
				String name = r.str("nickname").trim();
				if (name.length() == 0) {
					throw new Fail(400, "400");
				}
				for (String word : BANNED_WORDS) {
					if (name.toLowerCase().contains(word)) {
						throw new Fail(400, "101");
					}
				}
				// Allows word characters, CJK ideographs in the range U+4E00 to U+9FA5, and
				// hyphens: "小明_01" passes, while "a b" fails with "102".
				if (!name.matches("[\\w\\u4e00-\\u9fa5-]+")) {
					throw new Fail(400, "102");
				}
				for (JSONObject other : USERS.values()) {
					// The caller is skipped, so setting one's own current nickname again succeeds
					// and still counts as a change.
					if (other != u && name.equals(other.getString("nickname"))) {
						throw new Fail(409, "201");
					}
				}
				// Checked before the increment, so five renames succeed and the sixth is refused.
				if (u.getInt("nicknameChanges") >= 5) {
					throw new Fail(403, "103");
				}
				u.put("nickname", name);
				u.put("nicknameChanges", u.getInt("nicknameChanges") + 1);
				return null;
			}
		});
		MokoServer.route("PUT", "/me/gender", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String gender = r.str("gender");
				// Validated before me(r), so a bad gender from an unknown caller gives 400 rather
				// than 401.
				if (!gender.equals("0") && !gender.equals("1")) {
					throw new Fail(400, "400");
				}
				me(r).put("gender", gender);
				return null;
			}
		});
		MokoServer.route("PUT", "/me/area", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				if (r.str("cityid").length() == 0) {
					throw new Fail(400, "400");
				}
				// An unknown city id still stores both ids, with an empty area.
				String city = WorkRoutes.CITY_NAMES.get(r.str("cityid"));
				JSONObject u = me(r);
				u.put("provinceid", r.str("provinceid"));
				u.put("cityid", r.str("cityid"));
				u.put("area", city == null ? "" : city);
				return null;
			}
		});
		MokoServer.route("GET", "/main/vocation", new Route() {
			@Override
			public Object handle(Req r) {
				return VOCATIONS;
			}
		});
		MokoServer.route("PUT", "/me/vocation", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = me(r);
				for (int i = 0; i < VOCATIONS.length(); i++) {
					JSONObject v = VOCATIONS.getJSONObject(i);
					// Compared as strings: vocationid "5" makes the user an agent (usertype 2),
					// any other listed id gives usertype 1, and an unlisted id falls through to
					// 404.
					if (String.valueOf(v.getInt("vocationId")).equals(r.str("vocationid"))) {
						u.put("vocation", MokoServer.array(v));
						u.put("usertype", v.getInt("vocationId") == AGENT_VOCATION ? 2 : 1);
						return null;
					}
				}
				throw new Fail(404, "404");
			}
		});
		MokoServer.route("GET", "/me/bind", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = me(r);
				String mobile = u.getString("mobile");
				// "mobile" is true only when a number is bound; "bindMobile" is that number, or
				// "".
				return json("mobile", mobile.length() > 0, "bindMobile", mobile, "email", u.getString("email"));
			}
		});
		MokoServer.route("POST", "/me/bind/checkcode", new Route() {
			@Override
			public Object handle(Req r) {
				// Only checks the code; nothing is bound here.
				checkCode(r, r.str("mobile"));
				return null;
			}
		});
		MokoServer.route("POST", "/me/bind/mobile", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = me(r);
				String mobile = r.str("mobile");
				checkCode(r, mobile);
				// Re-binding the caller's own number is allowed; a number held by another user
				// gives 409.
				if (byLogin(mobile) != null && byLogin(mobile) != u) {
					throw new Fail(409, "201");
				}
				u.put("mobile", mobile);
				return null;
			}
		});
		MokoServer.route("POST", "/me/bind/email", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = me(r);
				String email = r.str("email");
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					throw new Fail(400, "400");
				}
				// The code is checked only when a "code" parameter is sent.
				if (r.params.has("code")) {
					checkCode(r, email);
				}
				if (byLogin(email) != null && byLogin(email) != u) {
					throw new Fail(409, "201");
				}
				u.put("email", email);
				return null;
			}
		});
		MokoServer.route("GET", "/message/new/count", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// Resolves the caller without me(r), so an unknown caller gets a count of 0
				// instead of 401.
				String me = r.userid == null || r.userid.length() == 0 ? r.str("userid") : r.userid;
				int count = 0;
				for (JSONObject m : MESSAGES) {
					// optInt defaults to 0, so a message without "readed" counts as unread.
					if (me.equals(m.optString("touserid")) && m.optInt("readed") == 0) {
						count++;
					}
				}
				return json("count", count);
			}
		});
	}
}
