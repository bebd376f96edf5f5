// Starts and stops the stand-ins for the outside services (Apple receipt check, Google OAuth and
// Google Play purchases, Facebook profile picture) on the ports the zone file names.
package standin;

import com.smartfoxserver.v2.entities.Zone;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Services {
	public static void start(Zone zone) {
		try {
			AppleStore.start(Integer.parseInt(zone.getSetting("standin.apple.port")));
			GooglePlay.start(Integer.parseInt(zone.getSetting("standin.google.port")));
			FacebookGraph.start(Integer.parseInt(zone.getSetting("standin.facebook.port")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void stop() {
		AppleStore.stop();
		GooglePlay.stop();
		FacebookGraph.stop();
	}
}
