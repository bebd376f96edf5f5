// Stand-in for SmartFoxServer 2X (not the real product): schedules tasks on the host thread. A task's
// exception is logged; cancel never interrupts the host thread (a task may cancel its own future).
package com.smartfoxserver.v2.util;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedules each task through the given executor and hands back a wrapper future, and because the
 * wrapper catches every Throwable, that future's get() returns null normally even when the task
 * threw, where a plain ScheduledExecutorService future would throw ExecutionException.
 */
public class TaskScheduler {
	private static final Logger log = LoggerFactory.getLogger(TaskScheduler.class);

	private final ScheduledExecutorService executor;

	public TaskScheduler(ScheduledExecutorService executor) {
		this.executor = executor;
	}

	public ScheduledFuture<?> schedule(Runnable task, int delay, TimeUnit unit) {
		return new Task(executor.schedule(() -> {
			try {
				task.run();
			} catch (Throwable e) {
				log.error("Scheduled task failed: " + task, e);
			}
		}, delay, unit));
	}

	private static class Task implements ScheduledFuture<Object> {
		private final ScheduledFuture<?> future;

		Task(ScheduledFuture<?> future) {
			this.future = future;
		}

		public boolean cancel(boolean mayInterruptIfRunning) {
			return future.cancel(false);
		}

		public boolean isCancelled() {
			return future.isCancelled();
		}

		public boolean isDone() {
			return future.isDone();
		}

		public Object get() throws InterruptedException, ExecutionException {
			return future.get();
		}

		public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			return future.get(timeout, unit);
		}

		public long getDelay(TimeUnit unit) {
			return future.getDelay(unit);
		}

		public int compareTo(Delayed other) {
			return future.compareTo(other);
		}
	}
}
