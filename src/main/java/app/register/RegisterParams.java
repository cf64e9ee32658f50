/*
 * Mutable holder carrying a single device id for registration.
 */
package app.register;

public class RegisterParams {

    public String deviceId;
}
