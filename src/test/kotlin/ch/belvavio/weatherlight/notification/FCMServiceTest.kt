/*
 * Checks that one push message, delivered straight to a Robolectric-built FCMService, posts a
 * notification with the message's title and body on a channel the NotificationManager knows. It
 * also checks that tapping the notification opens ConfigActivity, which then starts a market page
 * for the package named in the message's url entry.
 */
package ch.belvavio.weatherlight.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import ch.belvavio.weatherlight.config.ConfigActivity
import ch.belvavio.weatherlight.resetSingletons
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FCMServiceTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aPushPostsOnAChannelThatExistsAndOpensTheStorePage() {
        resetSingletons()
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "New face")
            putString("gcm.n.body", "Try the new one")
            putString("url", "ch.belvavio.other")
        })
        // create() runs the service's onCreate first, and the message then goes to
        // onMessageReceived directly, so no Firebase delivery is involved.
        Robolectric.buildService(FCMService::class.java).create().get().onMessageReceived(message)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The service must post under id 1. Any other id gives null here, and the test then fails
        // on the next line.
        val notification = shadowOf(manager).getNotification(1)
        // From Android 8, a notification on a channel that was never created is not shown, so the
        // channel must exist.
        assertNotNull(manager.getNotificationChannel(notification.channelId))
        assertEquals("New face", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Try the new one", notification.extras.getString(Notification.EXTRA_TEXT))

        // The last intent saved by the content intent is the one a tap would deliver, and it must
        // target ConfigActivity.
        val opened = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(ConfigActivity::class.java.name, opened.component!!.className)
        // setup() takes the activity through create, start and resume with that intent, so
        // ConfigActivity must start the store page during launch.
        val settings = Robolectric.buildActivity(ConfigActivity::class.java, opened).setup().get()
        val store = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The url value, a package name, becomes a market details link for that package.
        assertEquals("market://details?id=ch.belvavio.other", store.dataString)
    }
}
