/*
 * Draws the location name left of center, shortened to fit a fixed-width box. In normal mode, if
 * no custom place is set and location permission is missing, it shows a two-line warning instead.
 * updateAmbient switches the main paint between bold and book typefaces. Ambient drawing puts a
 * black one-pixel outline from secPaint over the filled text. The location starts empty until
 * updateLocation supplies a name.
 */
package ch.belvavio.weatherlight.painter.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.utils.TextUtils
import ch.belvavio.weatherlight.painter.IPainter
import ch.belvavio.weatherlight.permission.PermissionsManager
import ch.belvavio.weatherlight.utility.scaleFactor

class LocationPainter(
        context: Context,
        private val sfx: Float,
        width: Float,
        height: Float
) : IPainter(context, width / 2, height / 2) {

    private val circular_bold: Typeface = Typeface.createFromAsset(context.assets, "circular-bold.otf")
    private val circular_book: Typeface = Typeface.createFromAsset(context.assets, "circular-book.otf")

    /**
     * The text starts 200 scaled units left of center, with its baseline 28 scaled units above it.
     */
    private val x_pos = cx - 200 * scaleFactor
    private val y_pos = cy - 28 * scaleFactor
    private val text_size = 43f
    private var location: String = ""

    private val paint = Paint()
    private val secPaint: Paint = Paint()
    private val warningPaint: Paint = Paint()
    private val testPaint: Paint = Paint()

    private val locationRect : RectF = RectF()

    init {
        paint.run {
            isAntiAlias = true
            color = Color.WHITE
            textSize = text_size * sfx
            typeface = circular_bold
        }

        secPaint.run {
            isAntiAlias = true
            color = Color.BLACK
            textSize = text_size * sfx
            typeface = circular_book
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }

        warningPaint.run {
            isAntiAlias = true
            color = Color.WHITE
            // Half the main size, used for the second warning line.
            textSize = (text_size / 2) * sfx
            typeface = circular_book
        }

        testPaint.run {
            isAntiAlias = true
            color = Color.RED
            style = Paint.Style.STROKE
            textSize = text_size * sfx
            typeface = circular_bold
        }

        // Only the width is read, to limit the shortened name to 260 scaled units.
        locationRect.run {
            left = 40 * scaleFactor
            bottom = cy
            right = left + 260 * scaleFactor
            top = bottom - 60 * scaleFactor
        }

    }

    override fun updateAmbient(isAmbient : Boolean) {
        super.updateAmbient(isAmbient)

        // Ambient mode switches to the lighter book face; leaving ambient restores FILL and the
        // bold face.
        if (isAmbient) {
            paint.typeface = circular_book
        } else {
            paint.style = Paint.Style.FILL
            paint.typeface = circular_bold
        }

    }

    override fun drawAmbient(canvas: Canvas) {
        canvas.drawText(location, x_pos, y_pos, paint)
        canvas.drawText(location, x_pos, y_pos, secPaint)
    }

    override fun drawNormal(canvas: Canvas) {
        // Checked on every frame: a custom place needs no permission, so the warning shows only
        // when both conditions fail.
        if (!PreferenceHelper.isCustomPlaceOn(context) && !PermissionsManager.isLocationPermissionGranted(context))  {
            canvas.drawText("No location", x_pos, y_pos, paint)
            // The second line sits 27 scaled units below the first baseline.
            canvas.drawText("Authorization missing", x_pos, (y_pos + 27 * scaleFactor), warningPaint)
        } else {
            canvas.drawText(location, x_pos, y_pos, paint)
        }
    }

    fun updateLocation(newLocation: String) {
        // Measured with paint's current typeface, so a name shortened while bold keeps that length
        // even if it is later drawn in book.
        location = TextUtils.shortenTextToFitWidth(newLocation,
                locationRect.width(), paint)
    }

    override fun onThemeChanged(themeId: Int) {

    }
}
