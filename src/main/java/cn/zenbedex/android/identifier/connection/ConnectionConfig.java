/*
 * Single callback that a vendor id connection invokes, passing itself as the argument.
 */
package cn.zenbedex.android.identifier.connection;

/**
 * What a vendor id connection reports to once its service is bound (or could not be).
 */
public interface ConnectionConfig {
    void notifyServiceConnected(BaseIdConnection connection);
}
