/*
 * Drives LocationPermissionActivity through its allow button and a faked answer to the runtime
 * location request, then checks which buttons and text it shows. A grant must end with an okay
 * button that finishes the activity, while a refusal must keep the allow button.
 */
package ch.belvavio.weatherlight.permission

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import ch.belvavio.weatherlight.ConfigIds
import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.config.REQ_LOCATION
import ch.belvavio.weatherlight.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationPermissionTest {

    private val context = RuntimeEnvironment.getApplication()
    @get:Rule
    val sent = ConfigIds()

    private fun answer(granted: Boolean): LocationPermissionActivity {
        val activity = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btAllow).performClick()
        // The shadow records the last permission request, so its request code and permission list
        // can be sent back as the system would send them.
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        // Granting in the application as well keeps checkSelfPermission in step with the result
        // passed below.
        if (granted) shadowOf(context).grantPermissions(*asked.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { result })
        // Returns only after REQ_LOCATION has been sent, so both a grant and a refusal must send
        // it, or the helper keeps waiting.
        sent.awaitId(REQ_LOCATION)
        return activity
    }

    @Test
    fun grantingTheLocationShowsItAndTellsTheFace() {
        val activity = answer(granted = true)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btAllow).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btOkay).visibility)
        assertEquals(context.getString(R.string.location_permission_granted), text(activity.window.decorView, R.id.info))
        // Pressing okay after a grant must close the activity.
        activity.findViewById<View>(R.id.btOkay).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusalLeavesTheRequestOpen() {
        val activity = answer(granted = false)
        // After a refusal the allow button stays, so the user can ask again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btAllow).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btOkay).visibility)
    }
}
