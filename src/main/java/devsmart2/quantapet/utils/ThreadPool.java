package devsmart2.quantapet.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fixed number of worker threads that run the given tasks in order of submission.
 */
public class ThreadPool {

	private final ExecutorService mExecutor;

	private ThreadPool(int numThreads) {
		mExecutor = Executors.newFixedThreadPool(numThreads);
	}

	public static ThreadPool createThreadPool(int numThreads) {
		return new ThreadPool(numThreads);
	}

	public void execute(Runnable task) {
		mExecutor.execute(task);
	}
}
