/*
 * Plain holder of coin and balloon counts; both read 0 until set.
 */
package x1;

public class RewardResult {
    public long coin;
    public long balloon;
}
