/*
 * Produces fake weather without any network access. Each update advances the state id and passes a
 * fixed Tokyo reading to onWeatherUpdated synchronously, on the caller's thread. Whenever the
 * state wraps back to 1, sunset alternates between tomorrow and the sunrise time.
 */
package ch.belvavio.core.weather.providers

import ch.belvavio.core.weather.IWeatherProvider
import ch.belvavio.core.weather.WeatherData

import java.util.Calendar
import java.util.Date

class TestWeatherProvider: IWeatherProvider {

    private val TAG = javaClass.simpleName

    override var onWeatherUpdated: IWeatherProvider.OnWeatherUpdated? = null;

    private var currentState = 1;

    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Read before the init block advances the calendar, so sunrise stays at construction time
     * while tomorrow is one day later.
     */
    private var sunrise: Date = calendar.time
    private var tomorrow: Date
    private var sunset: Date



    init {
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        tomorrow = calendar.time
        sunset = tomorrow
    }


    override fun update(lat: Double, lon: Double) {
        getNextWeatherState()

        // Starting from state 1, the ninth update wraps the state back to 1, so the day/night
        // toggle fires once per full cycle.
        if (currentState == 1) {
            toggleDayNight()
        }
        val data = WeatherData()
        data.sunrise = sunrise
        data.sunset = sunset
        data.location = "Tokyo"
        data.temperature = 24
        data.weatherState = currentState
        onWeatherUpdated?.onWeatherUpdated(data)
    }

    /**
     * Units are ignored; the temperature is always 24.
     */
    override fun setUnits(units: String) {

    }

    // Cycles through the weather state ids 1 to 9
    private fun getNextWeatherState() {
        currentState = when (currentState) {
            1 -> 2
            2 -> 3
            3 -> 4
            4 -> 5
            5 -> 6
            6 -> 7
            7 -> 8
            8 -> 9
            else -> 1
        }
    }

    private fun toggleDayNight() {
        // When sunset equals sunrise it moves back to tomorrow, otherwise it collapses onto
        // sunrise; these are its only two values.
        sunset = if (sunset == sunrise) tomorrow else sunrise
    }
}
