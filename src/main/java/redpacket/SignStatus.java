/*
 * Plain reply holder; every field reads false or 0 until it is filled.
 */
package redpacket;

/**
 * Reply of the sign status query: days signed so far, and whether that count changed since the
 * last query.
 */
public class SignStatus {
    public boolean success;
    public int days;
    public boolean updated;
}
