/*
 * Plain reply holder; the cent amounts become yuan text through AmountFormatter.format.
 */
package redpacket;

/**
 * The user's red-packet overview: the new-user packet (balance, in cents) while it is still to be
 * collected, the red-packet total in cents, and the days signed.
 */
public class UserOverview {
    public long balance;
    public boolean balanceAvailable;
    public long redPacketTotal;
    public int signDays;
}
