/*
 * Collects analytics events from any thread into a shared pending list and moves them in batches
 * through a main-looper handler and a worker handler thread, to local storage, to real-time upload
 * or, outside the main process, to a broadcast. The class is the callback of both handlers, so
 * handleMessage branches on message codes. Codes 1 and 2 start the worker and its tasks. Codes 4,
 * 7, 10 and 14 flush pending events, 6 and 9 run scheduled tasks, and 8 sends real-time batches.
 * Codes 11, 12, 13 and 15 manage flush, launch, A/B and page state, and 16 appends page headers.
 * The static instance, set by the constructor, is what addEvent and isCollectEnabled read.
 */
package app.register;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.applog.collector.Collector;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDispatcher
        implements Handler.Callback, Comparator<Event> {
    /**
     * Null until the constructor runs; until then addEvent parks events in EventCache.
     */
    public static EventDispatcher instance;
    public RuntimeConfig config;
    public api.AppConfig appConfig;
    public BaseTask timerTask;
    public SenderTask syncTask;
    public CopyOnWriteArrayList<BaseTask> tasks;
    /**
     * Wall-clock time of the last real-time send that asked for back-off, reset to 0 by a
     * successful send; flushEvents compares against it.
     */
    public long lastFailTime;
    public HeaderStore headerStore;
    public volatile PageTask pageTask;
    public volatile EventSender sender;
    public RegisterTask registerTask;
    public SessionSampler sampler;
    /**
     * Guarded by its own monitor; addEvent and message 7 add to it, and flushEvents empties it.
     */
    public ArrayList<Event> pendingEvents;
    public Handler dispatchHandler;
    public Application app;
    public volatile boolean isFirstLaunch;
    public FlushTask flushTask;
    /**
     * Set by requestFlush and never cleared in this class, so once set only a forced request or a
     * reset elsewhere schedules another flush.
     */
    public boolean flushScheduled;
    /**
     * Stays null until message 1 runs in the main process; runTask and requestFlush do nothing
     * while it is null.
     */
    public volatile Handler workerHandler;
    public volatile AbTask abTask;
    /**
     * Limits forced syncs in flushEvents to one per 10000 ms.
     */
    public volatile long lastSendTime;
    public BootTask bootTask;
    public MainHandler mainHandler;
    public volatile settings.IpcConfig.DataChecker ipcChecker;

    /**
     * Starts the pipeline: message 1 starts the worker, message 10 takes in the events cached
     * before this existed.
     */
    public EventDispatcher(Application app, RuntimeConfig config) {
        this.app = app;
        this.config = config;
        this.headerStore = new HeaderStore(app, config);
        this.pendingEvents = new ArrayList<Event>();
        this.tasks = new CopyOnWriteArrayList<BaseTask>();
        this.sampler = new SessionSampler();
        this.mainHandler = new MainHandler();
        // Both handlers use this object as callback, so handleMessage receives messages on the
        // main looper and on the worker thread.
        this.dispatchHandler = new Handler(Looper.getMainLooper(), this);
        // Published before the start messages are queued, so addEvent calls from now on go to
        // pendingEvents instead of the cache.
        instance = this;
        this.dispatchHandler.sendEmptyMessage(1);
        this.dispatchHandler.sendEmptyMessage(10);
    }

    /**
     * The size is read before the add, so the first event is delayed 300 ms to gather a batch, and
     * every tenth one after it flushes at once. Page events always flush at once. Before the
     * dispatcher exists, events go to EventCache until message 10 merges them back in.
     */
    public static void addEvent(final Event event) {
        // An event with time 0 is only logged; it is still queued below.
        if (event.time == 0L) {
            Logger.log("U SHALL NOT PASS!", null);
        }
        final EventDispatcher instance = EventDispatcher.instance;
        if (instance == null) {
            EventCache.cacheEvent(event);
        }
        else {
            final int size;
            synchronized (instance.pendingEvents) {
                size = instance. pendingEvents.size();
                instance.pendingEvents.add(event);
            }
            final boolean pageEvent = event instanceof PageEvent;
            if (size % 10 == 0 || pageEvent) {
                // Removing first keeps at most one flush message waiting, so a pending 300 ms
                // flush is replaced by an immediate one.
                instance.dispatchHandler.removeMessages(4);
                if (pageEvent || size != 0){
                    instance.dispatchHandler.sendEmptyMessage(4);
                }
                else{
                    instance.dispatchHandler.sendEmptyMessageDelayed(4, 300L);
                }
            }
        }
    }

    /**
     * Returns true while no dispatcher exists. Afterwards it returns true only when collectMode is
     * 1, which message 1 reads from the bav_log_collect pref, and the config check passes.
     */
    public static boolean isCollectEnabled() {
        final EventDispatcher instance = EventDispatcher.instance;
        if (instance != null) {
            final RuntimeConfig config = instance.config;
            if (config.collectMode != 1 || !config.checkEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Double-checked lazy creation; the volatile field lets other threads see the finished sender
     * without taking the lock.
     */
    public EventSender getSender() {
        if (this.sender == null) {
            synchronized (this) {
                if (this.sender == null) {
                    this.sender = new EventSender(this, this.config.ipcConfig.getSenderConfig());
                }
            }
        }
        return this.sender;
    }

    /**
     * Only v2 and v3 events change, and only while a page task exists; the page task's header is
     * appended to the JSON object returned by toJsonObject.
     */
    public void reportEvent(final Event event) {
        final PageTask pageTask = this.pageTask;
        if ((event instanceof EventV3 || event instanceof EventV2) && pageTask != null) {
            NetUtil.appendHeader(event.toJsonObject(), pageTask.header);
        }
    }

    /**
     * prepare runs on the caller's thread. The task's run happens at once only on the worker
     * thread; from any other thread, message 6 is requeued, and that runs every task in the list
     * that is not done.
     */
    public final void runTask(final BaseTask baseTask) {
        if (this.workerHandler != null && baseTask != null) {
            baseTask.prepare();
            if (Looper.myLooper() == this.workerHandler.getLooper()) {
                baseTask.run();
            }
            else {
                this.workerHandler.removeMessages(6);
                this.workerHandler.sendEmptyMessage(6);
            }
        }
    }

    /**
     * Ascending by time. Equal times return 0, and Collections.sort is stable, so such events keep
     * their queued order.
     */
    @Override
    public int compare(final Event event, final Event other) {
        final long diff = event.time - other.time;
        if (diff < 0L) {
            return -1;
        }

        return (diff > 0L) ? 1 : 0;
    }

    /**
     * The caller's strings are parsed into events and added after the pending snapshot. force only
     * adds the rate-limited sync at the end.
     */
    public void flushEvents(final String[] array, final boolean force) {
        final ArrayList<Event> list;
        synchronized (this.pendingEvents) {
            // Cloning and clearing under the lock lets addEvent keep adding while this batch is
            // processed without the lock.
            list  = (ArrayList<Event>) this.pendingEvents.clone();
            this.pendingEvents.clear();
        }
        if (array != null) {
            list.ensureCapacity(list.size() + array.length);
            for (final String s : array) {
                list.add(Event.parse(s));
            }
        }
        final boolean needUpload = this.config.needsUpload(list);
        if (list.size() > 0) {
            if (this.config.isMainProcess()) {
                // When the config says no upload is needed and the batch has 100 or fewer events,
                // the events go back through addEvent; 101 or more are processed anyway.
                if (needUpload || list.size() > 100) {
                    if (DebugUtil.isEnabled()) {
                        for (final Event event : list) {
                            String logType;
                            if (event instanceof EventData) {
                                logType = "event";
                            }
                            else if (event instanceof EventV3) {
                                logType = "event_v3";
                            }
                            else if (event instanceof LogEvent) {
                                logType = "log_data";
                            }
                            else if (event instanceof LaunchEvent) {
                                logType = "launch";
                            }
                            else if (event instanceof TerminateEvent) {
                                logType = "terminate";
                            }
                            else {
                                logType = null;
                            }
                            if (logType != null) {
                                final JSONArray jsonArray = new JSONArray();
                                jsonArray.put(event.toJsonObject());
                                DebugUtil.dump(logType, jsonArray);
                            }
                        }
                    }
                    // Sorting first makes the sampler see events in time order and leaves pageEnd
                    // set from the latest page event.
                    Collections.sort(list, this);
                    final ArrayList<Event> sampled = new ArrayList<Event>(list.size());
                    final Iterator<Event> iterator = list.iterator();
                    boolean needSync = false;
                    boolean hasPageEvent = false;
                    boolean pageEnd = false;
                    while (iterator.hasNext()) {
                        final Event item = iterator.next();
                        // The sampler fills sampled, and needSync becomes true if any single event
                        // returns true.
                        needSync |= this.sampler.process(item, sampled);
                        if (item instanceof PageEvent) {
                            pageEnd = SessionSampler.isPageEnd(item);
                            hasPageEvent = true;
                        }
                        // On the main looper, reportEvent is moved to the worker through message
                        // 16; on other threads it runs inline.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            this.workerHandler.obtainMessage(16, item).sendToTarget();
                        } else {
                            this.reportEvent(item);
                        }
                    }
                    final String[] realTimeUris = this.getAppConfig().getRealTimeUris();
                    // real-time sending is paused for 15 minutes after a failure
                    if (this.workerHandler != null && realTimeUris != null && realTimeUris.length > 0 && System.currentTimeMillis() - this.lastFailTime > 900000L) {
                        // The real-time subset comes from the sampled list and is sent on the
                        // worker by message 8.
                        final ArrayList<Event> realTimeEvents = this.config.filterRealTime(sampled);
                        if (realTimeEvents != null && realTimeEvents.size() > 0) {
                            this.workerHandler.obtainMessage(8, realTimeEvents).sendToTarget();
                        }
                    }
                    // The whole sampled list is saved, whether or not part of it is also sent in
                    // real time.
                    this.getSender().saveEvents(sampled);
                    // A page end cancels the pending session timeout (message 7). Any other page
                    // event queues message 7 after the session interval.
                    if (hasPageEvent) {
                        if (pageEnd) {
                            this.dispatchHandler.removeMessages(7);
                        }
                        else {
                            this.dispatchHandler.sendEmptyMessageDelayed(7, this.config.getSessionInterval());
                        }
                    }
                    if (needSync) {
                        this.runTask(this.syncTask);
                    }
                    // A new session found by the sampler triggers one flush request; the sampler
                    // flag is cleared first so it fires once.
                    if (!this.flushScheduled && this.sampler.hasNewSession && this.workerHandler != null) {
                        this.sampler.hasNewSession = false;
                        this.requestFlush(false);
                    }
                } else {
                    // Requeued events pass through addEvent's batching rule again and are flushed
                    // by a later message 4.
                    final Iterator<Event> pending = list.iterator();
                    while (pending.hasNext()) {
                        this.addEvent(pending.next());
                    }
                }
            }
            else {
                // Outside the main process, events are serialised to JSON strings and broadcast
                // under the K_DATA extra.
                final Intent intent = new Intent(this.app, Collector.class);
                final String[] jsonEvents = new String[list.size()];
                int totalLength = 0;
                for (int i = 0; i < jsonEvents.length; ++i) {
                    jsonEvents[i] = list.get(i).toJsonObject().toString();
                    totalLength += jsonEvents[i].length();
                }
                boolean allowSend = true;
                // Only when the strings total at least 307200 characters and a checker is set does
                // the checker decide. If it throws, allowSend stays true and the data is still
                // sent.
                if (totalLength >= 307200 && this.ipcChecker != null) {
                    try {
                        allowSend = this.ipcChecker.check(jsonEvents);
                    }
                    catch (Throwable t) {
                        Logger.log("check ipc data", t);
                    }
                    Logger.log("U SHALL NOT PASS!", null);
                }
                if (allowSend) {
                    intent.putExtra("K_DATA", jsonEvents);
                    this.app.sendBroadcast(intent);
                }
            }
        }
        // Example: with lastSendTime at t, a forced flush at t+4000 skips the sync, and one at
        // t+12000 runs it. Math.abs also lets a clock set backwards by more than 10 s trigger a
        // sync.
        if (force && this.config.isMainProcess()) {
            final long currentTimeMillis = System.currentTimeMillis();
            if (Math.abs(currentTimeMillis - this.lastSendTime) > 10000L) {
                this.lastSendTime = currentTimeMillis;
                this.runTask(this.syncTask);
            }
        }
    }

    /**
     * Returns false without a request when no real-time URIs are built. HTTP 200 clears
     * lastFailTime, a back-off code sets it to now, and any other code leaves it unchanged.
     */
    public final boolean sendRealTime(final ArrayList<Event> list) {
        boolean sent = false;
        final String[] uris = SenderConfigHelper.buildRealTimeUris(this, this.headerStore.getHeader(), true);
        final JSONObject header = HeaderBuilder.build(this.headerStore.getHeader());
        if (uris.length > 0) {
            final int code = NetUtil.send(uris, EventBuilder.buildBody(list, header), this.config);
            sent = code == HttpURLConnection.HTTP_OK;
            if (sent) {
                this.lastFailTime = 0L;
            }
            else if (NetUtil.shouldBackOff(code)) {
                this.lastFailTime = System.currentTimeMillis();
            }
        }
        Logger.log("sendRealTime, " + sent, null);
        return sent;
    }

    /**
     * A flush is scheduled only when none is already scheduled, unless force is set. It is never
     * scheduled without a worker. The flag is not cleared here.
     */
    public boolean requestFlush(final boolean force) {
        if ((!this.flushScheduled || force) && this.workerHandler != null) {
            this.flushScheduled = true;
            this.workerHandler.removeMessages(11);
            this.workerHandler.sendEmptyMessage(11);
        }
        return this.flushScheduled;
    }

    @NonNull
    public api.AppConfig getAppConfig() {
        if (this.appConfig == null) {
            final settings.IpcConfig ipcConfig = this.config.ipcConfig;
            if ((this.appConfig = ipcConfig.getAppConfig()) == null) {
                this.appConfig = defaults.ConfigFactory.create(0);
            }
        }
        return this.appConfig;
    }

    @Override
    public boolean handleMessage(final Message message) {
        final int what = message.what;
        if (what == 1) {
            // collectMode is reread from prefs on every retry of this message.
            this.config.collectMode = (this.config.prefs.getBoolean("bav_log_collect", false) ? 1 : 0);
            // Retries every 1000 ms until the header holds a non-empty device id.
            if (!this.headerStore.isInitialized()) {
                this.dispatchHandler.removeMessages(1);
                this.dispatchHandler.sendEmptyMessageDelayed(1, 1000L);
                return true;
            }
            // Outside the main process no worker is created, so workerHandler stays null there.
            if (!this.config.isMainProcess()) {
                return true;
            }
            // The worker thread gets its own looper; message 2 then builds the task list on that
            // thread.
            final HandlerThread handlerThread = new HandlerThread("bd_tracker_n");
            handlerThread.start();
            this.workerHandler = new Handler(handlerThread.getLooper(), this);
            this.workerHandler.sendEmptyMessage(2);
            // Events queued before the worker existed are flushed 1000 ms later.
            if (this.pendingEvents.size() > 0) {
                this.dispatchHandler.removeMessages(4);
                this.dispatchHandler.sendEmptyMessageDelayed(4, 1000L);
            }


            AppFlags.workerStarted = true;
            NetListenerTask netListenerTask = new NetListenerTask(this.app);
            executor.TaskExecutor.execute(netListenerTask);
            Logger.log("net|worker start", null);
        }
        else if (what == 2) {
            // Runs on the worker. The register and sender tasks are always added, and the boot
            // task only when an active URI is configured. Message 106 goes to the main handler
            // only when a settings URI is configured.
            this.tasks.add(this.registerTask = new RegisterTask(this));
            this.tasks.add(this.syncTask = new SenderTask(this));
            final api.AppConfig appConfig = this.getAppConfig();
            if (!TextUtils.isEmpty(appConfig.getActiveUri())) {
                this.tasks.add(this.bootTask = new BootTask(this));
            }
            if (!TextUtils.isEmpty(appConfig.getSettingsUri())) {
                final Handler handler = this.mainHandler.handler;
                handler.sendMessage(handler.obtainMessage(106));
            }
            // Message 13 applies the A/B setting before the first round of tasks.
            this.workerHandler.removeMessages(13);
            this.workerHandler.sendEmptyMessage(13);
            // Compares the stored version code (0 if absent) and the saved channel ("" if absent)
            // with the current ones.
            final boolean sameVersion = this.headerStore.prefs.getInt("version_code", 0) == this.headerStore.getVersionCode() && TextUtils.equals(this.config.prefs.getString("channel", ""), this.config.getChannel());
            if (sameVersion) {
                final settings.IpcConfig ipcConfig = this.config.ipcConfig;
                throw null;
            }
            // Register and boot tasks are prepared before message 6 runs the first round.
            if (this.registerTask != null) {
                this.registerTask.prepare();
            }
            if (this.bootTask != null) {
                this.bootTask.prepare();
            }
            this.workerHandler.sendEmptyMessage(6);
        }
        else if (what == 4) {
            this.flushEvents((String[])message.obj, false);
        }
        else if (what == 6) {
            // Removing first drops any queued wake-up, so only the one scheduled below remains.
            this.workerHandler.removeMessages(6);
            // Runs every due task and wakes again at the earliest next run.
            long nextRunTime = Long.MAX_VALUE;
            for (final BaseTask task : this.tasks) {
                if (!task.done) {
                    nextRunTime = Math.min(nextRunTime, task.run());
                }
            }
            if (nextRunTime != Long.MAX_VALUE) {
                // Example: if the tasks return now+5000 and now+60000, message 6 comes back in
                // about 5000 ms. If every task is done, nothing is queued until runTask or message
                // 15 restarts the loop.
                this.workerHandler.sendEmptyMessageDelayed(6, nextRunTime - System.currentTimeMillis());
            }
        }
        else if (what == 7) {
            // Session timeout: one shared TimeoutEvent with time 0 is added and flushed; time 0
            // sorts it ahead of any later event in that batch.
            synchronized (this.pendingEvents) {
                final ArrayList<Event> pending = this.pendingEvents;
                if (SessionSampler.timeoutEvent == null) {
                    SessionSampler.timeoutEvent = new SessionSampler.TimeoutEvent(null);
                }
                SessionSampler.timeoutEvent.setTime(0L);
                pending.add(SessionSampler.timeoutEvent);
            }
            this.flushEvents(null, false);
        }
        else if (what == 8) {
            // A failed real-time batch is saved for normal upload instead.
            final ArrayList events = (ArrayList)message.obj;
            if (!this.sendRealTime(events)) {
                this.getSender().saveEvents(events);
            }
        }
        else if (what == 9) {
            // The timer task runs alone on message 9 and reschedules itself until it reports done.
            final BaseTask timerTask = this.timerTask;
            if (!timerTask.done) {
                final long nextRunTime = timerTask.run();
                if (!timerTask.done) {
                    this.workerHandler.sendEmptyMessageDelayed(9, nextRunTime - System.currentTimeMillis());
                }
            }
        }
        else if (what == 10) {
            // Events cached before the dispatcher existed are merged under the lock. Cached JSON
            // strings are handed to flushEvents for parsing, and the cache is cleared so they are
            // not sent twice.
            synchronized (this.pendingEvents) {
                EventCache.merge(this.pendingEvents);
            }
            final LinkedList<String> cached = EventCache.cachedJson;
            final int size = cached.size();
            String[] array = null;
            if (size > 0) {
                array = cached.toArray(new String[size]);
                cached.clear();
            }
            this.flushEvents(array, false);
        }
        else if (what == 11) {
            // The flush task is created once and later reused by clearing its done flag.
            if (this.flushTask == null) {
                this.tasks.add(this.flushTask = new FlushTask(this));
            }
            else {
                this.flushTask.done = false;
            }
            this.runTask(this.flushTask);
        }
        else if (what == 12) {
            // args[0] is the value passed to isNewUser and args[1] an optional page event. Without
            // one, a clone of the last launch, or else the last failed launch, is used.
            final Object[] args = (Object[])message.obj;
            final String value = (String)args[0];
            PageEvent pageEvent = (PageEvent) args[1];
            this.runTask(this.syncTask);
            PageEvent launchEvent = pageEvent;
            if (pageEvent == null) {
                PageEvent lastFailedLaunchEvent = LaunchCache.lastFailedLaunch;
                PageEvent lastLaunchEvent = LaunchCache.lastLaunch;
                PageEvent lastLaunch = lastLaunchEvent != null ? lastLaunchEvent : lastFailedLaunchEvent;
                launchEvent = lastLaunch != null ? (PageEvent) lastLaunch.clone() : lastLaunch;
            }
            final ArrayList<Event> list = new ArrayList<Event>();
            final long currentTimeMillis = System.currentTimeMillis();
            if (launchEvent != null) {
                // Example: a launch at time 1000 handled at 6000 gets time 6000 and duration 5000,
                // and its copy below gets time 6001 and duration -1. A negative elapsed time is
                // clamped to 0.
                final long elapsed = currentTimeMillis - launchEvent.time;
                launchEvent.setTime(currentTimeMillis);
                launchEvent.duration = ((elapsed >= 0L) ? elapsed : 0L);
                launchEvent.pageSession = this.sampler.sessionId;
                this.sampler.track(launchEvent);
                list.add(launchEvent);
            }

            // The pref is written only when value is non-null, so with a null value the user still
            // counts as new next time.
            if (this.headerStore.isNewUser(value)) {
                if (value != null) {
                    this.config.prefs.edit().putInt("is_first_time_launch", 1).apply();
                }
                this.isFirstLaunch = true;
                this.runTask(this.registerTask);
                this.requestFlush(true);
            }

            if (launchEvent != null) {
                // The copy passes through onPageEvent with the current session id, one millisecond
                // after the first event.
                final PageEvent launchCopy = (PageEvent) launchEvent.clone();
                launchCopy.setTime(currentTimeMillis + 1L);
                launchCopy.duration = -1L;
                this.sampler.onPageEvent(launchCopy, list, true).sessionId = this.sampler.sessionId;
                this.sampler.track(launchCopy);
                list.add(launchCopy);
            }
            if (!list.isEmpty()) {
                this.getSender().saveEvents(list);
            }
            // A second sync run follows the save of these launch events.
            this.runTask(this.syncTask);
        }
        else if (what == 13) {
            // A/B off: the A/B task is stopped and removed, and the session id, ssid and A/B
            // config are cleared. setHeader(null) then replaces the whole header with the base
            // fields, so the values just written are dropped as well.
            if (this.config.prefs.getBoolean("bav_ab_config", false)) {
                final settings.IpcConfig ipcConfig = this.config.ipcConfig;
                throw null;
            }
            else {
                if (this.abTask != null) {
                    this.abTask.done = true;
                    this.tasks.remove(this.abTask);
                    this.abTask = null;
                }
                final HeaderStore headerStore = this.headerStore;
                headerStore.setSessionId(null);
                headerStore.setSsid("");
                headerStore.config.updateAbConfig(null);
                headerStore.setHeader(null);
            }
        }
        else if (what == 14) {
            // Forced flush; its sync still obeys the 10000 ms limit in flushEvents.
            this.flushEvents(null, true);
        }
        else if (what == 15) {
            // args[0] enables or disables page tracking, and args[1] is the key for a new
            // PageTask. Enabling adds the task only once and restarts the task loop; disabling
            // marks it done and removes it.
            final Object[] args = (Object[])message.obj;
            final boolean enable = (boolean)args[0];
            final String pageKey = (String)args[1];
            if (enable) {
                if (this.pageTask == null) {
                    this.pageTask = new PageTask(this, pageKey);
                    this.tasks.add(this.pageTask);
                    this.workerHandler.removeMessages(6);
                    this.workerHandler.sendEmptyMessage(6);
                }
            }
            else if (this.pageTask != null) {
                this.pageTask.done = true;
                this.tasks.remove(this.pageTask);
                this.pageTask = null;
            }
        }
        else if (what == 16) {
            // Worker-side half of message 16, posted by flushEvents on the main looper.
            this.reportEvent((Event)message.obj);
        }
        else {
            Logger.log("U SHALL NOT PASS!", null);
        }
        return true;
    }
}
