/*
 * Turns each incoming Firebase message into a system notification, taking the title and body from
 * its notification payload and a link from its data entry "url", which is empty when absent.
 * NotificationHelper then sets up the channel, builds the notification and posts it. New tokens
 * are only logged.
 */
package ch.belvavio.weatherlight.notification

import android.util.Log

import ch.belvavio.weatherlight.R

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMService : FirebaseMessagingService() {

    val TAG = "ABC::"

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "message received")
        Log.d(TAG, "Message data payload:" + remoteMessage?.getData())
        Log.d(TAG, "From: " + remoteMessage?.from)

        var title: String = ""
        var msg: String = ""
        val url: String = remoteMessage?.data?.let {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            remoteMessage.data["url"].orEmpty()
        }.orEmpty()

        remoteMessage?.apply {
            notification?.let {
                // A notification payload without a title falls back to the app name, and with no
                // notification payload at all the title and body both stay empty.
                it.title?.apply { title = this } ?: kotlin.run { title = getString(R.string.app_name) }
                it.body?.apply { msg = this }
                Log.d(TAG, "Message Notification Body: ${it.body}")
            }
        }

        val notificationHelper = NotificationHelper(this@FCMService)
        with(notificationHelper) {
            createChannels()
            // Id 1 is fixed and non-zero, so each new message replaces the previous notification
            // rather than stacking beside it.
            push(1, getSyncNotification(title, msg, url))
        }
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.d(TAG, "New token : ${token!!}")
    }

}
