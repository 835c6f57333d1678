/*
 * Runs the MyWatchFace engine under Robolectric with the test weather provider. The tests check
 * what the face draws, how settings sent on /info_config reach it, its wake lock and its taps.
 * startFace takes the engine through create, a 454 by 454 surface, visibility and interactive
 * mode. frame then records the strings drawn by one onDraw. tearDown destroys the engine, so every
 * test has to call startFace first.
 */
package ch.belvavio.weatherlight

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.wearable.watchface.WatchFaceService
import ch.belvavio.core.DataSender
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.weatherlight.config.CustomLocationWarning
import ch.belvavio.weatherlight.config.REQ_DATE_FORMAT
import ch.belvavio.weatherlight.config.REQ_TIME_FORMAT
import com.google.android.gms.wearable.DataMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MyWatchFaceTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var engine: MyWatchFace.Engine

    @Before
    fun setUp() {
        resetSingletons()
        // Provider 3 gives state 2 and 24 degrees at once, so frames show weather without any
        // network.
        PreferenceHelper.saveWeatherProviderApi(context, 3)
    }

    @After
    fun tearDown() = engine.onDestroy()

    private fun startFace(): MyWatchFace.Engine {
        engine = Robolectric.buildService(MyWatchFace::class.java).create().get().onCreateEngine()
        engine.onCreate(null)
        engine.onSurfaceChanged(null, 0, 454, 454)
        engine.onVisibilityChanged(true)
        engine.onAmbientModeChanged(false)
        return engine
    }

    /**
     * The texts of one frame.
     */
    private fun frame(): List<String> {
        val texts = ArrayList<String>()
        // Only this drawText overload is recorded; all other drawing still goes into the bitmap
        // and is ignored.
        val canvas = object : Canvas(Bitmap.createBitmap(454, 454, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                texts.add(text)
            }
        }
        engine.onDraw(canvas, Rect(0, 0, 454, 454))
        return texts
    }

    private fun sendSetting(id: Int) {
        // Sends the id the way the config screen does, together with the current EnsureFlag. The
        // face then picks up the matching preference, so the value must be saved before this call.
        DataSender("/info_config", DataMap().apply {
            putInt("id", id)
            putString("EnsureFlag", PreferenceHelper.getEnsureFlag(context))
        }, context).start()
    }

    @Test
    fun theFaceDrawsTimeDatePlaceAndTemperatureOfAWeatherUpdate() {
        PreferenceHelper.saveCustomPlace(context, PlacePrediction(primaryAddress = "Lausanne", lat = 46.5, lon = 6.6))
        PreferenceHelper.saveCustomPlaceStatus(context, true)
        startFace()
        // The default time format is 24 hours, so the hour is drawn as HH.
        val hour = SimpleDateFormat("HH", Locale.ENGLISH).format(Date())
        val texts = frame()
        assertTrue(texts.toString(), "Lausanne" in texts && "24\u00B0" in texts && hour in texts)
        assertTrue(texts.toString(), SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(Date()) in texts)
        // Interactive frames draw two colon separators; ambient frames draw one.
        assertEquals(2, texts.count { it == ":" })

        engine.onAmbientModeChanged(true)
        assertEquals(1, frame().count { it == ":" })
    }

    @Test
    fun settingsOnInfoConfigReachThePainters() {
        startFace()
        // With 24 hours no am or pm marker is drawn. Once 12 is saved and sent, the marker appears
        // after delivery has been run through the main looper.
        assertFalse(frame().any { it == "am" || it == "pm" })
        PreferenceHelper.saveTimeFormat(context, 12)
        sendSetting(REQ_TIME_FORMAT)
        idleUntil { frame().any { it == "am" || it == "pm" } }

        PreferenceHelper.saveDateFormat(context, "MM.dd.yy")
        sendSetting(REQ_DATE_FORMAT)
        val date = SimpleDateFormat("MM.dd.yy", Locale.getDefault()).format(Date())
        idleUntil { date in frame() }
    }

    @Test
    fun theScreenStaysOnForTheScreenTimeOnlyWhileInteractive() {
        PreferenceHelper.saveScreenTime(context, 30)
        startFace()
        // A screen time of 30 keeps a wake lock held while interactive; going ambient releases it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        engine.onAmbientModeChanged(true)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun aTapWhileAuthorizationIsMissingOpensTheCustomLocationWarning() {
        startFace()
        // With no custom place on, the face shows this text, and a tap opens the warning.
        assertTrue("Authorization missing" in frame())
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 200, 200, 0)
        assertEquals(CustomLocationWarning::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)

        PreferenceHelper.saveCustomPlaceStatus(context, true)
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 200, 200, 0)
        // nextStartedActivity removes what it returns, so null here means the second tap, made
        // with the custom place on, started nothing.
        assertNull(shadowOf(context).nextStartedActivity)
    }
}
