/*
 * One shared static instance; config stays null until something assigns it.
 */
package app.net;

/**
 * Holds the risk-SDK config that CoinSdk.init applied last.
 */
public class ConfigHolder {
    public static final ConfigHolder instance = new ConfigHolder();
    public BaseTuringConfig config;
}
