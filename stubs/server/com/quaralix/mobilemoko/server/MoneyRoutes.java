/*
 * Server stand-in, money part: orders drawn up from a hired application (PUT /apply/order), their
 * payment records (POST /pay; a record is paid only when the pay service tells the server so,
 * POST /pay/notify, signed with the merchant key; the pay service stand-in never pays, so a record
 * stays unpaid unless a test acts as the pay service), completion and ratings of an order, and the
 * wallet: bills (a model's finished online order is its income, a withdrawal its spending), the
 * balance summed from them, payout accounts, the pay password and withdrawals.
 *
 * An order's status, as the order screen (JobDetailTab3Fragment) offers each step: 0 drawn up,
 * unpaid; 1 paid (the record settled, POST /pay/finish); 5 the talent confirmed the work done; 3
 * finished, the publisher confirmed it (from 1 or 5). The publisher rates a finished order; the
 * talent rates it once it confirmed (5) or it is finished. "evaluate" holds 1 when the talent
 * rated, 2 when the publisher rated.
 */
package com.quaralix.mobilemoko.server;

import static com.quaralix.mobilemoko.server.MokoServer.json;

import com.quaralix.mobilemoko.server.MokoServer.Fail;
import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class MoneyRoutes {

	/** orders by id: the fields the publisher sent plus id, fromuser, status, evaluate */
	static final Map<Integer, JSONObject> ORDERS = new LinkedHashMap<Integer, JSONObject>();
	/** payment records by paynum: {paynum, orderid, userid, status 1 unpaid | 2 paid | 3 cancelled} */
	static final Map<String, JSONObject> PAYMENTS = new LinkedHashMap<String, JSONObject>();
	/** bills, oldest first: {id, userid, money, jobid, name, type, time, tagtype} */
	static final List<JSONObject> BILLS = new ArrayList<JSONObject>();
	/** payout accounts by id: {accountid, userid, accounttitle, accountname, type, bank, username} */
	static final Map<Long, JSONObject> ACCOUNTS = new LinkedHashMap<Long, JSONObject>();
	static final String[] ACCOUNT_TITLES = { "", "支付宝", "银行卡" };
	static final int PAID = 1;
	static final int CONFIRMED = 5;
	static final int FINISHED = 3;
	/** the merchant key the pay service signs its notices with */
	static final String PAY_KEY = "moko-merchant-key";
	private static int nextOrder = 1;
	private static int nextPay = 1;
	private static long nextAccount = 1;

	private MoneyRoutes() {
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}

	static int balance(int userid) {
		int sum = 0;
		for (JSONObject b : BILLS) {
			if (b.optInt("userid") == userid) {
				sum += b.optInt("type") == 1 ? -b.optInt("money") : b.optInt("money");
			}
		}
		return sum;
	}

	static void bill(int userid, int money, long jobid, String name, int type) {
		BILLS.add(json("id", BILLS.size() + 1, "userid", userid, "money", money, "jobid", jobid, "name", name, "type",
				type, "time", WorkRoutes.now(), "tagtype", 0));
	}

	/** The order named by key that the caller is a party of; 404 / 403 otherwise. */
	private static JSONObject order(Req r, int id) {
		JSONObject o = ORDERS.get(id);
		if (o == null) {
			throw new Fail(404, "404");
		}
		int me = AccountRoutes.me(r).optInt("id");
		if (o.optInt("fromuser") != me && o.optInt("userid") != me) {
			throw new Fail(403, "403");
		}
		return o;
	}

	/**
	 * The application named by applyreserveid: the caller's own application to that job (a
	 * model's hub names the job), else the application with that id to a job of the caller.
	 */
	private static JSONObject application(Req r) throws Exception {
		int me = AccountRoutes.me(r).getInt("id");
		JSONObject a = WorkRoutes.applicationOf(r.num("applyreserveid", 0), me);
		if (a == null) {
			a = WorkRoutes.APPLIES.get(r.num("applyreserveid", 0));
			if (a != null && WorkRoutes.job(a.optLong("workid")).optInt("userid") != me) {
				a = null;
			}
		}
		return a;
	}

	/** Deal figures of a user over the orders taken (as the model) or given (as the publisher). */
	static JSONObject trade(int userid, boolean asModel) {
		int orders = 0;
		int deals = 0;
		double money = 0;
		double service = 0;
		double pro = 0;
		int rated = 0;
		for (JSONObject o : ORDERS.values()) {
			if (o.optInt(asModel ? "userid" : "fromuser") != userid) {
				continue;
			}
			orders++;
			if (o.optInt("status") == FINISHED) {
				deals++;
				money += o.optDouble("price_end", 0);
			}
			if ((o.optInt("evaluate") & 2) != 0) {
				rated++;
				service += o.optDouble("serviceEvaluation", 0);
				pro += o.optDouble("proEvaluation", 0);
			}
		}
		return json("orderCount", orders, "dealCount", deals, "dealmoney", money, "servicePercentage",
				rated == 0 ? 0.0 : service / rated, "proPercentage", rated == 0 ? 0.0 : pro / rated);
	}

	/** A rating as the stars show it: 0 to 5 in steps of 0.1. */
	private static double stars(Req r, String key) {
		return Math.max(0, Math.min(5, Math.round(r.params.optDouble(key, 0) * 10) / 10.0));
	}

	/** The talent's application behind a recruitment's order, or null for a booking's. */
	private static JSONObject applicationOf(JSONObject o) {
		return o.optLong("jobid") == 0 ? null : WorkRoutes.applicationOf(o.optLong("jobid"), o.optInt("userid"));
	}

	private static JSONObject account(Req r) {
		JSONObject a = ACCOUNTS.get((long) r.num("accountid", 0));
		if (a == null || a.optInt("userid") != AccountRoutes.me(r).optInt("id")) {
			throw new Fail(404, "404");
		}
		return a;
	}

	private static void fillAccount(JSONObject a, Req r) throws Exception {
		int type = r.num("type", 0);
		if ((type != 1 && type != 2) || r.str("accountname").trim().length() == 0 || r.str("username").trim().length() == 0) {
			throw new Fail(400, "400");
		}
		a.put("type", type);
		a.put("accounttitle", ACCOUNT_TITLES[r.num("accounttitle", type) == 1 ? 1 : 2]);
		a.put("accountname", r.str("accountname").trim());
		a.put("username", r.str("username").trim());
		a.put("bank", r.num("bank", 1));
	}

	/** Whether pass (an MD5) is the user's pay password or, while none is set, the MD5 of the login password. */
	private static boolean payPassword(JSONObject u, String pass) throws Exception {
		String set = u.optString("paypass");
		String expected = set.length() > 0 ? set : md5(u.optString("password"));
		return pass.length() > 0 && pass.equalsIgnoreCase(expected);
	}

	static void register() {
		MokoServer.route("PUT", "/apply/order", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject me = AccountRoutes.me(r);
				// a hired application of the caller's job (source 1) or an accepted reservation of the caller (source 2)
				JSONObject apply = r.str("source").equals("1") ? WorkRoutes.APPLIES.get(r.num("applyid", 0))
						: r.str("source").equals("2") ? WorkRoutes.RESERVES.get(r.num("applyid", 0)) : null;
				boolean recruit = r.str("source").equals("1");
				if (apply == null || (recruit ? apply.optInt("status") != 4
						|| WorkRoutes.job(apply.getLong("workid")).optInt("userid") != me.getInt("id")
						: apply.optInt("result") != 4 || apply.optInt("fromuser") != me.getInt("id"))
						|| apply.optInt("orderid") != 0 || r.num("price_end", -1) < 0) {
					throw new Fail(400, "400");
				}
				int id = nextOrder++;
				JSONObject o = new JSONObject(r.params.toString());
				o.put("id", id);
				o.put("fromuser", me.getInt("id"));
				o.put("userid", apply.getInt(recruit ? "userid" : "modelid"));
				o.put("jobid", recruit ? apply.getLong("workid") : 0);
				o.put("status", 0);
				o.put("evaluate", 0);
				o.put("couponMoney", 0);
				o.put("pay_way", r.num("pay_way", 0));
				o.put("ask_expense", r.num("ask_expense", 0));
				o.put("invoice_info", r.str("invoice_info"));
				String city = WorkRoutes.CITY_NAMES.get(r.str("work_place"));
				o.put("work_place", city == null ? r.str("work_place") : city);
				ORDERS.put(id, o);
				apply.put("orderid", id);
				if (!recruit) {
					apply.put("result", 6);
				}
				WorkRoutes.message(o.getInt("userid"), me, "新订单", o.optString("topic"), 3, id, apply.getInt("id"), recruit ? 1 : 2);
				return null;
			}
		});
		MokoServer.route("GET", "/apply/order/{orderid}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				return order(r, Integer.parseInt(r.var("orderid")));
			}
		});
		MokoServer.route("GET", "/getorderid", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject a = r.str("worktype").equals("1") ? application(r) : WorkRoutes.RESERVES.get(r.num("applyreserveid", 0));
				if (a == null || a.optInt("orderid") == 0) {
					throw new Fail(404, "404");
				}
				return json("orderid", a.getInt("orderid"));
			}
		});
		MokoServer.route("POST", "/apply/order/status", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// the talent confirms a paid order (5); the publisher confirms a paid or talent-confirmed one, which finishes it (3)
				JSONObject o = order(r, r.num("id", 0));
				int me = AccountRoutes.me(r).getInt("id");
				int status = r.num("status", 0);
				int now = o.optInt("status");
				if (status == CONFIRMED && me == o.getInt("userid") && now == PAID) {
					o.put("status", CONFIRMED);
				} else if (status == FINISHED && me == o.getInt("fromuser") && (now == PAID || now == CONFIRMED)) {
					o.put("status", FINISHED);
					if (o.optInt("pay_way") == 0) {
						bill(o.getInt("userid"), o.optInt("price_end"), o.optLong("jobid"), o.optString("topic"), 3);
					}
					// the recruitment behind it is done: the talent sees it so and may rate it
					JSONObject apply = applicationOf(o);
					if (apply != null) {
						apply.put("mstatus", 7);
						apply.put("mflag", 0);
					}
				} else {
					throw new Fail(400, "400");
				}
				return null;
			}
		});
		MokoServer.route("PUT", "/apply/comment", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// the publisher rates a finished order; a recruitment's application gets it as the talent's assessment
				JSONObject o = order(r, r.num("orderid", 0));
				if (AccountRoutes.me(r).getInt("id") != o.getInt("fromuser") || o.optInt("status") != FINISHED
						|| (o.optInt("evaluate") & 2) != 0) {
					throw new Fail(400, "400");
				}
				o.put("proEvaluation", stars(r, "proEvaluation"));
				o.put("serviceEvaluation", stars(r, "serviceEvaluation"));
				o.put("content", r.str("content"));
				o.put("evaluate", o.optInt("evaluate") | 2);
				JSONObject apply = applicationOf(o);
				if (apply != null) {
					apply.put("assess", r.str("content"));
					apply.put("assessLevel", String.valueOf(Math.round((o.getDouble("proEvaluation")
							+ o.getDouble("serviceEvaluation")) * 5) / 10.0));
				}
				return null;
			}
		});
		MokoServer.route("PUT", "/apply/mtbcomment", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// the talent rates an order it confirmed or that is finished; a recruitment's application keeps it as its own
				JSONObject o = order(r, r.num("orderid", 0));
				int now = o.optInt("status");
				if (AccountRoutes.me(r).getInt("id") != o.getInt("userid") || (now != CONFIRMED && now != FINISHED)
						|| (o.optInt("evaluate") & 1) != 0) {
					throw new Fail(400, "400");
				}
				o.put("evaluation", stars(r, "evaluation"));
				o.put("contentagent", r.str("content"));
				o.put("evaluate", o.optInt("evaluate") | 1);
				JSONObject apply = applicationOf(o);
				if (apply != null && !apply.has("myassess")) {
					apply.put("myassess", r.str("content"));
					apply.put("myassessLevel", String.valueOf(o.getDouble("evaluation")));
				}
				return null;
			}
		});
		MokoServer.route("POST", "/pay", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject o = order(r, r.num("orderid", 0));
				int me = AccountRoutes.me(r).getInt("id");
				if (me != o.getInt("fromuser") || o.optInt("status") != 0 || o.optInt("pay_way") != 0) {
					throw new Fail(400, "400");
				}
				String paynum = "P" + (nextPay++);
				PAYMENTS.put(paynum, json("paynum", paynum, "orderid", o.getInt("id"), "userid", me, "status", 1));
				String nonce = md5(paynum).substring(0, 16);
				String stamp = String.valueOf(System.currentTimeMillis() / 1000);
				return json("paynum", paynum, "appid", "moko", "partnerid", "moko", "prepayid", "prepay-" + paynum,
						"noncestr", nonce, "timestamp", stamp, "sign", md5(paynum + nonce + stamp).toUpperCase());
			}
		});
		MokoServer.route("GET", "/pay/status", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject p = PAYMENTS.get(r.str("paynum"));
				if (p == null) {
					throw new Fail(404, "404");
				}
				return json("status", p.getInt("status"));
			}
		});
		MokoServer.route("POST", "/pay/notify", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// the pay service's notice of a payment {paynum, total_fee, result_code, sign}, signed with the merchant key
				JSONObject p = PAYMENTS.get(r.str("paynum"));
				String sign = md5("paynum=" + r.str("paynum") + "&total_fee=" + r.str("total_fee") + "&key=" + PAY_KEY);
				if (p == null || p.getInt("status") != 1 || !"SUCCESS".equals(r.str("result_code"))
						|| !sign.equalsIgnoreCase(r.str("sign"))
						|| r.num("total_fee", -1) != ORDERS.get(p.getInt("orderid")).optInt("price_end")) {
					throw new Fail(400, "400");
				}
				p.put("status", 2);
				return null;
			}
		});
		MokoServer.route("POST", "/pay/finish", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject p = PAYMENTS.get(r.str("paynum"));
				JSONObject o = p == null ? null : ORDERS.get(p.getInt("orderid"));
				if (p == null || p.getInt("status") != 2 || o.optInt("status") != 0) {
					throw new Fail(400, "400");
				}
				o.put("status", PAID);
				return null;
			}
		});
		MokoServer.route("POST", "/pay/cancel", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject p = PAYMENTS.get(r.str("paynum"));
				if (p == null || p.getInt("status") == 2) {
					throw new Fail(400, "400");
				}
				p.put("status", 3);
				return null;
			}
		});
		MokoServer.route("GET", "/me/charge/balance", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				return json("balance", String.valueOf(balance(AccountRoutes.me(r).getInt("id"))));
			}
		});
		MokoServer.route("GET", "/me/charge/bills", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				int me = AccountRoutes.me(r).getInt("id");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject b : BILLS) {
					if (b.getInt("userid") == me) {
						list.add(0, b);
					}
				}
				r.params.put("per_page", r.num("size", 10));
				return new JSONArray(TabRoutes.page(list, r, 10));
			}
		});
		MokoServer.route("GET", "/me/charge/workouts", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				int me = AccountRoutes.me(r).getInt("id");
				JSONArray a = new JSONArray();
				for (JSONObject b : BILLS) {
					if (b.getInt("userid") == me && b.getInt("type") == 1) {
						a.put(b);
					}
				}
				return a;
			}
		});
		MokoServer.route("GET", "/me/charge/accounts", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				int me = AccountRoutes.me(r).getInt("id");
				JSONArray a = new JSONArray();
				for (JSONObject acc : ACCOUNTS.values()) {
					if (acc.getInt("userid") == me) {
						a.put(acc);
					}
				}
				return a;
			}
		});
		MokoServer.route("PUT", "/me/charge/accounts", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject a = json("accountid", nextAccount, "userid", AccountRoutes.me(r).getInt("id"));
				fillAccount(a, r);
				ACCOUNTS.put(nextAccount++, a);
				return null;
			}
		});
		MokoServer.route("POST", "/me/charge/accounts", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				fillAccount(account(r), r);
				return null;
			}
		});
		MokoServer.route("DELETE", "/me/charge/accounts", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				ACCOUNTS.remove(account(r).getLong("accountid"));
				return null;
			}
		});
		MokoServer.route("GET", "/me/charge/newpass/init", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				return json("initial", u.optString("paypass").length() > 0 ? 2 : 1, "paycode", 0);
			}
		});
		MokoServer.route("POST", "/me/charge/checkpaypass", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				if (!payPassword(AccountRoutes.me(r), r.str("oldpassword"))) {
					throw new Fail(400, "400");
				}
				return null;
			}
		});
		MokoServer.route("PUT", "/me/charge/newpass", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				if (!payPassword(u, r.str("oldpassword")) || r.str("newpassword").length() != 32
						|| r.str("newpassword").equalsIgnoreCase(md5(""))) {
					throw new Fail(400, "400");
				}
				u.put("paypass", r.str("newpassword").toLowerCase());
				return null;
			}
		});
		MokoServer.route("POST", "/me/charge/cash", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				if (u.optString("paypass").length() == 0 || !payPassword(u, r.str("password"))) {
					throw new Fail(403, "403");
				}
				JSONObject acc = account(r);
				int before = balance(u.getInt("id"));
				double amount;
				try {
					amount = Double.parseDouble(r.str("amount"));
				} catch (NumberFormatException e) {
					amount = -1;
				}
				boolean ok = amount > 0 && amount <= before && amount == Math.floor(amount);
				if (ok) {
					bill(u.getInt("id"), (int) amount, 0, acc.optString("accounttitle") + " " + acc.optString("accountname"), 1);
				}
				return json("result", ok ? "0" : "1", "balance", String.valueOf(before), "accountList", acc.optString("accountname"));
			}
		});
		MokoServer.route("GET", "/mtb/user/tradeinfo/{id}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				return trade(Integer.parseInt(r.var("id")), true);
			}
		});
		MokoServer.route("GET", "/mtb/user/agentinfo/{id}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				return trade(Integer.parseInt(r.var("id")), false);
			}
		});
		MokoServer.route("GET", "/mtb/user/tradeinfo/comment/{id}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// what the other parties wrote about the user: publishers about a model, models about a publisher
				int id = Integer.parseInt(r.var("id"));
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject o : ORDERS.values()) {
					if (o.optInt("userid") == id && (o.optInt("evaluate") & 2) != 0) {
						list.add(0, json("fromuser", AccountRoutes.USERS.get(o.getInt("fromuser")).optString("nickname"), "content",
								o.optString("content")));
					} else if (o.optInt("fromuser") == id && (o.optInt("evaluate") & 1) != 0) {
						list.add(0, json("fromuser", AccountRoutes.USERS.get(o.getInt("userid")).optString("nickname"), "content",
								o.optString("contentagent")));
					}
				}
				r.params.put("per_page", r.num("perpage", 10));
				return new JSONArray(TabRoutes.page(list, r, 10));
			}
		});
	}
}
