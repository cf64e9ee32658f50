/*
 * Holds the withdrawal tiers; items stays null until filled.
 */
package x1;

import java.util.List;

public class WithdrawalInfo {
    public List<AmountItem> items;
}
