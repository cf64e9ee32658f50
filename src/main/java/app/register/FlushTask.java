/*
 * Clears the dispatcher's flushScheduled flag, marks itself done, then returns whatever the
 * dispatcher's sync task reports.
 */
package app.register;

/**
 * The flush task: sends what is stored now, once per request.
 */
public class FlushTask extends BaseTask {
    public FlushTask(EventDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public boolean execute() {
        // Both flags are set before the sync runs, so they stay reset even when the sync returns
        // false.
        this.dispatcher.flushScheduled = false;
        this.done = true;
        return this.dispatcher.syncTask.execute();
    }
}
