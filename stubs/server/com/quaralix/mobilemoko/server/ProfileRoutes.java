/*
 * Server stand-in, own-profile part: the picture of each user's QR code at /qrcode/{key} (the key is
 * the last segment of the user's "qrcode" link). The picture stands in for a real QR code: a grid
 * of black and white squares drawn from the key's hash, the same for the same key; it is not
 * scannable.
 */
package com.quaralix.mobilemoko.server;

import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

final class ProfileRoutes {
	/** squares per side and pixels per square */
	static final int MODULES = 16;
	static final int SCALE = 4;

	private ProfileRoutes() {
	}

	static byte[] qrcodePicture(String key) throws Exception {
		byte[] bits = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		BufferedImage image = new BufferedImage(MODULES * SCALE, MODULES * SCALE, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < MODULES * SCALE; y++) {
			for (int x = 0; x < MODULES * SCALE; x++) {
				int module = (y / SCALE) * MODULES + x / SCALE;
				boolean black = (bits[module / 8] >> (module % 8) & 1) == 1;
				image.setRGB(x, y, black ? 0xff000000 : 0xffffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static void register() {
		MokoServer.route("GET", "/qrcode/{key}", new Route() {
			@Override
			public Object handle(Req r) throws Exception {
				r.replyType = "image/png";
				return qrcodePicture(r.var("key"));
			}
		});
	}
}
