/*
 * Plain holder of one tier; fields absent from the reply keep 0 or null.
 */
package x1;

/**
 * One withdrawal tier of /api/v1/task/withdrawal. amount is in cents; requiredAmount and
 * requiredGold are the coins the tier needs.
 */
public class AmountItem {
    public String code;
    /**
     * Cents, so 1234 shows as 12.34 through AmountFormatter.format.
     */
    public long amount;
    public int requiredAmount;
    public long requiredGold;
    public int status;
    public int amountType;
    public int remainTimes;
    public int remainingCount;
    public int sortOrder;
    public int stock;
    public int requiredCount;
    public int currentCount;
    public int rewardMin;
    public int rewardMax;
}
