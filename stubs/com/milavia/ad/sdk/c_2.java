// Stand-in for the ad SDK: the interaction types of a native ad.
package com.milavia.ad.sdk;

public class c_2 {
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_DIAL = 2;
}
