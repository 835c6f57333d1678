package ch.belvavio.core.weather

import java.util.Date

/**
 * WeatherData objects will carry the temperature, sunset/sunrise times and location of the
 * last weather update
 */
class WeatherData {
    /**
     * All fields stay null until a provider fills them.
     */
    var weatherState: Int? = null
    var sunrise: Date? = null
    var sunset: Date? = null
    var location: String? = null
    var temperature: Int? = null
}
