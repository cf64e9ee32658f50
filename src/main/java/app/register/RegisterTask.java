/*
 * Records device registration locally. execute writes the current device id and time into the
 * header store's stored values and preferences, and the constructor reads that register_time back
 * as the base time handed to BaseTask. The dispatcher's sampler picks the regular interval, and
 * the header store's version code picks which retry schedule applies.
 */
package app.register;

import org.json.JSONObject;

public class RegisterTask extends BaseTask {

    /**
     * Retry delays in milliseconds, starting at one minute and reaching nine. getRetryIntervals
     * picks one of these arrays by version code.
     */
    public static final long[] retryIntervalsLong =
            new long[]{ 60 * 1000, 60 * 1000, 60 * 1000, 2 * 60 * 1000, 2 * 60 * 1000, 3 * 60 * 1000, 3 * 60 * 1000, 6 * 60 * 1000, 6 * 60 * 1000, 9 * 60 * 1000, 9 * 60 * 1000 };
    public static final long[] retryIntervalsShort =
            new long[]{ 3 * 60 * 1000, 3 * 60 * 1000, 6 * 60 * 1000, 6 * 60 * 1000, 9 * 60 * 1000, 9 * 60 * 1000, 12 * 60 * 1000, 12 * 60 * 1000 };
    public static final long[] retryIntervalsFast =
            new long[]{ 10 * 1000, 10 * 1000, 20 * 1000, 20 * 1000, 1 * 60 * 1000, 1 * 60 * 1000, 2 * 60 * 1000, 2 * 60 * 1000, 3 * 60 * 1000, 3 * 60 * 1000, 6 * 60 * 1000, 6 * 60 * 1000, 9 * 60 * 1000, 9 * 60 * 1000 };

    public RegisterTask(EventDispatcher dispatcher) {
        super(dispatcher, dispatcher.headerStore.storedValues.optLong("register_time", 0));
    }

    @Override
    public String getTag() {
        return "register";
    }

    @Override
    public boolean execute() {
        Logger.log(getTag() + " start work", null);
        JSONObject params = new JSONObject();
        HeaderStore headerStore = dispatcher.headerStore;
        // No register uri is named in this build, so the device registers with the ids it holds.
        try {
            params.put("device_id", headerStore.getDeviceId()).put("register_time", System.currentTimeMillis());
        } catch (org.json.JSONException e) {
            return false;
        }
        // This replaces the whole stored values object, so any other keys it held are dropped. The
        // new register_time is what a later constructor call reads.
        headerStore.storedValues = params;
        headerStore.prefs.edit().putString("stored_values", params.toString()).apply();
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public long getInterval() {
        // The interval is 6 hours (21600000 ms) while the sampler is active, otherwise 12 hours
        // (43200000 ms).
        return dispatcher.sampler.active ? 21600000L : 43200000L;
    }

    @Override
    public long[] getRetryIntervals() {
        // Version code 0 gets the fastest schedule, which starts at 10 s. Any value outside 0 to 2
        // is logged and falls back to the short schedule.
        switch (dispatcher.headerStore.getVersionCode()) {
            case 0:
                return retryIntervalsFast;
            case 1:
                return retryIntervalsShort;
            case 2:
                return retryIntervalsLong;
            default:
                Logger.log("U SHALL NOT PASS!", null);
        }
        return retryIntervalsShort;
    }
}
