/*
 * An event with a duration and a page session. SessionSampler.isPageEnd treats one with a positive
 * duration as a page end.
 */
package app.register;

public class PageEvent extends Event {
    public long duration;
    public String pageSession;
}
