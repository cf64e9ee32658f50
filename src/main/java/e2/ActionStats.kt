/*
 * Thin wrapper over the default Prefs of the SDK's app context; that Prefs is fetched again on
 * every access.
 */
package e2

import com.ralbevik.sdk.GameRewardManager
import util.Prefs

/**
 * Counters of the user's actions (withdrawal count and total), kept in the app's preferences.
 */
object ActionStats {
    private val prefs get() = Prefs.getDefault(GameRewardManager.getInstance().appContext)

    fun getInt(key: String) = prefs.getInt(key)

    fun putInt(key: String, value: Int) = prefs.putInt(key, value)

    /**
     * Reads and writes the withdrawal total under its own key; nothing is cached here.
     */
    var total: Long
        get() = prefs.getLong("action_withdrawal_total")
        set(value) = prefs.putLong("action_withdrawal_total", value)
}
