/*
 * Logs under the watch face's tag once the task that removes the engine's data-layer listener
 * completes; that task's result type is Boolean.
 */
package ch.belvavio.weatherlight

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class UnregisterDataClientListener(private val watchFace: MyWatchFace) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        Log.i(watchFace.TAG, "removed listener successfully")
    }
}
