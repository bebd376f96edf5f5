// Stand-in for SmartFoxServer 2X (not the real product): the server singleton with its zone manager and
// the task scheduler of the running host (tasks run on the host thread).
package com.smartfoxserver.v2;

import com.smartfoxserver.v2.entities.managers.ZoneManager;
import com.smartfoxserver.v2.util.TaskScheduler;

public class SmartFoxServer {
	private static final SmartFoxServer INSTANCE = new SmartFoxServer();

	private final ZoneManager zoneManager = new ZoneManager();
	private volatile TaskScheduler taskScheduler;

	public static SmartFoxServer getInstance() {
		return INSTANCE;
	}

	public ZoneManager getZoneManager() {
		return zoneManager;
	}

	/**
	 * Null until the host sets it, unlike SmartFoxServer 2X, whose running server supplies one.
	 */
	public TaskScheduler getTaskScheduler() {
		return taskScheduler;
	}

	// host use
	public void setTaskScheduler(TaskScheduler taskScheduler) {
		this.taskScheduler = taskScheduler;
	}
}
