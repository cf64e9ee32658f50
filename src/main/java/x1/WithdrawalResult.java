package x1;

/**
 * Result of /api/v1/task/withdrawal/apply. No caller reads a field of it.
 */
public class WithdrawalResult {
}
