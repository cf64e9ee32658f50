/*
 * Uploads cached analytics events. Each run first emits a play_session event from the sampler,
 * then refreshes the network access header value, builds the header and passes the matching cached
 * events plus the pending events to sendLogs. Two throttles sit in front of the network. One is
 * senderBackoff, a level-based limiter whose level rises on back-off responses and falls after
 * enough successes. The other is the config's per-window request cap with random dropping by
 * throttleRatio. Results go back to the EventSender as deleted and failed lists through
 * updateEvents.
 */
package app.register;

import android.os.Bundle;


import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

import api.RecordStorageReporter;
import api.Tracker;
import com.bytedance.common.utility.NetworkUtils;

public class SenderTask extends BaseTask {

    /**
     * A single retry delay of 10 seconds.
     */
    public static final long[] sendIntervals =
            new long[]{ 10000L };

    /**
     * processLog's window gate and sendLogs' level changes both use this state. It is written to
     * preferences under the sender_ prefix whenever the level changes.
     */
    public DowngradeController senderBackoff;


    public SenderTask(EventDispatcher dispatcher) {
        super(dispatcher);
        this.senderBackoff = new DowngradeController("sender_", dispatcher.config);
    }

    @Override
    public String getTag() {
        return "sender";
    }

    @Override
    public boolean execute() {
        long currentTime = System.currentTimeMillis();
        SessionSampler sampler = dispatcher.sampler;
        if (sampler != null) {
            // A null bundle means no play_session is reported, but the run still goes on to
            // sending.
            Bundle bundle = sampler.buildPlaySession(currentTime, 50000L);
            if (bundle != null) {
                Tracker.onEvent("play_session", bundle);
                Tracker.flush();
            }
        }
        EventSender sender = dispatcher.getSender();
        HeaderStore headerStore = dispatcher.headerStore;
        // A version code of 0 ends the run with false before any header or event work.
        if (headerStore.getVersionCode() == 0) {
            return false;
        } else {
            // The access type is stored before the header is built, so the header carries the
            // current network type.
            headerStore.putValue("access", NetworkUtils.getAccessType(headerStore.context));
            JSONObject header = HeaderBuilder.build(headerStore.getHeader());
            if (header == null) {
                Logger.log("U SHALL NOT PASS!", null);
                return false;
            } else {
                RecordStorageReporter recordStorageReporter = Tracker.getRecordStorageReporter();
                if (recordStorageReporter != null) {
                    recordStorageReporter.report(header);
                }
                ArrayList<EventPack> cachedEvents = sender.queryEvents(header);
                processLog(cachedEvents, sender, dispatcher.headerStore);
                // The run reports true once events are handed on, whatever the individual sends
                // yield; failures are tracked per event instead.
                return true;
            }
        }
    }

    /**
     * Applies the back-off gate once per run, before any event goes out. LEVELS rows are read here
     * as window length, success threshold and max requests. Example: with a row of {60000, x, 3},
     * a fourth call within 60 s of windowStart is refused. A call 60 s or more later resets the
     * count to 1 and opens a new window.
     */
    private void processLog(ArrayList<EventPack> cachedEvents, EventSender sender, HeaderStore headerStore) {
        //Send normal log
        ArrayList<EventPack> deletedEvents = new ArrayList<>();
        ArrayList<EventPack> failedEvents = new ArrayList<>();
        // Limits the number of sends per time window of the current downgrade level
        boolean allowSend;
        if (senderBackoff.isEnabled()) {
            long now = System.currentTimeMillis();
            long[][] levels = DowngradeController.LEVELS;
            int level = senderBackoff.level;
            if (now - senderBackoff.windowStart >= levels[level][0]) {
                senderBackoff.requestCount = 1;
                senderBackoff.windowStart = now;
                allowSend = true;
            } else if (senderBackoff.requestCount >= levels[level][2]) {
                allowSend = false;
            } else {
                senderBackoff.requestCount++;
                allowSend = true;
            }
        } else {
            // With back-off disabled every run may send.
            allowSend = true;
        }
        if (!allowSend) {
            // When refused, every cached event is reported failed and none deleted. Pending events
            // are never queried on this path.
            failedEvents.addAll(cachedEvents);
            sender.updateEvents(deletedEvents, failedEvents, cachedEvents);
        } else {
            sendLogs(dispatcher, sender, headerStore, cachedEvents, deletedEvents, failedEvents);
        }
    }

