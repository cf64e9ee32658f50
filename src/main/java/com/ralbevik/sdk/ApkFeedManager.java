/*
 * Shows a dialog that promotes a remote list of other apps, and lets each entry's button download,
 * install or launch that app. The list is fetched as JSON into the shared static feedItems, and
 * the host's own package is skipped. FeedDialog renders the first entry as a large main card and
 * the rest as rows. Downloads are keyed by URL in downloadTasks, so one URL runs only once, and
 * files are saved under an apks folder in the app's external files directory. When install
 * permission is missing, the install is stored in pendingAction and run later by resumePending.
 */
package com.ralbevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import util.DensityUtil;
import util.MainThread;
import util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import org.json.JSONObject;

import net.valnelor.ApiResult;

public class ApkFeedManager {
    private static final String FEED_ADDRESS = "https://feed.sdk.example/config/apk-feed-v2.json";
    // sdcard/android/data/包名/files/apks/xxx.apk
    private static File apkDir = new File(GameRewardManager.getInstance().getAppContext().getExternalFilesDir(null), "apks");

    static {
        // Created once at class load so later downloads have a target folder.
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
    }
    /**
     * Turns a 0..1 fraction into locale percent text, for example 0.42 becomes "42%" in an English
     * locale; both download paths share it.
     */
    private static final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    /**
     * Running downloads keyed by download URL; an entry is added when a download starts and
     * removed on error, on completion, or when bindFeedButton finds the app installed or its file
     * present.
     */
    private static final Map<String, DownloadTask> downloadTasks = new HashMap<>();
    /**
     * Current feed, replaced in place on each successful fetch; dialogs and getFeedListJson read
     * this one shared list.
     */
    private static List<FeedItem> feedItems = new ArrayList<>();

    /**
     * Posts to the UI thread so callers on any thread can open the dialog.
     */
    public static void showFeedDialog(Activity activity) {
        MainThread.runOnUiThread(() -> {
            showDialog(activity);
        });
    }

    // Install that waits until the install permission has been granted
    private static Runnable pendingAction = null;

    /**
     * Posts an empty JSON body to the feed address and reports true only when the reply is a
     * String that gets parsed into items; a non-string reply or an error reports false.
     */
    private static void fetchFeedList(@NonNull Callback<Boolean> callback) {
        JsonHttpTask httpTask = new JsonHttpTask(FEED_ADDRESS,
                new JSONObject(), new JsonHttpTask.HttpCallback() {
            @Override
            public void onSuccess(@NonNull Object object) {
                if (object instanceof String) {
                    List<FeedItem> list = DensityUtil.parseList((String) object, FeedItem[].class);
                    // The list is cleared only after a string reply arrives, so a failed fetch
                    // keeps the previous feed.
                    feedItems.clear();
                    for (FeedItem item : list) {
                        // Drops the entry whose package is the host app itself, so the host never
                        // promotes its own package.
                        if (!TextUtils.equals(item.packageName, GameRewardManager.getInstance().getAppContext().getPackageName()))
                            feedItems.add(item);
                    }
                    // Reports true even when the filtered list is empty; callers check for
                    // emptiness themselves.
                    callback.call(true);
                } else {
                    callback.call(false);
                }
            }

            @Override
            public void onError(ApiResult error) {
                callback.call(false);
            }
        });
        httpTask.execute();
    }

    /**
     * Picks one of three labels in priority order: installed, then downloaded file present, then
     * not yet downloaded. This is the same order the click handlers follow.
     */
    public static String getButtonText(String packageName) {
        Context context = GameRewardManager.getInstance().getAppContext();
        int strId;
        if (DensityUtil.isAppInstalled(context, packageName)) {
            strId = R.string.L;
        } else if (isApkDownloaded(packageName)) {
            strId = R.string.D;
        } else {
            strId = R.string.y;
        }
        return context.getString(strId);
    }

