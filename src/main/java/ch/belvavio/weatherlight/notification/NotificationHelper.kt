/*
 * Wraps the system NotificationManager for the "weather_watchface" channel. On Android 8 and
 * later, createChannels must run before posting. getSyncNotification builds a notification that
 * opens ConfigActivity carrying a URL, and push and cancel post and remove notifications by id.
 */
package ch.belvavio.weatherlight.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import ch.belvavio.weatherlight.config.ConfigActivity

import java.util.Random

import kotlin.math.abs

class NotificationHelper(private val appContext: Context) {

    companion object {
        const val pendingIntentRequestCode = 854
    }


    private val notificationManager: NotificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


    fun createChannels() {

        // Channels exist only from API 26, so earlier versions post without one and rely on the
        // builder's priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!isChannelExist("weather_watchface")) {
                val channel = NotificationChannel("weather_watchface",
                        "weather_watchface",
                        NotificationManager.IMPORTANCE_DEFAULT)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    fun getSyncNotification(title:String, msg:String, url: String): Notification {
        val builder = NotificationCompat.Builder(appContext, "weather_watchface")
        val resultIntent = Intent(appContext,ConfigActivity::class.java)


        resultIntent.putExtra(ConfigActivity.KEY_URL,url)
        // Any parent activities declared for ConfigActivity are stacked ahead of it, so Back walks
        // up through them. The fixed request code with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent, so its URL extra is overwritten by the latest notification's.
        val resultPendingIntent = TaskStackBuilder.create(appContext).run {
            addNextIntentWithParentStack(resultIntent)
            getPendingIntent(pendingIntentRequestCode, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        Log.i("NotificationHelper", "title_res: "+ title )
        Log.i("NotificationHelper", "msg: "+ msg )
        Log.i("NotificationHelper", "url: "+ url )


        // The vibration pattern waits 1 s, vibrates 1 s, pauses 1 s, vibrates 1 s and pauses 1 s.
        // On Android 8 and later, the channel's settings govern sound and vibration instead.
        builder.setContentTitle(title)
           .setContentText(msg)
           .setSmallIcon(android.R.drawable.ic_notification_overlay)
           .setWhen(System.currentTimeMillis())
           .setPriority(Notification.PRIORITY_HIGH)
           .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
           .setVibrate(longArrayOf(1 * 1000, 1 * 1000, 1 * 1000, 1 * 1000, 1 * 1000))
           .setContentIntent(resultPendingIntent)
           .setAutoCancel(true)
        return builder.build()

    }

    fun push(id:Int,notification: Notification) {
        // Id 0 means "pick one" and becomes a random value from 0 to 999, so such notifications
        // usually don't replace each other. Any other id replaces an earlier notification with the
        // same id.
        val notif_id = if (id == 0) abs(Random().nextInt(1000)) else id
        notificationManager.notify(notif_id, notification)
    }

    fun cancel(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }

    /**
     * Returns false when the lookup throws as well as when the channel is absent, so
     * createChannels then tries to create it.
     */
    @RequiresApi(26)
    private fun isChannelExist(channelId: String): Boolean {
        var isExist = false
        try {
            notificationManager.getNotificationChannel(channelId)?.let {
                isExist = true
            }
        } catch (e: Exception) {
        }
        return isExist
    }

}
