/*
 * Draws text anchored to the bottom edge of a rectangle and trims text to a pixel width, measuring
 * with the same Paint that draws it.
 */
package ch.belvavio.core.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

object TextUtils {

     fun drawTextInRectBottomLeft(canvas: Canvas, text: String, rect: Rect, paint: Paint) {
        // rect.bottom is passed as the baseline, so descenders extend below the rectangle.
        canvas.drawText(
            text,
            rect.left.toFloat(),
            rect.bottom.toFloat(),
            paint
        )
    }

    fun drawTextInRectBottomRight(canvas: Canvas, text: String, rect: Rect, paint: Paint) {
        canvas.drawText(
            text,
            rect.right.toFloat(),
            rect.bottom.toFloat(),
            paint
        )
    }

    fun drawTextInRectBottomCenter(canvas: Canvas, text: String, rect: Rect, paint: Paint) {
        // Half the width uses integer division before it is added: left 10 and width 25 give x =
        // 10 + 12 = 22.0.
        canvas.drawText(
            text,
            rect.left.toFloat() + rect.width() / 2,
            rect.bottom.toFloat(),
            paint
        )
    }

    fun shortenTextToFitWidth(originalString: String, max_width: Float, paint: Paint): String {
        var shortenedString = originalString
        // Each pass keeps all but the last three characters and appends "..", a net loss of one
        // character: "abcdefgh" becomes "abcde..", repeated until the measured width fits.
        while (getTextWidth(shortenedString, paint) > max_width) {
            shortenedString = shortenedString.substring(0, shortenedString.lastIndex - 2) + ".."
        }
        return shortenedString
    }

    fun getTextWidth(originalString: String, paint: Paint): Int {
        // Get the bounds of the text, using our paint object
        val bounds = Rect()
        paint.getTextBounds(originalString, 0, originalString.length, bounds)
        return bounds.width()
    }
}
