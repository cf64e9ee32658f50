/*
 * Climbs the chain of base contexts, starting from the view's own context, and stops at the first
 * Activity it finds.
 */
package unnamed

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

/**
 * The activity this view lives in, following wrapped contexts; null for other contexts.
 */
fun View.getDefaultActivity(): Activity? {
    var context = context
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}
