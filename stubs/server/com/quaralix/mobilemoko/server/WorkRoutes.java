/*
 * Server stand-in, work part: publishing, editing and ending jobs (kept in TabRoutes.JOBS, so the
 * tab screen lists them), the job list with its filters, a job's detail as the caller sees it,
 * applying, the publisher's list of own jobs with the applicants, the model's own applications and
 * its answers (agree, stop, ask for payment, rate, complain), and the status of an application to a
 * recruitment (1 报名, 2 待定, 3 淘汰, 4 录用), which the order hub reads (GET /job/status) and the
 * publisher sets from the hub's first tab (POST /job/status). Applications live in APPLIES by id.
 * Also bookings of a talent (reservations: result 1 new, 4 accepted, 5 declined, 6 order drawn up)
 * and the pending messages these events leave in AccountRoutes.MESSAGES.
 */
package com.quaralix.mobilemoko.server;

import static com.quaralix.mobilemoko.server.MokoServer.json;

import com.quaralix.mobilemoko.server.MokoServer.Fail;
import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

final class WorkRoutes {

	/** applications by id: {id, workid, userid, status} */
	static final Map<Integer, JSONObject> APPLIES = new LinkedHashMap<Integer, JSONObject>();
	/** city names by id, read from the app's own area list */
	static final Map<String, String> CITY_NAMES = new HashMap<String, String>();
	/** reservations by id: {id, fromuser, modelid, startdate, enddate, cityid, city, price, intro, result, apply_time, orderid} */
	static final Map<Integer, JSONObject> RESERVES = new LinkedHashMap<Integer, JSONObject>();
	private static int nextReserve = 1;
	private static int nextJob = 1;
	private static int nextApply = 1;

	static {
		try {
			JSONArray provinces = new JSONArray(new String(Files.readAllBytes(new File("src/main/res/raw/areas").toPath()), "UTF-8"));
			for (int i = 0; i < provinces.length(); i++) {
				JSONArray cities = provinces.getJSONObject(i).getJSONArray("citys");
				CITY_NAMES.put(provinces.getJSONObject(i).getString("id"), provinces.getJSONObject(i).getString("name"));
				for (int j = 0; j < cities.length(); j++) {
					CITY_NAMES.put(cities.getJSONObject(j).getString("id"), cities.getJSONObject(j).getString("name"));
				}
			}
		} catch (Exception e) {
			MokoServer.log("no area list: " + e);
		}
	}

	private WorkRoutes() {
	}

