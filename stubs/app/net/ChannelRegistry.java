// Stand-in for the risk-control SDK (Turing-like, renamed into app.net): the channel the SDK was started with.
package app.net;

public class ChannelRegistry {
    public static volatile int channelId;
}
