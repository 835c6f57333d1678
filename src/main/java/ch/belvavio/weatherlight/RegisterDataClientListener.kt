/*
 * Logs under the watch face's tag once the task that adds the engine's data-layer listener
 * completes.
 */
package ch.belvavio.weatherlight

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class RegisterDataClientListener(private val watchFace: MyWatchFace) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        Log.i(watchFace.TAG, "added listener successfully")
    }
}