    /**
     * Sends each event's bytes in order and sorts events into deletedEvents (sent or empty) and
     * failedEvents. events is the cached list from queryEvents, while waitSendEvents also holds
     * the pending events.
     */
    private void sendLogs(EventDispatcher eventDispatcher, EventSender sender, HeaderStore headerStore, ArrayList<EventPack> events, ArrayList<EventPack> deletedEvents, ArrayList<EventPack> failedEvents) {
        RuntimeConfig config = eventDispatcher.config;
        ArrayList<EventPack> waitSendEvents = prepareEvents(sender, events);
        if (waitSendEvents.size() > 0) {
            // URLs are resolved once and reused for every event in this pass.
            String[] sendUrlList = UrlProvider.getSendUrls(dispatcher, headerStore.getHeader(), false);

            boolean unavailable;
            int responseCode;
            for (EventPack event : waitSendEvents) {
                byte[] gZipData = event.data;
                // Events with no payload are deleted without a request.
                if (gZipData == null || gZipData.length <= 0) {
                    deletedEvents.add(event);
                } else {
                    // Request limit per interval, then random throttling out of 10000
                    unavailable = false;
                    // The window cap applies only while throttleRatio is positive. At zero or
                    // below, both this check and random dropping are skipped.
                    if (config.throttleRatio > 0) {
                        long interval = config.getSendInterval();
                        long now = System.currentTimeMillis();
                        long windowStart = config.windowStart;
                        if (now < windowStart + interval) {
                            if (config.requestCount >= config.maxRequestsPerWindow) {
                                unavailable = true;
                            } else {
                                config.requestCount++;
                            }
                        } else {
                            // The new window is aligned to a whole multiple of the interval past
                            // the old start. Example: start 0, interval 10000, now 25000 gives a
                            // windowStart of 20000 and a count of 1.
                            config.windowStart = windowStart + (now - windowStart) / interval * interval;
                            config.requestCount = 1;
                        }
                    }
                    if (!unavailable) {
                        int ratio = config.throttleRatio;
                        // A ratio of 10000 or more drops every event. A ratio of 2500 drops about
                        // a quarter, since nextInt(10000) falls below 2500 for 2500 of its 10000
                        // values.
                        unavailable = ratio >= 10000 || (ratio > 0 && new Random().nextInt(10000) < ratio);
                    }
                    if (unavailable) {
                        // Only events from the cached list are marked failed; a throttled pending
                        // event goes into neither list.
                        if (events.contains(event)) {
                            failedEvents.add(event);
                        }
                    } else {
                        responseCode = NetUtil.send(sendUrlList, event.data, config);
                        // A back-off response raises the level one step, resets the counters, and
                        // stores the level and change time. At the top level only the success
                        // count is cleared.
                        if (NetUtil.shouldBackOff(responseCode)) {
                            // 降级发送
                            if (senderBackoff.isEnabled()) {
                                if (senderBackoff.level < DowngradeController.LEVELS.length - 1) {
                                    long changeTime = System.currentTimeMillis();
                                    senderBackoff.level++;
                                    senderBackoff.requestCount = 1;
                                    senderBackoff.successCount = 0;
                                    senderBackoff.windowStart = changeTime;
                                    senderBackoff.levelChangeTime = changeTime;
                                    senderBackoff.config.prefs.edit()
                                            .putLong(senderBackoff.keyPrefix + "downgrade_time", changeTime)
                                            .putInt(senderBackoff.keyPrefix + "downgrade_index", senderBackoff.level)
                                            .apply();
                                } else {
                                    senderBackoff.successCount = 0;
                                }
                            }
                            if (events.contains(event)) {
                                failedEvents.add(event);
                            }
                            // Back-off ends the pass. Later events in waitSendEvents are not
                            // attempted and go into neither list this run.
                            break;
                        } else if (responseCode != HttpURLConnection.HTTP_OK) {
                            // Any other non-200 code marks the event failed, pending ones
                            // included, and sending moves on to the next event.
                            failedEvents.add(event);
                        } else {//正常发送
                            if (senderBackoff.isEnabled()) {
                                long now = System.currentTimeMillis();
                                int level = senderBackoff.level;
                                // Example: at a level whose success threshold is 5, successes
                                // count up to 5 while within 30 minutes (1800000 ms) of the last
                                // level change. Once the count has reached 5, the next success
                                // steps down one level and restarts the count at 1. So does any
                                // success after 30 minutes. At level 0 nothing changes once either
                                // condition fails.
                                if (senderBackoff.successCount < DowngradeController.LEVELS[level][1] && now - senderBackoff.levelChangeTime <= 1800000L) {
                                    senderBackoff.successCount++;
                                } else if (level > 0) {
                                    long changeTime = System.currentTimeMillis();
                                    senderBackoff.level--;
                                    senderBackoff.requestCount = 1;
                                    senderBackoff.successCount = 1;
                                    senderBackoff.windowStart = changeTime;
                                    senderBackoff.levelChangeTime = changeTime;
                                    senderBackoff.config.prefs.edit()
                                            .putLong(senderBackoff.keyPrefix + "downgrade_time", changeTime)
                                            .putInt(senderBackoff.keyPrefix + "downgrade_index", senderBackoff.level)
                                            .apply();
                                }
                            }
                            // A 200 response puts the event in deletedEvents.
                            deletedEvents.add(event);
                        }
                    }
                }
            }
            if (deletedEvents.size() > 0 || failedEvents.size() > 0) {
                // This runs only when some event was sorted. events, not waitSendEvents, is passed
                // as the third argument.
                sender.updateEvents(deletedEvents, failedEvents, events);
            }
            // Logs how many events were deleted against how many were queued for this pass.
            Logger.log(getTag() + " " + deletedEvents.size() + " " + waitSendEvents.size(), null);
        }
    }


    /**
     * Cached events come first, then whatever queryPendingEvents returns, so sends follow that
     * order.
     */
    private ArrayList<EventPack> prepareEvents(EventSender sender, ArrayList<EventPack> cachedEvents) {
        ArrayList<EventPack> waitSendEvents = new ArrayList<>();
        if (!cachedEvents.isEmpty()) {
            waitSendEvents.addAll(cachedEvents);
        }
        ArrayList<EventPack> pendingEvents = sender.queryPendingEvents();
        if (!pendingEvents.isEmpty()) {
            waitSendEvents.addAll(pendingEvents);
        }
        return waitSendEvents;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public long getInterval() {
        // This is the same interval that sendLogs uses as the throttle window length.
        return dispatcher.config.getSendInterval();
    }

    @Override
    public long[] getRetryIntervals() {
        return sendIntervals;
    }

}
