/*
 * Server stand-in, own-profile part: the picture of each user's QR code at /qrcode/{key} (the key is
 * the last segment of the user's "qrcode" link). The picture is a real QR code of that link, drawn
 * with ZXing.
 */
package com.quaralix.mobilemoko.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaralix.mobilemoko.server.MokoServer.Req;
import com.quaralix.mobilemoko.server.MokoServer.Route;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

final class ProfileRoutes {
	/** pixels per side */
	static final int SIZE = 200;

	private ProfileRoutes() {
	}

	static byte[] qrcodePicture(String key) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(MokoServer.base() + "/qrcode/" + key, BarcodeFormat.QR_CODE, SIZE, SIZE);
		BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				image.setRGB(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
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
