/*
 * Server stand-in, talent-pool part: the application to the talent pool (/mtbapply), the talent's
 * own pool profile (model card, work tags, work styles, experience, submit), the talent search
 * (labels, filters, nickname tips) and the list of cities jobs were published in. The profile
 * lives on the AccountRoutes user itself, in the keys GET /me/ hands out (height ..., worktag,
 * worktype, jingli, isMtb); the application form is kept here by user id. The work styles a talent
 * picks are the talent categories (TabRoutes.CATEGORIES): they also make the talent's "type".
 *
 * isMtb: 0 never applied, 3 applied (the form is on file), 1 member (profile submitted complete).
 */
package com.quaralix.mobilemoko.server;

import static com.quaralix.mobilemoko.server.MokoServer.json;

import com.quaralix.mobilemoko.server.MokoServer.Fail;
import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The talent-pool profile keys live on the AccountRoutes user objects themselves, so every route
 * here changes shared state that GET /me/ and the search read back directly.
 */
final class DiscoverRoutes {

	/** application forms by user id */
	static final Map<Integer, JSONObject> FORMS = new HashMap<Integer, JSONObject>();
	/** work details a tag names (id, name), all kinds of the work type MODEL_WORK */
	static final String[] DETAILS = { null, "平面模特", "车展模特", "T台模特", "试衣模特" };
	/**
	 * The work type stamped as "mtype" on every tag /me/tag stores, whatever detail the tag names.
	 */
	static final String MODEL_WORK = "模特";
	/** price units by id */
	static final String[] UNITS = { null, "元/小时", "元/天", "元/场" };
	/**
	 * The model-card measurements: /me/profile writes each as a whole number from 1 to 300, and
	 * /me/sub demands each be above zero before membership.
	 */
	static final String[] CARD = { "height", "weight", "bust", "waist", "hips", "shoe" };
	/**
	 * Most nickname tips one request returns.
	 */
	static final int TIPS = 10;

	private DiscoverRoutes() {
	}

	/**
	 * A required request value, trimmed; missing or blank gives 400.
	 */
	private static String text(Req r, String key) {
		String v = r.str(key).trim();
		if (v.length() == 0) {
			throw new Fail(400, "400");
		}
		return v;
	}

	/**
	 * Parses an id within 1..max, else 400. With max 4, "3" gives 3, while "0", "5" and "abc" all
	 * reach the throw (the parse error is swallowed so that case ends there too).
	 */
	private static int id(String value, int max) {
		try {
			int id = Integer.parseInt(value.trim());
			if (id >= 1 && id <= max) {
				return id;
			}
		} catch (NumberFormatException e) {
		}
		throw new Fail(400, "400");
	}

