/*
 * Keeps one screen-dim wake lock that also wakes the device, shared through a lazily created
 * single instance. setWatch replaces any current hold with a timed one, and releaseWakeLock ends
 * it early.
 */
package ch.belvavio.weatherlight.utility

import android.os.PowerManager
import android.util.Log

class WakeLockManager private constructor(powerManager: PowerManager) {

    private val TAG = javaClass.simpleName

    private val wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "manager: WatchFaceWakelockTag")

    companion object {
        private var wakeLockManager: WakeLockManager? = null

        // Later calls return the first instance and ignore the PowerManager they pass.
        fun getInstance(powerManager: PowerManager): WakeLockManager {
            if(wakeLockManager == null) {
                wakeLockManager = WakeLockManager(powerManager)
            }

            return wakeLockManager as WakeLockManager
        }
    }

    // A value of -1 holds the lock for 10 ms, otherwise for the given seconds
    fun setWatch(sec: Int) {
        // Dropping the current hold first lets the new timeout replace it rather than stack on top
        // of it.
        releaseWakeLock()
        wakeLock.acquire((if (sec == -1) 10 else sec * 1000).toLong())
    }

    fun releaseWakeLock() {
        if(wakeLock.isHeld) {
            wakeLock.release()
            Log.i(TAG, "Wake lock releasing")
        }
    }
}
