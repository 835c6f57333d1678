/*
 * Fetches the current weather and a three-hour forecast for a coordinate pair through
 * OpenWeatherMapHelper. Each callback-based request is wrapped in a Flowable that emits one item
 * and then completes. update zips the two, builds a WeatherData from the pair, and reports success
 * or failure to onWeatherUpdated on the Android main thread. Units set through setUnits apply to
 * the shared helper, so they affect later requests.
 */
package ch.belvavio.core.weather.providers

import android.content.Context
import android.util.Log

import ch.belvavio.core.weather.IWeatherProvider
import ch.belvavio.core.weather.WeatherData

import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper
import com.kwabenaberko.openweathermaplib.implementation.callbacks.CurrentWeatherCallback
import com.kwabenaberko.openweathermaplib.implementation.callbacks.ThreeHourForecastCallback
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather
import com.kwabenaberko.openweathermaplib.models.threehourforecast.ThreeHourForecast

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.Date

class OpenWeatherMapProvider (private val context: Context): IWeatherProvider {

    /**
     * Receives the results of update; when it is null, both success and failure are dropped, since
     * both paths use a safe call.
     */
    override var onWeatherUpdated: IWeatherProvider.OnWeatherUpdated? = null;

    val TAG = javaClass.simpleName

    private val OPEN_WEATHER_API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";

    internal val openWeatherMapHelper = OpenWeatherMapHelper(OPEN_WEATHER_API_KEY)

    /**
     * Holds at most the subscription from the latest update, so that subscription can be disposed
     * when a new update starts.
     */
    private val compositeDisposable = CompositeDisposable()


    override fun update(lat: Double, lon: Double) {
        Log.i(TAG, "Update requested");
        // zip pairs the first item of each source and emits only once both have delivered. If
        // either request fails, the error goes to onWeatherUpdateFailed and the other result is
        // discarded.
        val disposable = Flowable.zip(getCurrentWeather(lat, lon), getThreeHourForecast(lat, lon),
            BiFunction<CurrentWeather, ThreeHourForecast, WeatherData> { t1, t2 -> buildWeatherData(t1, t2) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t -> onWeatherUpdated?.onWeatherUpdated(t) }, {e -> onWeatherUpdated?.onWeatherUpdateFailed(e.localizedMessage) })

        // Each update replaces the one before it, ending it if it is still waiting.
        compositeDisposable.clear()
        compositeDisposable.add(disposable)
    }

    private fun getCurrentWeather(lat: Double, lon: Double): Flowable<CurrentWeather> {
        // Adapts the helper's callback to a Flowable: a success emits exactly one item and then
        // completes, which lets zip finish.
        return Flowable.create({ emitter ->
            openWeatherMapHelper.getCurrentWeatherByGeoCoordinates(lat,  lon,
                object: CurrentWeatherCallback {
                    override fun onFailure(throwable: Throwable) {
                        Log.i(TAG, "Failed to fetch current weather data");
                        // tryOnError skips the global error handler when the subscriber is already
                        // disposed, for example after a newer update has cleared it.
                        emitter.tryOnError(throwable)
                    }

                    override fun onSuccess(cw: CurrentWeather) {
                        Log.i(TAG, "Successfully fetched current weather data");
                        emitter.onNext(cw)
                        emitter.onComplete()
                    }
                })
        }, BackpressureStrategy.BUFFER)
    }

    private fun getThreeHourForecast(lat: Double, lon: Double): Flowable<ThreeHourForecast> {
        // Same callback adapter as getCurrentWeather, used here for the forecast request.
        return Flowable.create({ emitter ->
            openWeatherMapHelper.getThreeHourForecastByGeoCoordinates(lat,  lon,
                object: ThreeHourForecastCallback {
                    override fun onFailure(throwable: Throwable) {
                        Log.i(TAG, "Failed to fetch 3 days forecast data");
                        emitter.tryOnError(throwable)
                    }

                    override fun onSuccess(fc: ThreeHourForecast) {
                        Log.i(TAG, "Successfully fetched 3 days forecast data");
                        emitter.onNext(fc)
                        emitter.onComplete()
                    }
                })
        }, BackpressureStrategy.BUFFER)
    }

    private fun buildWeatherData(currentWeather: CurrentWeather, threeHourForecast: ThreeHourForecast): WeatherData {
        val data = WeatherData()
        // Sunrise and sunset arrive in Unix seconds while Date takes milliseconds, so 86400
        // becomes 86400000.
        data.sunrise = Date(currentWeather.sys.sunrise * 1000L)
        data.sunset = Date(currentWeather.sys.sunset * 1000L)

        // toInt truncates toward zero, so 23.7 becomes 23 and -0.6 becomes 0.
        data.temperature = currentWeather.main.temp.toInt()
        data.location = currentWeather.name

        // Only the first listed condition is used. An empty list would throw here, and zip would
        // pass that error on to onWeatherUpdateFailed.
        data.weatherState = getWeatherState(currentWeather.weather[0].id.toInt())
        return data
    }

    override fun setUnits(units: String) {
        // Passed straight to the shared helper, so it changes requests made by later update calls.
        openWeatherMapHelper.setUnits(units)
    }

    // Maps an OpenWeatherMap condition code to a weather state id
    private fun getWeatherState(weatherId: Int) : Int {
        // The checks run in order and the first match wins: 502 gives 6 and 511 gives 8. Codes
        // with no match, such as 400 to 499, 505 to 510 or 800, fall through to 1.
        if (weatherId in 200..299) return 5
        if (weatherId in 300..399) return 7
        if (weatherId in 500..504) return 6
        if (weatherId == 511) return 8
        if (weatherId in 512..599) return 7
        if (weatherId in 600..699) return 8
        if (weatherId in 700..799) return 9
        if (weatherId == 801) return 2
        if (weatherId == 802) return 3
        if (weatherId in 803..804) return 4

        return 1
    }



}
