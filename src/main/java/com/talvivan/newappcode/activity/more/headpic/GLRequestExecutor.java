/*
 * Runs submitted tasks in the background on one static fixed pool of fifteen threads shared by
 * every caller; extra tasks wait in the pool's queue.
 */
package com.talvivan.newappcode.activity.more.headpic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {

	private final static int THREAD_NUMBER = 15;

	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);
	
	
	public static void doAsync(Runnable command){
		threadPool.execute(command);
	}
}
