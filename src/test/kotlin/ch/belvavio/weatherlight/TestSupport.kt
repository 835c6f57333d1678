package ch.belvavio.weatherlight

import android.content.Context
import android.os.Looper
import ch.belvavio.core.SingletonHolder
import ch.belvavio.core.location.LocationProvider
import ch.belvavio.core.weather.WeatherController
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds, for work that other threads hand back to it.
 */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not met in $timeoutMs ms")
}

/**
 * The process singletons outlive Robolectric's application: each test starts them anew.
 */
fun resetSingletons() {
    reset(WeatherController, WeatherController::class.java)
    reset(LocationProvider, LocationProvider::class.java)
}

private fun <T> reset(holder: SingletonHolder<T, Context>, type: Class<T>) {
    val constructor = type.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
    SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(holder, null)
    SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
        .set(holder, { context: Context -> constructor.newInstance(context) })
}
