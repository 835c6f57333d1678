/*
 * Drives WeatherController against a MockWebServer, whose base URL reaches the app through the
 * openweathermap.url system property. The tests check the request parameters, how the responses
 * land in the controller and in PreferenceHelper, and how the test provider (3) steps through its
 * states. Each test resets the singletons and starts the server in setUp. It then polls the main
 * looper with idleUntil, because the fetches come back from other threads. The dispatcher reads
 * failing and weatherId on every request, so a test changes them to alter the next response.
 */
package ch.belvavio.core.weather

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.weatherlight.idleUntil
import ch.belvavio.weatherlight.resetSingletons
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WeatherTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Checked first in the dispatcher, so while true every path, weather or forecast alike, gets a
     * 500.
     */
    private var failing = false
    /**
     * The condition served unless a test changes it; the first test reads 501 back as state 6.
     */
    private var weatherId = 501

    /**
     * Serves the current weather in the units asked for, with weatherId's condition, and a forecast.
     */
    @Before
    fun setUp() {
        // Must run before WeatherController.getInstance, or getInstance would hand back the
        // controller built in an earlier test.
        resetSingletons()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                return when {
                    failing -> MockResponse().setResponseCode(500)
                    // The temperature depends on the units query: 21.6 for metric and 70.9 for
                    // imperial. The controller reports these as 21 and 70, so the fraction is
                    // dropped, not rounded. Sunset is in seconds, and the controller turns it into
                    // Date(1600040000 * 1000).
                    path.startsWith("/weather") -> MockResponse().setBody("""{"name":"Rainy Town",
                        "main":{"temp":${if ("units=imperial" in path) 70.9 else 21.6}},
                        "sys":{"sunrise":1600000000,"sunset":1600040000},"weather":[{"id":$weatherId}]}""")
                    // An empty forecast list is enough here; no assertion reads forecast values,
                    // and weatherRequest skips any /forecast request that arrives.
                    path.startsWith("/forecast") -> MockResponse().setBody("""{"cnt":0,"list":[]}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        // The weather code takes its base URL from this property, so its requests reach this
        // server with paths starting at /weather or /forecast.
        System.setProperty("openweathermap.url", server.url("/").toString())
    }

    @After
    fun tearDown() {
        // Moves the property away from this server's port before it stops, so code that reads it
        // after this test does not reach a server that is gone.
        System.setProperty("openweathermap.url", "http://localhost:9/data/2.5/")
        server.shutdown()
    }

    private fun useCustomPlace() {
        // A saved place with its status on makes the controller ask for these coordinates and
        // report the place name, without waiting for a device fix.
        PreferenceHelper.saveCustomPlace(context, PlacePrediction(primaryAddress = "Bern", lat = 46.95, lon = 7.45))
        PreferenceHelper.saveCustomPlaceStatus(context, true)
    }

    private fun weatherRequest(): String {
        while (true) {
            // Takes recorded requests in arrival order, waiting up to 10 s for each; a timeout
            // gives null and the !! fails the test. Forecast requests are passed over, so the next
            // /weather request not yet taken is returned.
            val path = server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS)!!.path!!
            if (path.startsWith("/weather")) return path
        }
    }

    @Test
    fun openWeatherMapFetchesThePlaceInBothUnitsAndKeepsTheCacheOnFailure() {
        useCustomPlace()
        val controller = WeatherController.getInstance(context)
        // The first fetch uses metric, the default unit, so the served 21.6 shows as 21.
        idleUntil { controller.getTemperature() == 21 }
        val metric = weatherRequest()
        assertTrue(metric, "lat=46.95" in metric && "lon=7.45" in metric && "units=metric" in metric)
        assertEquals(6, controller.getWeatherState())
        assertEquals("Bern", controller.getLocation())
        assertEquals(Date(1600040000000L), controller.getSunsetTime())

        // 70 is Fahrenheit; setUnit makes the controller fetch again with units=imperial.
        PreferenceHelper.saveWeatherUnit(context, 70)
        controller.setUnit()
        idleUntil { controller.getTemperature() == 70 }
        assertTrue("units=imperial" in weatherRequest())

        // The 500 is only logged under the WeatherController tag; both the controller and the
        // stored weather data keep the last good reading of 70.
        failing = true
        controller.update()
        idleUntil { ShadowLog.getLogsForTag("WeatherController").any { "HTTP 500" in it.msg } }
        assertEquals(70, controller.getTemperature())
        assertEquals(70, PreferenceHelper.getWeatherData(context).temperature)
    }

    @Test
    fun conditionCodesMapToWeatherStates() {
        useCustomPlace()
        val controller = WeatherController.getInstance(context)
        idleUntil { controller.getTemperature() != null }
        // Each pair is a served condition id and the WeatherState it must become; 505 and 800 both
        // map to 1.
        for ((code, state) in listOf(511 to 8, 512 to 7, 505 to 1, 800 to 1, 801 to 2, 804 to 4, 741 to 9, 211 to 5)) {
            weatherId = code
            controller.update()
            // Both the stored data and the controller must show the new state before the next code
            // is served.
            idleUntil { PreferenceHelper.getWeatherData(context).weatherState == state && controller.getWeatherState() == state }
        }
    }

    @Test
    fun deviceLocationFeedsTheWeather() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val controller = WeatherController.getInstance(context)
        // One idle pass lets the controller finish what it posted to the main looper on creation
        // before the fix is simulated.
        idleUntil { true }
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 47.5
            longitude = 8.75
            time = System.currentTimeMillis()
        }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        idleUntil { controller.getTemperature() == 21 }
        // With no custom place, the coordinates come from the fix and the latitude is stored as a
        // float. The place name then comes from the response's name field.
        assertTrue("lat=47.5&lon=8.75" in weatherRequest())
        assertEquals(47.5f, PreferenceHelper.getLatitude(context))
        assertEquals("Rainy Town", controller.getLocation())
    }

    @Test
    fun testProviderCyclesStatesAndTurnsNightWhenTheCycleWraps() {
        useCustomPlace()
        PreferenceHelper.saveWeatherProviderApi(context, 3)
        val controller = WeatherController.getInstance(context)
        // Provider 3 answers without the network, so these values are there right after
        // getInstance: state 2, 24 degrees, daytime.
        assertEquals(2, controller.getWeatherState())
        assertEquals(24, controller.getTemperature())
        assertFalse(controller.isNight)
        // Each update moves the state up by one, so eight updates go from 2 to 9 and then wrap to
        // 1. The wrap turns night on.
        repeat(8) { controller.update() }
        assertEquals(1, controller.getWeatherState())
        assertTrue(controller.isNight)
    }

    @Test
    fun timeTickUpdatesAtMostHourly() {
        useCustomPlace()
        PreferenceHelper.saveWeatherProviderApi(context, 3)
        val controller = WeatherController.getInstance(context)
        // 30 minutes since the last hourly update is too soon, so the tick changes nothing and the
        // state stays 2.
        PreferenceHelper.saveLastHourlyUpdatedTime(context, System.currentTimeMillis() - 30 * 60 * 1000)
        controller.onTimeTick()
        assertEquals(2, controller.getWeatherState())

        // 61 minutes is past the hour, so the tick runs one update (2 to 3). It also stores the
        // current time as the last hourly update, which is checked to within a minute.
        PreferenceHelper.saveLastHourlyUpdatedTime(context, System.currentTimeMillis() - 61 * 60 * 1000)
        controller.onTimeTick()
        assertEquals(3, controller.getWeatherState())
        assertTrue(System.currentTimeMillis() - PreferenceHelper.getLastHourlyUpdatedTime(context) < 60 * 1000)
    }
}
