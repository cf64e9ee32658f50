/*
 * Returns a new default AppConfig whatever type is passed.
 */
package defaults;

public class ConfigFactory {
    public static api.AppConfig create(int type) {
        return new api.AppConfig();
    }
}
