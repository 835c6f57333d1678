/*
 * Draws the watch face by passing each canvas to a PainterManager, which is rebuilt whenever the
 * surface size changes and is scaled against a 454-pixel layout. Redraws come from the system time
 * tick and, while the face is visible and interactive, from a one-second handler loop. Settings
 * arrive as data items on "/info_config" carrying an int "id", and applySetting sends each one to
 * the painters, the weather controller or the wake lock. The weather controller is fetched through
 * getInstance and outlives the engine, so the painters unsubscribe from it before they are
 * replaced and when the engine is destroyed. The time zone receiver is registered only while the
 * face is visible.
 */
package ch.belvavio.weatherlight

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.support.wearable.watchface.CanvasWatchFaceService
import android.view.SurfaceHolder

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.weather.WeatherController
import ch.belvavio.weatherlight.config.CustomLocationWarning
import ch.belvavio.weatherlight.config.REQ_DATE_FORMAT
import ch.belvavio.weatherlight.config.REQ_LOCATION
import ch.belvavio.weatherlight.config.REQ_SCREEN_TIME
import ch.belvavio.weatherlight.config.REQ_TIME_FORMAT
import ch.belvavio.weatherlight.config.REQ_WEATHER_UNIT
import ch.belvavio.weatherlight.painter.PainterManager
import ch.belvavio.weatherlight.permission.PermissionsManager
import ch.belvavio.weatherlight.utility.WakeLockManager
import ch.belvavio.weatherlight.utility.scaleFactor

import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable

import java.lang.ref.WeakReference

/**
 * Message code for time updates.
 */
private const val MSG_UPDATE_TIME = 0

/**
 * Update rate in milliseconds for interactive mode.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1000

/**
 * Width in pixels of the face that the painters' offsets are laid out for.
 */
private const val FACE_SIZE = 454f

/**
 * The watch face that the Wear system starts. Its engine sizes and drives the painters and applies
 * the settings that the config screens send on the data layer.
 */
class MyWatchFace : CanvasWatchFaceService() {

    /**
     * Read by both data-client completion listeners as their log tag.
     */
    val TAG = javaClass.simpleName

    override fun onCreateEngine(): Engine = Engine()

