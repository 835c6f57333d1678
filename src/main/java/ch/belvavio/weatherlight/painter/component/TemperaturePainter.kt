/*
 * Draws the temperature as large text right of center, built from the integer passed to
 * updateTemperature plus a degree sign. updateAmbient switches the single paint between a
 * one-pixel outline in ambient mode and a solid fill otherwise, so both draw methods make the same
 * call.
 */
package ch.belvavio.weatherlight.painter.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

import ch.belvavio.weatherlight.painter.IPainter
import ch.belvavio.weatherlight.utility.scaleFactor

class TemperaturePainter(
        context: Context,
        private val sfx: Float,
        width: Float,
        height: Float
) : IPainter(context, width / 2, height / 2) {

    private val circular: Typeface = Typeface.createFromAsset(context.assets, "circular-medium.otf")
    /**
     * The baseline sits 69 scaled units right of center and 28 above it, the same height as the
     * location text.
     */
    private val x_pos = cx + 69 * scaleFactor
    private val y_pos = cy - 28 * scaleFactor
    private val text_size = 94f
    private var temperature: String = ""

    private val paint: Paint = Paint()
    private val testPaint: Paint = Paint()

    init {
        paint.run {
            isAntiAlias = true
            color = Color.WHITE
            textSize = text_size * sfx
            typeface = circular
        }

        testPaint.run {
            isAntiAlias = true
            color = Color.RED
            style = Paint.Style.STROKE
            textSize = text_size * sfx
            typeface = circular
        }

    }

    /**
     * The paint's style is shared mutable state; before the first call it keeps Paint's default
     * fill style.
     */
    override fun updateAmbient(isAmbient: Boolean) {
        super.updateAmbient(isAmbient)
        if (isAmbient) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1f
        } else {
            paint.style = Paint.Style.FILL
        }
    }

    override fun drawNormal(canvas: Canvas) {
        canvas.drawText(temperature, x_pos, y_pos, paint)
    }

    override fun drawAmbient(canvas: Canvas) {
        canvas.drawText(temperature, x_pos, y_pos, paint)
    }

    fun updateTemperature(newTemp: Int) {
        // For example, 23 becomes "23°" and -5 becomes "-5°".
        temperature = "$newTemp\u00B0"
    }

    override fun onThemeChanged(themeId: Int) {

    }
}
