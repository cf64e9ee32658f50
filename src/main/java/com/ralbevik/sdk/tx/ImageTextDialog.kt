/*
 * Builds an image-and-text dialog with chainable setters that each return the dialog itself. The
 * views are found lazily, which works because init sets the layout first. The button runs the
 * given function with the dialog, or just dismisses it when the function is null.
 */
package com.ralbevik.sdk.tx

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import com.ralbevik.sdk.ActivityDialog
import com.ralbevik.sdk.R

class ImageTextDialog(activity: Activity) : ActivityDialog(activity) {
    private val bgIv by lazy { findViewById<ImageView>(R.id.o) }
    private val contentTv by lazy { findViewById<TextView>(R.id.x) }
    private val mainBtn by lazy { findViewById<ImageView>(R.id.K) }

    init {
        setContentView(R.layout.v)
    }

    fun setContent(content: CharSequence): ImageTextDialog {
        contentTv.text = content

        return this
    }

    fun setImage(image: Int): ImageTextDialog {
        bgIv.setImageResource(image)

        return this
    }

    fun setButton(image: Int, function: ((ImageTextDialog) -> Unit)?): ImageTextDialog {
        mainBtn.setImageResource(image)
        mainBtn.setOnClickListener {
            // A non-null function gets the dialog and must dismiss it itself if the dialog should
            // close.
            if (function != null) {
                function.invoke(this)
            } else {
                dismiss()
            }
        }

        return this
    }
}
