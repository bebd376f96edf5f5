// Stand-in for Facebook's Graph API profile picture (/{user}/picture), not the real service:
// answers every user's picture with a small blank JPEG.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

public class FacebookGraph {
	private static HttpServer server;

	static void start(int port) throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		byte[] picture = jpeg.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> AppleStore.send(exchange, 200, "image/jpeg", picture));
		server.start();
	}

	static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}
