package ch.belvavio.weatherlight

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.core.SingletonHolder
import ch.belvavio.core.location.LocationProvider
import ch.belvavio.core.weather.WeatherController
import ch.belvavio.weatherlight.utility.WakeLockManager
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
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
    WakeLockManager::class.java.getDeclaredField("wakeLockManager").apply { isAccessible = true }.set(null, null)
}

private fun <T> reset(holder: SingletonHolder<T, Context>, type: Class<T>) {
    val constructor = type.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
    SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(holder, null)
    SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
        .set(holder, { context: Context -> constructor.newInstance(context) })
}

/**
 * The config row at a position of a settings list, laid out first.
 */
fun row(list: RecyclerView, position: Int): View {
    list.measure(View.MeasureSpec.makeMeasureSpec(454, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 454, 4000)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

/**
 * A rule that starts the singletons anew and collects the ids that reach the data layer on
 * /info_config, as the face receives them.
 */
class ConfigIds : ExternalResource(), DataClient.OnDataChangedListener {
    val ids = ArrayList<Int>()
    private val client get() = Wearable.getDataClient(RuntimeEnvironment.getApplication())

    override fun before() {
        resetSingletons()
        client.addListener(this)
    }

    override fun after() {
        client.removeListener(this)
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        dataEvents.filter { it.dataItem.uri.path == "/info_config" }
            .forEach { ids.add(DataMapItem.fromDataItem(it.dataItem).dataMap.getInt("id")) }
    }

    fun awaitId(id: Int) {
        idleUntil { id in ids }
    }
}
