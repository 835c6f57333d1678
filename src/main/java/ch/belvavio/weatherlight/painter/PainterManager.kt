/*
 * Owns the six watch-face layers and fans events out to them. Drawing and ambient changes reach
 * every layer in list order, while time, zone and format events reach only the time and date
 * layers. Weather updates from the shared WeatherController go to the background, icon, location
 * and temperature layers, and construction subscribes to the controller and requests a refresh.
 */
package ch.belvavio.weatherlight.painter

import android.content.Context
import android.graphics.Canvas

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.weather.WeatherController
import ch.belvavio.core.weather.WeatherListener
import ch.belvavio.weatherlight.painter.component.BackgroundPainter
import ch.belvavio.weatherlight.painter.component.DatePainter
import ch.belvavio.weatherlight.painter.component.IconPainter
import ch.belvavio.weatherlight.painter.component.LocationPainter
import ch.belvavio.weatherlight.painter.component.TemperaturePainter
import ch.belvavio.weatherlight.painter.component.TimePainter
import ch.belvavio.weatherlight.utility.BitmapResizer
import ch.belvavio.weatherlight.utility.scaleFactor

class PainterManager(private val context: Context, sfx: Float, width: Int, height: Int) : WeatherListener {

    private val TAG = javaClass.simpleName

    /**
     * sfx reaches only the BitmapResizer used by the background, while the other layers take the
     * scaleFactor imported from the utility package.
     */
    private val bitmapResizer: BitmapResizer = BitmapResizer(context.resources, sfx)

    private var timePainter: TimePainter = TimePainter(context, scaleFactor, width.toFloat(), height.toFloat())
    private var iconPainter: IconPainter = IconPainter(context, scaleFactor, width.toFloat(), height.toFloat())
    private var datePainter: DatePainter = DatePainter(context, scaleFactor, width.toFloat(), height.toFloat())
    private var backgroundPainter: BackgroundPainter = BackgroundPainter(context, width.toFloat(), height.toFloat(), bitmapResizer)
    private var locationPainter: LocationPainter = LocationPainter(context, scaleFactor, width.toFloat(), height.toFloat())
    private var temperaturePainter: TemperaturePainter = TemperaturePainter(context, scaleFactor, width.toFloat(), height.toFloat())

    private var paintersList: ArrayList<IPainter> = ArrayList()

    init {
        // The painter fields above are already set when this runs, so an onWeatherUpdated
        // triggered synchronously by update() finds them ready even before the list is filled.
        WeatherController.getInstance(context).subscribe(this)
        WeatherController.getInstance(context).update()
        // List order is draw order: the background goes first so that the later layers paint over
        // it.
        paintersList.add(backgroundPainter)
        paintersList.add(datePainter)
        paintersList.add(timePainter)
        paintersList.add(iconPainter)
        paintersList.add(locationPainter)
        paintersList.add(temperaturePainter)
    }

    fun onAmbientModeChanged(ambient: Boolean) {
        for (painter in paintersList) painter.updateAmbient(ambient)
    }

    fun onDraw(canvas: Canvas) {
        for (painter in paintersList) painter.onDraw(canvas)
    }

    /**
     * Only the time layer's calendar follows a zone change, and the other layers keep the zone
     * their calendars were created with.
     */
    fun updateTimezone() {
        timePainter.updateTimeZone()
    }

    fun updateTimeFormat() {
        timePainter.onTimeFormatChange(PreferenceHelper.getTimeFormat(context))
    }

    fun updateDateFormat() {
        datePainter.updateDateFormat()
    }

    fun onTimeTick() {
        timePainter.onTimeTick()
        datePainter.onTimeTick()
    }

    override fun onWeatherUpdated() {
        val weatherState = WeatherController.getInstance(context).getWeatherState()
        val isNight = WeatherController.getInstance(context).isNight
        val location = WeatherController.getInstance(context).getLocation() ?: "No location"
        // Missing data still updates the layers: a null location shows "No location" and a null
        // temperature shows as 0.
        val temperature = WeatherController.getInstance(context).getTemperature() ?: 0

        backgroundPainter.updateBackground(weatherState, isNight)
        iconPainter.setWeatherIcon(weatherState, isNight)
        locationPainter.updateLocation(location)
        temperaturePainter.updateTemperature(temperature)
    }

}
