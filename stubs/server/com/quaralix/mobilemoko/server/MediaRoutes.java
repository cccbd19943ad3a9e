/*
 * Server stand-in, media part: the user's cloud albums (create, list, open, add, delete and move
 * photos), the user's shows (categories, create, list, add and delete photos; a show is also put
 * into TabRoutes.SHOWS, so the discover tab features it), the portfolio and the personal video
 * (kept in the user's profile, AccountRoutes.USERS, which "/me/" answers), and the work-circle
 * timeline (posts, cover, likes and replies on posts and on shows, and the notices of new ones on
 * the caller's posts). Everything is kept in memory and each reply is computed from what was sent
 * before.
 */
package com.quaralix.mobilemoko.server;

import static com.quaralix.mobilemoko.server.MokoServer.json;

import com.quaralix.mobilemoko.server.MokoServer.Fail;
import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class MediaRoutes {

	/** cloud albums {galleryid, userid, title, items [{itemid, type, thumb, src}]}, oldest first */
	static final List<JSONObject> ALBUMS = new ArrayList<JSONObject>();
	/** work-circle posts (TimeLine: statusid, authorid, nickname, logourl, text, pubtime, photos, like, reply) */
	static final List<JSONObject> TIMELINE = new ArrayList<JSONObject>();
	/** show categories {typeid, classname} */
	static final JSONArray SHOW_TYPES = MokoServer.array(json("typeid", 1, "classname", "人像"),
			json("typeid", 2, "classname", "时尚"), json("typeid", 3, "classname", "商业"), json("typeid", 4, "classname", "街拍"));
	private static int seq;

	private MediaRoutes() {
	}

	private static String next() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private static String id(JSONObject u) {
		return String.valueOf(u.optInt("id"));
	}

	/** The caller's album with this id; 404 when it is not the caller's. */
	private static JSONObject album(Req r, String galleryid) {
		String me = id(AccountRoutes.me(r));
		for (JSONObject a : ALBUMS) {
			if (a.optString("galleryid").equals(galleryid) && a.optString("userid").equals(me)) {
				return a;
			}
		}
		throw new Fail(404, "404");
	}

	/** Items [{type, thumb, src}] as sent, each given an item id. */
	private static void addItems(JSONArray into, JSONArray sent) throws Exception {
		if (sent == null || sent.length() == 0) {
			throw new Fail(400, "400");
		}
		for (int i = 0; i < sent.length(); i++) {
			JSONObject s = sent.getJSONObject(i);
			String src = s.optString("src");
			into.put(json("itemid", next(), "type", s.optString("type", "1"), "thumb", s.optString("thumb", src), "src", src));
		}
	}

	/** Removes the item with this id from items; it, or 404. */
	private static JSONObject removeItem(JSONArray items, String itemid) {
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.optJSONObject(i);
			if (it.optString("itemid").equals(itemid)) {
				items.remove(i);
				return it;
			}
		}
		throw new Fail(404, "404");
	}

	private static JSONObject cover(JSONObject a) {
		JSONArray items = a.optJSONArray("items");
		String cover = items.length() > 0 ? items.optJSONObject(0).optString("src") : "";
		return json("galleryid", a.optString("galleryid"), "title", a.optString("title"), "cover", cover);
	}

	/** The caller's show with this gallery id; 404 when it is not the caller's. */
	private static JSONObject show(Req r, String galleryid) {
		String me = id(AccountRoutes.me(r));
		for (JSONObject s : TabRoutes.SHOWS) {
			if (s.optString("galleryid").equals(galleryid) && s.optString("userid").equals(me)) {
				return s;
			}
		}
		throw new Fail(404, "404");
	}

	/** A show or a post by its id (a show's postid, a post's statusid). */
	private static JSONObject post(String id) {
		for (JSONObject s : TabRoutes.SHOWS) {
			if (String.valueOf(s.optInt("postid")).equals(id)) {
				return s;
			}
		}
		for (JSONObject t : TIMELINE) {
			if (t.optString("statusid").equals(id)) {
				return t;
			}
		}
		throw new Fail(404, "404");
	}

	private static JSONObject person(JSONObject u) {
		return json("userid", id(u), "nickname", u.optString("nickname"), "logourl", TabRoutes.picture(u));
	}

	/** Everyone's posts, newest first, the page asked for. */
	private static JSONArray allPosts(Req r) {
		List<JSONObject> list = new ArrayList<JSONObject>(TIMELINE);
		Collections.reverse(list);
		return new JSONArray(TabRoutes.page(list, r, 10));
	}

	/** A like or reply on a post of me by someone else that me was not told of yet, as a notice (TimeLineHit), or null. */
	private static JSONObject notice(JSONObject post, JSONObject entry, int type, String me) throws Exception {
		JSONObject from = type == 2 ? entry.getJSONObject("user") : entry;
		if (entry.optBoolean("told") || from.optString("userid").equals(me)) {
			return null;
		}
		entry.put("told", true);
		return json("tlid", post.optString("statusid"), "logourl", from.optString("logourl"), "nickname",
				from.optString("nickname"), "systime", entry.optString("systime"), "type", type, "text", entry.optString("text"));
	}

	static void register() {
		MokoServer.route("GET", "/cloud/gallery/list", new Route() {
			@Override
			public Object handle(Req r) {
				String me = id(AccountRoutes.me(r));
				JSONArray a = new JSONArray();
				for (JSONObject g : ALBUMS) {
					if (g.optString("userid").equals(me)) {
						a.put(cover(g));
					}
				}
				return a;
			}
		});
		MokoServer.route("GET", "/cloud/gallery/{galleryid}", new Route() {
			@Override
			public Object handle(Req r) {
				JSONObject a = album(r, r.var("galleryid"));
				return json("galleryid", a.optString("galleryid"), "title", a.optString("title"), "items", a.optJSONArray("items"));
			}
		});
		MokoServer.route("POST", "/cloud/gallery", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				if (r.str("title").trim().length() == 0) {
					throw new Fail(400, "400");
				}
				JSONArray items = new JSONArray();
				addItems(items, r.params.optJSONArray("items"));
				ALBUMS.add(json("galleryid", next(), "userid", id(u), "title", r.str("title"), "items", items));
				return null;
			}
		});
		MokoServer.route("POST", "/cloud/gallery/photos", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				addItems(album(r, r.str("galleryid")).getJSONArray("items"), r.params.optJSONArray("items"));
				return null;
			}
		});
		MokoServer.route("DELETE", "/cloud/gallery/photos", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				removeItem(album(r, r.str("galleryid")).getJSONArray("items"), r.str("itemid"));
				return null;
			}
		});
		MokoServer.route("PUT", "/cloud/gallery/photos/move", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// the photo leaves whichever of the caller's albums holds it for the target album
				JSONObject target = album(r, r.str("galleryid"));
				String me = id(AccountRoutes.me(r));
				for (JSONObject a : ALBUMS) {
					if (!a.optString("userid").equals(me)) {
						continue;
					}
					JSONArray items = a.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						if (items.getJSONObject(i).optString("itemid").equals(r.str("itemid"))) {
							target.getJSONArray("items").put(removeItem(items, r.str("itemid")));
							return null;
						}
					}
				}
				throw new Fail(404, "404");
			}
		});

		MokoServer.route("GET", "/me/moko/weblogtype", new Route() {
			@Override
			public Object handle(Req r) {
				return SHOW_TYPES;
			}
		});
		MokoServer.route("GET", "/me/moko/weblog", new Route() {
			@Override
			public Object handle(Req r) {
				// the caller's shows, newest first
				String me = id(AccountRoutes.me(r));
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject s : TabRoutes.SHOWS) {
					if (s.optString("userid").equals(me)) {
						mine.add(s);
					}
				}
				Collections.reverse(mine);
				return new JSONArray(TabRoutes.page(mine, r, 10));
			}
		});
		MokoServer.route("POST", "/me/moko/weblog", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				JSONArray photos = r.params.optJSONArray("photos");
				if (r.str("title").trim().length() == 0 || r.str("cover").length() == 0 || photos == null
						|| photos.length() == 0) {
					throw new Fail(400, "400");
				}
				JSONArray items = new JSONArray();
				for (int i = 0; i < photos.length(); i++) {
					items.put(json("itemid", next(), "type", 1, "thumb", photos.getString(i), "src", photos.getString(i)));
				}
				String id = next();
				TabRoutes.SHOWS.add(json("postid", Integer.parseInt(id), "galleryid", id, "userid", id(u), "nickname",
						u.optString("nickname"), "title", r.str("title"), "cover", r.str("cover"), "pubtime", now(),
						"happendate", r.str("happendate"), "type", r.num("type", 0), "priv", r.str("priv"), "source",
						r.str("source"), "items", items, "like_num", 0, "like", new JSONArray(), "reply", new JSONArray()));
				return null;
			}
		});
		MokoServer.route("POST", "/me/moko/weblog/photos", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// {galleryid, photos [url]} (addMokoPhotos) or {galleryid, photo url}
				JSONArray photos = r.params.optJSONArray("photos");
				if (photos == null && r.str("photo").length() > 0) {
					photos = MokoServer.array(r.str("photo"));
				}
				if (photos == null || photos.length() == 0) {
					throw new Fail(400, "400");
				}
				JSONArray items = show(r, r.str("galleryid")).getJSONArray("items");
				for (int i = 0; i < photos.length(); i++) {
					items.put(json("itemid", next(), "type", 1, "thumb", photos.getString(i), "src", photos.getString(i)));
				}
				return null;
			}
		});
		MokoServer.route("DELETE", "/me/moko/weblog/photos", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// the item by its id, or by its url (the app keeps urls as ids of photos it added)
				JSONArray items = show(r, r.str("galleryid")).getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject it = items.getJSONObject(i);
					if (it.optString("itemid").equals(r.str("itemid")) || it.optString("src").equals(r.str("itemid"))) {
						items.remove(i);
						return null;
					}
				}
				throw new Fail(404, "404");
			}
		});

		Route saveWork = new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// the portfolio as sent replaces the old one; it must keep a portrait (type 1) image
				JSONObject u = AccountRoutes.me(r);
				JSONArray sent = r.params.optJSONArray("gallery");
				JSONArray gallery = new JSONArray();
				boolean portrait = false;
				for (int i = 0; sent != null && i < sent.length(); i++) {
					JSONObject g = sent.getJSONObject(i);
					portrait |= g.optInt("type") == 1;
					gallery.put(json("type", g.optInt("type"), "large", g.optString("large"), "thumb", g.optString("large")));
				}
				if ("POST".equals(r.method)) {
					// one more image added to the portfolio
					JSONArray old = u.optJSONArray("gallery");
					for (int i = 0; old != null && i < old.length(); i++) {
						portrait |= old.getJSONObject(i).optInt("type") == 1;
						gallery.put(old.get(i));
					}
				}
				if (!portrait) {
					throw new Fail(400, "204");
				}
				u.put("gallery", gallery);
				return null;
			}
		};
		MokoServer.route("PUT", "/me/savework", saveWork);
		MokoServer.route("POST", "/me/savework", saveWork);
		MokoServer.route("POST", "/me/addvideo", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject video = r.params.optJSONObject("video");
				if (video == null || video.optString("url").length() == 0) {
					throw new Fail(400, "400");
				}
				AccountRoutes.me(r).put("video", json("url", video.optString("url"), "thumb", video.optString("thumb")));
				return null;
			}
		});

		MokoServer.route("POST", "/timeline", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONObject u = AccountRoutes.me(r);
				JSONArray photos = new JSONArray();
				JSONArray sent = r.params.optJSONArray("photos");
				for (int i = 0; sent != null && i < sent.length(); i++) {
					Object p = sent.get(i);
					photos.put(json("url", p instanceof JSONObject ? ((JSONObject) p).optString("url") : String.valueOf(p)));
				}
				if (r.str("text").trim().length() == 0 && photos.length() == 0) {
					throw new Fail(400, "400");
				}
				// a post of the work circle (source "2"); the answer is the first page of the circle
				JSONObject p = person(u);
				TIMELINE.add(json("statusid", next(), "authorid", id(u), "nickname", p.optString("nickname"), "logourl",
						p.optString("logourl"), "text", r.str("text"), "source", "2", "pubtime", now(), "addr", r.str("addr"),
						"photos", photos, "like", new JSONArray(), "reply", new JSONArray()));
				return allPosts(new Req());
			}
		});
		MokoServer.route("GET", "/timeline", new Route() {
			@Override
			public Object handle(Req r) {
				// the author's posts, newest first
				AccountRoutes.me(r);
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject t : TIMELINE) {
					if (t.optString("authorid").equals(r.str("authorid"))) {
						list.add(0, t);
					}
				}
				return new JSONArray(TabRoutes.page(list, r, 10));
			}
		});
		MokoServer.route("GET", "/timeline/all", new Route() {
			@Override
			public Object handle(Req r) {
				// everyone's posts, newest first
				AccountRoutes.me(r);
				return allPosts(r);
			}
		});
		MokoServer.route("GET", "/timeline/{timelineid}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// a post as it is, a show as a post of source "1" (its title the text, its items the photos)
				AccountRoutes.me(r);
				JSONObject p = post(r.var("timelineid"));
				if (p.has("statusid")) {
					return p;
				}
				JSONObject owner = AccountRoutes.user(p.optString("userid"));
				JSONArray photos = new JSONArray();
				JSONArray items = p.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					photos.put(json("url", items.getJSONObject(i).optString("src")));
				}
				return json("statusid", String.valueOf(p.optInt("postid")), "authorid", p.optString("userid"), "nickname",
						owner == null ? p.optString("nickname") : owner.optString("nickname"), "logourl",
						owner == null ? "" : TabRoutes.picture(owner), "text", p.optString("title"), "source", "1", "pubtime",
						p.optString("pubtime"), "addr", "", "photos", photos, "like", p.getJSONArray("like"), "reply",
						p.getJSONArray("reply"));
			}
		});
		MokoServer.route("DELETE", "/timeline", new Route() {
			@Override
			public Object handle(Req r) {
				// the author takes the post down
				String me = id(AccountRoutes.me(r));
				for (JSONObject t : TIMELINE) {
					if (t.optString("statusid").equals(r.str("timelineid")) && t.optString("authorid").equals(me)) {
						TIMELINE.remove(t);
						return null;
					}
				}
				throw new Fail(404, "404");
			}
		});
		MokoServer.route("GET", "/timeline/cover", new Route() {
			@Override
			public Object handle(Req r) {
				// the author's cover, the caller's own when no author is named
				JSONObject me = AccountRoutes.me(r);
				JSONObject author = r.str("authorid").length() == 0 ? me : AccountRoutes.user(r.str("authorid"));
				if (author == null) {
					throw new Fail(404, "404");
				}
				return json("cover", author.optString("timelinecover"), "logourl", TabRoutes.picture(author), "nickname",
						author.optString("nickname"), "nickename", author.optString("nickname"));
			}
		});
		MokoServer.route("PUT", "/timeline/cover", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				if (r.str("cover").length() == 0) {
					throw new Fail(400, "400");
				}
				AccountRoutes.me(r).put("timelinecover", r.str("cover"));
				return null;
			}
		});
		MokoServer.route("POST", "/timeline/reply", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// type "1" likes the post (once), any other type replies with the text
				JSONObject u = AccountRoutes.me(r);
				JSONObject post = post(r.str("timelineid"));
				if ("1".equals(r.str("type"))) {
					JSONArray likes = post.getJSONArray("like");
					for (int i = 0; i < likes.length(); i++) {
						if (likes.getJSONObject(i).optString("userid").equals(id(u))) {
							throw new Fail(409, "409");
						}
					}
					likes.put(json("userid", id(u), "nickname", u.optString("nickname"), "logourl", TabRoutes.picture(u),
							"systime", now()));
					post.put("like_num", likes.length());
				} else {
					if (r.str("text").trim().length() == 0) {
						throw new Fail(400, "400");
					}
					// only MP members (level 1 to 3) may comment
					if (u.optInt("level") < 1 || u.optInt("level") > 3) {
						throw new Fail(403, "403");
					}
					post.getJSONArray("reply").put(json("user", person(u), "text", r.str("text"), "systime", now()));
				}
				return null;
			}
		});
		MokoServer.route("GET", "/timeline/reply/warn", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// the likes (type 1) and replies (type 2) of others on the caller's posts not told before, newest post first
				String me = id(AccountRoutes.me(r));
				JSONArray hits = new JSONArray();
				for (int i = TIMELINE.size() - 1; i >= 0; i--) {
					JSONObject post = TIMELINE.get(i);
					for (int k = 0; post.optString("authorid").equals(me) && k < 2; k++) {
						JSONArray entries = post.getJSONArray(k == 0 ? "reply" : "like");
						for (int j = entries.length() - 1; j >= 0; j--) {
							JSONObject hit = notice(post, entries.getJSONObject(j), k == 0 ? 2 : 1, me);
							if (hit != null) {
								hits.put(hit);
							}
						}
					}
				}
				return json("reminder", hits.length() > 0 ? 1 : 0, "reply", hits);
			}
		});
		MokoServer.route("DELETE", "/timeline/reply", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				// takes back the caller's like
				String me = id(AccountRoutes.me(r));
				JSONObject post = post(r.str("timelineid"));
				JSONArray likes = post.getJSONArray("like");
				for (int i = 0; i < likes.length(); i++) {
					if (likes.getJSONObject(i).optString("userid").equals(me)) {
						likes.remove(i);
						post.put("like_num", likes.length());
						return null;
					}
				}
				throw new Fail(404, "404");
			}
		});
	}
}
