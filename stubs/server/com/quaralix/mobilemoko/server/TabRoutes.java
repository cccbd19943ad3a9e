/*
 * Server stand-in, part of the main tab screen: the work tab's banners and hot jobs, the talent
 * tab's banner, hot categories and talent waterfall, the discover tab's featured shows, talent
 * pool and gatherings, the QR web key lookup, and the reverse geocoder the city label asks.
 * Everything is computed from what was sent before: talents are the registered users (AccountRoutes)
 * who are talents, jobs and shows are those published (the route sets that publish them add them
 * to JOBS and SHOWS).
 */
package com.quaralix.mobilemoko.server;

import static com.quaralix.mobilemoko.server.MokoServer.json;

import com.quaralix.mobilemoko.server.MokoServer.Fail;
import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class TabRoutes {

	/** published jobs as the app reads them (WorkInfo: id, title, pics [{thumb, large}], ...), oldest first */
	static final List<JSONObject> JOBS = new ArrayList<JSONObject>();
	/** published shows (ChoicenessListModel: postid, userid, title, cover, items, like, like_num, ...), oldest first */
	static final List<JSONObject> SHOWS = new ArrayList<JSONObject>();
	/** talent categories {id, shortname}; a talent's "stypes" lists the ids it picked as its work styles, "type" their names */
	static final JSONArray CATEGORIES = MokoServer.array(category(1, "样片麻豆"), category(2, "商拍模特"),
			category(3, "会展美女"), category(4, "影视艺人"), category(5, "网络红人"), category(6, "外籍模特"),
			category(7, "时尚型男"));
	/** the talent tab shows at most this many categories */
	static final int HOT_TYPES = 6;
	static final int BANNERS = 5;
	/** cities the geocoder knows: name, latitude, longitude */
	static final Object[][] CITIES = { { "北京市", 39.90, 116.40 }, { "上海市", 31.23, 121.47 }, { "广州市", 23.13, 113.26 },
			{ "深圳市", 22.54, 114.06 }, { "珠海市", 22.27, 113.58 }, { "杭州市", 30.27, 120.15 }, { "宁波市", 29.87, 121.55 },
			{ "成都市", 30.57, 104.07 }, { "绵阳市", 31.47, 104.68 } };

	private TabRoutes() {
	}

	private static JSONObject category(int id, String name) {
		return json("id", id, "shortname", name);
	}

	/** A talent: a user of the talent user type (1) or one who has applied to the talent pool. */
	static boolean isTalent(JSONObject u) {
		return u.optInt("usertype") == 1 || u.optInt("isMtb") != 0;
	}

	static boolean inCategory(JSONObject u, String id) {
		return DiscoverRoutes.hasStyle(u, id);
	}

	static String picture(JSONObject u) {
		JSONObject logo = u.optJSONObject("logo");
		if (logo == null) {
			return "";
		}
		return logo.optString("large").length() > 0 ? logo.optString("large") : logo.optString("thumb");
	}

	/** Talents, newest first, in category key ("" or "0": all). */
	static List<JSONObject> talents(String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : AccountRoutes.USERS.values()) {
			if (isTalent(u) && (key.length() == 0 || key.equals("0") || inCategory(u, key))) {
				list.add(0, u);
			}
		}
		return list;
	}

	/** Items page (1-based) of perPage from list. */
	static <T> List<T> page(List<T> list, Req r, int defPerPage) {
		int perPage = Math.max(1, r.num("per_page", defPerPage));
		int page = Math.max(1, r.num("page", 1));
		int from = Math.min(list.size(), (page - 1) * perPage);
		return list.subList(from, Math.min(list.size(), from + perPage));
	}

	static List<JSONObject> newestJobs() {
		List<JSONObject> list = new ArrayList<JSONObject>(JOBS);
		Collections.reverse(list);
		return list;
	}

	static String jobPicture(JSONObject job) {
		JSONArray pics = job.optJSONArray("pics");
		JSONObject first = pics == null ? null : pics.optJSONObject(0);
		return first == null ? "" : first.optString("large");
	}

	/** Banners: the newest jobs that have a picture, each opening its job (type "2"). */
	static JSONArray jobBanners() {
		JSONArray a = new JSONArray();
		for (JSONObject job : newestJobs()) {
			if (jobPicture(job).length() > 0 && a.length() < BANNERS) {
				a.put(json("imageUrl", jobPicture(job), "type", "2", "url", String.valueOf(job.optLong("id"))));
			}
		}
		return a;
	}

	static void register() {
		MokoServer.route("GET", "/main/banner", new Route() {
			@Override
			public Object handle(Req r) {
				return jobBanners();
			}
		});
		MokoServer.route("GET", "/main/hotjob", new Route() {
			@Override
			public Object handle(Req r) {
				return new JSONArray(page(newestJobs(), r, 10));
			}
		});
		MokoServer.route("GET", "/mtb/banner/{usertype}", new Route() {
			@Override
			public Object handle(Req r) {
				return jobBanners();
			}
		});
		MokoServer.route("GET", "/mtb/hottype", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// the categories with the most talents, ties in their own order
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < CATEGORIES.length(); i++) {
					list.add(CATEGORIES.getJSONObject(i));
				}
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return talents(b.optString("id")).size() - talents(a.optString("id")).size();
					}
				});
				return new JSONArray(list.subList(0, HOT_TYPES));
			}
		});
		MokoServer.route("POST", "/mtb/user/list/main", new Route() {
			@Override
			public Object handle(Req r) {
				JSONArray a = new JSONArray();
				for (JSONObject u : page(talents(r.str("key")), r, 18)) {
					a.put(json("userid", String.valueOf(u.optInt("id")), "coverurl", picture(u), "nickname",
							u.optString("nickname")));
				}
				return a;
			}
		});
		MokoServer.route("GET", "/mtb/talents", new Route() {
			@Override
			public Object handle(Req r) {
				JSONArray a = new JSONArray();
				for (JSONObject u : page(talents(""), r, 12)) {
					a.put(json("userid", String.valueOf(u.optInt("id")), "pic", picture(u)));
				}
				return a;
			}
		});
		MokoServer.route("GET", "/show/choiceness", new Route() {
			@Override
			public Object handle(Req r) {
				// featured: the most liked shows first, the newer first among equals
				List<JSONObject> list = new ArrayList<JSONObject>(SHOWS);
				Collections.reverse(list);
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("like_num") - a.optInt("like_num");
					}
				});
				return new JSONArray(page(list, r, 12));
			}
		});
		MokoServer.route("GET", "/focus/list", new Route() {
			@Override
			public Object handle(Req r) {
				// gatherings: the published jobs, newest first, as articles
				JSONArray a = new JSONArray();
				for (JSONObject job : page(newestJobs(), r, 12)) {
					String intro = job.optString("area") + " " + job.optString("start") + " - " + job.optString("end");
					a.put(json("focusid", job.optInt("id"), "title", job.optString("title"), "intro", intro,
							"content", "<p>" + job.optString("desc") + "</p>", "pic", jobPicture(job), "role",
							job.optString("tag")));
				}
				return a;
			}
		});
		MokoServer.route("GET", "/getuserid", new Route() {
			@Override
			public Object handle(Req r) {
				// the web key is the last segment of the user's QR code link, or the user id
				String key = r.str("userwebkey");
				for (JSONObject u : AccountRoutes.USERS.values()) {
					String qrcode = u.optString("qrcode");
					if (key.length() > 0 && (String.valueOf(u.optInt("id")).equals(key) || qrcode.endsWith("/" + key))) {
						return json("userid", u.optInt("id"));
					}
				}
				throw new Fail(404, "404");
			}
		});
		MokoServer.route("GET", "/geocoder", new Route() {
			@Override
			public Object handle(Req r) {
				// the nearest known city to "lat,lng"
				String[] at = r.str("location").split(",");
				if (at.length != 2) {
					throw new Fail(400, "400");
				}
				double lat = Double.parseDouble(at[0]);
				double lng = Double.parseDouble(at[1]);
				Object[] best = CITIES[0];
				for (Object[] c : CITIES) {
					if (distance(c, lat, lng) < distance(best, lat, lng)) {
						best = c;
					}
				}
				return json("result", json("addressComponent", json("city", best[0])));
			}
		});
	}

	private static double distance(Object[] city, double lat, double lng) {
		double dLat = (Double) city[1] - lat;
		double dLng = (Double) city[2] - lng;
		return dLat * dLat + dLng * dLng;
	}
}
