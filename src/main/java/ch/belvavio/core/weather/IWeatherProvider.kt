/*
 * Contract for weather sources: fetch for given coordinates, then report the data or a failure
 * message through the assigned callback.
 */
package ch.belvavio.core.weather

/**
 * General interface for weather providers
 */
interface IWeatherProvider {
    fun update(lat: Double, lon: Double)
    fun setUnits(units : String = "metric")

    interface OnWeatherUpdated {
        fun onWeatherUpdated(weatherData: WeatherData)
        fun onWeatherUpdateFailed(message: String)
    }

    var onWeatherUpdated: OnWeatherUpdated?
}
