// Stand-in for the Wearable data layer: the real client talks to Google Play services on the
// watch. One store per process keeps the newest item per path and tells its listeners, on the
// main thread, when an item's content changes.
package com.google.android.gms.wearable

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList

object Wearable {
    private val dataClient = DataClient()

    @JvmStatic
    fun getDataClient(context: Context): DataClient = dataClient
}

class DataClient internal constructor() {

    interface OnDataChangedListener {
        fun onDataChanged(dataEvents: DataEventBuffer)
    }

    private val items = HashMap<String, DataItem>()
    private val listeners = CopyOnWriteArrayList<OnDataChangedListener>()

    /**
     * An item equal to the stored one at its path changes nothing and tells no listener.
     */
    fun putDataItem(request: PutDataRequest): Task<DataItem> {
        val item = DataItem(request.uri, request.dataMap)
        val changed = synchronized(items) { items.put(request.uri.path!!, item)?.dataMap != item.dataMap }
        if (changed) {
            Handler(Looper.getMainLooper()).post {
                for (listener in listeners) {
                    listener.onDataChanged(DataEventBuffer(listOf(DataEvent(DataEvent.TYPE_CHANGED, item))))
                }
            }
        }
        return Tasks.forResult(item)
    }

    fun addListener(listener: OnDataChangedListener): Task<Void> {
        listeners.add(listener)
        return Tasks.forResult(null)
    }

    fun removeListener(listener: OnDataChangedListener): Task<Boolean> = Tasks.forResult(listeners.remove(listener))
}

class DataMap {
    private val values = HashMap<String, Any>()

    fun putInt(key: String, value: Int) {
        values[key] = value
    }

    fun putString(key: String, value: String) {
        values[key] = value
    }

    fun putBoolean(key: String, value: Boolean) {
        values[key] = value
    }

    fun putAll(dataMap: DataMap) {
        values.putAll(dataMap.values)
    }

    fun getInt(key: String): Int = values[key] as? Int ?: 0

    override fun equals(other: Any?) = other is DataMap && other.values == values

    override fun hashCode() = values.hashCode()

    override fun toString() = values.toString()
}

class PutDataRequest internal constructor(val uri: Uri, internal val dataMap: DataMap)

class PutDataMapRequest private constructor(private val path: String) {
    val dataMap = DataMap()

    fun asPutDataRequest() = PutDataRequest(
        Uri.Builder().scheme("wear").path(path).build(),
        DataMap().also { it.putAll(dataMap) })

    companion object {
        @JvmStatic
        fun create(path: String) = PutDataMapRequest(path)
    }
}

class DataItem internal constructor(val uri: Uri, internal val dataMap: DataMap)

class DataEvent internal constructor(val type: Int, val dataItem: DataItem) {
    companion object {
        const val TYPE_CHANGED = 1
    }
}

class DataEventBuffer internal constructor(events: List<DataEvent>) : Iterable<DataEvent> by events {
    /**
     * This does nothing, unlike the real buffer, whose release frees the data it holds.
     */
    fun release() {}
}

class DataMapItem private constructor(val dataMap: DataMap) {
    companion object {
        @JvmStatic
        fun fromDataItem(dataItem: DataItem) = DataMapItem(dataItem.dataMap)
    }
}
