/*
 * Checks the place search and the weather settings screen that uses it. search types a query into
 * etSearch, fires the IME search action, runs the main looper once and returns the suggestion
 * list. A picked suggestion is saved through PreferenceHelper with its address and coordinates,
 * and the search screen then finishes. Singletons are reset before each test, so the controller
 * and the location provider start anew.
 */
package ch.belvavio.weatherlight.config.location

import android.content.Intent
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.config.WeatherConfigActivity
import ch.belvavio.weatherlight.idleUntil
import ch.belvavio.weatherlight.permission.LocationPermissionActivity
import ch.belvavio.weatherlight.resetSingletons
import ch.belvavio.weatherlight.row
import ch.belvavio.weatherlight.text
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationSearchTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetSingletons()

    private fun search(activity: LocationSearchActivity, query: String): RecyclerView {
        val field = activity.findViewById<TextInputEditText>(R.id.etSearch)
        field.setText(query)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // One idle pass lets results that were posted back to the main looper fill the list.
        idleUntil { true }
        return activity.findViewById(R.id.suggestionView)
    }

    @Test
    fun aCityIsFoundPickedAndSavedWithItsCoordinates() {
        val activity = Robolectric.buildActivity(LocationSearchActivity::class.java).setup().get()
        val suggestions = search(activity, "zur")
        // zur matches one place; its row shows the name and a short region code.
        assertEquals(1, suggestions.adapter!!.itemCount)
        assertEquals("Zurich", text(row(suggestions, 0), R.id.tvPrimaryAddress))
        assertEquals("ZH", text(row(suggestions, 0), R.id.tvSecondaryAddress))

        // Picking saves the name, the full address and both coordinates; the finish comes after
        // work on the looper, hence the wait.
        row(suggestions, 0).performClick()
        idleUntil { activity.isFinishing }
        val place = PreferenceHelper.getCustomPlace(context)
        assertEquals("Zurich", place.primaryAddress)
        assertEquals("Zurich, ZH, Switzerland", place.address)
        assertEquals(47.3769, place.lat!!, 1e-9)
        assertEquals(8.5417, place.lon!!, 1e-9)
    }

    @Test
    fun anEmptySearchDoesNothing() {
        val activity = Robolectric.buildActivity(LocationSearchActivity::class.java).setup().get()
        // An empty query finds nothing on a fresh screen. After a search, an empty query leaves
        // the earlier single result in place instead of clearing it, and the screen stays open.
        assertEquals(0, search(activity, "").adapter!!.itemCount)
        assertEquals(1, search(activity, "Bas").adapter!!.itemCount)
        assertEquals(1, search(activity, "").adapter!!.itemCount)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun weatherConfigUsesTheSavedPlaceOnlyOnceThereIsOne() {
        // Test provider, so the screen can show 24 for the place without network.
        PreferenceHelper.saveWeatherProviderApi(context, 3)
        val intent = Intent(context, WeatherConfigActivity::class.java)
            .putExtra(WeatherConfigActivity.key_is_requesting_custom_location, true)
        val screen = Robolectric.buildActivity(WeatherConfigActivity::class.java, intent).setup()
        val activity = screen.get()
        assertFalse(PreferenceHelper.isCustomPlaceOn(context))
        // With no saved place, the switch refuses with a toast and stays off.
        activity.findViewById<android.view.View>(R.id.rlUseCustom).performClick()
        assertEquals("Please set a custom location first", ShadowToast.getTextOfLatestToast())
        assertFalse(PreferenceHelper.isCustomPlaceOn(context))

        activity.findViewById<android.view.View>(R.id.rlCustomLocation).performClick()
        assertEquals(LocationSearchActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)

        // The started search screen is never run, so a new one is built here; picking Bern saves
        // the place.
        search(Robolectric.buildActivity(LocationSearchActivity::class.java).setup().get(), "Bern").let { row(it, 0).performClick() }
        idleUntil { PreferenceHelper.getCustomPlace(context).lat != null }
        // Pausing and resuming makes the screen read the saved place again. It now shows the
        // custom place switched on, with its address and weather.
        screen.pause().resume()
        assertTrue(PreferenceHelper.isCustomPlaceOn(context))
        assertTrue(activity.findViewById<CheckBox>(R.id.cbCustomLoc).isChecked)
        assertEquals("Bern, BE, Switzerland", text(activity.window.decorView, R.id.tvAddress))
        assertEquals("24", text(activity.window.decorView, R.id.weatherInfo))
        assertEquals("Bern", text(activity.window.decorView, R.id.locationInfo))

        // Turning the custom place off stays off. After 3 seconds of looper time the screen starts
        // LocationPermissionActivity, and a later resume keeps the switch off.
        activity.findViewById<android.view.View>(R.id.rlUseCustom).performClick()
        assertFalse(PreferenceHelper.isCustomPlaceOn(context))
        assertFalse(activity.findViewById<CheckBox>(R.id.cbCustomLoc).isChecked)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(LocationPermissionActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        screen.pause().resume()
        assertFalse(PreferenceHelper.isCustomPlaceOn(context))
    }
}