	/** True when the user holds a work tag of this detail id. */
	static boolean hasDetail(JSONObject u, String detail) {
		JSONArray tags = u.optJSONArray("worktag");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			// The detail id is compared as text, so the search's "2" matches a tag stored with
			// detailid 2.
			if (String.valueOf(tags.optJSONObject(i).optInt("detailid")).equals(detail)) {
				return true;
			}
		}
		return false;
	}

	static boolean hasStyle(JSONObject u, String style) {
		// stypes holds the category ids /me/addstype stored.
		JSONArray ids = u.optJSONArray("stypes");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (String.valueOf(ids.optInt(i)).equals(style)) {
				return true;
			}
		}
		return false;
	}

	/** value lies within [from, to]; an empty end sets no bound. */
	static boolean within(int value, String from, String to) {
		// Both ends inclusive: within(170, "165", "") is true, within(170, "", "169") false.
		// Callers must pass digit strings, as /mtb/search checks first.
		return (from.length() == 0 || value >= Integer.parseInt(from)) && (to.length() == 0 || value <= Integer.parseInt(to));
	}

	/** A filter given by the search: neither empty nor the app's "no choice" values. */
	static boolean set(Req r, String key) {
		String v = r.str(key);
		// The app sends "0" or "null" for an untouched picker, so these count as no filter.
		return v.length() > 0 && !v.equals("0") && !v.equals("null");
	}

	static boolean matches(JSONObject u, Req r) {
		// Every filter must pass. Gender is skipped only when empty, so "0" is a real filter here,
		// matching users whose gender is 0; the bust is the search's shape1 range.
		return (!set(r, "hotlabel") || hasDetail(u, r.str("hotlabel")))
				&& (!set(r, "cityid") || r.str("cityid").equals(u.optString("cityid")))
				&& (!set(r, "index_type") || TabRoutes.inCategory(u, r.str("index_type")))
				&& (r.str("gender").length() == 0 || r.str("gender").equals(u.optString("gender")))
				&& (!set(r, "level") || r.str("level").equals(String.valueOf(u.optInt("level"))))
				&& within(u.optInt("height"), r.str("height_begin"), r.str("height_end"))
				&& within(u.optInt("bust"), r.str("shape1_begin"), r.str("shape1_end"))
				&& (!set(r, "workstyle") || hasStyle(u, r.str("workstyle")));
	}

	/**
	 * The short shape of a search hit and a nickname tip.
	 */
	static JSONObject found(JSONObject u) {
		return json("userid", String.valueOf(u.optInt("id")), "userlogo", TabRoutes.picture(u), "nickname",
				u.optString("nickname"));
	}

	static void register() {
		MokoServer.route("GET", "/mtbapply", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				// A stored form is returned as it was sent; otherwise a blank form is prefilled
				// with the user's gender.
				JSONObject form = FORMS.get(u.getInt("id"));
				if (form != null) {
					return form;
				}
				return json("name", "", "gender", u.optInt("gender"), "weixin", "", "iscontract", false, "company", "",
						"managermobile", "");
			}
		});
		MokoServer.route("POST", "/mtbapply", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				// Company and manager phone are kept only for a contracted talent and cleared
				// otherwise.
				boolean contract = r.params.optBoolean("iscontract");
				JSONObject form = json("name", text(r, "name"), "gender", r.num("gender", 2), "weixin", text(r, "weixin"),
						"iscontract", contract, "company", contract ? r.str("company") : "", "managermobile",
						contract ? r.str("managermobile") : "");
				FORMS.put(u.getInt("id"), form);
				// Only a user who never applied moves to 3, so a member (1) who sends the form
				// again stays a member.
				if (u.optInt("isMtb") == 0) {
					u.put("isMtb", 3);
				}
				return null;
			}
		});
		MokoServer.route("GET", "/me/sub", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				// Submitting needs an application on file first, hence 403 rather than 400.
				if (!FORMS.containsKey(u.getInt("id"))) {
					throw new Fail(403, "403");
				}
				for (String key : CARD) {
					if (u.optInt(key) <= 0) {
						throw new Fail(400, "400");
					}
				}
				// The experience, the work tags and the work styles must each be present and
				// non-empty too.
				if (u.optString("jingli").length() == 0 || u.optJSONArray("worktag") == null
						|| u.optJSONArray("worktag").length() == 0 || u.optJSONArray("worktype") == null
						|| u.optJSONArray("worktype").length() == 0) {
					throw new Fail(400, "400");
				}
				u.put("isMtb", 1);
				return null;
			}
		});
		MokoServer.route("PUT", "/me/profile", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				// All values are parsed and checked before any is written, so one bad field leaves
				// the stored card untouched.
				Map<String, Integer> card = new HashMap<String, Integer>();
				for (String key : CARD) {
					card.put(key, id(text(r, key), 300));
				}
				// Hair and eye are required as well, and also checked before the writes below.
				String hair = text(r, "hair");
				String eye = text(r, "eye");
				for (String key : CARD) {
					u.put(key, card.get(key));
				}
				u.put("hair", hair);
				u.put("eye", eye);
				return null;
			}
		});
		MokoServer.route("POST", "/me/tag", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				JSONArray sent = r.params.optJSONArray("worktag");
				if (sent == null || sent.length() == 0) {
					throw new Fail(400, "400");
				}
				// The sent tags replace the old list whole; each tag's id is its position plus
				// one.
				JSONArray tags = new JSONArray();
				for (int i = 0; i < sent.length(); i++) {
					JSONObject t = sent.getJSONObject(i);
					// "type" carries the detail id (1 to 4) and "p_util" the unit id (1 to 3); the
					// stored tag holds their names instead.
					int detail = id(t.optString("type"), DETAILS.length - 1);
					int unit = id(t.optString("p_util"), UNITS.length - 1);
					double price = t.optDouble("price", -1);
					// Written as a negation so NaN fails too; a missing or non-numeric price takes
					// the -1 default and fails.
					if (!(price >= 0)) {
						throw new Fail(400, "400");
					}
					tags.put(json("tagid", i + 1, "detailid", detail, "type", DETAILS[detail], "mtype", MODEL_WORK, "price",
							price, "p_util", UNITS[unit], "remark", t.optString("remark")));
				}
				u.put("worktag", tags);
				return null;
			}
		});
		MokoServer.route("GET", "/me/stypes", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONArray a = new JSONArray();
				// The categories offered as work styles, each category's short name as its name.
				for (int i = 0; i < TabRoutes.CATEGORIES.length(); i++) {
					JSONObject c = TabRoutes.CATEGORIES.getJSONObject(i);
					a.put(json("id", c.getInt("id"), "name", c.getString("shortname")));
				}
				return a;
			}
		});
		MokoServer.route("PUT", "/me/addstype", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				JSONArray sent = r.params.optJSONArray("worktype");
				if (sent == null || sent.length() == 0) {
					throw new Fail(400, "400");
				}
				JSONArray ids = new JSONArray();
				JSONArray names = new JSONArray();
				StringBuilder type = new StringBuilder();
				for (int i = 0; i < sent.length(); i++) {
					// The name is read at position id - 1, so this relies on each category's id
					// matching its 1-based place in CATEGORIES.
					int id = id(sent.optString(i), TabRoutes.CATEGORIES.length());
					ids.put(id);
					names.put(TabRoutes.CATEGORIES.getJSONObject(id - 1).getString("shortname"));
					// The names are joined by commas in the order sent: ids ["2","1"] give stypes
					// [2,1] and type "<name 2>,<name 1>".
					type.append(i > 0 ? "," : "").append(names.getString(i));
				}
				u.put("stypes", ids);
				u.put("worktype", names);
				u.put("type", type.toString());
				return null;
			}
		});
		MokoServer.route("PUT", "/me/jingli", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				AccountRoutes.me(r).put("jingli", text(r, "jingli"));
				return null;
			}
		});
		MokoServer.route("GET", "/mtb/joblabel/hottype", new Route() {
			@Override
			public Object handle(Req r) {
				// the work details, the most held by talents first
				List<JSONObject> list = new ArrayList<JSONObject>();
				// Starts at 1 to skip the empty slot 0.
				for (int i = 1; i < DETAILS.length; i++) {
					list.add(json("id", i, "shortname", DETAILS[i]));
				}
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						// Descending by holder count; holders rescans every talent on each
						// comparison. Collections.sort is stable, so ties keep detail-id order.
						return holders(b.optString("id")) - holders(a.optString("id"));
					}
				});
				return new JSONArray(list);
			}
		});
		MokoServer.route("POST", "/mtb/search", new Route() {
			@Override
			public Object handle(Req r) {
				for (String key : new String[] { "height_begin", "height_end", "shape1_begin", "shape1_end" }) {
					// Digits only, empty allowed, so within's parseInt never meets a sign or
					// letter.
					if (!r.str(key).matches("[0-9]*")) {
						throw new Fail(400, "400");
					}
				}
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject u : TabRoutes.talents("")) {
					if (matches(u, r)) {
						list.add(found(u));
					}
				}
				// Ten hits a page, the page chosen by the request through TabRoutes.page.
				return new JSONArray(TabRoutes.page(list, r, 10));
			}
		});
		MokoServer.route("POST", "/mtb/search/nickname/tips", new Route() {
			@Override
			public Object handle(Req r) {
				String name = r.str("nickname").trim();
				JSONArray a = new JSONArray();
				for (JSONObject u : TabRoutes.talents("")) {
					// Substring match on the trimmed name; an empty name gives no tips, and hits
					// after the tenth are dropped.
					if (name.length() > 0 && u.optString("nickname").contains(name) && a.length() < TIPS) {
						a.put(found(u));
					}
				}
				return a;
			}
		});
		MokoServer.route("GET", "/main/city", new Route() {
			@Override
			public Object handle(Req r) {
				// the cities of the published jobs, newest first
				Set<String> cities = new LinkedHashSet<String>();
				for (JSONObject job : TabRoutes.newestJobs()) {
					if (job.optString("area").length() > 0) {
						cities.add(job.optString("area"));
					}
				}
				return new JSONArray(cities);
			}
		});
	}

	/**
	 * The number of talents holding a tag of this detail, which ranks the hot labels.
	 */
	static int holders(String detail) {
		int n = 0;
		for (JSONObject u : TabRoutes.talents("")) {
			if (hasDetail(u, detail)) {
				n++;
			}
		}
		return n;
	}
}
