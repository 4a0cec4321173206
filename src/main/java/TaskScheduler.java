/**
 * Task scheduler thread. This class implements a thread that, when
 * activated, asynchronously invokes the "run" method of a Runnable
 * instance once every n milliseconds. The user can start or stop
 * the thread, and can also dynamically set the interval at which the
 * "run" method is to be invoked.
 */
final class TaskScheduler implements Runnable {

	ScheduledTask pending = null;

	boolean stopped = false;

	Thread worker = null;

	/**
	 * Sleeps until something is scheduled, then waits the delay and runs the task outside the
	 * lock, so the task may call schedule or cancel. A notify ends the wait early, so a cancel
	 * skips the run and a newly scheduled task runs at once. A delay of 0 waits until notified. An
	 * interrupt ends the thread, and so does a restart that has put another worker in its place.
	 */
	public final void run() {
		while (!stopped && worker == Thread.currentThread()) {
			synchronized(this) {
				while (pending == null && !stopped && worker == Thread.currentThread()) {
					try {
						this.wait();
					}
					catch (Exception e) {
						return;
					}
				}
			}
			while (!stopped && worker == Thread.currentThread() && pending != null) {
				ScheduledTask current = null;
				synchronized(this) {
					if (pending != null) {
						try {
							this.wait(pending.delayMillis);
						}
						catch (Exception e) {
							return;
						}
						current = pending;
					}
				}
				if (current != null && !stopped && worker == Thread.currentThread()) {
					current.task.run();
				}
			}
		}
	}

	public final synchronized void start() {
		stop();
		worker = new Thread(this);
		stopped = false;
		worker.start();
	}

	public final synchronized void stop() {
		pending = null;
		if (worker != null) {
			stopped = true;
			notify();
			worker = null;
		}
	}

	public final synchronized Object schedule(long delayMillis, Runnable task) {
		if (worker == null) {
			start();
		}
		ScheduledTask scheduled = new ScheduledTask(this);
		scheduled.delayMillis = delayMillis;
		scheduled.task = task;
		pending = scheduled;
		notify();
		return scheduled;
	}

	public final synchronized void cancel(Object scheduledTask) {
		// Only the current pending handle is cleared; an older handle is ignored.
		if (pending == scheduledTask) {
			pending = null;
			notify();
		}
	}
}
