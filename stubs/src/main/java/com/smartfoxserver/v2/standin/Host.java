// Stand-in for the SmartFoxServer 2X server process (not the real product): builds the zone from the zone
// file, starts the zone extension, the web server and the service stand-ins, runs all extension code on one
// host thread, and (main) reads client commands from standard input, one a line (the README lists them).
package com.smartfoxserver.v2.standin;

import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.buddylist.BuddyListManager;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.Zone;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.extensions.SFSExtension;
import com.smartfoxserver.v2.util.TaskScheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.Services;

public class Host {
	private static final Logger log = LoggerFactory.getLogger(Host.class);

	private final ScheduledThreadPoolExecutor executor;
	private volatile Thread thread;
	private volatile Zone zone;

	private Host() {
		executor = new ScheduledThreadPoolExecutor(1, task -> thread = new Thread(task, "sfs-host"));
		executor.setRemoveOnCancelPolicy(true);
	}

	public static Host start(String zoneFilePath) {
		File file = new File(zoneFilePath).getAbsoluteFile();
		Properties settings = new Properties();
		try (Reader in = Files.newBufferedReader(file.toPath())) {
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		settings.setProperty("web.xml", file.getParentFile().toPath().resolve(settings.getProperty("web.xml")).normalize().toString());
		Host host = new Host();
		SmartFoxServer.getInstance().setTaskScheduler(new TaskScheduler(host.executor));
		try {
			host.run(() -> host.startZone(settings));
			WebServer.start(host.zone);
			Services.start(host.zone);
		} catch (RuntimeException e) {
			host.stop();
			throw e;
		}
		log.info("Zone " + host.zone.getName() + " started");
		return host;
	}

	private void startZone(Properties settings) {
		zone = new Zone(settings, this);
		for (String name : settings.getProperty("rooms.static", "").split(",")) {
			if (!name.isBlank()) {
				zone.addRoom(new Room(zone.nextRoomId(), name.trim(), "default", 10000, 0, false));
			}
		}
		zone.setBuddyListManager(new BuddyListManager(zone, settings.getProperty("buddylist.storage"), Boolean.parseBoolean(settings.getProperty("buddylist.offlineVariables"))));
		SmartFoxServer.getInstance().getZoneManager().addZone(zone);
		try {
			SFSExtension extension = (SFSExtension) Class.forName(settings.getProperty("extension")).getDeclaredConstructor().newInstance();
			extension.setParentZone(zone);
			zone.setExtension(extension);
			extension.init();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Zone extension not loaded", e);
		}
		zone.setActive(true);
	}

	// destroys the room and zone extensions, stops the web server, the services and the host thread
	public void stop() {
		WebServer.stop();
		Services.stop();
		if (zone != null) {
			run(() -> {
				zone.setActive(false);
				SmartFoxServer.getInstance().getZoneManager().removeZone(zone);
				for (Room room : zone.getRoomList()) {
					zone.getApi().removeRoom(room, false, false);
				}
				destroy(zone.getExtension());
				if (zone.getBuddyListManager() != null) {
					zone.getBuddyListManager().destroy();
				}
			});
		}
		executor.shutdownNow();
		try {
			executor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void destroy(SFSExtension extension) {
		try {
			if (extension != null) {
				extension.destroy();
			}
		} catch (Exception e) {
			log.error("Zone extension destroy failed", e);
		}
	}

	public Zone getZone() {
		return zone;
	}

	public Client client(String label) {
		return new Client(this, label);
	}

	// the caller sleeps; scheduled tasks run on the host thread meanwhile
	public void waitSeconds(double seconds) {
		try {
			Thread.sleep((long) (seconds * 1000));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void run(Runnable task) {
		call(() -> {
			task.run();
			return null;
		});
	}

	// runs the task on the host thread and waits for it
	public <T> T call(Callable<T> task) {
		// The stub runs all extension code on one thread, where SmartFoxServer 2X uses thread
		// pools. A call made from that thread runs inline, because waiting on a task queued behind
		// itself would never finish.
		try {
			if (Thread.currentThread() == thread) {
				return task.call();
			}
			return executor.submit(task).get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		Host host = start(args.length > 0 ? args[0] : "pokervelvet/config/VelvetPoker.zone.properties");
		Map<String, Client> clients = new HashMap<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
			try {
				host.command(line.trim(), clients);
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
			}
		}
		host.stop();
		System.exit(0);
	}

	private void command(String line, Map<String, Client> clients) {
		String[] w = line.split("\\s+");
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		if (w[0].equals("wait")) {
			waitSeconds(Double.parseDouble(w[1]));
			return;
		}
		Client c = clients.computeIfAbsent(w[1], this::client);
		switch (w[0]) {
		case "guest":
			c.login("", "", null);
			break;
		case "login":
			String[] l = line.split("\\s+", 5);
			c.login(w[2], w[3], SFSObject.newFromJsonData(l.length > 4 ? l[4] : "{\"registerGuest\":false}"));
			break;
		case "join":
			c.joinRoom(w[2], w.length > 3 && w[3].equals("spectator"));
			break;
		case "leave":
			c.leaveRoom(w[2]);
			break;
		case "send":
			String[] parts = line.split("\\s+", 4);
			String rest = parts.length > 3 ? parts[3] : "";
			int end = rest.startsWith("{") ? rest.lastIndexOf('}') + 1 : 0;
			String room = rest.substring(end).trim();
			c.send(w[2], SFSObject.newFromJsonData(end > 0 ? rest.substring(0, end) : "{}"), room.isEmpty() ? null : room);
			break;
		case "buddy+":
			c.addBuddy(w[2]);
			break;
		case "buddy-":
			c.removeBuddy(w[2]);
			break;
		case "logout":
			c.logout();
			break;
		case "disconnect":
			c.disconnect();
			break;
		default:
			System.out.println("unknown command: " + line);
		}
	}
}
