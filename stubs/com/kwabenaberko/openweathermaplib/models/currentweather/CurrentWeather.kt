// Stand-in for the OpenWeatherMap client library's current weather model: the fields the app reads,
// filled by Gson from the API's JSON.
package com.kwabenaberko.openweathermaplib.models.currentweather

class CurrentWeather {
    var name: String = ""
    var main = Main()
    var sys = Sys()
    var weather: List<Weather> = emptyList()

    class Main {
        var temp: Double = 0.0
    }

    /**
     * Seconds since the epoch.
     */
    class Sys {
        var sunrise: Long = 0
        var sunset: Long = 0
    }

    class Weather {
        var id: Long = 0
    }
}
