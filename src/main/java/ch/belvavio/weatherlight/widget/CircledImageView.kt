package ch.belvavio.weatherlight.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import ch.belvavio.weatherlight.R

/**
 * An image drawn on a filled circle that fits the view. The circle colour comes from
 * app:circle_color or setCircleColor; setImageTint colours the image itself.
 */
class CircledImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val circlePaint = Paint().apply { isAntiAlias = true }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.CircledImageView).run {
            circlePaint.color = getColor(R.styleable.CircledImageView_circle_color, Color.TRANSPARENT)
            recycle()
        }
    }

    fun setCircleColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

    fun setImageTint(color: Int) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, circlePaint)
        super.onDraw(canvas)
    }
}
