/*
 * Shows one list of settings, chosen by the EXTRA_REQ int in the launching intent, and acts on
 * taps according to that same code. The screen-time and provider lists save the tapped item's
 * value and finish with RESULT_OK. The weather list stays open: a tap toggles the unit in place,
 * opens WeatherConfigActivity, or launches another instance of this activity for the provider
 * list, and the list is rebuilt when that instance returns OK. A unit change rebuilds the list and
 * sends a DataMap to the "/info_config" path through DataSender.
 */
package ch.belvavio.weatherlight.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import ch.belvavio.core.DataSender
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.weather.WeatherController
import ch.belvavio.weatherlight.R
import com.google.android.gms.wearable.DataMap

class ConfigOptionChooserActivity : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config> {
    private var isCustomPlaceOn = false
    private val configAdapter = ConfigAdapter()
    /**
     * Read once in onCreate. It defaults to 0 when the extra is missing; 0 matches no list, so the
     * adapter gets an empty list.
     */
    private var reqCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_options)

        val configView = findViewById<WearableRecyclerView>(R.id.settingView)
        configView.layoutManager = WearableLinearLayoutManager(this)
        configView.adapter = configAdapter

        reqCode = intent.getIntExtra(EXTRA_REQ, 0)

        configAdapter.setConfigOptions(
            when(reqCode) {
                REQ_SCREEN_TIME -> getScreenTimes(this)
                REQ_WEATHER -> getWeatherSettings(this)
                REQ_WEATHER_PROVIDER -> getWeatherProviders(this)
                else -> ArrayList()
            }
        )
        // Assigned after the list is set, which works because the adapter reads the listener only
        // when a row is clicked.
        configAdapter.itemClickListener = this
    }

    override fun onResume() {
        super.onResume()
        isCustomPlaceOn = PreferenceHelper.isCustomPlaceOn(this)
    }

    override fun onItemClick(position: Int, item: Config) {
        val intent = Intent()
        when(reqCode) {
            REQ_SCREEN_TIME -> {
                // item.value is the value given to the row in getScreenTimes, for example 15 for
                // the row titled with screen_time_15_sec.
                PreferenceHelper.saveScreenTime(this, item.value)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            REQ_WEATHER_PROVIDER -> {
                // The controller and the stored preference both receive the same value, 1 or 3,
                // from getWeatherProviders.
                WeatherController.getInstance(applicationContext).setWeatherProvider(item.value)
                PreferenceHelper.saveWeatherProviderApi(applicationContext, item.value)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            REQ_WEATHER -> {
                // These ids come from getWeatherSettings; any other id is ignored.
                when(item.id) {
                    961 -> { toggleWeatherUnit() }

                    963 -> {
                        // Started without asking for a result, so returning from it does not
                        // rebuild this list.
                        startActivity(Intent(this, WeatherConfigActivity::class.java))
                    }

                    964 -> {
                        // The child instance reads this same code as its EXTRA_REQ. Its RESULT_OK
                        // comes back to onActivityResult under REQ_WEATHER_PROVIDER.
                        startOptionChooserIntent(REQ_WEATHER_PROVIDER)
                    }
                }
            }

            else -> {
                // Any other request code finishes immediately with RESULT_OK.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }

    /**
     * Example: 71 becomes 70, and 70 or any other stored value becomes 71.
     */
    private fun toggleWeatherUnit() {
        // 70: Fahrenheit, 71: Celsius
        if (PreferenceHelper.getWeatherUnit(this) == 71) {
            PreferenceHelper.saveWeatherUnit(this, 70)
        } else {
            PreferenceHelper.saveWeatherUnit(this, 71)
        }
        // initWeatherSetting then rebuilds the list again and sends the REQ_WEATHER_UNIT update.
        configAdapter.setConfigOptions(getWeatherSettings(applicationContext))
        initWeatherSetting()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled children are ignored, and the list stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                REQ_WEATHER_UNIT -> initWeatherSetting()
                REQ_WEATHER_PROVIDER -> {
                    // Rebuilding the list picks up the provider subtitle that the child saved.
                    configAdapter.setConfigOptions(getWeatherSettings(this))
                }
            }
        }
    }

    /**
     * reqCode serves as both the child's EXTRA_REQ and the request code. data defaults to -1 and
     * is stored under EXTRA_DATA, which onCreate here does not read.
     */
    private fun startOptionChooserIntent(reqCode: Int, data: Int = -1) {
        val intent = Intent(this, ConfigOptionChooserActivity::class.java)
        intent.putExtra(EXTRA_REQ, reqCode)
        intent.putExtra(EXTRA_DATA, data)
        startActivityForResult(intent, reqCode)
    }

    private fun initWeatherSetting() {
        configAdapter.setConfigOptions(getWeatherSettings(this))
        updateConfigDataItem(REQ_WEATHER_UNIT)
    }

    private fun updateConfigDataItem(reqCode: Int) {
        // send the changed config id to the data layer
        val config = DataMap().apply {
            // The request code is sent as "id", together with the stored EnsureFlag string.
            putInt("id", reqCode)
            putString(
                "EnsureFlag",
                PreferenceHelper.getEnsureFlag(this@ConfigOptionChooserActivity)
            )
        }
        // A new DataSender is created and started for every change.
        DataSender("/info_config", config, applicationContext).start()
    }

    companion object{
        const val EXTRA_REQ = "request"
        const val EXTRA_DATA = "data"
    }

}
