/*
 * Drives the config activities under Robolectric by clicking rows of ConfigActivity and
 * ConfigOptionChooserActivity. Each click is checked for the saved preference, the row's subtitle
 * and the request id that reaches the data layer on /info_config. The ConfigIds rule resets the
 * singletons before each test and collects those ids. An activity started for a result is built
 * separately from the recorded intent, and its result is handed back by hand with receiveResult.
 */
package ch.belvavio.weatherlight.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.core.weather.WeatherController
import ch.belvavio.weatherlight.ConfigIds
import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.idleUntil
import ch.belvavio.weatherlight.row
import ch.belvavio.weatherlight.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    @get:Rule
    val sent = ConfigIds()

    /**
     * The request extra picks which list of options the chooser shows.
     */
    private fun chooser(request: Int) = Robolectric.buildActivity(ConfigOptionChooserActivity::class.java,
        Intent(context, ConfigOptionChooserActivity::class.java).putExtra("request", request)).setup().get()

    private fun ConfigOptionChooserActivity.list() = findViewById<RecyclerView>(R.id.settingView)

    @Test
    fun configScreenTogglesTimeAndDateFormatsAndSendsThem() {
        val activity = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Seven rows; position 2 is the time format and position 3 the date format.
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals("24 hour", text(row(list, 2), R.id.subtitleView))

        // A click toggles between 24 and 12 directly, with no chooser, saves the new value and
        // sends REQ_TIME_FORMAT.
        row(list, 2).performClick()
        assertEquals(12, PreferenceHelper.getTimeFormat(context))
        assertEquals("12 hour", text(row(list, 2), R.id.subtitleView))
        sent.awaitId(REQ_TIME_FORMAT)

        row(list, 3).performClick()
        assertEquals("MM.dd.yy", PreferenceHelper.getDateFormat(context))
        // The subtitle shows the pattern in lower case, while the saved value keeps MM.
        assertEquals("mm.dd.yy", text(row(list, 3), R.id.subtitleView))
        sent.awaitId(REQ_DATE_FORMAT)

        // A second click toggles back to dd.MM.yy.
        row(list, 3).performClick()
        assertEquals("dd.MM.yy", PreferenceHelper.getDateFormat(context))
        // The flipped EnsureFlag makes the same id a change that reaches the face again.
        idleUntil { sent.ids.count { it == REQ_DATE_FORMAT } == 2 }
    }

    @Test
    fun screenTimeIsConfirmedThenChosen() {
        val activity = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Screen time asks first: the row starts ConfirmDialog for REQ_CONFIRM, and only an OK
        // result leads on to the chooser.
        row(list, 1).performClick()
        val confirm = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ConfirmDialog::class.java.name, confirm.intent.component!!.className)
        assertEquals(REQ_CONFIRM, confirm.requestCode)

        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, Intent())
        val choose = shadowOf(activity).nextStartedActivityForResult
        assertEquals(REQ_SCREEN_TIME, choose.requestCode)

        val chooserController = Robolectric.buildActivity(ConfigOptionChooserActivity::class.java, choose.intent).setup()
        val chooser = chooserController.get()
        // Eight rows for the six ScreenTime values; position 2 saves 10 seconds, sets RESULT_OK
        // and finishes the chooser.
        assertEquals(8, chooser.list().adapter!!.itemCount)
        row(chooser.list(), 2).performClick()
        assertEquals(10, PreferenceHelper.getScreenTime(context))
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        assertTrue(chooser.isFinishing)

        // The subtitle changes to 10 sec only once the chooser's result reaches the config screen;
        // the id is awaited after that.
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, Intent())
        assertEquals("10 sec", text(row(list, 1), R.id.subtitleView))
        sent.awaitId(REQ_SCREEN_TIME)
    }

    @Test
    fun confirmDialogReturnsOkOnlyFromOk() {
        // Title and message arrive as extras, and the title is shown in titleView.
        val intent = Intent(context, ConfirmDialog::class.java).putExtra("title", "Sure?").putExtra("message", "Really")
        val ok = Robolectric.buildActivity(ConfirmDialog::class.java, intent).setup().get()
        assertEquals("Sure?", text(ok.window.decorView, R.id.titleView))
        ok.findViewById<android.view.View>(R.id.okBtn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(ok).resultCode)
        assertTrue(shadowOf(ok).resultIntent.getBooleanExtra(ConfirmDialog.EXTRA_CONFIRM, false))

        val cancel = Robolectric.buildActivity(ConfirmDialog::class.java, intent).setup().get()
        // Close finishes with RESULT_CANCELED and no confirm extra.
        cancel.findViewById<android.view.View>(R.id.closeBtn).performClick()
        assertTrue(cancel.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).resultCode)
    }

    @Test
    fun weatherListTogglesUnitAndOpensPlaceAndProviders() {
        val chooser = chooser(REQ_WEATHER)
        // Five rows. Position 1 toggles the unit in place between 71 (Celsius) and 70
        // (Fahrenheit), position 2 opens the place settings, and position 3 opens the provider
        // chooser for a result.
        assertEquals(5, chooser.list().adapter!!.itemCount)
        assertEquals("Celsius", text(row(chooser.list(), 1), R.id.subtitleView))

        row(chooser.list(), 1).performClick()
        assertEquals(70, PreferenceHelper.getWeatherUnit(context))
        assertEquals("Fahrenheit", text(row(chooser.list(), 1), R.id.subtitleView))
        sent.awaitId(REQ_WEATHER_UNIT)

        row(chooser.list(), 2).performClick()
        assertEquals(WeatherConfigActivity::class.java.name,
            shadowOf(chooser).nextStartedActivity.component!!.className)

        row(chooser.list(), 3).performClick()
        assertEquals(REQ_WEATHER_PROVIDER, shadowOf(chooser).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun choosingAProviderSwitchesTheControllerAndShowsOnItsRow() {
        PreferenceHelper.saveCustomPlace(context, PlacePrediction(primaryAddress = "Bern", lat = 46.9, lon = 7.4))
        PreferenceHelper.saveCustomPlaceStatus(context, true)
        val weatherList = chooser(REQ_WEATHER)
        assertEquals("OpenWeatherMap", text(row(weatherList.list(), 3), R.id.subtitleView))
        // Under OpenWeatherMap, the default shown on row 3, no temperature has arrived yet.
        assertNull(WeatherController.getInstance(context).getTemperature())

        row(weatherList.list(), 3).performClick()
        val request = shadowOf(weatherList).nextStartedActivityForResult
        val providers = Robolectric.buildActivity(ConfigOptionChooserActivity::class.java, request.intent).setup().get()
        // Four rows; position 2 saves provider 3. The controller switches at once: 24 degrees is
        // there without idling the looper.
        assertEquals(4, providers.list().adapter!!.itemCount)
        row(providers.list(), 2).performClick()
        assertEquals(3, PreferenceHelper.getWeatherProviderApi(context))
        assertEquals(24, WeatherController.getInstance(context).getTemperature())
        assertEquals(Activity.RESULT_OK, shadowOf(providers).resultCode)

        shadowOf(weatherList).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        // The row's subtitle follows the saved provider once the result comes back.
        assertEquals("Test weather", text(row(weatherList.list(), 3), R.id.subtitleView))
    }

    @Test
    fun customLocationWarningOffersTheCustomPlace() {
        val warning = Robolectric.buildActivity(CustomLocationWarning::class.java).setup().get()
        assertEquals(context.getString(R.string.custom_loc_warn_title), text(warning.window.decorView, R.id.titleView))
        // OK opens WeatherConfigActivity with the custom location request set and finishes the
        // warning; close only finishes it.
        warning.findViewById<android.view.View>(R.id.okBtn).performClick()
        val started = shadowOf(warning).nextStartedActivity
        assertEquals(WeatherConfigActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra(WeatherConfigActivity.key_is_requesting_custom_location, false))
        assertTrue(warning.isFinishing)

        val closed = Robolectric.buildActivity(CustomLocationWarning::class.java).setup().get()
        closed.findViewById<android.view.View>(R.id.closeBtn).performClick()
        assertNull(shadowOf(closed).nextStartedActivity)
        assertTrue(closed.isFinishing)
    }
}
