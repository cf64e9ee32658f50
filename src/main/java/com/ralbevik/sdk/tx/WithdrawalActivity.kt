/*
 * Runs a withdrawal screen: it shows the coin balance and a 3-column grid of withdrawal entries
 * from TaskRepository, and lets the user pick one entry and cash it out. Picking an entry stores
 * it in mWithdrawalCoinItem and enables the withdraw button. A click then checks the balance, the
 * first eligible entry and the stock, plays a reward ad, and calls CoinSdk only after the ad is
 * dismissed. After each attempt the entry list is fetched again, and a successful withdrawal
 * updates counters in ActionStats and sends threshold events to ReportManager.
 */
package com.ralbevik.sdk.tx

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.`milavia`.report.sdk.ReportManager
import com.lorsalin.coin.sdk.CoinSdk
import com.ralbevik.sdk.AdDialogs
import com.ralbevik.sdk.BaseActivity
import com.ralbevik.sdk.GameRewardManager
import com.ralbevik.sdk.R
import com.ralbevik.sdk.RewardVideoListener
import com.ralbevik.sdk.SdkException
import com.ralbevik.sdk.TaskRepository

import e2.ActionStats
import e2.TextBuilder
import util.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume

import unnamed.AmountFormatter
import x1.AmountItem
import x1.ServiceType
import y1.ApiCallback
import net.valnelor.ApiResult

class WithdrawalActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity, so the flag is added only for such contexts.
            val intent = Intent(context, WithdrawalActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val withdrawalCoin by lazy { findViewById<View>(R.id.K) }
    private val getMoreCoin by lazy { findViewById<View>(R.id.d0) }
    private val coinRecyclerView by lazy { findViewById<RecyclerView>(R.id.b0) }
    private val total by lazy { findViewById<TextView>(R.id.p0) }
    private val totalYuan by lazy { findViewById<TextView>(R.id.q0) }
    private val qqTv by lazy { findViewById<TextView>(R.id.Z) }
    private val levelTv by lazy { findViewById<TextView>(R.id.H) }
    /**
     * The entry chosen in the grid, where null means none is selected and keeps the withdraw
     * button disabled. The adapter callback sets it, and it is reset whenever tasksLiveData emits
     * a new list.
     */
    var mWithdrawalCoinItem: AmountItem? = null

    /**
     * The callback receives the tapped entry, so the selection and the button state always change
     * together.
     */
    private val mCoinAdapter by lazy {
        AmountAdapter(this) {
            mWithdrawalCoinItem = it
            updateWithdrawalBtn()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.r)
        findViewById<View>(R.id.n).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.z0).setOnClickListener { WithdrawalRecordActivity.start(this) }
        // Uses three columns and turns scrolling off in both directions, so the grid itself never
        // scrolls.
        coinRecyclerView.layoutManager = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        coinRecyclerView.adapter = mCoinAdapter
        // Does nothing while no entry is selected, which matches the disabled state set by
        // updateWithdrawalBtn.
        withdrawalCoin.setOnClickListener {
            mWithdrawalCoinItem?.let { item ->
                onWithdrawalCoinClick(item)
            }
        }
        getMoreCoin.setOnClickListener {
            onGetMoreClick()
        }

        // The balance is divided by 100.0 for the coin figure and by 10000.0 for the ¥ line. For
        // example, a balance of 250000 shows 2500 and ¥25 before NumberFormat applies its own
        // rounding.
        GameRewardManager.getInstance().coinTotalLiveData.observe(this) { balance ->
            total.text = AmountFormatter.getNumberFormat().format(balance / 100.0)
            totalYuan.text = TextBuilder()
                .append("¥")
                .size(30, true)
                .spacing(10)
                .append(AmountFormatter.getNumberFormat().format(balance / 10000.0))
                .build()
        }
        // A new list may no longer hold the old selection, so the selection is dropped and the
        // button disabled before the adapter receives the data.
        TaskRepository.tasksLiveData.observe(this) { tasks ->
            mWithdrawalCoinItem = null
            updateWithdrawalBtn()
            mCoinAdapter.setData(tasks)
        }
        // The boolean resource chooses the service type. The value returned in the callback is
        // shown in qqTv, and tapping qqTv copies that same value to the clipboard.
        CoinSdk.getInstance().getCustomSetting(
            if (resources.getBoolean(R.bool.a)) ServiceType.OUT else ServiceType.DEFAULT
        ) {
            qqTv.text = getString(R.string.U, it)
            qqTv.setOnClickListener { _ ->
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                clipboard?.setPrimaryClip(ClipData.newPlainText("qq", it))
                ToastUtil.show(R.string.V)
            }
        }
        GameRewardManager.getInstance().refreshUserInfo()
        // The fetch runs in lifecycleScope, so it is cancelled if the activity is destroyed first.
        lifecycleScope.launch { TaskRepository.fetchTasks() }
        // The interstitial is shown only if it is already loaded; nothing waits for it to load.
        if (GameRewardManager.getInstance().isInterstitialReady) {
            GameRewardManager.getInstance().showInterstitial()
        }
    }

    override fun onResume() {
        super.onResume()
        // The text is rebuilt on every resume, so the level taken from getSignDays is current
        // after the user returns from another screen.
        updateLevel()
    }

    private fun updateLevel() {
        // The level number and the ratio get the R.color.b color. The ratio text is fixed, and the
        // last span is clickable and closes this screen through onBackPressed.
        levelTv.text = TextBuilder.of(levelTv)
            .append("当前等级")
            .append("${GameRewardManager.getInstance().getSignDays()}级")
            .color(ContextCompat.getColor(this, R.color.b))
            .append("，提现比例")
            .append("1%")
            .color(ContextCompat.getColor(this, R.color.b))
            .spacing(50)
            .append("去升级")
            .clickable(ContextCompat.getColor(this, R.color.b), true) {
                onBackPressed()
            }
            .build()
    }

    fun updateWithdrawalBtn() {
        withdrawalCoin.isEnabled = mWithdrawalCoinItem != null
    }

    /**
     * afterAd is passed as the first callback to runAdFlow, and the second callback opens a
     * RewardDialog from the pair it receives. Callers use afterAd to dismiss the dialog they came
     * from.
     */
    fun onGetMoreClick(afterAd: (() -> Unit)? = null) {
        AdDialogs.runAdFlow(this, {
            afterAd?.invoke()
        }, null, {
            AdDialogs.RewardDialog(this, it.first, it.second).show()
        }, null)
    }

    /**
     * The checks run in order, and the first one that fails stops the click: a balance below the
     * entry, an entry larger than the first eligible one, or no stock. The ad-and-withdraw path
     * starts only when all of them pass.
     */
    private fun onWithdrawalCoinClick(item: AmountItem) {
        // The coin total is converted with toCent so it can be compared with item.amount. For
        // example, a converted total of 1500 against an entry of 3000 opens the insufficiency
        // dialog.
        val canWithdrawalAmount = AmountFormatter.toCent(GameRewardManager.getInstance().getCoinTotal())
        if (canWithdrawalAmount < item.amount) {
            ImageTextDialog(this)
                .setContent(getString(R.string.u, AmountFormatter.format(item.amount)))
                .setButton(R.drawable.w) {
                    onGetMoreClick {
                        it.dismiss()
                    }
                }
                .show()
        } else {
            val eligibleTask = TaskRepository.firstEligibleTask
            // When a smaller eligible entry exists, the larger choice is refused and the grid
            // selection moves to that eligible entry's position in the current list.
            if (eligibleTask != null && item.amount > eligibleTask.amount) {
                val tasks = TaskRepository.tasksLiveData.value ?: listOf()
                val index = tasks.indexOf(eligibleTask)
                mCoinAdapter.select(index)
                ToastUtil.show(R.string.c0)
            } else {
                // A stock of zero or below blocks the withdrawal before any ad is shown.
                if (item.stock <= 0) {
                    ToastUtil.show(R.string.d0)
                } else {
                    if (item.code.isNullOrEmpty()) {
                        // No code yet: reload the list and use the entry with the same amount
                        lifecycleScope.launch {
                            val tasks = TaskRepository.fetchTasks()
                            // If no entry in the fetched list has the same amount, the original
                            // item is used.
                            val task = tasks.firstOrNull { it.amount == item.amount } ?: item
                            showAdThenWithdrawal {
                                startItemWithdrawal(task)
                            }
                        }
                    } else {
                        showAdThenWithdrawal {
                            startItemWithdrawal(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every threshold at or below the total fires, not only the highest one. A total of 55 logs
     * tx_y_30 and tx_y_50, and these events are sent again on each later successful withdrawal.
     */
    fun reportAlreadyWithdrawalAmount(alreadyWithdrawalAmount: Long) {
        if (alreadyWithdrawalAmount >= 30)
            ReportManager.getInstance().logEvent("tx_y_30")
        if (alreadyWithdrawalAmount >= 50)
            ReportManager.getInstance().logEvent("tx_y_50")
        if (alreadyWithdrawalAmount >= 60)
            ReportManager.getInstance().logEvent("tx_y_60")
        if (alreadyWithdrawalAmount >= 70)
            ReportManager.getInstance().logEvent("tx_y_70")
        if (alreadyWithdrawalAmount >= 80)
            ReportManager.getInstance().logEvent("tx_y_80")
        if (alreadyWithdrawalAmount >= 90)
            ReportManager.getInstance().logEvent("tx_y_90")
        if (alreadyWithdrawalAmount >= 100)
            ReportManager.getInstance().logEvent("tx_y_100")
        if (alreadyWithdrawalAmount >= 110)
            ReportManager.getInstance().logEvent("tx_y_110")
        if (alreadyWithdrawalAmount >= 120)
            ReportManager.getInstance().logEvent("tx_y_120")
        if (alreadyWithdrawalAmount >= 130)
            ReportManager.getInstance().logEvent("tx_y_130")
        if (alreadyWithdrawalAmount >= 140)
            ReportManager.getInstance().logEvent("tx_y_140")
        if (alreadyWithdrawalAmount >= 150)
            ReportManager.getInstance().logEvent("tx_y_150")
        if (alreadyWithdrawalAmount >= 170)
            ReportManager.getInstance().logEvent("tx_y_170")
        if (alreadyWithdrawalAmount >= 190)
            ReportManager.getInstance().logEvent("tx_y_190")
        if (alreadyWithdrawalAmount >= 200)
            ReportManager.getInstance().logEvent("tx_y_200")
        if (alreadyWithdrawalAmount >= 250)
            ReportManager.getInstance().logEvent("tx_y_250")
        if (alreadyWithdrawalAmount >= 300)
            ReportManager.getInstance().logEvent("tx_y_300")
        if (alreadyWithdrawalAmount >= 350)
            ReportManager.getInstance().logEvent("tx_y_350")
        if (alreadyWithdrawalAmount >= 400)
            ReportManager.getInstance().logEvent("tx_y_400")
        if (alreadyWithdrawalAmount >= 500)
            ReportManager.getInstance().logEvent("tx_y_500")
        if (alreadyWithdrawalAmount >= 600)
            ReportManager.getInstance().logEvent("tx_y_600")
        if (alreadyWithdrawalAmount >= 700)
            ReportManager.getInstance().logEvent("tx_y_700")
        if (alreadyWithdrawalAmount >= 800)
            ReportManager.getInstance().logEvent("tx_y_800")
        if (alreadyWithdrawalAmount >= 900)
            ReportManager.getInstance().logEvent("tx_y_900")
        if (alreadyWithdrawalAmount >= 1000)
            ReportManager.getInstance().logEvent("tx_y_1000")
        if (alreadyWithdrawalAmount >= 1500)
            ReportManager.getInstance().logEvent("tx_y_1500")
        if (alreadyWithdrawalAmount >= 2000)
            ReportManager.getInstance().logEvent("tx_y_2000")
    }

    /**
     * onRewarded runs only from onDismissed, after the ad closes. An ad error shows a toast and
     * never starts the withdrawal.
     */
    fun showAdThenWithdrawal(onRewarded: () -> Unit) {
        Log.e("tx", "try tx")
        GameRewardManager.getInstance().loadAndShowAd(this, object : RewardVideoListener(null) {
            override fun onDismissed() {
                super.onDismissed()
                onRewarded()
            }

            override fun onShown() {
                super.onShown()
                // Highlight the last two characters of the hint
                val spannableString = SpannableString(getString(R.string.Z))
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this@WithdrawalActivity, R.color.b)),
                    spannableString.length - 2,
                    spannableString.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                ToastUtil.show(spannableString)
            }

            override fun onAdError(s: String?) {
                super.onAdError(s)
                ToastUtil.show(R.string.A)
            }
        })
    }

    fun showFail(msg: String) {
        ImageTextDialog(this)
            .setContent(msg)
            .setButton(R.drawable.x) {
                it.dismiss()
            }
            .show()
    }

    /**
     * Loading is shown before the coroutine starts and hidden once the SDK call returns, so it
     * covers only the network call.
     */
    fun startItemWithdrawal(item: AmountItem) {
        showLoading()
        lifecycleScope.launch {
            ReportManager.getInstance()
                .logValueEvent("tx_start", AmountFormatter.format(item.amount).toDouble(), ReportManager.Currency.CNY, null)
            // The account argument is always 0 here.
            val result = doCoinItemWithdrawal(item.code, 0)
            hideLoading()
            // The entry list is fetched on Dispatchers.IO before the result is handled, whether
            // the call succeeded or failed.
            withContext(Dispatchers.IO) {
                TaskRepository.fetchTasks()
            }
            // isSuccess reflects only that the callback reached onResponse, so a false data value
            // still takes this branch.
            if (result.isSuccess) {
                ImageTextDialog(this@WithdrawalActivity)
                    .setImage(R.drawable.A)
                    .setButton(0) {
                        onGetMoreClick {
                            it.dismiss()
                        }
                    }
                    .show()
                GameRewardManager.getInstance().refreshUserInfo()
                ActionStats.let { stats ->
                    var withdrawalCount = stats.getInt("action_withdrawal_count") + 1
                    stats.putInt("action_withdrawal_count", withdrawalCount)
                    if (withdrawalCount <= 10) {
                        ReportManager.getInstance().logEvent("tx_$withdrawalCount")
                    }
                    // The running total is kept in cents, like item.amount;
                    // reportAlreadyWithdrawalAmount's thresholds are yuan.
                    val totalAmount = stats.total + item.amount
                    stats.total = totalAmount
                    // Integer division drops the cents, so 2999 gives 29 and fires nothing, while
                    // 3000 gives 30 and fires tx_y_30.
                    reportAlreadyWithdrawalAmount(totalAmount / 100)
                    ReportManager.getInstance()
                        .logValueEvent("tx_succ", AmountFormatter.format(item.amount).toDouble(), ReportManager.Currency.CNY, null)
                }
            } else {
                // code is null when the failure is not an SdkException. Three detail values share
                // one message, one has its own, and any other value, null included, gets the
                // default; a null code also makes the event name txx_null.
                val code = (result.exceptionOrNull() as? SdkException)?.detail
                val msg = when (code) {
                    "H4026", "H4027", "H4032" -> {
                        getString(R.string.a0)
                    }

                    "H4028" -> {
                        getString(R.string.b0)
                    }

                    else -> {
                        getString(R.string.X)
                    }
                }
                showFail(msg)

                ReportManager.getInstance().logEvent("txx_$code")
                ReportManager.getInstance().logValueEvent(
                    "tx_fail",
                    AmountFormatter.format(item.amount).toDouble(),
                    ReportManager.Currency.CNY,
                    null
                )
            }
        }
    }

    /**
     * Turns the callback API into a suspend call. onError resumes with a failure that wraps the
     * error code and message in an SdkException, onResponse resumes with the Boolean, and
     * onResponseBody is ignored.
     */
    private suspend fun doCoinItemWithdrawal(code: String, account: Int): Result<Boolean> = suspendCancellableCoroutine { cont ->
        CoinSdk.getInstance().bindWithdrawalAccount(code, account, object : ApiCallback<Boolean> {
            override fun onError(errorData: ApiResult) {
                cont.resume(Result.failure(SdkException(errorData.code, errorData.messageInfo)))
            }

            override fun onResponse(data: Boolean) {
                cont.resume(Result.success(data))
            }

            override fun onResponseBody(body: String?) {
            }
        })
    }

}
