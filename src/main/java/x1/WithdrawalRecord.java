/*
 * Plain public fields of one past withdrawal; they read 0 or null until filled.
 */
package x1;

public class WithdrawalRecord {
    public long id;
    public String method;
    public String time;
    public long amount;
    public long money;
    public String status;
    public String reason;
    public int taskState;
}
