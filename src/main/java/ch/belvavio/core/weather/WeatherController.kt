/*
 * Keeps one shared copy of the latest weather, fetches it through a swappable provider and pushes
 * changes to subscribed listeners. update either fetches at once for a custom place or asks the
 * location provider, whose callback then fetches with fresh coordinates. A successful provider
 * reply is cached in memory and in preferences as JSON, recomputes isNight and notifies every
 * listener; failures are only logged. onTimeTick limits these refreshes to at most one per hour.
 */
package ch.belvavio.core.weather

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.SingletonHolder
import ch.belvavio.core.data.WeatherProviderApi
import ch.belvavio.core.location.LocationProvider
import ch.belvavio.core.weather.providers.OpenWeatherMapProvider
import ch.belvavio.core.weather.providers.TestWeatherProvider
import com.google.gson.Gson
import java.util.Date

/**
 * WeatherController will take care of the operations related to the weather provider and keep
 * the latest weather informations for its listeners
 */
class WeatherController private constructor(private val context: Context) {

    companion object : SingletonHolder<WeatherController, Context>(::WeatherController)

    private val TAG = this::class.java.simpleName
    private lateinit var currentProvider: IWeatherProvider
    private var mLatitude: Double = 0.0
    private var mLongitude: Double = 0.0
    /**
     * Duplicates are allowed: a listener subscribed twice is notified twice, and unsubscribe
     * removes one entry.
     */
    private var weatherListeners = ArrayList<WeatherListener>()
    private var mWeatherData: WeatherData =  WeatherData()
    var isNight = false

    init {
        // setWeatherProvider ends in setUnit, which calls update, so a fetch starts here before
        // the cached data below is loaded and before the location callback is attached.
        setWeatherProvider(PreferenceHelper.getWeatherProviderApi(context))
        mWeatherData = PreferenceHelper.getWeatherData(context)

        LocationProvider.getInstance(context).onLocationReceived = object : LocationProvider.OnLocationReceived {
            override fun onLocationUpdated() {
                fetchWeatherData()
            }
        }
    }

    /**
     *  subscribe to get updated about weather data changes
     */
    fun subscribe(listener: WeatherListener) {
        weatherListeners.add(listener)
    }

    /**
     * unsubscribe to stop getting updated about weather data changes
     */
    fun unsubscribe(listener: WeatherListener) {
        weatherListeners.remove(listener)
    }

    fun update() {
        if (PreferenceHelper.isCustomPlaceOn(context)) {
            fetchWeatherData()
        } else {
            getLocation()
            // The result arrives through the onLocationUpdated callback set in init, which calls
            // fetchWeatherData.
            LocationProvider.getInstance(context).requestLocationUpdate()
        }
    }

    private fun fetchWeatherData() {
        updateCoordinates()
        currentProvider.update(mLatitude, mLongitude)
    }

    private fun updateCoordinates() {
        if (PreferenceHelper.isCustomPlaceOn(context)) {
            // A custom place without coordinates falls back to the stored latitude and longitude
            // preferences, as does a missing device location below.
            mLatitude = PreferenceHelper.getCustomPlace(context).lat ?: PreferenceHelper.getLatitude(context).toDouble()
            mLongitude = PreferenceHelper.getCustomPlace(context).lon ?: PreferenceHelper.getLongitude(context).toDouble()
        } else {
            val location = LocationProvider.getInstance(context).location
            mLatitude = location?.latitude ?: PreferenceHelper.getLatitude(context).toDouble()
            mLongitude = location?.longitude ?: PreferenceHelper.getLongitude(context).toDouble()
        }
    }

    fun setWeatherProvider(@WeatherProviderApi provider: Int) {
        assignNewProvider(provider)
        registerToProviderUpdate()
        setUnit()
    }

    // Assign a new provider to the weather population class
    private fun assignNewProvider(@WeatherProviderApi provider: Int) {
        // Values 2 and 3 select a provider; any other value falls back to OpenWeatherMapProvider.
        currentProvider = when (provider) {
            2 -> OpenWeatherMapProvider(context)
            3 -> TestWeatherProvider()
            else -> {
                OpenWeatherMapProvider(context)
            }
        }
    }

    // Register to get updates from the current provider
    private fun registerToProviderUpdate() {
        // The callback is set on the current provider instance only; listeners are notified only
        // on success.
        currentProvider.onWeatherUpdated = object : IWeatherProvider.OnWeatherUpdated {
            override fun onWeatherUpdated(weatherData: WeatherData) {
                storeNewWeatherData(weatherData)
                checkIfNight()
                weatherListeners.forEach {
                    it.onWeatherUpdated()
                }
            }

            override fun onWeatherUpdateFailed(message: String) {
                Log.e(TAG , message)
            }
        }
    }

    // store New weather data to mWeatherData object and to preferences
    private fun storeNewWeatherData(weatherData: WeatherData) {
        mWeatherData = weatherData
        PreferenceHelper.saveWeatherData(context, Gson().toJson(weatherData))
    }

    fun onTimeTick() {
        Log.i(TAG, "On time tick")

        // Example: with the last refresh at 10:00, a tick at 10:59 skips and a tick at 11:00
        // refreshes. The time is saved before update, so a failed fetch still waits an hour.
        if (System.currentTimeMillis() - PreferenceHelper.getLastHourlyUpdatedTime(context) >= DateUtils.HOUR_IN_MILLIS) {
            PreferenceHelper.saveLastHourlyUpdatedTime(context, System.currentTimeMillis())
            update()
        }
    }

    fun setUnit() {
        currentProvider
                .setUnits(if ( PreferenceHelper.getWeatherUnit(context) == 71) "metric" else "imperial")
        update()
    }

    //
    //  getters
    //

    fun getLocation(): String?{
        return if (PreferenceHelper.isCustomPlaceOn(context))
            PreferenceHelper.getCustomPlace(context).primaryAddress
        else
            mWeatherData.location
    }
    fun getTemperature(): Int? {
        return mWeatherData.temperature
    }
    fun getSunsetTime(): Date? {
        return mWeatherData.sunset
    }
    fun getSunriseTime(): Date? {
        return mWeatherData.sunrise
    }
    fun getWeatherState(): Int {
        // Falls back to 800 when no state has been received.
        return mWeatherData.weatherState ?: 800
    }


    fun checkIfNight() {
        val sunriseTime = getSunriseTime()
        val sunsetTime = getSunsetTime()
        val now = Date(System.currentTimeMillis())
        // Stays false when either time is unknown; e.g. sunrise 06:30, sunset 20:00 and now 21:00
        // give true.
        isNight = sunriseTime != null && sunsetTime != null
                && (now.before(sunriseTime) || now.after(sunsetTime))
    }
}
