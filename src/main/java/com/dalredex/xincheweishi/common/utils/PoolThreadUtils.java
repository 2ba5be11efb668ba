/*
 * Runs submitted Runnables on a fixed pool sized at twice the processor count, dispatching them
 * through a dedicated Looper thread. setTask queues a task and sends a message. The looper
 * thread's handler polls one queued task per message and hands it to the pool. A semaphore makes
 * the first setTask wait until that handler exists, and the singleton may only be obtained on the
 * main thread.
 */
package com.dalredex.xincheweishi.common.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class PoolThreadUtils {
	/**
	 * Starts with no permits; the looper thread releases one once its handler is assigned, and a
	 * caller that sees the handler still null waits here for it.
	 */
	private volatile Semaphore mSemaphore = new Semaphore(0);
	private static PoolThreadUtils instace;
	private final ConcurrentLinkedQueue<Runnable> mTasks = new ConcurrentLinkedQueue<Runnable>();
	private final ExecutorService mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime()
			.availableProcessors() * 2);
	private Handler mPoolThreadHander;
	private final Thread mPoolThread = new Thread() {

		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Looper.prepare();
			// The Handler is created after Looper.prepare on this thread, so handleMessage runs on
			// the pool thread rather than the main thread.
			mPoolThreadHander = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Each message takes one task, and each setTask sends one message, so queued
					// tasks and messages stay paired. The message contents are never read.
					Runnable task = getTask();
					if (task != null) {
						mThreadPool.execute(task);
					}
				}
			};
			mSemaphore.release();
			Looper.loop();
		}
	};

	private PoolThreadUtils() {
		mPoolThread.start();
	}

	/**
	 * 主单例
	 */
	public static PoolThreadUtils getInstace() throws Exception {
		// Throws an Exception on any thread other than the main one, before the singleton is
		// created or returned.
		if (!isMainThread()) {
			throw new Exception("在主线程调用!");
		}
		if (instace == null) {
			synchronized (PoolThreadUtils.class) {
				if (instace == null) {
					instace = new PoolThreadUtils();
				}
			}
		}
		return instace;
	}

	public Runnable getTask() {
		return mTasks.poll();
	}

	public static boolean isMainThread() {
		// Compares thread ids of the main looper's thread and the calling thread.
		return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
	}

	public void setTask(Runnable runnable) {
		try {
			if (mPoolThreadHander == null)
				mSemaphore.acquire();
		} catch (InterruptedException e) {
		}
		mTasks.add(runnable);
		mPoolThreadHander.sendEmptyMessage(0x110);
	}

}
