/*
 * Checks how WeatherHelper maps condition codes to icons and scaled backgrounds. Code 6 gets a
 * different icon by night than by day, and code 3 with the flag set gets the ambient cloudy icon.
 * An unmapped code such as 42 falls back to the clear day icon.
 */
package ch.belvavio.weatherlight.weather

import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.utility.BitmapResizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeatherHelperTest {

    @Test
    fun nightFallsBackToDayIconsAndStatesShareBackgrounds() {
        assertEquals(R.drawable.icon_moon_rainy, WeatherHelper.getNightIcon(6, false))
        assertEquals(R.drawable.icon_sun_drizzle, WeatherHelper.getDayIcon(6, false))
        assertEquals(R.drawable.icon_cloudy_ambient, WeatherHelper.getNightIcon(3, true))
        assertEquals(R.drawable.icon_clear, WeatherHelper.getDayIcon(42, false))

        // Each background is drawn through this half-scale resizer, which gives the 227-pixel
        // width checked below.
        val resizer = BitmapResizer(RuntimeEnvironment.getApplication().resources, 0.5f)
        val rainyNight = WeatherHelper.getBackground(9, resizer, true)
        assertEquals(227, rainyNight.width)
        // sameAs compares pixels, so codes 9 and 6 with the flag set must give one image, while
        // the flag off or code 8 must give another.
        assertTrue(rainyNight.sameAs(WeatherHelper.getBackground(6, resizer, true)))
        assertFalse(rainyNight.sameAs(WeatherHelper.getBackground(6, resizer, false)))
        assertFalse(rainyNight.sameAs(WeatherHelper.getBackground(8, resizer, true)))
    }
}
