/*
 * Runs a multi-day new-user cash task list: task groups, one per day, are loaded from stored JSON
 * (or a built-in three-day default) into the shared static taskGroups. Days unlock by how many
 * calendar days have passed since the first showing, and the groups are rendered in a dialog
 * holding a RecyclerView. Watching a rewarded ad advances the ad tasks of that day's group, and
 * claiming a finished task adds its value to a capped stored amount. Every change goes through
 * saveTasks, which writes the JSON back and refreshes the open dialog. loadDefaultTasks needs to
 * run before showCash, because syncTaskDays saves whatever taskGroups holds.
 */
package com.ralbevik.sdk;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorsalin.coin.sdk.CoinSdk;

import util.DensityUtil;
import util.MainThread;
import util.Prefs;
import util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewCash {

    /**
     * Shows one row per day group. The groups and their task objects are the same instances held
     * in taskGroups, so status changes made in click handlers reach the saved data directly.
     */
    static class TaskGroupAdapter extends RecyclerView.Adapter<TaskViewHolder> {

        private final List<NewUserCashTaskGroup> dataList = new ArrayList<>();

        /**
         * Copies the references into the adapter's own list, so clearing it here does not clear
         * the list passed in, even when that list is taskGroups itself.
         */
        public void setData(List<NewUserCashTaskGroup> list) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Shows the claimed amount in a custom centered toast inflated from a layout; for example,
         * value 60 displays +60.
         */
        private void showRewardToast(long value) {
            Context context = GameRewardManager.getInstance().getAppContext();
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            View view = LayoutInflater.from(context).inflate(R.layout.l, null);
            TextView textView = view.findViewById(R.id.v0);
            textView.setText("+" + value);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

        /**
         * Fills one task row and installs its click handler. index is the day group's position,
         * which the handler passes to the static helpers. The handler reads task.status at click
         * time, so a row bound earlier still acts on the task's current state.
         */
        private void bindTask(int index, LocalTask task, ImageView imageView, TextView titleView, ProgressBar progressBar, TextView progressTextView, TextView button, TextView rewardView) {

            switch (task.status) {
                case 0:// 未解锁
                    button.setBackgroundResource(R.drawable.v);
                    imageView.setImageResource(R.drawable.s);
                    break;
                case 1:// 广告
                    button.setBackgroundResource(R.drawable.p);
                    imageView.setImageResource(R.drawable.s);
                    break;
                case 2:// 领取
                    button.setBackgroundResource(R.drawable.r);
                    imageView.setImageResource(R.drawable.t);
                    break;
                case 3:// 完成
                    button.setBackgroundResource(R.drawable.q);
                    imageView.setImageResource(R.drawable.t);
                    break;
            }

            titleView.setText(TextUtils.isEmpty(task.title) ? String.format("看%d个激励视频", task.total) : task.title);
            // Percent done as an int; for example, current 2 of total 3 gives 200/3 = 66.
            progressBar.setProgress((int) ((task.current * 100f) / task.total));
            progressTextView.setText(task.current + "/" + task.total);
            rewardView.setText("+" + task.value + "元");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (task.status) {
                        case 0:// 未解锁
                            ToastUtil.show(R.string.J);
                            break;
                        case 1:// 看广告
                            // On the last day, the ad is refused once the group's final task is
                            // one view short of its total.
                            if (isLastTaskNearDone(index)) {
                                ToastUtil.show(R.string.I);
                                return;
                            }
                            GameRewardManager.getInstance().loadAndShowAd(GameRewardManager.getInstance().getHolderActivity(), new RewardVideoListener(null) {
                                @Override
                                public void onDismissed() {
                                    super.onDismissed();
                                    // Progress counts only when the ad is dismissed; an ad error
                                    // shows a toast and leaves progress untouched.
                                    completeAdTask(index);
                                }

                                @Override
                                public void onAdError(String msg) {
                                    super.onAdError(msg);
                                    ToastUtil.show(R.string.A);
                                }
                            });
                            break;
                        case 2:// 领取
                            // Marks the task as claimed before paying out, then writes it back at
                            // its slot, which is given by the button tag (0, 1 or 2) set in
                            // TaskViewHolder.
                            task.status = 3;
                            replaceTask(index, (int) button.getTag(), task);
                            // value is a long and is narrowed to int here. addCashAmount clamps
                            // the total and saves, and saving also refreshes the dialog.
                            addCashAmount((int) task.value);
                            showRewardToast(task.value);
                            break;
                        case 3:// 完成
                            break;
                    }
                }
            });
        }

        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.g, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, final int index) {
            final NewUserCashTaskGroup group = dataList.get(index);
            holder.dayText.setText(String.format("第%d天", group.day));
            List<LocalTask> list = group.list;

            int drawableDay = 0;
            // Shows a drawable to the right of the day label while the group's first task is still
            // locked (status 0); passing 0 clears the drawable on a recycled row.
            if (list.get(0).status == 0) {
                drawableDay = R.drawable.u;
            }
            holder.dayText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableDay, 0);

            // Tasks are bound only when the group has at least two. The third row is hidden for
            // two-task groups, such as day 3 of the default list.
            if (list.size() >= 2) {
                bindTask(index, list.get(0), holder.icon1, holder.task1Title, holder.bar1, holder.task1Progress, holder.task1Button, holder.task1Reward);
                bindTask(index, list.get(1), holder.icon2, holder.task2Title, holder.bar2, holder.task2Progress, holder.task2Button, holder.task2Reward);
                if (list.size() >= 3) {
                    holder.task3Row.setVisibility(View.VISIBLE);
                    bindTask(index, list.get(2), holder.icon3, holder.task3Title, holder.bar3, holder.task3Progress, holder.task3Button, holder.task3Reward);
                } else {
                    holder.task3Row.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    static class TaskViewHolder extends RecyclerView.ViewHolder {

        ImageView icon1, icon2, icon3;
        TextView dayText, task1Title, task2Title, task3Title, task1Progress, task2Progress, task3Progress;
        TextView task1Reward, task2Reward, task3Reward, task1Button, task2Button, task3Button;
        ProgressBar bar1, bar2, bar3;
        Group task3Row;

        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.y);

            task1Title = itemView.findViewById(R.id.l0);
            task2Title = itemView.findViewById(R.id.m0);
            task3Title = itemView.findViewById(R.id.n0);

            task1Progress = itemView.findViewById(R.id.W);
            task2Progress = itemView.findViewById(R.id.X);
            task3Progress = itemView.findViewById(R.id.Y);

            task1Reward = itemView.findViewById(R.id.w0);
            task2Reward = itemView.findViewById(R.id.x0);
            task3Reward = itemView.findViewById(R.id.y0);

            task1Button = itemView.findViewById(R.id.q);
            task2Button = itemView.findViewById(R.id.r);
            task3Button = itemView.findViewById(R.id.s);

            task3Row = itemView.findViewById(R.id.F);

            bar1 = itemView.findViewById(R.id.S);
            bar2 = itemView.findViewById(R.id.T);
            bar3 = itemView.findViewById(R.id.U);

            icon1 = itemView.findViewById(R.id.e0);
            icon2 = itemView.findViewById(R.id.f0);
            icon3 = itemView.findViewById(R.id.g0);

            // Each button's tag is its task's position in the group. The claim handler reads it
            // back to replace that list slot.
            task1Button.setTag(0);
            task2Button.setTag(1);
            task3Button.setTag(2);
        }
    }

    /**
     * Weakly held so the static field does not keep a closed dialog alive; it is set to null again
     * when the dialog is dismissed.
     */
    private static WeakReference<CashDialog> dialogRef;
    /**
     * Shared task state for the adapter, the helpers and the stored JSON; it is filled by
     * loadDefaultTasks.
     */
    private static List<NewUserCashTaskGroup> taskGroups = new ArrayList<>();

    /**
     * Unlocks day groups by elapsed calendar days. The first call stores the current server time
     * as the start. Both times are then cut to local midnight, and days are counted by stepping
     * the start forward until it reaches today. For example, first shown at 23:00 and now 01:00
     * two days later gives finishDay 2, so groups 0, 1 and 2 unlock.
     */
    private static void syncTaskDays() {
        // 已完成天数
        long now = CoinSdk.getInstance().getServerTime();
        Context context = GameRewardManager.getInstance().getAppContext();
        long first = Prefs.getDefault(context).getLong("KEY_NEW_CASH_FIRST_TIME", 0);
        if (first == 0) {
            Prefs.getDefault(context).putLong("KEY_NEW_CASH_FIRST_TIME", now);
            first = now;
        }

        int finishDay = 0;
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(first);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(now);
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        while (c1.before(c2)) {
            finishDay++;
            c1.add(Calendar.DATE, 1);
        }

        try {
            int showDay = taskGroups.size();
            // Runs up to finishDay inclusive, so day one's group unlocks on the first call;
            // indexes past the end of the list are skipped.
            for (int i = 0; i <= finishDay; i++) {
                if (i < showDay) {
                    NewUserCashTaskGroup group = taskGroups.get(i);
                    for (LocalTask task : group.list) {
                        // Type 1 tasks count as done as soon as their day unlocks and become
                        // claimable; other tasks become doable. Only status 0 is changed, so
                        // in-progress or claimed tasks keep their state on later syncs.
                        if (task.type == 1) {
                            task.current = task.total;
                            if(task.status == 0){
                                task.status = 2;
                            }
                        } else {
                            if(task.status == 0){
                                task.status = 1;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }

        saveTasks();
    }

    /**
     * Persists the whole list as JSON and, if the dialog is still alive, refreshes its amount and
     * its task rows.
     */
    private static void saveTasks() {
        Prefs.getDefault(GameRewardManager.getInstance().getAppContext()).putString("KEY_NEW_CASH_JSON", new Gson().toJson(taskGroups));
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().refreshAmount();
        }
    }

    /**
     * Adds to the stored amount and caps it at 938; for example, stored 900 plus 60 saves 938. It
     * then saves the tasks, which refreshes the dialog.
     */
    private static void addCashAmount(int value) {
        int amount = Prefs.getDefault(GameRewardManager.getInstance().getAppContext()).getInt("KEY_NEW_CASH_AMOUNT", 0);
        amount += value;
        amount = Math.min(amount, 938);
        Prefs.getDefault(GameRewardManager.getInstance().getAppContext()).putInt("KEY_NEW_CASH_AMOUNT", amount);
        saveTasks();
    }

    /**
     * Replaces taskGroups with the stored JSON, or with the built-in list the first time: three
     * days with three, three and two tasks. Type 1 tasks carry a fixed title. Type 0 tasks count
     * rewarded ads and leave the title empty, so bindTask shows the count text instead.
     */
    public static void loadDefaultTasks() {
        // 0.未解锁 1.可做 2.可领取 3.完成
        String json = Prefs.getDefault(GameRewardManager.getInstance().getAppContext()).getString("KEY_NEW_CASH_JSON",
                "[{\"day\":1,\"list\":[{\"title\":\"微信登录成功\",\"current\":0,\"total\":1,\"value\":160,\"status\":0,\"type\":1},{\"title\":\"\",\"current\":0,\"total\":1,\"value\":60,\"status\":0,\"type\":0},{\"title\":\"\",\"current\":0,\"total\":3,\"value\":180,\"status\":0,\"type\":0}]},{\"day\":2,\"list\":[{\"title\":\"微信登录成功\",\"current\":0,\"total\":1,\"value\":40,\"status\":0,\"type\":1},{\"title\":\"\",\"current\":0,\"total\":3,\"value\":160,\"status\":0,\"type\":0},{\"title\":\"\",\"current\":0,\"total\":8,\"value\":300,\"status\":0,\"type\":0}]},{\"day\":3,\"list\":[{\"title\":\"\",\"current\":0,\"total\":8,\"value\":38,\"status\":0,\"type\":0},{\"title\":\"\",\"current\":0,\"total\":15,\"value\":62,\"status\":0,\"type\":0}]}]");
        taskGroups.clear();
        taskGroups.addAll(DensityUtil.parseList(json, NewUserCashTaskGroup[].class));
    }

    /**
     * True only for the last group, when its last task's progress is at least total - 1; for
     * example, a total of 15 blocks at current 14. Any exception, such as an empty list, yields
     * false.
     */
    private static boolean isLastTaskNearDone(int index) {
        try {
            if (index == taskGroups.size() - 1) {
                NewUserCashTaskGroup group = taskGroups.get(index);
                int count = group.list.size();
                LocalTask task = taskGroups.get(index).list.get(count - 1);
                if (task.current >= task.total - 1) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * One watched ad advances every type 0 task in the group by one, capped at its total. A task
     * that reaches its total moves from doable (1) to claimable (2), while a task still at status
     * 0 gains progress but keeps its status. For example, day 1's ad tasks with totals 1 and 3
     * become 1/1 claimable and 1/3.
     */
    private static void completeAdTask(int groupIndex) {
        try {
            NewUserCashTaskGroup group = taskGroups.get(groupIndex);
            for (LocalTask task : group.list) {
                if (task.type == 0) {
                    task.current = Math.min(task.current + 1, task.total);
                    if (task.current >= task.total) {
                        if (task.status == 1) {
                            task.status = 2;
                        }
                    }
                }
            }
            saveTasks();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the task into the given slot of the given day and saves; an exception such as a bad
     * index is swallowed without saving.
     */
    private static void replaceTask(int groupIndex, int taskIndex, LocalTask task) {
        try {
            NewUserCashTaskGroup group = taskGroups.get(groupIndex);
            group.list.set(taskIndex, task);
            saveTasks();
        } catch (Exception e) {
        }
    }

    /**
     * Dialog showing the stored amount, a progress bar and the day list. refreshAmount runs on
     * creation and again from saveTasks after every change.
     */
    public static class CashDialog extends ActivityDialog {

        private ProgressBar progressBar;
        private ValueAnimator amountAnimator;
        private TextView amountText;
        private int lastAmount;

        private TaskGroupAdapter taskAdapter;

        public CashDialog(@NonNull Activity context) {
            super(context);
            setContentView(R.layout.f);

            amountText = findViewById(R.id.m);
            // Animates the displayed amount from the last shown value to the new one over one
            // second.
            amountAnimator = ValueAnimator.ofInt(0, 0);
            amountAnimator.setDuration(1000);
            amountAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    amountText.setText("" + value);
                }
            });

            progressBar = findViewById(R.id.V);
            taskAdapter = new TaskGroupAdapter();

            RecyclerView taskList = findViewById(R.id.b0);
            taskList.setLayoutManager(new LinearLayoutManager(getContext()));
            taskList.setAdapter(taskAdapter);
            refreshAmount();
        }

        @Override
        protected void closeDialog() {
            super.closeDialog();
            // After closing, shows an interstitial only if one is already loaded.
            if (GameRewardManager.getInstance().isInterstitialReady()) {
                GameRewardManager.getInstance().showInterstitial();
            }
        }

        /**
         * lastAmount starts at 0, so the first refresh counts up from 0 to the stored amount;
         * later refreshes animate only the change.
         */
        public void refreshAmount() {
            int amount = Prefs.getDefault(getContext()).getInt("KEY_NEW_CASH_AMOUNT");
            amountAnimator.setIntValues(lastAmount, amount);
            amountAnimator.start();
            lastAmount = amount;
            // The bar receives the raw amount, so its max in the layout sets the scale.
            progressBar.setProgress(amount);

            // Rebinds every row from taskGroups; setData already notifies, so the following call
            // repeats that notification.
            taskAdapter.setData(taskGroups);
            taskAdapter.notifyDataSetChanged();
        }
    }

    private static void onDialogDismissed(DialogInterface dialog) {
        dialogRef = null;
    }

    /**
     * Skips an activity that is finishing or destroyed. Otherwise it shows the dialog and keeps a
     * weak reference for saveTasks to refresh.
     */
    private static void showDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        CashDialog dialog = new CashDialog(activity);
        dialog.setOnDismissListener(NewCash::onDialogDismissed);
        dialog.show();
        dialogRef = new WeakReference<>(dialog);
    }

    /**
     * Unlocks days and saves on the calling thread, then posts the dialog creation to the main
     * thread.
     */
    public static void showCash(Activity activity) {
        NewCash.syncTaskDays();
        MainThread.post(() -> {
            NewCash.showDialog(activity);
        });
    }

    static class NewUserCashTaskGroup {
        public int day;
        public List<LocalTask> list = new ArrayList<>();
    }

    /**
     * status runs 0 locked, 1 doable, 2 claimable, 3 claimed, as bindTask uses it. Type 1 tasks
     * skip straight to 2 when their day unlocks.
     */
    static class LocalTask {
        public String title;
        public String code;
        public int current;// 进度
        public int total;// 总量
        public long value;// 金额
        public int type;// 0-广告任务
        public int status;// 0未解锁 1-可做 2-已完成 3-已领取
    }
}
