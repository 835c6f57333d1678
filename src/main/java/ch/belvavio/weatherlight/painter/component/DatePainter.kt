/*
 * Draws the current date as centered text below the middle of the face. The text is cached in
 * dateInString and is only recomputed when onTimeTick runs, so an empty string is drawn until the
 * first tick. Ambient mode draws the same half-transparent fill and then a black one-pixel outline
 * on top.
 */
package ch.belvavio.weatherlight.painter.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.weatherlight.painter.IPainter
import ch.belvavio.weatherlight.utility.scaleFactor

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DatePainter(
        context: Context,
        private val sfx: Float,
        width: Float,
        height: Float
) : IPainter(context, width / 2, height / 2) {

    private val circular: Typeface = Typeface.createFromAsset(context.assets, "circular-book.otf")
    /**
     * Distance below cy at which the text baseline sits.
     */
    private val y_offset = 192 * scaleFactor
    private val text_size = 41

    private var dateInString: String = ""
    private var dateFormat: String = PreferenceHelper.getDateFormat(context)

    private val paint: Paint = Paint()
    private val paintAmbient: Paint = Paint()

    private val testPaint: Paint = Paint()

    init {
        paint.run {
            isAntiAlias = true
            color = Color.WHITE
            textSize = text_size * sfx
            typeface = circular
            alpha = 127
            textAlign = Paint.Align.CENTER
        }

        paintAmbient.run {
            set(paint)
            color = Color.BLACK
            style = Paint.Style.STROKE
            alpha = 255
            strokeWidth = 1f
        }

        testPaint.run {
            isAntiAlias = true
            color = Color.RED
            style = Paint.Style.STROKE
            textSize = text_size * sfx
            typeface = circular
        }

    }

    override fun drawNormal(canvas: Canvas) {
        canvas.drawText(dateInString, cx, cy + y_offset, paint)
    }

    override fun drawAmbient(canvas: Canvas) {
        canvas.drawText(dateInString, cx, cy + y_offset, paint)
        // Drawn after the fill so the black outline lies over it.
        canvas.drawText(dateInString, cx, cy + y_offset, paintAmbient)
    }

    private fun getDateInString(): String {
        val date = Date(mCalendar.timeInMillis)
        // Formats the base painter's mCalendar time with the pattern taken from preferences, in
        // the device locale, building a new formatter on each call.
        return SimpleDateFormat(dateFormat, Locale.getDefault()).format(date)
    }

    fun onTimeTick() {
        dateInString = getDateInString()
    }

    fun updateDateFormat() {
        // Reformats straight away, so the next frame shows the new pattern without waiting for a
        // tick.
        dateFormat = PreferenceHelper.getDateFormat(context)
        onTimeTick()
    }

    override fun onThemeChanged(themeId: Int) {
    }
}
