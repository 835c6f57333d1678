/*
 * Builds the face engine with a custom place in Zurich and waits for weather. It then writes
 * interactive and ambient frames of the face, plus the config screen, as PNG files. The provider
 * comes from the weather.provider system property and defaults to 3.
 */
package ch.belvavio.weatherlight

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.core.weather.WeatherController
import ch.belvavio.weatherlight.config.ConfigActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: does the Wear system's part for one weather update and writes what the face and its
 * settings screen show to target/example. Not part of the test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-xhdpi")
class WatchFaceExample {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Relative to the working directory; mkdirs leaves an existing folder as it is.
     */
    private val out = File("target/example").apply { mkdirs() }

    private fun write(name: String, width: Int, height: Int, draw: (Canvas) -> Unit) {
        // The picture is drawn on a transparent copy and then laid over black, so anything the
        // drawing leaves transparent comes out black in the PNG.
        val screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val frame = screen.copy(Bitmap.Config.ARGB_8888, true)
        draw(Canvas(frame))
        Canvas(screen).apply { drawColor(Color.BLACK) }.drawBitmap(frame, 0f, 0f, null)
        File(out, name).outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${File(out, name).absolutePath}")
    }

    @Test
    fun run() {
        // With 1 or 2 the weather comes from OpenWeatherMap over the network; 3 needs no network.
        PreferenceHelper.saveWeatherProviderApi(context, System.getProperty("weather.provider", "3").toInt())
        PreferenceHelper.saveCustomPlace(context, PlacePrediction(primaryAddress = "Zurich", lat = 47.3769, lon = 8.5417))
        PreferenceHelper.saveCustomPlaceStatus(context, true)

        val engine = Robolectric.buildService(MyWatchFace::class.java).create().get().onCreateEngine()
        engine.onCreate(null)
        engine.onSurfaceChanged(null, 0, 454, 454)
        engine.onVisibilityChanged(true)
        engine.onAmbientModeChanged(false)
        // Waits at most 20 seconds for a temperature. On timeout the loop simply ends and the
        // frames are drawn without one, since nothing is asserted.
        val end = System.currentTimeMillis() + 20000
        while (WeatherController.getInstance(context).getTemperature() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        engine.onTimeTick()
        val bounds = Rect(0, 0, 454, 454)
        write("face-interactive.png", 454, 454) { engine.onDraw(it, bounds) }
        engine.onAmbientModeChanged(true)
        write("face-ambient.png", 454, 454) { engine.onDraw(it, bounds) }
        engine.onDestroy()

        // The round 227dp qualifier at xhdpi (2x) gives a 454 px screen, the same size as the face
        // frames; the decor view is drawn at its size after setup.
        val settings = Robolectric.buildActivity(ConfigActivity::class.java).setup().get().window.decorView
        write("config-screen.png", settings.width, settings.height) { settings.draw(it) }
    }
}