	/** The application named by worktype 1 (a recruitment) and applyreserveid; refuses with 404. */
	private static JSONObject application(Req r) {
		JSONObject a = r.str("worktype").equals("1") ? APPLIES.get(r.num("applyreserveid", 0)) : null;
		if (a == null) {
			throw new Fail(404, "404");
		}
		return a;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	static JSONObject job(long id) {
		for (JSONObject j : TabRoutes.JOBS) {
			if (j.optLong("id") == id) {
				return j;
			}
		}
		throw new Fail(404, "404");
	}

	/** The caller's own job named by key; refuses a job of someone else with 403. */
	private static JSONObject myJob(Req r, String key) {
		JSONObject j = job(r.num(key, 0));
		if (j.optInt("userid") != AccountRoutes.me(r).optInt("id")) {
			throw new Fail(403, "403");
		}
		return j;
	}

	/** Days from start to end ("yyyy-M-d"), both counted; 0 when a date is unreadable. */
	private static int days(String start, String end) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
			f.setLenient(false);
			return (int) TimeUnit.MILLISECONDS.toDays(f.parse(end.replace('.', '-')).getTime()
					- f.parse(start.replace('.', '-')).getTime()) + 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Writes the fields a publisher sends (PUT and POST /job) into the job; refuses a job without title or dates. */
	private static void fill(JSONObject j, Req r) throws Exception {
		if (r.str("title").trim().length() == 0 || days(r.str("start"), r.str("end")) < 1) {
			throw new Fail(400, "400");
		}
		for (String k : new String[] { "title", "desc", "tag", "label", "start", "end" }) {
			j.put(k, r.str(k));
		}
		// a height bound not sent is no bound ("0")
		j.put("height_begin", r.str("height_begin").length() == 0 ? "0" : r.str("height_begin"));
		j.put("height_end", r.str("height_end").length() == 0 ? "0" : r.str("height_end"));
		j.put("gender", r.num("gender", 2));
		j.put("mcount", r.num("mcount", 0));
		j.put("pricecount", r.num("pricecount", 0));
		j.put("provexpense", r.num("provexpense", 0));
		j.put("place_cityid", r.str("place_cityid"));
		String city = CITY_NAMES.get(r.str("place_cityid"));
		j.put("area", city == null ? "" : city);
		JSONArray keywords = r.params.optJSONArray("keywords");
		j.put("keywords", keywords == null ? new JSONArray() : keywords);
		JSONArray pics = r.params.optJSONArray("pics");
		j.put("pics", pics == null ? new JSONArray() : pics);
		j.put("days", days(j.getString("start"), j.getString("end")));
		j.put("payday", j.getInt("days"));
		j.put("paysum", (long) j.getInt("pricecount") * j.getInt("mcount"));
	}

	/** The user's application to the job, or null. */
	static JSONObject applicationOf(long jobid, int userid) {
		for (JSONObject a : APPLIES.values()) {
			if (a.optLong("workid") == jobid && a.optInt("userid") == userid) {
				return a;
			}
		}
		return null;
	}

	/** The model's view of its application (WorkInfo status and flag), from the publisher's choice and its own answers. */
	static int[] modelState(JSONObject a) {
		if (a == null) {
			return new int[] { 0, 0 };
		}
		if (a.has("mstatus")) {
			return new int[] { a.optInt("mstatus"), a.optInt("mflag") };
		}
		switch (a.optInt("status")) {
		case 2:
			return new int[] { 2, 12 };
		case 3:
			return new int[] { 1, 11 };
		case 4:
			return new int[] { 3, 22 };
		default:
			return new int[] { 1, 0 };
		}
	}

	/** The job as the caller sees it: its own application's status, the picture URLs as a list. */
	static JSONObject forUser(JSONObject j, int userid) throws Exception {
		JSONObject o = new JSONObject(j.toString());
		JSONObject a = applicationOf(j.getLong("id"), userid);
		int[] state = modelState(a);
		o.put("status", state[0]);
		o.put("flag", state[1]);
		if (a != null) {
			for (String k : new String[] { "assess", "assessLevel", "myassess", "myassessLevel" }) {
				if (a.has(k)) {
					o.put(k, a.get(k));
				}
			}
		}
		JSONArray url = new JSONArray();
		for (int i = 0; i < j.getJSONArray("pics").length(); i++) {
			url.put(j.getJSONArray("pics").getJSONObject(i).optString("large"));
		}
		o.put("url", url);
		return o;
	}

	/** The job as a row of the publisher's lists (PublishedWorkInfo: no pics, counts of applicants). */
	static JSONObject published(JSONObject j) throws Exception {
		JSONObject o = new JSONObject(j.toString());
		o.remove("pics");
		o.remove("keywords");
		int applied = 0;
		int employed = 0;
		for (JSONObject a : APPLIES.values()) {
			if (a.optLong("workid") == j.getLong("id")) {
				applied++;
				employed += a.optInt("status") == 4 ? 1 : 0;
			}
		}
		o.put("applyCount", applied);
		o.put("employCount", employed);
		return o;
	}

	/** The model's application as it is asked to act on it (workid), refusing with 404. */
	private static JSONObject myApplication(Req r) {
		JSONObject a = applicationOf(r.num("workid", 0), AccountRoutes.me(r).optInt("id"));
		if (a == null) {
			throw new Fail(404, "404");
		}
		return a;
	}

	/** Moves the model's application from state from (status, or status and flag) to the given one; 400 otherwise. */
	private static void move(JSONObject a, int[] from, int status, int flag) throws Exception {
		int[] state = modelState(a);
		if (state[0] != from[0] || (from.length > 1 && state[1] != from[1])) {
			throw new Fail(400, "400");
		}
		a.put("mstatus", status);
		a.put("mflag", flag);
	}

	/** The model's application status in the "my works" grid: 2 applied, 3 hired, 4 to be paid, 5 to rate, 6 done, 7 not hired. */
	static int myApplyStatus(JSONObject a) {
		int[] state = modelState(a);
		if (state[0] == 1 && state[1] == 11) {
			return 7;
		}
		switch (state[0]) {
		case 3:
		case 4:
			return 3;
		case 5:
			return 4;
		case 7:
			return a.has("myassess") ? 6 : 5;
		default:
			return 2;
		}
	}

	/** Leaves a pending message for touser about an object (objtype 1 job, 2 reservation, 3 order). */
	static void message(int touser, JSONObject from, String title, String content, int objtype, long objid,
			int applyreserveid, int worktype) {
		AccountRoutes.MESSAGES.add(json("id", AccountRoutes.MESSAGES.size() + 1, "touserid", String.valueOf(touser), "readed", 0,
				"fromuserid", from.optInt("id"), "nickname", from.optString("nickname"), "logourl", TabRoutes.picture(from),
				"title", title, "content", content, "pubdate", now(), "objtype", objtype, "objid", objid, "type", 0,
				"applyreserveid", applyreserveid, "worktype", worktype));
	}

	/** The reservation named by id that the caller is a party of; 404 / 403 otherwise. */
	static JSONObject reserve(Req r, int id) {
		JSONObject o = RESERVES.get(id);
		if (o == null) {
			throw new Fail(404, "404");
		}
		int me = AccountRoutes.me(r).optInt("id");
		if (o.optInt("fromuser") != me && o.optInt("modelid") != me) {
			throw new Fail(403, "403");
		}
		return o;
	}

	/** The tab of the publisher's reservations list: 1 waiting or declined, 2 accepted, 3 ordered, 4 order done. */
	static int reserveTab(JSONObject v) {
		switch (v.optInt("result")) {
		case 4:
			return 2;
		case 6:
			JSONObject o = MoneyRoutes.ORDERS.get(v.optInt("orderid"));
			return o != null && o.optInt("status") == MoneyRoutes.FINISHED ? 4 : 3;
		default:
			return 1;
		}
	}

	/** A reservation in the model's "my works" grid: 1 new, 3 accepted or ordered, 6 done, 7 declined. */
	static int myReserveStatus(JSONObject v) {
		switch (v.optInt("result")) {
		case 1:
			return 1;
		case 5:
			return 7;
		case 6:
			JSONObject o = MoneyRoutes.ORDERS.get(v.optInt("orderid"));
			return o != null && o.optInt("status") == MoneyRoutes.FINISHED ? 6 : 3;
		default:
			return 3;
		}
	}

	static void register() {
		MokoServer.route("GET", "/job/status", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				return json("status", application(r).getInt("status"));
			}
		});
		MokoServer.route("POST", "/job/status", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				AccountRoutes.me(r);
				JSONObject a = application(r);
				int status = r.num("status", 0);
				if (status < 1 || status > 4) {
					throw new Fail(400, "400");
				}
				a.put("status", status);
				return null;
			}
		});
		MokoServer.route("PUT", "/job", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject me = AccountRoutes.me(r);
				JSONObject j = json("id", nextJob++, "userid", me.getInt("id"), "pubtime", now(), "recruitstatus", 1,
						"type", 1, "unitcount", 1, "ended", false);
				fill(j, r);
				TabRoutes.JOBS.add(j);
				return null;
			}
		});
		MokoServer.route("POST", "/job", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				fill(myJob(r, "id"), r);
				return null;
			}
		});
		MokoServer.route("POST", "/job/end", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				myJob(r, "id").put("ended", true);
				return null;
			}
		});
		MokoServer.route("GET", "/work", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject me = AccountRoutes.user(r.userid == null ? "" : r.userid);
				return forUser(job(r.num("workid", 0)), me == null ? 0 : me.getInt("id"));
			}
		});
		MokoServer.route("POST", "/work/list", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String jobtype = r.str("jobtype").length() > 0 && !r.str("jobtype").equals("0") ? r.str("jobtype")
						: r.str("imagetypekey");
				String keyword = r.str("keyword").trim();
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject j : TabRoutes.newestJobs()) {
					if (j.optBoolean("ended") || (jobtype.length() > 0 && !jobtype.equals(j.optString("label")))
							|| (keyword.length() > 0 && (j.optString("title") + j.optString("desc") + j.optString("tag")
									+ j.optString("area")).indexOf(keyword) < 0)
							|| (r.str("gender").length() > 0 && !r.str("gender").equals("2") && r.num("gender", 2) != j.optInt("gender"))
							|| (r.str("cityid").length() > 0 && !r.str("cityid").equals(j.optString("place_cityid")))) {
						continue;
					}
					list.add(j);
				}
				final String sort = r.str("type").equals("2") ? "pricecount" : r.str("type").equals("3") ? "mcount" : null;
				if (sort != null) {
					Collections.sort(list, new Comparator<JSONObject>() {
						@Override
						public int compare(JSONObject a, JSONObject b) {
							return b.optInt(sort) - a.optInt(sort);
						}
					});
				}
				JSONObject me = AccountRoutes.user(r.userid == null ? "" : r.userid);
				JSONArray a = new JSONArray();
				for (JSONObject j : TabRoutes.page(list, r, 10)) {
					a.put(forUser(j, me == null ? 0 : me.getInt("id")));
				}
				return a;
			}
		});
		MokoServer.route("POST", "/work/apply", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject me = AccountRoutes.me(r);
				JSONObject j = job(r.num("workid", 0));
				if (j.optBoolean("ended") || j.optInt("userid") == me.getInt("id")) {
					throw new Fail(400, "400");
				}
				if (applicationOf(j.getLong("id"), me.getInt("id")) != null) {
					throw new Fail(409, "409");
				}
				int id = nextApply++;
				APPLIES.put(id, json("id", id, "workid", j.getLong("id"), "userid", me.getInt("id"), "status", 1, "time",
						now(), "orderid", 0));
				message(j.getInt("userid"), me, "报名通知", j.optString("title"), 1, j.getLong("id"), id, 1);
				return null;
			}
		});
		MokoServer.route("POST", "/job/list", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				int me = AccountRoutes.me(r).getInt("id");
				JSONArray a = new JSONArray();
				for (JSONObject j : TabRoutes.newestJobs()) {
					if (j.getInt("userid") == me && !j.optBoolean("ended") && j.optInt("recruitstatus") == r.num("recruitstatus", 1)
							&& j.optString("title").indexOf(r.str("title").trim()) >= 0) {
						a.put(published(j));
					}
				}
				return a;
			}
		});
		MokoServer.route("GET", "/job/historylist", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject j : TabRoutes.newestJobs()) {
					if (String.valueOf(j.getInt("userid")).equals(r.str("fromuserid"))) {
						list.add(published(j));
					}
				}
				return new JSONArray(TabRoutes.page(list, r, 3));
			}
		});
		MokoServer.route("GET", "/apply/number/{jobid}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				r.params.put("jobid", r.var("jobid"));
				JSONObject j = myJob(r, "jobid");
				int[] counts = new int[5];
				for (JSONObject a : APPLIES.values()) {
					if (a.optLong("workid") == j.getLong("id")) {
						counts[a.optInt("status")]++;
					}
				}
				return json("1", counts[1], "2", counts[2], "3", counts[3], "4", counts[4]);
			}
		});
		MokoServer.route("GET", "/apply/list/{jobid}/{status}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				r.params.put("jobid", r.var("jobid"));
				JSONObject j = myJob(r, "jobid");
				JSONArray list = new JSONArray();
				for (JSONObject a : APPLIES.values()) {
					if (a.optLong("workid") == j.getLong("id") && String.valueOf(a.optInt("status")).equals(r.var("status"))) {
						JSONObject u = AccountRoutes.USERS.get(a.getInt("userid"));
						list.put(json("logo", TabRoutes.picture(u), "nickname", u.optString("nickname"), "work_place",
								u.optString("area"), "time", a.optString("time"), "height", u.optInt("height"), "weight",
								u.optInt("weight"), "bust", u.optInt("bust"), "waist", u.optInt("waist"), "hips", u.optInt("hips"),
								"orderCount", 0, "servicePercentage", 0.0, "proPercentage", 0.0, "userid", u.getInt("id"),
								"orderid", a.optInt("orderid"), "jobid", j.getInt("id"), "applyid", a.getInt("id")));
					}
				}
				return list;
			}
		});
		MokoServer.route("POST", "/me/work/agree", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				move(myApplication(r), new int[] { 3, 22 }, 4, 37);
				return null;
			}
		});
		MokoServer.route("POST", "/me/work/stop", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				move(myApplication(r), new int[] { 3, 22 }, 3, 36);
				return null;
			}
		});
		MokoServer.route("POST", "/me/work/applypayment", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				move(myApplication(r), new int[] { 4 }, 5, 0);
				return null;
			}
		});
		MokoServer.route("POST", "/me/work/assess", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject a = myApplication(r);
				if (modelState(a)[0] != 7) {
					throw new Fail(400, "400");
				}
				a.put("myassess", r.str("assess"));
				a.put("myassessLevel", r.str("level"));
				return null;
			}
		});
		MokoServer.route("POST", "/me/work/oppose", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject a = myApplication(r);
				if (r.str("content").trim().length() == 0) {
					throw new Fail(400, "400");
				}
				a.put("oppose", r.str("content"));
				a.put("mstatus", 6);
				a.put("mflag", 0);
				return null;
			}
		});
		MokoServer.route("GET", "/me/works", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				int me = AccountRoutes.me(r).getInt("id");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject a : APPLIES.values()) {
					int status = modelState(a)[0];
					if (a.getInt("userid") == me && (r.num("status", 0) == 0 || r.num("status", 0) == status)) {
						list.add(0, forUser(job(a.getLong("workid")), me));
					}
				}
				return new JSONArray(TabRoutes.page(list, r, 10));
			}
		});
		MokoServer.route("GET", "/myapply/number", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				int me = AccountRoutes.me(r).getInt("id");
				int[] counts = new int[8];
				for (JSONObject a : APPLIES.values()) {
					if (a.getInt("userid") == me) {
						counts[myApplyStatus(a)]++;
					}
				}
				for (JSONObject v : RESERVES.values()) {
					if (v.getInt("modelid") == me) {
						counts[myReserveStatus(v)]++;
					}
				}
				return json("1", counts[1], "2", counts[2], "3", counts[3], "4", counts[4], "5", counts[5]);
			}
		});
		MokoServer.route("GET", "/myapply/list/{status}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				int me = AccountRoutes.me(r).getInt("id");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject a : APPLIES.values()) {
					int status = myApplyStatus(a);
					if (a.getInt("userid") == me && (r.var("status").equals("0") || r.var("status").equals(String.valueOf(status)))) {
						JSONObject j = job(a.getLong("workid"));
						list.add(0, json("status", status, "time", a.optString("time"), "topic", j.optString("title"),
								"fromuser", j.getInt("userid"), "orderid", a.optInt("orderid"), "objectid", j.getInt("id"),
								"worktype", 1, "applyid", a.getInt("id")));
					}
				}
				for (JSONObject v : RESERVES.values()) {
					int status = myReserveStatus(v);
					if (v.getInt("modelid") == me && (r.var("status").equals("0") || r.var("status").equals(String.valueOf(status)))) {
						list.add(0, json("status", status, "time", v.optString("apply_time"), "topic", "工作预约", "fromuser",
								v.getInt("fromuser"), "orderid", v.optInt("orderid"), "objectid", v.getInt("id"), "worktype", 2,
								"applyid", v.getInt("id")));
					}
				}
				return new JSONArray(TabRoutes.page(list, r, 16));
			}
		});
		MokoServer.route("POST", "/reserve", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject me = AccountRoutes.me(r);
				JSONObject model = AccountRoutes.user(r.str("targetid"));
				if (model == null || model.getInt("id") == me.getInt("id") || days(r.str("startdate"), r.str("enddate")) < 1) {
					throw new Fail(400, "400");
				}
				int id = nextReserve++;
				String city = CITY_NAMES.get(r.str("cityid"));
				RESERVES.put(id, json("id", id, "fromuser", me.getInt("id"), "modelid", model.getInt("id"), "startdate",
						r.str("startdate"), "enddate", r.str("enddate"), "cityid", r.num("cityid", 0), "city", city == null ? "不限" : city,
						"price", r.str("price"), "intro", r.str("intro"), "result", 1, "apply_time", now(), "orderid", 0));
				message(model.getInt("id"), me, "新预约", r.str("intro"), 2, id, id, 2);
				return null;
			}
		});
		MokoServer.route("GET", "/reserve/list", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				int me = AccountRoutes.me(r).getInt("id");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject v : RESERVES.values()) {
					if (v.getInt("fromuser") == me && reserveTab(v) == r.num("status", 1)) {
						JSONObject model = AccountRoutes.USERS.get(v.getInt("modelid"));
						JSONObject row = new JSONObject(v.toString());
						row.put("logourl", TabRoutes.picture(model));
						row.put("realname", model.optString("nickname"));
						list.add(0, row);
					}
				}
				return new JSONArray(TabRoutes.page(list, r, 10));
			}
		});
		MokoServer.route("GET", "/reserve/{id}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				return MokoServer.array(reserve(r, Integer.parseInt(r.var("id"))));
			}
		});
		MokoServer.route("POST", "/reserve/status", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject v = reserve(r, r.num("id", 0));
				JSONObject me = AccountRoutes.me(r);
				int result = r.num("result", 0);
				if (v.getInt("modelid") != me.getInt("id") || v.getInt("result") != 1 || (result != 4 && result != 5)) {
					throw new Fail(400, "400");
				}
				v.put("result", result);
				message(v.getInt("fromuser"), me, result == 4 ? "预约已接受" : "预约被拒绝", v.optString("intro"), 2, v.getInt("id"),
						v.getInt("id"), 2);
				return null;
			}
		});
		MokoServer.route("GET", "/message/new", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String me = String.valueOf(AccountRoutes.me(r).getInt("id"));
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject m : AccountRoutes.MESSAGES) {
					if (me.equals(m.optString("touserid"))) {
						list.add(0, m);
					}
				}
				return new JSONArray(TabRoutes.page(list, r, 12));
			}
		});
		MokoServer.route("POST", "/upreaded", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String me = String.valueOf(AccountRoutes.me(r).getInt("id"));
				for (JSONObject m : AccountRoutes.MESSAGES) {
					if (m.optInt("id") == r.num("id", 0) && me.equals(m.optString("touserid"))) {
						m.put("readed", 1);
						return null;
					}
				}
				throw new Fail(404, "404");
			}
		});
	}
}
