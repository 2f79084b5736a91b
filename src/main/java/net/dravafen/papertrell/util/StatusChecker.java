/*
 * Timer that keeps one TimerTask per book id, so each book's periodic task can be cancelled alone
 * and the whole timer stops once none remain.
 */
package net.dravafen.papertrell.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class StatusChecker extends Timer {

	ArrayList<TimerTask> tasklist = new ArrayList<TimerTask>();
	public HashMap<String, TimerTask> bookdownloadtaskmap = new HashMap<String, TimerTask>();

	private void addTask(String bookid, TimerTask task) {

		this.bookdownloadtaskmap.put(bookid, task);
	}

	/**
	 * After stopTimer, java.util.Timer rejects further scheduling with IllegalStateException, so
	 * later work needs a new StatusChecker.
	 */
	public void endtask(String bookid) {

		TimerTask t = this.bookdownloadtaskmap.get(bookid);
		if (t != null) {
			t.cancel();
			this.bookdownloadtaskmap.remove(bookid);
		}

		if (bookdownloadtaskmap.isEmpty()) {
			this.stopTimer();
		}

	}

	public void stopTimer() {

		this.cancel();

	}

	public void schedule(String bookid, TimerTask task, long delay,
			long period) {

		this.schedule(task, delay, period);
		this.addTask(bookid, task);

	}

}
