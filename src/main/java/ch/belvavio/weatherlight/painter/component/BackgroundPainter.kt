/*
 * Paints the watch face background: a weather background bitmap in normal mode, or only a thin
 * horizontal line in ambient mode. The bitmap starts as the clear-day image and updateBackground
 * swaps it. Each frame is cleared before drawing passes to the base painter.
 */
package ch.belvavio.weatherlight.painter.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff

import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.painter.IPainter
import ch.belvavio.weatherlight.utility.BitmapResizer
import ch.belvavio.weatherlight.weather.WeatherHelper

class BackgroundPainter(
        context: Context,
        width: Float,
        height: Float,
        private val bitmapResizer: BitmapResizer
) : IPainter(context, width / 2, height / 2) {

    private val mBackgroundPaint: Paint = Paint()
    private val linePaint: Paint = Paint()
    /**
     * updateBackground replaces this bitmap, and drawNormal draws whichever one is current at the
     * top-left corner.
     */
    private var mBackgroundBitmap: Bitmap? = null

    init {
        mBackgroundPaint.run {
            isAntiAlias = true
            isFilterBitmap = true
        }

        linePaint.run {
            color = Color.WHITE
            // Alpha 127 of 255 draws the ambient line at about half opacity.
            alpha = 127
        }

        mBackgroundBitmap = bitmapResizer.getScaledBitmapFromRes(R.drawable.bg_day_clear)
    }


    override fun onDraw(canvas: Canvas) {
        // CLEAR mode sets every pixel to transparent whatever the gray color, so the previous
        // frame does not show through.
        canvas.drawColor(Color.GRAY, PorterDuff.Mode.CLEAR)
        super.onDraw(canvas)
    }

    override fun drawAmbient(canvas: Canvas) {
        // Horizontal line at height cy, running from x 0 to twice cx.
        canvas.drawLine(0f, cy, cx * 2, cy, linePaint)
    }

    override fun drawNormal(canvas: Canvas) {
        canvas.drawBitmap(mBackgroundBitmap, 0f, 0f, mBackgroundPaint)
    }

    fun updateBackground(weatherState: Int, isNight: Boolean) {
        mBackgroundBitmap = WeatherHelper.getBackground(weatherState, bitmapResizer, isNight)
    }

    override fun onThemeChanged(themeId: Int) {

    }
}
