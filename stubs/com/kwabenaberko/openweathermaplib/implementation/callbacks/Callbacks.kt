// Stand-in for the OpenWeatherMap client library's callbacks (see OpenWeatherMapHelper).
package com.kwabenaberko.openweathermaplib.implementation.callbacks

import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather
import com.kwabenaberko.openweathermaplib.models.threehourforecast.ThreeHourForecast

interface CurrentWeatherCallback {
    fun onSuccess(currentWeather: CurrentWeather)
    fun onFailure(throwable: Throwable)
}

interface ThreeHourForecastCallback {
    fun onSuccess(threeHourForecast: ThreeHourForecast)
    fun onFailure(throwable: Throwable)
}
