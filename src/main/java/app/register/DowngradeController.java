/*
 * Restores its level and last level-change time from RuntimeConfig's preferences at construction,
 * with keys prefixed by keyPrefix.
 */
package app.register;

/**
 * Send levels after network failures. Each level is {window ms, successes to step down, sends per
 * window}; the level is kept in preferences under keyPrefix.
 */
public class DowngradeController {
    /**
     * For example, level 1 allows 10 sends per 300000 ms window and steps down after 5 successes.
     */
    public static final long[][] LEVELS = {{60000L, 10L, 30L}, {300000L, 5L, 10L}, {900000L, 3L, 3L}};
    public final String keyPrefix;
    public final RuntimeConfig config;
    public int level;
    public long windowStart;
    public int requestCount;
    public int successCount;
    public long levelChangeTime;

    public DowngradeController(String keyPrefix, RuntimeConfig config) {
        this.keyPrefix = keyPrefix;
        this.config = config;
        // min clamps a stored index above the table to the last level; for example, 5 becomes 2.
        this.level = Math.min(config.prefs.getInt(keyPrefix + "downgrade_index", 0), LEVELS.length - 1);
        this.levelChangeTime = config.prefs.getLong(keyPrefix + "downgrade_time", 0L);
    }

    public boolean isEnabled() {
        return true;
    }
}
