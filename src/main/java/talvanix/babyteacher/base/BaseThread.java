/*
 * Runs process() over and over on a daemon thread that the constructor creates and starts. suspend
 * and resume flip a flag guarded by mLock, and the worker waits on that lock while the flag is
 * set. Priority changes go through a volatile field, and the worker applies them before its next
 * process call. The only way out of the loop is an interrupt received while waiting.
 */
package talvanix.babyteacher.base;

import android.os.Process;

/**
 * 可暂停的工作线程：不继承 Thread（Thread.suspend/resume 在 Android 上会抛异常），
 * 而是自己持有一个线程，未暂停时反复调用 process()。
 * 构造时即启动线程；startSuspended 为 true 时先暂停，等 resume()。
 */
public abstract class BaseThread {
	private final Object mLock = new Object();
	/**
	 * Read and written only while holding mLock.
	 */
	private boolean mSuspended;
	/**
	 * Volatile so that a value written from another thread is visible to the worker.
	 */
	private volatile int mOSPriority = Process.THREAD_PRIORITY_DEFAULT;

	/**
	 * @param fileName 调用方传入的文件名，这里不使用
	 */
	public BaseThread(String name, boolean startSuspended, String fileName) {
		// Set before the thread starts, so with startSuspended true the first process call waits
		// for resume.
		mSuspended = startSuspended;
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				int priority = Process.THREAD_PRIORITY_DEFAULT;
				while (true) {
					synchronized (mLock) {
						// A while rather than an if, so a wakeup that happens without resume waits
						// again.
						while (mSuspended) {
							try {
								mLock.wait();
							} catch (InterruptedException e) {
								return;
							}
						}
					}
					// 线程优先级只能在线程自身里设置
					if (priority != mOSPriority) {
						priority = mOSPriority;
						Process.setThreadPriority(priority);
					}
					// Called outside the lock, so suspend and resume never block while a unit of
					// work is running.
					process();
				}
			}
		}, name);
		// 服务从不结束这个线程，不能让它拖住进程
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * 一次工作单元，未暂停时被反复调用
	 */
	public abstract void process();

	/**
	 * 暂停：当前的 process() 执行完后不再调用
	 */
	public void suspend() {
		synchronized (mLock) {
			// No notify is needed here; the worker sees the flag at its next loop turn.
			mSuspended = true;
		}
	}

	/**
	 * 继续
	 */
	public void resume() {
		synchronized (mLock) {
			mSuspended = false;
			// Wakes the worker waiting on mLock so it re-checks the flag.
			mLock.notifyAll();
		}
	}

	/**
	 * 设置线程的系统优先级（android.os.Process.THREAD_PRIORITY_*）
	 */
	public void setOSPriority(int priority) {
		// Takes effect before the next process call, not during the current one.
		mOSPriority = priority;
	}
}
