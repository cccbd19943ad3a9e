/*
 * Server stand-in, chat part: friends ("buddies") and whether two users may chat. A friend request
 * (POST /buddy) waits until the other user asks back; then both are friends (isbuddy 2). Other
 * known users show isbuddy 1 (can be added). Two users may chat (GET /talkif) when they are
 * friends, when one applied to a job the other published or booked the other, or with a support
 * account.
 */
package com.quaralix.mobilemoko.server;

import static com.quaralix.mobilemoko.server.MokoServer.json;

import com.quaralix.mobilemoko.server.MokoServer.Fail;
import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class ChatRoutes {

	/** requests sent, as "from>to" of user ids; a friendship is a request both ways */
	static final Set<String> REQUESTS = new HashSet<String>();

	private ChatRoutes() {
	}

	static boolean friends(String a, String b) {
		return REQUESTS.contains(a + ">" + b) && REQUESTS.contains(b + ">" + a);
	}

	private static String id(JSONObject u) {
		return String.valueOf(u.optInt("id"));
	}

	/** A user as the contact screens read it (TimeLine.User), seen by the user me. */
	static JSONObject buddy(JSONObject u, String me) throws Exception {
		JSONObject logo = u.optJSONObject("logo");
		return json("userid", id(u), "nickname", u.optString("nickname"), "logourl", logo == null ? "" : logo.optString("thumb"),
				"area", u.optString("area"), "gender", u.optInt("gender"), "phone", u.optString("mobile"),
				"isbuddy", friends(me, id(u)) ? 2 : 1);
	}

	/** The user a key names: its id, phone number, user name or nickname; null if none. */
	private static JSONObject find(String key) {
		JSONObject u = AccountRoutes.user(key);
		if (u == null) {
			u = AccountRoutes.byLogin(key);
		}
		for (JSONObject other : AccountRoutes.USERS.values()) {
			if (u == null && key.length() > 0 && key.equals(other.optString("nickname"))) {
				u = other;
			}
		}
		return u;
	}

	/** True when one of the two applied to a job the other published or booked the other. */
	private static boolean working(String a, String b) {
		for (JSONObject v : WorkRoutes.RESERVES.values()) {
			String from = v.optString("fromuser");
			String model = v.optString("modelid");
			if (from.equals(a) && model.equals(b) || from.equals(b) && model.equals(a)) {
				return true;
			}
		}
		for (JSONObject apply : WorkRoutes.APPLIES.values()) {
			for (JSONObject job : TabRoutes.JOBS) {
				if (job.optInt("id") == apply.optInt("workid")) {
					String applicant = apply.optString("userid");
					String publisher = job.optString("userid");
					if (applicant.equals(a) && publisher.equals(b) || applicant.equals(b) && publisher.equals(a)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean support(String userid) {
		for (int id : AccountRoutes.SUPPORT_IDS) {
			if (String.valueOf(id).equals(userid)) {
				return true;
			}
		}
		return false;
	}

	static void register() {
		MokoServer.route("GET", "/buddy/list", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String me = id(AccountRoutes.me(r));
				JSONArray a = new JSONArray();
				for (JSONObject u : AccountRoutes.USERS.values()) {
					if (friends(me, id(u))) {
						a.put(buddy(u, me));
					}
				}
				return a;
			}
		});
		MokoServer.route("GET", "/buddy/moko", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String me = id(AccountRoutes.me(r));
				JSONArray a = new JSONArray();
				for (JSONObject u : AccountRoutes.USERS.values()) {
					if (!me.equals(id(u))) {
						a.put(buddy(u, me));
					}
				}
				return a;
			}
		});
		MokoServer.route("POST", "/buddy/mobile", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String me = id(AccountRoutes.me(r));
				JSONArray book = r.params.optJSONArray("phoneBookList");
				JSONArray a = new JSONArray();
				for (int i = 0; book != null && i < book.length(); i++) {
					JSONObject u = AccountRoutes.byLogin(book.getJSONObject(i).optString("mobile"));
					if (u != null && u.optString("mobile").length() > 0 && !me.equals(id(u))) {
						a.put(buddy(u, me));
					}
				}
				return a;
			}
		});
		MokoServer.route("GET", "/buddy/search", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String me = id(AccountRoutes.me(r));
				JSONObject u = find(r.str("key").trim());
				if (u == null || me.equals(id(u))) {
					throw new Fail(404, "404");
				}
				return buddy(u, me);
			}
		});
		MokoServer.route("POST", "/buddy", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String me = id(AccountRoutes.me(r));
				JSONObject u = AccountRoutes.user(r.str("userwebkey"));
				if (u == null || me.equals(id(u))) {
					throw new Fail(404, "404");
				}
				REQUESTS.add(me + ">" + id(u));
				return null;
			}
		});
		MokoServer.route("GET", "/buddy/{userwebkey}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String me = id(AccountRoutes.me(r));
				JSONObject u = find(r.var("userwebkey"));
				if (u == null) {
					throw new Fail(404, "404");
				}
				return buddy(u, me);
			}
		});
		MokoServer.route("GET", "/talkif", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String me = id(AccountRoutes.me(r));
				String to = r.str("touserid");
				boolean may = support(to) || friends(me, to) || working(me, to);
				return json("talkif", may ? 1 : 0);
			}
		});
	}
}
