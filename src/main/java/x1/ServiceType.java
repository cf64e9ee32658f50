/*
 * Two constants, with ordinal 0 for OUT and 1 for DEFAULT.
 */
package x1;

public enum ServiceType {
    OUT, DEFAULT
}
