/*
 * Lets the user choose between the device location and a saved custom place, and shows current
 * weather for whichever is active. The place and its on/off status live in PreferenceHelper;
 * onResume reloads both, applies a pending request from CustomLocationWarning, then saves the
 * status and asks WeatherController to update. The activity subscribes to the controller in
 * onCreate, unsubscribes in onDestroy, and redraws the icon, temperature and location text in
 * onWeatherUpdated.
 */
package ch.belvavio.weatherlight.config

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.core.location.LocationProvider
import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.core.weather.WeatherController
import ch.belvavio.core.weather.WeatherListener
import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.config.location.LocationSearchActivity
import ch.belvavio.weatherlight.permission.PermissionsManager
import ch.belvavio.weatherlight.weather.WeatherHelper

class WeatherConfigActivity : AppCompatActivity(), WeatherListener {

    companion object {
        const val key_is_requesting_custom_location = "is_requesting_custom_location"
    }

    private val TAG = javaClass.simpleName

    /**
     * Mirrors the saved status and is reloaded from preferences on every onResume, so a toggle
     * only lasts because updateCustomPlaceStatus saves it straight away.
     */
    private var isCustomPlaceOn = false
    private var placePrediction: PlacePrediction? = null

    private var mIsNight = false
    private lateinit var weatherController: WeatherController
    private lateinit var locationProvider: LocationProvider
    private var isRequestingCustomLocation = false
    private var weatherUnit = 71

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_config)

        // Read only once: the first onResume that finds a place, such as the return from
        // LocationSearchActivity, turns the custom place on.
        isRequestingCustomLocation =
            intent.getBooleanExtra(key_is_requesting_custom_location, false)


        weatherController = WeatherController.getInstance(applicationContext)
        locationProvider = LocationProvider.getInstance(applicationContext)

        weatherUnit = PreferenceHelper.getWeatherUnit(this)
        // No result comes back from the search screen; the chosen place is saved there and picked
        // up here by onResume.
        findViewById<RelativeLayout>(R.id.rlCustomLocation).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                Intent(this@WeatherConfigActivity, LocationSearchActivity::class.java).let {
                    startActivity(it)
                }
            }
        })

        findViewById<RelativeLayout>(R.id.rlUseCustom).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The toggle is refused until a place with coordinates is saved; when it is
                // switched off, location permission is requested if it is missing.
                if (!isCurrentCustomPlaceEmpty()) {
                    isCustomPlaceOn = !isCustomPlaceOn
                    // Without a custom place the device location is used
                    if (!isCustomPlaceOn) {
                        if (!PermissionsManager.isLocationPermissionGranted(this@WeatherConfigActivity.applicationContext))
                            PermissionsManager.askLocationPermission(this@WeatherConfigActivity.applicationContext)
                    }
                    updateCustomPlaceStatus()

                } else {
                    RepeatSafeToast.show(this@WeatherConfigActivity, "Please set a custom location first")
                }
            }
        })

        weatherController.subscribe(this)
    }

    private fun updateCustomPlaceView() {
        placePrediction = PreferenceHelper.getCustomPlace(this)
        findViewById<AppCompatTextView>(R.id.tvAddress)?.let {
            it.text = placePrediction?.address ?: getString(R.string.info_none)
        }
    }

    /**
     * Saves the flag, syncs the checkbox and triggers a weather refresh, so every toggle and every
     * onResume leads to one update call.
     */
    private fun updateCustomPlaceStatus() {
        PreferenceHelper.saveCustomPlaceStatus(this, isCustomPlaceOn)
        findViewById<AppCompatCheckBox>(R.id.cbCustomLoc)?.let {
            it.isChecked = isCustomPlaceOn
        }
        weatherController.update()
    }

    override fun onResume() {
        super.onResume()
        // The place must be loaded before the emptiness check. Coming from the warning with no
        // place yet, the request stays pending until the user returns from search with one; then
        // the custom place is switched on and the request is cleared.
        isCustomPlaceOn = PreferenceHelper.isCustomPlaceOn(this)
        updateCustomPlaceView()

        if (isRequestingCustomLocation && !isCurrentCustomPlaceEmpty()) {
            isCustomPlaceOn = true
            isRequestingCustomLocation = false
        }

        updateCustomPlaceStatus()
    }

    /**
     * True when no place is saved or the saved one lacks a latitude or longitude.
     */
    private fun isCurrentCustomPlaceEmpty(): Boolean {
        return placePrediction?.lat == null || placePrediction?.lon == null
    }


    /**
     * Listener callback: picks the night or day icon set from isNight and shows the temperature as
     * plain text.
     */
    override fun onWeatherUpdated() {
        val weatherState = weatherController.getWeatherState()

        mIsNight = weatherController.isNight
        val weatherIconResId = if (mIsNight) {
            WeatherHelper.getNightIcon(weatherState, false)
        } else {
            WeatherHelper.getDayIcon(weatherState, false)
        }
        findViewById<AppCompatImageView>(R.id.weatherIcon).let {
            it.setImageResource(weatherIconResId)
        }

        findViewById<AppCompatTextView>(R.id.weatherInfo).let {
            it.text = weatherController.getTemperature().toString()
        }

        findViewById<AppCompatTextView>(R.id.locationInfo).let {
            it.text = weatherController.getLocation()
        }
    }

    /**
     * Ends the subscription made in onCreate.
     */
    override fun onDestroy() {
        weatherController.unsubscribe(this)
        super.onDestroy()
    }
}
