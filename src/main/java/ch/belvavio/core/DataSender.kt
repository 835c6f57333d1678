/*
 * Runs as a thread that pushes one DataMap under a given path to the Wearable data layer. run()
 * logs the map, then sendDataMap copies it into a new PutDataMapRequest and submits it through the
 * DataClient. run() returns as soon as putDataItem hands back its task.
 */
package ch.belvavio.core

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

class DataSender(private var path: String, private var dataMap: DataMap, private val context: Context) : Thread() {

    val TAG = javaClass.simpleName

    override fun run() {
        Log.e(TAG, "sending data... $dataMap")
        sendDataMap(path, dataMap)
    }

    private fun sendDataMap(path: String, dataMap: DataMap) {
        val request = PutDataMapRequest.create(path)
        request.dataMap.putAll(dataMap)
        val outgoingData = request.asPutDataRequest()
        // The result arrives later through these listeners, which only log it; nothing is retried
        // or reported back to the caller.
        val dataTask = Wearable.getDataClient(context).putDataItem(outgoingData)
        dataTask.addOnSuccessListener(object : OnSuccessListener<DataItem> {
            override fun onSuccess(item: DataItem?) {
                Log.i(TAG, "DataMap sync successful")
            }
        }).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(it: Exception) {
                Log.e(TAG, "DataMap sync failed")
            }
        })
    }
}
