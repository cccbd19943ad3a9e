/*
 * Server stand-in, work part: the status of an application to a recruitment (1 报名, 2 待定,
 * 3 淘汰, 4 录用), which the order hub reads (GET /job/status) and the publisher sets from the hub's
 * first tab (POST /job/status). Applications live in APPLIES by id; the route that takes a model's
 * application adds it there with status 1.
 */
package com.quaralix.mobilemoko.server;

import static com.quaralix.mobilemoko.server.MokoServer.json;

import com.quaralix.mobilemoko.server.MokoServer.Fail;
import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

final class WorkRoutes {

	/** applications by id: {id, workid, userid, status} */
	static final Map<Integer, JSONObject> APPLIES = new LinkedHashMap<Integer, JSONObject>();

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
	}
}
