/*
 * Persists four view counters as ints in the store from Prefs.getDefault. Each getter reads the
 * stored value and each setter writes it, with no in-memory copy. The three view counts default to
 * 0 and directViewCountLeft defaults to 3 until first written.
 */
package com.ralbevik.sdk

import util.Prefs

object ViewCountStore {
    // 使用延迟初始化并确保Application Context
    private val sharedPrefs by lazy {
        Prefs.getDefault(GameRewardManager.getInstance().appContext)
    }

    var interruptViewCount: Int
        get() = sharedPrefs.getInt("INTERRUPT_VIEW_COUNT", 0)
        set(value) = sharedPrefs.putInt("INTERRUPT_VIEW_COUNT", value)

    var continueViewCount: Int
        get() = sharedPrefs.getInt("CONTINUE_VIEW_COUNT", 0)
        set(value) = sharedPrefs.putInt("CONTINUE_VIEW_COUNT", value)

    var directViewCount: Int
        get() = sharedPrefs.getInt("DIRECT_VIEW_COUNT", 0)
        set(value) = sharedPrefs.putInt("DIRECT_VIEW_COUNT", value)

    var directViewCountLeft: Int
        get() = sharedPrefs.getInt("DIRECT_VIEW_COUNT_LEFT", 3)
        set(value) = sharedPrefs.putInt("DIRECT_VIEW_COUNT_LEFT", value)
}
