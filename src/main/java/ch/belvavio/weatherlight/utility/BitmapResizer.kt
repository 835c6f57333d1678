/*
 * Turns drawable resources into bitmaps resized by a factor that defaults to the constructor's
 * scale. Raster resources are decoded at their stored pixel size and vector drawables are drawn at
 * their intrinsic size; both then pass through getScaledBitmap, so the same factor applies to
 * every result.
 */
package ch.belvavio.weatherlight.utility

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class BitmapResizer(private val resources: Resources, private val scale: Float = 1.0f) {

    fun getScaledBitmapFromRes(resId: Int, scaleFactor: Float = scale): Bitmap {
        // Turning off inScaled stops the decoder from applying display-density scaling, so the
        // factor acts on the raw pixel size.
        val options = BitmapFactory.Options().apply {
            inScaled = false
        }
        return BitmapFactory.decodeResource(resources, resId, options).let {
            getScaledBitmap(it, scaleFactor)
        }
    }

    /**
     * Width and height are truncated toward zero, so a 101x50 bitmap at 0.5 becomes 50x25;
     * filtering is on for smoother edges.
     */
    fun getScaledBitmap(bitmap: Bitmap, scaleFactor: Float = scale): Bitmap =
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * scaleFactor).toInt(), (bitmap.height * scaleFactor).toInt(), true)

    @SuppressLint("ObsoleteSdkInt")
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, scaleFactor: Float = scale): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, drawableId) ?: return null

        if (Build.VERSION.SDK_INT < 21) {
            DrawableCompat.wrap(drawable).mutate()
        }

        return Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
        )?.let {
            Canvas(it).let { canvas ->
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
            getScaledBitmap(it, scaleFactor)
        }
    }
}
