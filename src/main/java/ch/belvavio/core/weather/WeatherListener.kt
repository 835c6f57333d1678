package ch.belvavio.core.weather

/**
 *  interface to carry weather updates events to listeners
 */
interface WeatherListener {
    /**
     * Carries no data; read the new values through WeatherController getters.
     */
    fun onWeatherUpdated()
}
