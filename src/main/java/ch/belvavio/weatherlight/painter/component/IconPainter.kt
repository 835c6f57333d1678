/*
 * Draws the weather icon at a fixed position: a full-color bitmap in normal mode and a separate
 * ambient bitmap in ambient mode. Both start as the clear-day images. setWeatherIcon picks day or
 * night resource ids from WeatherHelper and scales them by sfx through this painter's own
 * BitmapResizer.
 */
package ch.belvavio.weatherlight.painter.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import ch.belvavio.core.weather.WeatherController
import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.painter.IPainter
import ch.belvavio.weatherlight.utility.BitmapResizer
import ch.belvavio.weatherlight.utility.scaleFactor
import ch.belvavio.weatherlight.weather.WeatherHelper

class IconPainter(
        context: Context,
        private val sfx: Float,
        width: Float,
        height: Float
) : IPainter(context, width / 2, height / 2) {

    private val TAG = javaClass.simpleName

    private var mWeatherIconAmbient: Bitmap? = null
    private var mIsNight: Boolean = false

    private val bitmapResizer : BitmapResizer = BitmapResizer(context.resources, sfx)

    /**
     * Initial normal icon, scaled by sfx, shown until setWeatherIcon is first called.
     */
    private var mWeatherIcon: Bitmap? =
            bitmapResizer.getScaledBitmapFromRes(R.drawable.icon_clear, sfx)

    private var currentWeatherState : Int = WeatherController.getInstance(context).getWeatherState()

    /**
     * Top-left corner of the icon in canvas coordinates; unlike the text painters it is not offset
     * from cx or cy.
     */
    private val x_pos = 70 * scaleFactor
    private val y_pos = 5 * scaleFactor

    private val paint: Paint = Paint()
    private val testPaint: Paint = Paint()

    init {

        mWeatherIconAmbient = bitmapResizer.getScaledBitmapFromRes(R.drawable.icon_clear_ambient, sfx)

        paint.run {
            // Filtering smooths the bitmap when it is drawn.
            isFilterBitmap = true
            color = Color.BLACK
        }

        testPaint.run {
            isAntiAlias = true
            color = Color.RED
            style = Paint.Style.STROKE
        }
    }


    override fun drawAmbient(canvas: Canvas) {
        canvas.drawBitmap(mWeatherIconAmbient, x_pos, y_pos, paint)
    }

    override fun drawNormal(canvas: Canvas) {
        canvas.drawBitmap(mWeatherIcon, x_pos, y_pos, paint)
    }

    /**
     * Loads the normal and ambient icons for `weatherState`;
     * night icons if `isNight` is true, day icons otherwise.
     */
    fun setWeatherIcon(weatherState: Int, isNight : Boolean) {
        val icon = if (isNight) WeatherHelper.getNightIcon(weatherState, false)
        else WeatherHelper.getDayIcon(weatherState, false)

        // The second argument selects the ambient variant: true here, false for the normal icon
        // above.
        val ambient_icon = if (isNight) WeatherHelper.getNightIcon(weatherState, true)
        else WeatherHelper.getDayIcon(weatherState, true)

        mWeatherIcon = bitmapResizer.getScaledBitmapFromRes(icon, sfx)
        // Both bitmaps are replaced together, so normal and ambient mode always show the same
        // weather state.
        mWeatherIconAmbient = bitmapResizer.getScaledBitmapFromRes(ambient_icon, sfx)
    }

    override fun onThemeChanged(themeId: Int) {
    }
}
