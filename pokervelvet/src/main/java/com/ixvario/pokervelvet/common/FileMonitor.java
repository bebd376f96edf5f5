/*
 * Watches files through one shared daemon timer and calls a listener whenever a watched file's
 * modification time differs from the last one seen. Callers register through the single instance;
 * each file name maps to at most one scheduled task, and registering a file again cancels its
 * earlier task.
 */
package com.ixvario.pokervelvet.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that checks files periodically and tells their listeners when a file's modification time changes
 */
public final class FileMonitor {

	private static Logger trace = LoggerFactory.getLogger(FileMonitor.class);

	/**
	 * Created eagerly when the class loads, so every caller shares the one timer and task map.
	 */
	private static final FileMonitor instance = new FileMonitor();

	/**
	 * Daemon thread, so a pending check never keeps the JVM from exiting.
	 */
	private final Timer timer = new Timer("FileMonitor", true);
	/**
	 * File name to its current task; guarded by the synchronized add method.
	 */
	private final Map<String, TimerTask> tasks = new HashMap<>();

	private FileMonitor() {
	}

	public static FileMonitor getInstance() {
		return instance;
	}

	/**
	 * Checks the file every period milliseconds; adding a listener for the same file again replaces the earlier check
	 */
	public synchronized void addFileChangeListener(FileChangeListener listener, String fileName, long period) throws FileNotFoundException {
		File file = new File(fileName);
		if (!file.exists()) {
			throw new FileNotFoundException("File not found: " + fileName);
		}
		// The task starts from the time read now, so a file that is unchanged at the first check
		// does not fire.
		TimerTask task = new FileMonitorTask(listener, fileName, file.lastModified());
		// put returns the task it replaced, which is cancelled so the old listener stops being
		// called.
		TimerTask old = tasks.put(fileName, task);
		if (old != null) {
			old.cancel();
		}
		timer.schedule(task, period, period);
		trace.debug("FileMonitor addFileChangeListener() - fileName={}, period={}", fileName, period);
	}

	private static class FileMonitorTask extends TimerTask {
		private final FileChangeListener listener;
		private final String fileName;
		private long lastModified;

		FileMonitorTask(FileChangeListener listener, String fileName, long lastModified) {
			this.listener = listener;
			this.fileName = fileName;
			this.lastModified = lastModified;
		}

		@Override
		public void run() {
			// File.lastModified returns 0 for a missing file, so deleting a watched file fires the
			// listener once.
			long modified = new File(fileName).lastModified();
			if (modified != lastModified) {
				lastModified = modified;
				listener.fileChanged(fileName);
			}
		}
	}
}
