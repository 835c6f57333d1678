/*
 * Checks location permission and, when it is missing, opens LocationPermissionActivity after a
 * 3-second delay.
 */
package ch.belvavio.weatherlight.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler

object PermissionsManager {

    private var isCheckingPermission = false

    fun isLocationPermissionGranted(context: Context) : Boolean{
        // Both fine and coarse location must be granted for this to return true.
        return (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    }

    fun askLocationPermission(context: Context){
        if(isLocationPermissionGranted(context)){
            return
        }

        // Handler() binds to the calling thread's Looper, so the caller needs one, such as the
        // main thread.
        Handler().postDelayed(object: Runnable{

            override fun run() {
                // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
                // CLEAR_TASK clears any existing task for the activity.
                context.startActivity(
                        Intent(context, LocationPermissionActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
        }, 3000)
    }

}
