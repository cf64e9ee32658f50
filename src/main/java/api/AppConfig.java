/*
 * Holds the uris the event pipeline sends to: arrays of real-time and send uris, plus a single
 * active uri and a single settings uri. BootTask passes the active uri to NetUtil.send.
 */
package api;

/**
 * Server uris of the event pipeline. This build names none, so every list is empty until set.
 */
public class AppConfig {
    /**
     * The getters return these arrays themselves, so a caller that writes into one changes the
     * config.
     */
    public String[] realTimeUris = new String[0];
    public String[] sendUris = new String[0];
    public String activeUri = "";
    public String settingsUri = "";

    public String[] getRealTimeUris() {
        return this.realTimeUris;
    }

    public String[] getSendUris() {
        return this.sendUris;
    }

    public String getActiveUri() {
        return this.activeUri;
    }

    public String getSettingsUri() {
        return this.settingsUri;
    }
}
