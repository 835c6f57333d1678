/*
 * Draws a digital clock as hour, colon, minute, colon and second, plus an am/pm label in 12-hour
 * mode, centred on the painter's centre point. The time strings are refreshed on every draw, but
 * the x positions are recomputed only by setDistances, which runs at construction, on each time
 * tick and on each format change. Ambient mode hides the seconds and the right colon and switches
 * the text from filled to outlined glyphs. The five shared paints are styled together through
 * paintsList.
 */
package ch.belvavio.weatherlight.painter.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.data.TimeFormat
import ch.belvavio.weatherlight.painter.IPainter
import ch.belvavio.weatherlight.utility.scaleFactor

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Half the width and height go to the base painter. sfx scales the text sizes, while the shared
 * scaleFactor scales the gaps and the vertical offset.
 */
class TimePainter(context: Context, private val sfx: Float,
                  width: Float, height: Float) : IPainter(context, width / 2, height / 2) {

    private val TAG = javaClass.simpleName

    /**
     * Resets the calendar to the default time zone when it changes
     */
    private val mTimeZoneReceiver = object : BroadcastReceiver() {
        // Only the calendar's zone is reset here; the next initTime call uses it when it formats
        // the digits.
        override fun onReceive(context: Context, intent: Intent) {
            mCalendar.timeZone = TimeZone.getDefault()
            updateTimeZone()
        }
    }

    /*Layout*/
    private val y_offset = cy + 100 * scaleFactor

    /**
     * Hour, minute and second share one size, so the layout can measure a single field and reuse
     * its width for the others.
     */
    private var time_text_size = 78f * sfx
    private var separator_text_size = 60f * sfx
    private var amPm_text_size = 31f * sfx
    private val separator_width = 30f * scaleFactor

    private var minuteX = cx
    private var secondX : Float = 0f
    private var hourX : Float = 0f
    private var leftSepX : Float = 0f
    private var rightSepX : Float = 0f
    private var amPmX = 0f

    /*Data*/
    private val circular_bold = Typeface.createFromAsset(context.assets, "circular-bold.otf")
    private val circular_book = Typeface.createFromAsset(context.assets, "circular-book.otf")

    /**
     * Applied to every listed paint in init; ambient mode replaces it with 2f.
     */
    private val stroke_width = 1.4f


    /*Paint*/
    private val minutePaint = Paint().apply {
        textSize = time_text_size
        typeface = circular_bold
    }
    private val secondPaint = Paint().apply {
        textSize = time_text_size
        typeface = circular_bold
        textAlign = Paint.Align.LEFT
    }
    private val hourPaint = Paint().apply {
        textSize = time_text_size
        typeface = circular_bold
        textAlign = Paint.Align.RIGHT
    }
    private val separatorPaint = Paint().apply {
        textSize = separator_text_size
        typeface = circular_bold
        textAlign = Paint.Align.CENTER
    }

    private val amPmPaint = Paint().apply {
        typeface = circular_book
        textSize = amPm_text_size
        textAlign = Paint.Align.LEFT
    }

    private val testPaint = Paint().apply {
        typeface = circular_book
        textSize = 9 * sfx
        color = Color.RED
        style = Paint.Style.STROKE
        textAlign = Paint.Align.LEFT
    }

    /**
     * testPaint is left out, so the shared colour, alpha and style loops never reach it.
     */
    private val paintsList = ArrayList<Paint>().apply {
        add(minutePaint)
        add(secondPaint)
        add(hourPaint)
        add(separatorPaint)
        add(amPmPaint)
    }

    /*Static Text*/
    private var hour = ""
    private var minute = ""
    private var second = ""
    val minuteRect = Rect()
    /**
     * The width of "00" is used as the space reserved for the seconds when placing am/pm, so the
     * label does not move as the digits change.
     */
    private val maxSecWidth : Int

    private val amPmWidth : Int

    private var timeFormat : Int

    /**
     * Both widths must be measured before onTimeFormatChange, because setDistances reads them.
     * That first layout runs while minute is still empty, which gives it a width of 0. The
     * setDistances call at the end of init redoes the layout with real digits.
     */
    init {
        Rect().also {
            secondPaint.getTextBounds("00", 0, 2, it)
            maxSecWidth = it.width()
        }

        Rect().also {
            amPmPaint.getTextBounds("am", 0, 2, it)
            amPmWidth = it.width()
        }

        timeFormat = PreferenceHelper.getTimeFormat(context)
        onTimeFormatChange(timeFormat)

        paintsList.apply {
            for(paint in this){
                paint.apply {
                    // Alpha 127 draws all five paints at about half opacity.
                    color = Color.WHITE
                    strokeWidth = stroke_width
                    isAntiAlias = true
                    alpha = 127
                }
            }
        }

        initTime()
        updateAmbient(mAmbient)
        setDistances()
    }

    override fun updateAmbient(isAmbient: Boolean) {
        super.updateAmbient(isAmbient)

        // Ambient mode draws outlines, except am/pm, which stays filled. The minute becomes
        // left-aligned, so it begins just right of the centred colon.
        if(isAmbient){
            for(paint in paintsList){
                paint.apply {
                    style = Paint.Style.STROKE
                    strokeWidth = 2f
                }
            }
            minutePaint.textAlign = Paint.Align.LEFT
            amPmPaint.style = Paint.Style.FILL
        }
        else{
            for(paint in paintsList){
                paint.style = Paint.Style.FILL
            }
            minutePaint.textAlign = Paint.Align.CENTER
        }
    }

    override fun onThemeChanged(themeId: Int) {

    }

    /**
     * The strings are refreshed before the base class draws, so each frame shows the current
     * second.
     */
    override fun onDraw(canvas: Canvas) {
        initTime()
        super.onDraw(canvas)
    }

    override fun drawAmbient(canvas: Canvas) {
        drawTime(canvas)
    }

    override fun drawNormal(canvas: Canvas) {
        drawTime(canvas)
    }

    private fun drawTime(canvas: Canvas){
        // This refreshes the public minuteRect for callers. The x positions here still come from
        // the last setDistances call.
        minutePaint.getTextBounds(minute, 0, minute.length, minuteRect)
        canvas.apply {

            drawText(hour, hourX, y_offset, hourPaint)

            // The colon is raised 7 px above the digit baseline.
            drawText(":", leftSepX, y_offset - 7, separatorPaint)

            drawText(minute, minuteX, y_offset, minutePaint)

            if(!mAmbient){
                drawText(second, secondX, y_offset, secondPaint)
                drawText(":", rightSepX, y_offset - 7, separatorPaint)
            }

            if(timeFormat == 12){
                drawAmPm(canvas)
            }
        }
    }

    /**
     * Worked example with made-up values (cx=200, separator_width=30, minute width=50): in normal
     * mode the minute is centred at 200, hourX=200-25-30=145 (right-aligned), secondX=255
     * (left-aligned), leftSepX=200-40=160 and rightSepX=240. The ambient branch leaves secondX and
     * rightSepX unchanged, since they are not drawn in that mode.
     */
    private fun setDistances(){
        /*Setting Minute's point*/
        minutePaint.getTextBounds(minute, 0, minute.length, minuteRect)
        // This value is an Int, so width / 2 below uses integer division.
        val width = minuteRect.width()


        if(mAmbient) {
            leftSepX = cx
            minuteX = cx + separator_width / 2
            hourX = cx - separator_width / 2
        }
        else{
            minuteX = cx
            secondX = cx + width / 2 + separator_width
            hourX = cx - width / 2 - separator_width
            leftSepX = cx - (width + separator_width) / 2
            rightSepX = cx + (width + separator_width) / 2
        }

        if(timeFormat == 12){
            amPmX = if(mAmbient){
                minuteX + width + separator_width / 2
            }else{
                cx + width / 2 + separator_width + maxSecWidth + separator_width / 4
            }
            // The whole row shifts left to balance the am/pm label. For example, with amPmWidth=40
            // and separator_width=30, every x moves by 20+7.5=27.5.
            minuteX -= amPmWidth / 2 + separator_width / 4
            secondX -= amPmWidth / 2 + separator_width / 4
            hourX -= amPmWidth / 2 + separator_width / 4
            leftSepX -= amPmWidth / 2 + separator_width / 4
            rightSepX -= amPmWidth / 2 + separator_width / 4
            amPmX -= amPmWidth / 2 + separator_width / 4
        }

    }

    /**
     * Draw AM/PM string
     */
    private fun drawAmPm(canvas: Canvas){
        // The label comes from the calendar that the last initTime call set, not from the
        // formatted string.
        val text = if(mCalendar.get(Calendar.AM_PM) == Calendar.AM) "am" else "pm"

        canvas.drawText(text, amPmX, y_offset, amPmPaint)
    }

    /**
     * Init the time
     */
    private fun initTime(){
        mCalendar.timeInMillis = System.currentTimeMillis()
        // Locale.ENGLISH fixes the digits and the ':' separator, so the split always yields three
        // parts. "hh" gives hours 01–12.
        val simpleDateFormat = SimpleDateFormat(if(timeFormat == 24) "HH:mm:ss" else "hh:mm:ss", Locale.ENGLISH)

        simpleDateFormat.format(mCalendar.time).split(":").apply {
            hour = get(0)
            minute = get(1)
            second = get(2)
        }
    }

    /**
     * Call when time tick
     */
    fun onTimeTick(){
        // Re-measures the current minute, because its width changes with the digits.
        setDistances()
    }

    /**
     * Call when time format change
     */
    fun onTimeFormatChange(@TimeFormat tf: Int){
        timeFormat = tf
        setDistances()
    }

}
