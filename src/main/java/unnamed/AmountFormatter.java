/*
 * Turns cents into display text through the SDK's shared format, and coins into cents.
 */
package unnamed;

import com.ralbevik.sdk.GameRewardManager;

import java.text.DecimalFormat;

/**
 * Money text. Amounts are cents; coins convert at 100 coins to a cent (10000 coins to a yuan).
 */
public class AmountFormatter {

    /** The SDK's money format: at most two decimals, cut rather than rounded. */
    public static DecimalFormat getNumberFormat() {
        return GameRewardManager.getInstance().getMoneyFormat();
    }

    /** Cents as yuan text: 1234 gives "12.34", 1200 gives "12". */
    public static String format(long cents) {
        return getNumberFormat().format(cents / 100.0);
    }

    /**
     * Integer division drops the remainder, so 250 coins give 2 cents and 99 coins give 0.
     */
    public static long toCent(long coins) {
        return coins / 100;
    }
}
