/*
 * Runs every subclass full-screen in sticky immersive mode with the navigation bar hidden, and
 * keeps at most one loading dialog, which subclasses show and hide and which is dismissed when the
 * activity is destroyed.
 */
package com.ralbevik.sdk

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity() {
    private var loadingDialog: LoadingDialog? = null

    open fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        super.onCreate(savedInstanceState)
    }

    open fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            // Clearing the field on dismiss means the next showLoading call builds a fresh dialog
            // instead of reusing a dismissed one.
            loadingDialog?.setOnDismissListener { loadingDialog = null }
        }
        loadingDialog?.show()
    }

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }
}
