/*
 * Reads and writes app settings in the default SharedPreferences, one key per setting, with each
 * getter supplying its own default when the key is absent. Setters use apply(), so later reads in
 * this process see the new value at once while the disk write happens in the background. Weather
 * data and the custom place are stored as JSON strings and decoded with Gson on every read.
 * getEnsureFlag is the only getter that also writes.
 */
package ch.belvavio.core

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import ch.belvavio.core.data.DateFormat
import ch.belvavio.core.data.ScreenTime
import ch.belvavio.core.data.TimeFormat
import ch.belvavio.core.data.WeatherProviderApi
import ch.belvavio.core.data.WeatherUnit
import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.core.weather.WeatherData
import com.google.gson.Gson

object PreferenceHelper {

    private const val KEY_TIME_FORMAT = "time_format"
    private const val KEY_DATE_FORMAT = "date_format"
    private const val KEY_SCREEN_TIME = "screen_time"
    private const val KEY_WEATHER_UNIT = "weather_unit"
    private const val KEY_WEATHER_DATA = "weather_data"
    private const val KEY_WEATHER_API = "weather_api"
    private const val KEY_HOURLY_WEATHER_UPDATED = "hourly_weather_update"
    private const val KEY_CUSTOM_PLACE_STATUS = "custom_place_status"
    private const val KEY_CUSTOM_PLACE = "custom_place"
    private const val KEY_ENSURE_FLAG = "ensure_flag"


    /**
     * Coordinates are kept as Float, so only about seven significant digits of a saved position
     * survive.
     */
    private const val KEY_LAT = "latitude"
    private const val KEY_LON = "longitude"


    /**
     * Every method shares this one preferences file, so each key constant must stay distinct or
     * settings will overwrite each other.
     */
    private fun getPreference(appContext: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
    }


    fun saveTimeFormat(appContext: Context, @TimeFormat timeFormat: Int) {
        val editor = getPreference(appContext).edit()
        editor.putInt(KEY_TIME_FORMAT, timeFormat)
        editor.apply()
    }

    fun getTimeFormat(appContext: Context): Int{
        return getPreference(appContext).getInt(KEY_TIME_FORMAT, 24)
    }

    fun saveDateFormat(appContext: Context, @DateFormat dateFormat: String){
        val editor = getPreference(appContext).edit()
        editor.putString(KEY_DATE_FORMAT,dateFormat )
        editor.apply()
    }

    fun getDateFormat(appContext: Context): String {
        // getString may still return null if null was stored, so the elvis repeats the default to
        // guarantee a non-null result.
        return getPreference(appContext).getString(KEY_DATE_FORMAT, "dd.MM.yy") ?: "dd.MM.yy"
    }

    fun saveScreenTime( appContext: Context ,@ScreenTime screenTime: Int){
        val editor = getPreference(appContext).edit()
        editor.putInt(KEY_SCREEN_TIME,screenTime )
        editor.apply()
    }

    fun getScreenTime( appContext: Context ) : Int{
        return getPreference(appContext).getInt(KEY_SCREEN_TIME, 5)
    }

    // Returns the stored flag as "1"/"0" and flips it for the next call.
    fun getEnsureFlag(appContext: Context): String {
        val flag: Boolean = getPreference(appContext).getBoolean(KEY_ENSURE_FLAG, true)
        val editor: SharedPreferences.Editor = getPreference(appContext).edit()
        editor.putBoolean(KEY_ENSURE_FLAG, !flag)
        // apply() updates the in-memory value before returning, so with nothing saved, successive
        // calls return "1", then "0", then "1" again.
        editor.apply()
        return if (flag) "1" else "0"
    }

    fun saveLatitude( appContext: Context , lat: Float){
        val editor = getPreference(appContext).edit()
        editor.putFloat(KEY_LAT, lat)
        editor.apply()
    }

    fun getLatitude( appContext: Context ): Float {
        return getPreference(appContext).getFloat(KEY_LAT, 38.685516F)
    }

    fun saveLongitude( appContext: Context , lon: Float){
        val editor = getPreference(appContext).edit()
        editor.putFloat(KEY_LON, lon)
        editor.apply()
    }

    /**
     * Latitude and longitude are read and saved separately, so a caller can see one saved
     * coordinate paired with the other's default.
     */
    fun getLongitude( appContext: Context ): Float {
        return getPreference(appContext).getFloat(KEY_LON, -101.073326F)
    }

    fun saveWeatherUnit(appContext: Context , @WeatherUnit unit: Int) {
        val editor = getPreference(appContext).edit()
        editor.putInt(KEY_WEATHER_UNIT , unit)
        editor.apply()
    }

    fun getWeatherUnit( appContext: Context ): Int {
        return getPreference(appContext).getInt(KEY_WEATHER_UNIT, 71)
    }

    /**
     * Takes JSON that the caller has already serialized; getWeatherData later parses it as
     * WeatherData.
     */
    fun saveWeatherData( appContext: Context, weather: String){
        val editor = getPreference(appContext).edit()
        editor.putString(KEY_WEATHER_DATA, weather)
        editor.apply()
    }
    fun getWeatherData(appContext: Context): WeatherData{
        // When nothing is saved, a default WeatherData is serialized and then parsed straight
        // back, so the result is never null; stored text that is not valid JSON makes fromJson
        // throw.
        val weatherJson = getPreference(appContext).getString(KEY_WEATHER_DATA,
            Gson().toJson(WeatherData()))
        return Gson().fromJson(weatherJson, WeatherData::class.java)
    }


    fun saveLastHourlyUpdatedTime(appContext: Context, value: Long) {
        val editor = getPreference(appContext).edit()
        editor.putLong(KEY_HOURLY_WEATHER_UPDATED, value)
        editor.apply()
    }

    fun getLastHourlyUpdatedTime(appContext: Context): Long {
        // Returns 0 when no hourly update time has been saved.
        return getPreference(appContext).getLong(KEY_HOURLY_WEATHER_UPDATED, 0)
    }

    fun saveCustomPlace(appContext: Context, placePrediction: PlacePrediction) {
        val editor = getPreference(appContext).edit()
        // Stored as Gson JSON so that getCustomPlace can rebuild it as the same class.
        editor.putString(KEY_CUSTOM_PLACE, Gson().toJson(placePrediction))
        editor.apply()
    }

    fun getCustomPlace(appContext: Context): PlacePrediction {

        val placeJson = getPreference(appContext).getString(
            KEY_CUSTOM_PLACE,
            Gson().toJson(PlacePrediction())
        )
        // As with weather data, the fallback is a default PlacePrediction round-tripped through
        // JSON.
        return Gson().fromJson(placeJson, PlacePrediction::class.java)
    }

    fun saveCustomPlaceStatus(appContext: Context, status: Boolean) {
        val editor = getPreference(appContext).edit()
        editor.putBoolean(KEY_CUSTOM_PLACE_STATUS, status)
        editor.apply()
    }

    fun isCustomPlaceOn(appContext: Context): Boolean {
        // The on/off flag is separate from the saved place, so turning it off leaves the stored
        // PlacePrediction untouched.
        return getPreference(appContext).getBoolean(KEY_CUSTOM_PLACE_STATUS, false)
    }

    fun saveWeatherProviderApi( appContext: Context , @WeatherProviderApi api: Int){
        val editor = getPreference(appContext).edit()
        editor.putInt(KEY_WEATHER_API , api)
        editor.apply()
    }

    fun getWeatherProviderApi( appContext: Context) : Int{
        return getPreference(appContext).getInt(KEY_WEATHER_API, 1)
    }

}
