/*
 * Data holder for the sign-in screen. tasks starts as an empty list, so Gson writes [] rather than
 * null when no day rewards are added.
 */
package com.lorsalin.coin.sdk.redpacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's sign-in task: the ads to watch before signing in, the ads watched, the day rewards that
 * can be claimed now, whether today is signed, and the day rewards (sent to Unity as Gson JSON).
 */
public class SignTaskResult {
    public int needViewAdCount;
    public int alreadyViewAdCount;
    public int canCompletedCount;
    public boolean todayAlreadyClockIn;
    public List<Task> tasks = new ArrayList<>();

    /**
     * One day's entry: the day number, title, reward amount and whether it has been claimed.
     */
    public static class Task {
        public int day;
        public String title;
        public long reward;
        public boolean claimed;
    }
}
