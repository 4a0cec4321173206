/**
 * Holds one pending job: the Runnable and the wait before each call.
 */
class ScheduledTask {

	public Runnable task = null;

	public long delayMillis = 0;

	// The scheduler reference is not kept.
	ScheduledTask(TaskScheduler scheduler) {
	}

}
