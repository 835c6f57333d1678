// Stand-in for the OpenWeatherMap client library, which no registry here serves. It fetches the
// current weather and the three-hour forecast over HTTP and parses the fields the app reads.
package com.kwabenaberko.openweathermaplib.implementation

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.kwabenaberko.openweathermaplib.implementation.callbacks.CurrentWeatherCallback
import com.kwabenaberko.openweathermaplib.implementation.callbacks.ThreeHourForecastCallback
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather
import com.kwabenaberko.openweathermaplib.models.threehourforecast.ThreeHourForecast
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

class OpenWeatherMapHelper(private val apiKey: String) {

    private var units: String? = null

    fun setUnits(units: String) {
        this.units = units
    }

    fun getCurrentWeatherByGeoCoordinates(lat: Double, lon: Double, callback: CurrentWeatherCallback) {
        fetch("weather", lat, lon, CurrentWeather::class.java, callback::onSuccess, callback::onFailure)
    }

    fun getThreeHourForecastByGeoCoordinates(lat: Double, lon: Double, callback: ThreeHourForecastCallback) {
        fetch("forecast", lat, lon, ThreeHourForecast::class.java, callback::onSuccess, callback::onFailure)
    }

    /**
     * Requests run on a thread of their own; the callback is called on the main thread, one
     * result after another.
     */
    private fun <T> fetch(endpoint: String, lat: Double, lon: Double, type: Class<T>,
                          onSuccess: (T) -> Unit, onFailure: (Throwable) -> Unit) {
        val query = "lat=$lat&lon=$lon&appid=${URLEncoder.encode(apiKey, "UTF-8")}" +
                (units?.let { "&units=$it" } ?: "")
        val url = URL("$baseUrl$endpoint?$query")
        thread(name = "OpenWeatherMap $endpoint") {
            val main = Handler(Looper.getMainLooper())
            val result = try {
                val connection = url.openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        throw IOException("HTTP ${connection.responseCode} from $endpoint")
                    }
                    Gson().fromJson(connection.inputStream.bufferedReader().use { it.readText() }, type)
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                main.post { onFailure(e) }
                return@thread
            }
            main.post { onSuccess(result) }
        }
    }

    companion object {
        /**
         * The API's address. The system property openweathermap.url points it elsewhere, such as a
         * server on this machine.
         */
        val baseUrl: String
            get() = System.getProperty("openweathermap.url", "https://api.openweathermap.org/data/2.5/")
    }
}