    /**
     * Serializes the current feed with FeedItem's annotated JSON keys (name, desc, pkg, icon,
     * url).
     */
    public static String getFeedListJson() {
        return new Gson().toJson(feedItems);
    }

    /**
     * Only incremented in the shown code, so failed refreshes are retried at most three times over
     * the class's lifetime.
     */
    private static int retryCount = 0;

    /**
     * Fetches the feed and retries after 3 seconds on failure; for example, four straight failures
     * give the first call plus three retries, and then it stops.
     */
    public static void refreshFeeds() {
        fetchFeedList(new Callback<Boolean>() {
            @Override
            public void call(Boolean object) {
                if (!object && retryCount < 3) {
                    ++retryCount;
                    MainThread.postDelayed(() -> refreshFeeds(), 3000L);
                }
            }
        });
    }

    /**
     * 判断指定包名的apk是否已经下载好
     */
    public static boolean isApkDownloaded(String packageName) {
        // Looks for the file named <package name>.apk inside apkDir.
        return DensityUtil.fileExists(apkDir.getAbsolutePath(), packageName + ".apk");
    }

    /**
     * Joins apkDir with the name exactly as given; the only caller passes the full file name,
     * including .apk.
     */
    private static void installApk(Context context, String packageName) {
        DensityUtil.installApk(context, apkDir.getAbsolutePath() + File.separator + packageName);
    }

    /**
     * Weakly holds the open dialog so resumePending can redraw its buttons without keeping a
     * finished activity's dialog alive.
     */
    private static WeakReference<FeedDialog> dialogRef = null;

    /**
     * Shows a spinner until the feed is present, then one main card plus a row for each remaining
     * item; show triggers a fresh fetch, whose result either fills the content or dismisses the
     * dialog.
     */
    public static class FeedDialog extends ActivityDialog {
        private ProgressBar progressBar;
        private ConstraintLayout mainPanel;
        private LinearLayout otherItemsPanel;

        public FeedDialog(@NonNull Activity activity) {
            super(activity);
            setContentView(R.layout.a);
            progressBar = findViewById(R.id.R);
            mainPanel = findViewById(R.id.w);
            otherItemsPanel = findViewById(R.id.I);
        }

        /**
         * Runs after every fetch, whether it succeeded or not; an empty feed dismisses the dialog
         * instead of leaving the spinner up.
         */
        private void onFeedsLoaded() {
            if (!feedItems.isEmpty()) {
                refreshContent();
            } else {
                dismiss();
            }
        }

        /**
         * After closing, shows an interstitial ad if GameRewardManager reports that one is ready.
         */
        @Override
        protected void closeDialog() {
            super.closeDialog();
            if (GameRewardManager.getInstance().isInterstitialReady()) {
                GameRewardManager.getInstance().showInterstitial();
            }
        }

