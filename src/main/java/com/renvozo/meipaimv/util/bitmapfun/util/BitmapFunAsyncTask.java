/*
 * Holds the shared executors and the message handling for background bitmap tasks. Three executors
 * are built once per process: a bounded pool, a one-at-a-time executor and a two-thread fixed
 * pool. A static handler takes result or progress messages and calls back into the task named in
 * the message. For a result, finish runs onCancelled or onPostExecute depending on the cancelled
 * flag, then marks the task finished.
 */
package com.renvozo.meipaimv.util.bitmapfun.util;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BitmapFunAsyncTask<Params, Progress, Result> {

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;

	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "BitmapFunAsyncTask-" + threadCount.getAndIncrement());
		}
	};

	/**
	 * Holds at most 10 waiting tasks. The pool grows past its 5 core threads, up to 128, only once
	 * this queue is full.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);

	/**
	 * With DiscardOldestPolicy, a new task arriving while 128 threads are busy and 10 tasks are
	 * queued silently drops the oldest queued task instead of throwing.
	 */
	public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, workQueue,
			threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * On API 11 and later, SerialExecutor runs tasks one at a time on threadPoolExecutor. Below
	 * that, a single-thread executor keeps the same one-at-a-time order.
	 */
	public static final Executor serialExecutor = ApiUtils.isHoneycombOrLater() ? new SerialExecutor()
			: Executors.newSingleThreadExecutor(threadFactory);

	public static final Executor fixedThreadPool = Executors.newFixedThreadPool(2, threadFactory);

	private static volatile Executor defaultExecutor = serialExecutor;
	private static final InternalHandler handler = new InternalHandler();

	private volatile Status status;
	private AtomicBoolean cancelled = new AtomicBoolean();

	public final boolean isCancelled() {
		return cancelled.get();
	}

	protected void onPostExecute(Result result) {
	}

	@SuppressWarnings({ "UnusedDeclaration" })
	protected void onProgressUpdate(Progress... values) {
	}

	public enum Status {
		PENDING,
		RUNNING,
		FINISHED,
	}

	private static class InternalHandler extends Handler {
		@Override
		@SuppressWarnings({ "unchecked", "RawUseOfParameterizedType" })
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
				case MESSAGE_POST_RESULT:
					// A result message carries one value, so only data[0] is read.
					result.task.finish(result.data[0]);
					break;
				case MESSAGE_POST_PROGRESS:
					result.task.onProgressUpdate(result.data);
					break;
			}
		}
	}

	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		// Status changes only after the callback returns, so inside onPostExecute or onCancelled
		// it still holds its earlier value.
		status = Status.FINISHED;
	}

	protected void onCancelled() {
	}

	@SuppressWarnings({ "UnusedDeclaration" })
	protected void onCancelled(Result result) {
		// By default this forwards to the no-argument onCancelled, so a subclass can override
		// either one.
		onCancelled();
	}

	private static class AsyncTaskResult<Data> {
		@SuppressWarnings({ "UnusedDeclaration" })
		BitmapFunAsyncTask task;
		Data[] data;
	}

	@TargetApi(11)
	private static class SerialExecutor implements Executor {

		final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
		Runnable active;

		@Override
		public synchronized void execute(final Runnable r) {
			tasks.offer(new Runnable() {
				@Override
				public void run() {
					try {
						r.run();
					} finally {
						// Scheduling the next task in finally keeps the queue draining even when a
						// task throws.
						scheduleNext();
					}
				}
			});
			// active stays set while a wrapped task is in the pool, so only an execute on an idle
			// executor starts the chain.
			if (active == null) {
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext() {
			// poll returns null on an empty queue, which resets active so the next execute
			// restarts the chain.
			if ((active = tasks.poll()) != null) {
				threadPoolExecutor.execute(active);
			}
		}
	}
}
