/*
 * Immutable result of a config fetch, holding only its integer code.
 */
package app.net;

public class FetchResult {
    public final int code;

    public FetchResult(int code) {
        this.code = code;
    }
}
