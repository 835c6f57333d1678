/*
 * Shows long toasts but suppresses repeats. Each message, keyed by its resource id or by its
 * string, is shown again only after 3500 ms have passed since it last appeared.
 */
package ch.belvavio.core

import android.content.Context
import android.widget.Toast
import java.util.HashMap

object RepeatSafeToast {

    private var DURATION = 3500
    private val lastShown = HashMap<Any, Long>()

    private fun isRecent(any: Any): Boolean {
        val lastTimeShown = lastShown[any]
        return lastTimeShown != null && lastTimeShown + DURATION >= System.currentTimeMillis()
    }

    @Synchronized
    fun show(
        context: Context,
        resId: Int
    ) {
        if (isRecent(resId)) {
            return
        }
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
        lastShown[resId] = System.currentTimeMillis()
    }

    @Synchronized
    fun show(
        context: Context,
        msg: String
    ) {
        if (isRecent(msg)) {
            return
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        lastShown[msg] = System.currentTimeMillis()
    }
}
