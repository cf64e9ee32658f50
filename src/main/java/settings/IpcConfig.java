/*
 * getSenderConfig always returns one fixed store name, while appConfig stays null until someone
 * assigns the public field.
 */
package settings;

/**
 * Configuration of the event pipeline: the store name and the server uris (none configured here).
 */
public class IpcConfig {
    public api.AppConfig appConfig;

    public String getSenderConfig() {
        return "bav_events";
    }

    public api.AppConfig getAppConfig() {
        return this.appConfig;
    }

    public interface DataChecker {
        boolean check(String[] data);
    }
}