        /**
         * Rebuilds the whole view from feedItems and can be called repeatedly, because the row
         * panel is cleared and every button is rebound to its current state.
         */
        public void refreshContent() {
            if (feedItems.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                mainPanel.setVisibility(View.GONE);
                // The dialog can be cancelled while loading; once items are shown, the back key no
                // longer cancels it.
                setCancelable(true);
            } else {
                progressBar.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                setCancelable(false);

                // Works on a copy, so taking the first entry as the main item leaves the shared
                // feed intact; for example, with three items the first fills the main card and two
                // rows follow.
                List<FeedItem> items = new ArrayList<>(feedItems);
                FeedItem mainItem = items.remove(0);
                ImageView iconImageView = findViewById(R.id.M);
                Glide.with(GameRewardManager.getInstance().getAppContext())
                        .load(mainItem.iconUrl)
                        .transform(new RoundedCorners(DensityUtil.dp2px(5.0F)))
                        .into(iconImageView);
                TextView titleTextView = findViewById(R.id.N);
                titleTextView.setText(mainItem.title);
                TextView descTextView = findViewById(R.id.L);
                descTextView.setText(mainItem.description);
                TextView actionTextView = findViewById(R.id.K);
                actionTextView.setBackgroundResource(R.drawable.l);
                // A non-null tag under R.id.B marks the main button; bindFeedButton and the
                // download callbacks check it to pick the large drawables.
                actionTextView.setTag(R.id.B, true);
                bindFeedButton(actionTextView, mainItem);

                // Clears the old rows first so repeated refreshes don't append duplicates.
                otherItemsPanel.removeAllViews();
                if (!items.isEmpty()) {
                    for (FeedItem item : items) {
                        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.b, otherItemsPanel, false);
                        ImageView imageView = itemView.findViewById(R.id.E);
                        Glide.with(GameRewardManager.getInstance().getAppContext())
                                .load(item.iconUrl)
                                .transform(new RoundedCorners(DensityUtil.dp2px(5.0F)))
                                .into(imageView);
                        titleTextView = itemView.findViewById(R.id.O);
                        titleTextView.setText(item.title);
                        descTextView = itemView.findViewById(R.id.z);
                        descTextView.setText(item.description);
                        actionTextView = itemView.findViewById(R.id.p);

                        bindFeedButton(actionTextView, item);
                        otherItemsPanel.addView(itemView);
                    }
                }
            }
        }

        /**
         * Draws the current state on start, which is the spinner if no feed has been fetched yet.
         */
        @Override
        protected void onStart() {
            super.onStart();
            refreshContent();
        }

