package ch.belvavio.weatherlight

import ch.belvavio.weatherlight.config.ConfigActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun opens() {
        resetSingletons()
        val a = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        println("OK " + a)
    }
}
