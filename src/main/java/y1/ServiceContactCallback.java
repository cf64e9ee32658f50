/*
 * A single-method interface, so a lambda can receive the contact string.
 */
package y1;

public interface ServiceContactCallback {
    void onContact(String contact);
}
