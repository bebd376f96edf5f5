// Stand-in for SmartFoxServer 2X's embedded web server (not the real product): Jetty 9.4 serving the
// project's web.xml in the same process, the servlets loaded from the host's class path.
package com.smartfoxserver.v2.standin;

import com.smartfoxserver.v2.entities.Zone;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

public class WebServer {
	private static Server server;

	public static void start(Zone zone) {
		File webXml = new File(zone.getSetting("web.xml"));
		WebAppContext context = new WebAppContext();
		context.setContextPath(zone.getSetting("web.context"));
		context.setDescriptor(webXml.getAbsolutePath());
		context.setResourceBase(webXml.getParentFile().getParentFile().getAbsolutePath());
		context.setParentLoaderPriority(true);
		context.setAllowNullPathInfo(true);
		server = new Server(Integer.parseInt(zone.getSetting("web.port")));
		server.setHandler(context);
		try {
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException("Web server did not start", e);
		}
	}

	public static void stop() {
		if (server != null) {
			try {
				server.stop();
			} catch (Exception e) {
				throw new IllegalStateException("Web server did not stop", e);
			}
			server = null;
		}
	}
}
