/*
 * A one-method helper that hands an AsyncTask and its parameters to AsyncTask's shared
 * THREAD_POOL_EXECUTOR.
 */
package net.dravafen.papertrell.baselibrary;

import android.os.AsyncTask;

public class AsyncTaskExecutor {

	/**
	 * Runs the task on the shared thread pool, so it does not wait behind other tasks the way
	 * AsyncTask.execute does.
	 */
	@SafeVarargs
	public static <P> void executeConcurrently(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
