/*
 * A dispatcher task whose execute always succeeds, so it reruns on the default 60 s interval and
 * never uses the retry table.
 */
package app.register;

public class AbTask extends BaseTask {
    public AbTask(EventDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public boolean execute() {
        return true;
    }
}