    /**
     * Holds the engine only weakly, so a delayed message still queued cannot keep a destroyed
     * engine alive; a message for an engine already collected is dropped. It runs on the main
     * looper, so invalidate is called on the UI thread.
     */
    private class EngineHandler(engine: Engine) : Handler(Looper.getMainLooper()) {
        private val engineReference = WeakReference(engine)

        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_UPDATE_TIME) engineReference.get()?.handleUpdateTimeMessage()
        }
    }

    inner class Engine : CanvasWatchFaceService.Engine(), DataClient.OnDataChangedListener {

        private var painterManager: PainterManager? = null
        private val updateTimeHandler = EngineHandler(this)
        private val wakeLockManager = WakeLockManager.getInstance(getSystemService(Context.POWER_SERVICE) as PowerManager)
        /**
         * The same client adds the listener in onCreate and removes it in onDestroy.
         */
        private val dataClient = Wearable.getDataClient(applicationContext)

        /**
         * Keeps register and unregister paired, because unregistering a receiver that is not
         * registered throws IllegalArgumentException.
         */
        private var timeZoneReceiverRegistered = false
        /**
         * painterManager can still be null before the first surface change, so the timezone
         * refresh is skipped then, but the redraw still happens.
         */
        private val timeZoneReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                painterManager?.updateTimezone()
                invalidate()
            }
        }

        override fun onCreate(holder: SurfaceHolder?) {
            super.onCreate(holder)
            // Routes config changes to onDataChanged; the completion result is only logged.
            dataClient.addListener(this).addOnCompleteListener(RegisterDataClientListener(this@MyWatchFace))
        }

        override fun onSurfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            // Int divided by Float gives a Float: a 454-pixel width gives 1.0, and a 390-pixel
            // width gives about 0.859.
            scaleFactor = width / FACE_SIZE
            // The controller outlives the engine, so the painters being replaced stop listening first.
            painterManager?.let { WeatherController.getInstance(applicationContext).unsubscribe(it) }
            // New painters get the current ambient state and a tick, so their text is laid out
            // before the first draw.
            painterManager = PainterManager(applicationContext, scaleFactor, width, height).apply {
                onAmbientModeChanged(isInAmbientMode)
                onTimeTick()
            }
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            // Nothing is drawn until onSurfaceChanged has created the painters.
            painterManager?.onDraw(canvas)
        }

        override fun onTimeTick() {
            super.onTimeTick()
            painterManager?.onTimeTick()
            // This call goes through getInstance, not painterManager, so it runs even before any
            // painters exist.
            WeatherController.getInstance(applicationContext).onTimeTick()
            invalidate()
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            painterManager?.apply {
                onAmbientModeChanged(inAmbientMode)
                // TimePainter places its text only when it lays out again.
                onTimeTick()
            }
            // Entering ambient mode releases the wake lock and leaving it acquires it again;
            // updateTimer then starts or stops the one-second loop.
            keepScreenOn()
            updateTimer()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            // Acting only on a real change avoids a double registration when the same visibility
            // is reported twice.
            if (visible && !timeZoneReceiverRegistered) {
                registerReceiver(timeZoneReceiver, IntentFilter(Intent.ACTION_TIMEZONE_CHANGED))
                timeZoneReceiverRegistered = true
            } else if (!visible && timeZoneReceiverRegistered) {
                unregisterReceiver(timeZoneReceiver)
                timeZoneReceiverRegistered = false
            }
            // Needed after every change because shouldTimerBeRunning depends on isVisible.
            updateTimer()
        }

        /**
         * A tap while the face shows that the location is missing offers a custom place.
         */
        override fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {
            // Other tap types are ignored, and so is a tap made while a custom place is on or
            // location permission is granted.
            if (tapType == TAP_TYPE_TAP && !PreferenceHelper.isCustomPlaceOn(applicationContext)
                && !PermissionsManager.isLocationPermissionGranted(applicationContext)) {
                startActivity(Intent(applicationContext, CustomLocationWarning::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

        override fun onDataChanged(dataEvents: DataEventBuffer) {
            for (event in dataEvents) {
                // Deleted items and other paths are skipped, and "id" holds the request code that
                // ConfigActivity.updateConfigDataItem put there.
                if (event.type == DataEvent.TYPE_CHANGED && event.dataItem.uri.path == "/info_config") {
                    applySetting(DataMapItem.fromDataItem(event.dataItem).dataMap.getInt("id"))
                }
            }
            // The buffer is released after iterating, and a single invalidate redraws once for the
            // whole batch.
            dataEvents.release()
            invalidate()
        }

        /**
         * An id that matches none of the branches does nothing.
         */
        private fun applySetting(id: Int) {
            when (id) {
                REQ_TIME_FORMAT -> painterManager?.updateTimeFormat()
                REQ_DATE_FORMAT -> painterManager?.updateDateFormat()
                REQ_WEATHER_UNIT -> WeatherController.getInstance(applicationContext).setUnit()
                REQ_LOCATION -> WeatherController.getInstance(applicationContext).update()
                REQ_SCREEN_TIME -> keepScreenOn()
            }
        }

        /**
         * Interactive mode keeps the screen on for the saved seconds; ambient lets go.
         */
        private fun keepScreenOn() {
            if (isInAmbientMode) {
                wakeLockManager.releaseWakeLock()
            } else {
                wakeLockManager.setWatch(PreferenceHelper.getScreenTime(applicationContext))
            }
        }

        override fun onDestroy() {
            // Reuses the visibility path so the time zone receiver is unregistered if it was
            // registered.
            onVisibilityChanged(false)
            wakeLockManager.releaseWakeLock()
            painterManager?.let { WeatherController.getInstance(applicationContext).unsubscribe(it) }
            // Mirrors the addListener call in onCreate.
            dataClient.removeListener(this).addOnCompleteListener(UnregisterDataClientListener(this@MyWatchFace))
            super.onDestroy()
        }

        /**
         * The timer redraws every second while the face is visible and interactive.
         */
        private fun updateTimer() {
            // Clearing first leaves at most one pending message, so repeated calls never start
            // parallel loops.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            if (shouldTimerBeRunning()) {
                updateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME)
            }
        }

        private fun shouldTimerBeRunning() = isVisible && !isInAmbientMode

        /**
         * Called by EngineHandler and re-posts itself until the face turns invisible or ambient.
         */
        fun handleUpdateTimeMessage() {
            invalidate()
            if (shouldTimerBeRunning()) {
                // Long arithmetic. At a clock of ...12,345 ms, 12345 % 1000 is 345, so the delay
                // is 655 and the next redraw lands on the whole second.
                val delayMs = INTERACTIVE_UPDATE_RATE_MS - System.currentTimeMillis() % INTERACTIVE_UPDATE_RATE_MS
                updateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs)
            }
        }
    }
}
