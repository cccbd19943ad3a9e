/*
 * Server stand-in, upload part (stands in for the upload host too): hands out upload tokens with a
 * fresh key, takes the upload library's multipart form POST (token, key, file) at /upload and
 * answers its JSON {key, hash, url}, and serves the stored files at /file/{key}. A file is stored
 * under its token's key, so a second file put with the same token replaces the first; the same
 * file again with the same token (the library's retry) gets the same answer. The JDK server writes header names as "X-reqid", so
 * the library, which looks for "X-Reqid", takes the reply as not its own host's: it retries once and
 * then reports status 200 with this JSON, and the app's handlers go by status and JSON.
 */
package com.quaralix.mobilemoko.server;

import com.quaralix.mobilemoko.server.MokoServer.Fail;
import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

final class UploadRoutes {

	/** token -> the key it was handed out for */
	static final Map<String, String> TOKENS = new HashMap<String, String>();
	/** key -> stored bytes */
	static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
	/** token and content hash -> the key that upload got */
	static final Map<String, String> DONE = new HashMap<String, String>();
	private static int seq;

	private UploadRoutes() {
	}

	private static String base64(byte[] data) {
		return java.util.Base64.getUrlEncoder().encodeToString(data);
	}

	/** Splits a multipart/form-data body into its parts by field name. */
	static Map<String, byte[]> multipart(Req r) throws Exception {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = r.contentType == null ? "" : r.contentType;
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes("ISO-8859-1");
		byte[] body = r.body;
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String head = new String(body, start, headEnd - start, "UTF-8");
			int n = head.indexOf("name=\"");
			if (n >= 0) {
				String name = head.substring(n + 6, head.indexOf('"', n + 6));
				int from = headEnd + 4;
				byte[] value = new byte[Math.max(0, next - 2 - from)];
				System.arraycopy(body, from, value, 0, value.length);
				parts.put(name, value);
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void register() {
		MokoServer.route("GET", "/upload/token/{type}/{ext}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				String key = r.var("type") + "_" + (++seq) + "." + r.var("ext");
				String policy = MokoServer.json("scope", "moko:" + key, "deadline", System.currentTimeMillis() / 1000 + 3600)
						.toString();
				String token = "moko:" + base64(MessageDigest.getInstance("SHA-1").digest(policy.getBytes("UTF-8"))) + ":"
						+ base64(policy.getBytes("UTF-8"));
				TOKENS.put(token, key);
				return MokoServer.json("key", key, "token", token);
			}
		});
		MokoServer.route("POST", "/upload", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				Map<String, byte[]> parts = multipart(r);
				String token = parts.containsKey("token") ? new String(parts.get("token"), "UTF-8") : "";
				byte[] file = parts.get("file");
				if (!TOKENS.containsKey(token)) {
					throw new Fail(401, MokoServer.json("error", "bad token").toString());
				}
				if (file == null) {
					throw new Fail(400, MokoServer.json("error", "file is missing").toString());
				}
				String hash = base64(MessageDigest.getInstance("SHA-1").digest(file));
				String key = DONE.get(token + hash);
				if (key == null) {
					key = parts.containsKey("key") ? new String(parts.get("key"), "UTF-8") : TOKENS.get(token);
					FILES.put(key, file);
					DONE.put(token + hash, key);
					MokoServer.log("stored " + key + " (" + file.length + " bytes)");
				}
				return MokoServer.json("key", key, "hash", hash, "url", MokoServer.base() + "/file/" + key);
			}
		});
		MokoServer.route("GET", "/file/{key}", new Route() {
			@Override
			public Object handle(Req r) {
				byte[] data = FILES.get(r.var("key"));
				if (data == null) {
					throw new Fail(404, "404");
				}
				String key = r.var("key");
				r.replyType = key.endsWith(".jpg") ? "image/jpeg" : key.endsWith(".png") ? "image/png"
						: key.endsWith(".mp4") ? "video/mp4" : key.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
				return data;
			}
		});
	}
}
