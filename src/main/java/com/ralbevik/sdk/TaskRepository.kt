/*
 * Fetches withdrawal amount items from the coin SDK, sorts them by sortOrder and publishes them
 * through tasksLiveData, suspending until the SDK callback answers. affordableTask follows the
 * coin total. Each time the total changes, it takes the first item with a remaining count above
 * zero if the total covers that item's required gold, or null otherwise.
 */
package com.ralbevik.sdk

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import y1.ApiCallback
import com.lorsalin.coin.sdk.CoinSdk
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import x1.AmountItem
import x1.WithdrawalInfo
import net.valnelor.ApiResult
import kotlin.coroutines.resume

object TaskRepository {
    val tasksLiveData: MutableLiveData<List<AmountItem>> = MutableLiveData()
    val affordableTask = MediatorLiveData<AmountItem>().apply {
        // Only coin changes trigger this. When no eligible task exists, the previous value is left
        // unchanged.
        addSource(GameRewardManager.getInstance().coinTotalLiveData) { gold ->
            firstEligibleTask?.also { task ->
                value = if (gold < task.requiredGold) null else task
            }
        }
    }

    fun refreshTasks() {
        // The result is observable only through tasksLiveData.
        MainScope().launch { fetchTasks() }
    }

    suspend fun fetchTasks(): List<AmountItem> = suspendCancellableCoroutine { continuation ->
        CoinSdk.getInstance().fetchWithdrawalInfo(object : ApiCallback<WithdrawalInfo> {
            override fun onResponse(result: WithdrawalInfo) {
                val tasks = result.items
                    ?.sortedBy { amountItem -> amountItem.sortOrder }
                    ?.toMutableList()
                tasksLiveData.value = tasks
                // A null items list resumes with an empty list.
                continuation.resume(tasks?.toList() ?: emptyList())
            }

            override fun onError(error: ApiResult?) {
                tasksLiveData.value = null
                // Errors never throw. Callers get an empty list and observers get null.
                continuation.resume(emptyList<AmountItem>())
            }

            override fun onResponseBody(body: String?) {}
        })
    }

    /**
     * Recomputed on each read from the current list. It is null when the list is null or every
     * item has remainingCount of 0 or less.
     */
    val firstEligibleTask get() = tasksLiveData.value?.firstOrNull { it.remainingCount > 0 }
}