        /**
         * Always refetches after showing, even when a feed is cached; the success flag is ignored,
         * and onFeedsLoaded decides by whether feedItems is empty.
         */
        @Override
        public void show() {
            super.show();
            fetchFeedList(success -> onFeedsLoaded());
        }
    }

    /**
     * Skips finishing or destroyed activities, since a dialog cannot be attached to them.
     */
    private static void showDialog(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            FeedDialog dialog = new FeedDialog(activity);
            dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
            dialog.show();
            // Set after show and cleared by the dismiss listener, so resumePending reaches this
            // dialog only while it is open.
            dialogRef = new WeakReference<>(dialog);
        }
    }

    private static void onDialogDismissed(DialogInterface dialog) {
        dialogRef = null;
    }

    /**
     * Makes the same three-way choice as a feed button: launch when installed; install when the
     * file exists, or ask for permission and queue the install; otherwise download once per URL.
     * Progress here goes to the global ProgressListener instead of a view.
     */
    public static void startDownload(String packageName, String downloadUrl) {
        Context context = GameRewardManager.getInstance().getAppContext();
        String apkName = packageName + ".apk";
        if (DensityUtil.isAppInstalled(context, packageName)) {
            DensityUtil.launchApp(context, packageName);
        } else if (isApkDownloaded(packageName)) {
            if (DensityUtil.canInstallPackages(context)) {
                DensityUtil.installApk(context, apkDir.getAbsolutePath() + File.separator + apkName);
            } else {
                DensityUtil.requestInstallPermission(context);
                // The queued install runs only if resumePending later finds the permission
                // granted.
                pendingAction = () -> installApk(context, apkName);
            }
        } else {
            // A second request for a URL that is already downloading only shows a toast.
            if (downloadTasks.containsKey(downloadUrl)) {
                ToastUtil.show(R.string.z);
                return;
            }
            DownloadTask downloadTask = new DownloadTask(downloadUrl, apkDir.getAbsolutePath(), apkName, new DownloadTask.DownloadListener() {
                @Override
                public void onProgress(DownloadTask task, long total, long current) {
                    if (listener != null) {
                        // Turns bytes into percent text, for example 512 of 2048 gives 0.25, shown
                        // as "25%"; only changed text is forwarded, so the listener gets at most
                        // one call per whole percent.
                        String progress = percentFormat.format(current * 1.0 / total);
                        String lastProgress = progressCache.get(task.getUrl());
                        if (lastProgress == null || !TextUtils.equals(progress, lastProgress)) {
                            progressCache.put(task.getUrl(), progress);
                            listener.onProgress(task.getUrl(), progress);
                        }
                    }
                }

                @Override
                public void onError(DownloadTask task, Exception e) {
                    // Clears both maps so the same URL can be downloaded again.
                    downloadTasks.remove(task.getUrl());
                    progressCache.remove(task.getUrl());
                    if (listener != null) {
                        listener.onError(task.getUrl());
                    }
                }

                @Override
                public void onComplete(DownloadTask task, String filePath, String fileName) {
                    downloadTasks.remove(task.getUrl());
                    progressCache.remove(task.getUrl());
                    if (listener != null) {
                        listener.onComplete(task.getUrl());
                    }
                    // Installs at once when allowed; otherwise asks for permission and queues the
                    // install of the finished file.
                    if (DensityUtil.canInstallPackages(context)) {
                        DensityUtil.installApk(context, filePath + File.separator + fileName);
                    } else {
                        DensityUtil.requestInstallPermission(context);
                        pendingAction = () -> installApk(context, filePath, fileName);
                    }
                }

                private void installApk(Context context, String filePath, String fileName) {
                    DensityUtil.installApk(context, filePath + File.separator + fileName);
                }
            });
            downloadTask.start();
            downloadTasks.put(downloadUrl, downloadTask);
        }
    }

    /**
     * Runs the queued install only if permission is now granted, then drops it either way, so a
     * refused permission needs a new click. It then redraws the open dialog so its buttons reflect
     * apps that were installed or downloaded in the meantime.
     */
    public static void resumePending(Activity activity) {
        if (pendingAction != null && DensityUtil.canInstallPackages(activity.getApplicationContext())) {
            pendingAction.run();
        }
        pendingAction = null;
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().refreshContent();
        }
    }

    // Last reported progress text per download url
    private static final Map<String, String> progressCache = new HashMap<>();

    /**
     * Sets a button's drawable from the app's state (installed, file present, or neither; large
     * variants when the main-button tag is set) and binds its click action. A running download for
     * this item's URL is pointed at the new button, so its progress follows the button across
     * redraws.
     */
    private static void bindFeedButton(TextView button, FeedItem item) {
        int actionRes = 0;
        button.setText("");
        boolean isMainButton = button.getTag(R.id.B) != null;
        if (DensityUtil.isAppInstalled(GameRewardManager.getInstance().getAppContext(), item.packageName)) {
            actionRes = isMainButton ? R.drawable.n : R.drawable.j;
            downloadTasks.remove(item.downloadUrl);
        } else if (DensityUtil.fileExists(apkDir.getAbsolutePath(), item.packageName + ".apk")) {
            actionRes = isMainButton ? R.drawable.m : R.drawable.i;
            downloadTasks.remove(item.downloadUrl);
        } else {
            actionRes = isMainButton ? R.drawable.l : R.drawable.h;
        }
        button.setBackgroundResource(actionRes);
        // The plain tag holds the URL; the tag keyed by R.id.B is stored separately, so the
        // main-button mark survives.
        button.setTag(item.downloadUrl);
        if (downloadTasks.get(item.downloadUrl) != null) {
            downloadTasks.get(item.downloadUrl).setView(button);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String apkName = item.packageName + ".apk";
                Context context = GameRewardManager.getInstance().getAppContext();
                // Rechecks the app's state at click time, since it may have changed since the
                // button was drawn.
                if (DensityUtil.isAppInstalled(context, item.packageName)) {
                    DensityUtil.launchApp(context, item.packageName);
                } else if (DensityUtil.fileExists(apkDir.getAbsolutePath(), apkName)) {
                    if (DensityUtil.canInstallPackages(context)) {
                        DensityUtil.installApk(context, apkDir.getAbsolutePath() + File.separator + apkName);
                    } else {
                        DensityUtil.requestInstallPermission(context);
                        pendingAction = () -> installApkFile(context, apkName);
                    }
                } else {
                    if (downloadTasks.containsKey(item.downloadUrl)) {
                        ToastUtil.show(R.string.z);
                        return;
                    }
                    DownloadTask downloadTask = new DownloadTask(item.downloadUrl, apkDir.getAbsolutePath(), apkName, new DownloadTask.DownloadListener() {
                        @Override
                        public void onProgress(DownloadTask task, long total, long current) {
                            // Updates whichever view the task currently points to, which
                            // bindFeedButton may have swapped after a redraw; the button switches
                            // to the progress drawable and shows the percent text.
                            View view = task.getView();
                            if (view != null && view instanceof TextView) {
                                ((TextView) view).setBackgroundResource(((TextView) view).getTag(R.id.B) != null ? R.drawable.k : R.drawable.g);
                                ((TextView) view).setText(percentFormat.format(current * 1.0 / total));
                            }
                        }

                        @Override
                        public void onError(DownloadTask task, Exception e) {
                            // Removes only the task entry and restores the download look; this
                            // path never notifies the global listener.
                            downloadTasks.remove(task.getUrl());
                            View view = task.getView();
                            if (view != null && view instanceof TextView) {
                                ((TextView) view).setText("");
                                ((TextView) view).setBackgroundResource(((TextView) view).getTag(R.id.B) != null ? R.drawable.l : R.drawable.h);
                            }
                        }

                        @Override
                        public void onComplete(DownloadTask task, String filePath, String fileName) {
                            // Switches the button to its downloaded look, then installs, or asks
                            // for permission and queues the install.
                            downloadTasks.remove(task.getUrl());
                            View view = task.getView();
                            if (view != null && view instanceof TextView) {
                                ((TextView) view).setText("");
                                ((TextView) view).setBackgroundResource(((TextView) view).getTag(R.id.B) != null ? R.drawable.m : R.drawable.i);
                            }
                            if (DensityUtil.canInstallPackages(context)) {
                                DensityUtil.installApk(context, filePath + File.separator + fileName);
                            } else {
                                DensityUtil.requestInstallPermission(context);
                                pendingAction = () -> installApkFile(context, filePath, fileName);
                            }
                        }

                        private void installApkFile(Context context, String filePath, String fileName) {
                            DensityUtil.installApk(context, filePath + File.separator + fileName);
                        }
                    });
                    // The view is attached before start so the first progress callback has a
                    // target.
                    downloadTask.setView(button);
                    downloadTask.start();
                    downloadTasks.put(item.downloadUrl, downloadTask);
                }
            }

            private void installApkFile(Context context, String apkName) {
                DensityUtil.installApk(context, apkDir.getAbsolutePath() + File.separator + apkName);
            }
        });
    }

    /**
     * Receives reports only for downloads begun through startDownload; each call carries the
     * download URL, and progress arrives as percent text such as "25%".
     */
    public interface ProgressListener {
        void onProgress(String url, String progress);
        void onComplete(String url);
        void onError(String url);
    }

    /**
     * A single global listener; setting a new one replaces the old one, and null stops the
     * reports.
     */
    private static ProgressListener listener = null;

    public static void setProgressListener(ProgressListener listener) {
        ApkFeedManager.listener = listener;
    }

    /**
     * One feed entry as parsed by Gson; the serialized names are the JSON keys, and packageName
     * also names the saved file, <pkg>.apk.
     */
    public static class FeedItem {
        /**
         * 名称
         */
        @SerializedName("name")
        public String title;
        /**
         * 描述
         */
        @SerializedName("desc")
        public String description;
        /**
         * 包名
         */
        @SerializedName("pkg")
        public String packageName;
        /**
         * 图标地址
         */
        @SerializedName("icon")
        public String iconUrl;
        /**
         * 下载地址
         */
        @SerializedName("url")
        public String downloadUrl;
    }
}
