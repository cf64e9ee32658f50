/*
 * Subclasses supply execute and may override isEnabled, getInterval and getRetryIntervals. The
 * dispatcher calls run repeatedly and uses the returned time to schedule the next call.
 */
package app.register;

/**
 * A periodic task of the dispatcher. run() executes it when due and returns the absolute time of
 * its next run: the interval after a success, the next retry delay after a failure.
 */
public abstract class BaseTask {
    public final EventDispatcher dispatcher;
    public boolean done;
    public long lastRunTime;
    /**
     * -1 means not yet scheduled; the first run computes the time from lastRunTime.
     */
    public long nextRunTime = -1L;
    public int failCount;

    public BaseTask(EventDispatcher dispatcher) {
        this(dispatcher, 0L);
    }

    public BaseTask(EventDispatcher dispatcher, long lastRunTime) {
        this.dispatcher = dispatcher;
        this.lastRunTime = lastRunTime;
    }

    /**
     * Makes the task due at once.
     */
    public void prepare() {
        // 0 rather than -1, so run does not recompute the time from lastRunTime.
        this.nextRunTime = 0L;
    }

    public long run() {
        long now = System.currentTimeMillis();
        if (this.nextRunTime < 0L) {
            // With lastRunTime 0 from the one-argument constructor, the result is 60000 ms after
            // the epoch, which is long past, so the first run is due at once.
            this.nextRunTime = this.lastRunTime + getInterval();
        }
        // A disabled task neither runs nor moves nextRunTime, so it stays due and is checked again
        // on every call.
        if (now >= this.nextRunTime && isEnabled()) {
            boolean ok = false;
            try {
                // An exception is logged and then treated as a failure.
                ok = execute();
            } catch (Throwable t) {
                Logger.log(getTag() + " failed", t);
            }
            if (ok) {
                this.lastRunTime = now;
                this.failCount = 0;
                this.nextRunTime = now + getInterval();
            } else {
                long[] retries = getRetryIntervals();
                // failCount picks the retry delay, capped at the last entry, and then goes up by
                // one. For example, with {10000, 60000} the first failure waits 10 s and every
                // later one 60 s; the default table gives 60 s each time.
                this.nextRunTime = now + retries[Math.min(this.failCount++, retries.length - 1)];
            }
        }
        // The time is returned even when the task did not run, so the caller can wait until then.
        return this.nextRunTime;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public abstract boolean execute();

    public boolean isEnabled() {
        return true;
    }

    public long getInterval() {
        return 60000L;
    }

    public long[] getRetryIntervals() {
        return new long[]{60000L};
    }
}
