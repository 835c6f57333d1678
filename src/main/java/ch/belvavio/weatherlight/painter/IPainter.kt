/*
 * Base for watch-face layers. onDraw stamps the current time into now and mCalendar, then hands
 * the canvas to drawAmbient or drawNormal according to the last updateAmbient call, so subclasses
 * read a fresh time while drawing.
 */
package ch.belvavio.weatherlight.painter

import android.content.Context
import android.graphics.Canvas

import java.util.Calendar
import java.util.TimeZone

abstract class IPainter(val context: Context, val cx: Float, val cy: Float) {

    protected var mAmbient = false
    protected var now: Long = 0
    protected val mCalendar: Calendar = Calendar.getInstance()

    open fun updateAmbient(isAmbient: Boolean) {
        mAmbient = isAmbient
    }

    /**
     * The calendar keeps its zone until this runs, so it must be called after a device time-zone
     * change.
     */
    fun updateTimeZone() {
        mCalendar.timeZone = TimeZone.getDefault()
    }

    abstract fun drawAmbient(canvas: Canvas)
    abstract fun drawNormal(canvas: Canvas)
    abstract fun onThemeChanged(themeId: Int)

    open fun onDraw(canvas: Canvas) {
        now = System.currentTimeMillis()
        mCalendar.timeInMillis = now

        if (mAmbient) {
            drawAmbient(canvas)
        } else {
            drawNormal(canvas)
        }
    }

}
