/*
 * Screen that asks the user for fine-location permission and reports the outcome. Tapping Allow
 * starts the request. Whatever the user chooses, the result triggers a location update request and
 * sends a config data item that carries the granted flag. Once permission is granted, the screen
 * hides Allow and shows Okay, which closes the activity.
 */
package ch.belvavio.weatherlight.permission

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import ch.belvavio.core.DataSender
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.location.LocationProvider
import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.config.REQ_LOCATION

import com.google.android.gms.wearable.DataMap
import com.google.android.material.button.MaterialButton
import com.tbruyelle.rxpermissions2.RxPermissions

class LocationPermissionActivity : FragmentActivity(){

    companion object {
        const val EXTRA_REQ_CODE = "request"
        const val EXTRA_IS_GRANTED = "is_permission_granted"
    }

    private var mIsGranted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_permission)

        // Okay starts hidden or shown according to the layout; the grant handler makes it visible.
        findViewById<MaterialButton>(R.id.btAllow).setOnClickListener {  askLocationPermission() }
        findViewById<MaterialButton>(R.id.btOkay).setOnClickListener { finish() }
    }

    @SuppressLint("CheckResult")
    private fun askLocationPermission(){

        val permissions = RxPermissions(this)

        permissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { accepted ->
                    mIsGranted = accepted
                    // The buttons and info text change only on a grant; a denial leaves the screen
                    // as it was.
                    if(mIsGranted){
                        findViewById<MaterialButton>(R.id.btAllow).visibility = View.GONE
                        findViewById<MaterialButton>(R.id.btOkay).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.info).text = getString(R.string.location_permission_granted)
                    }
                    // Runs on a denial as well, so the receiver also learns isGranted=false.
                    notifyLocationGranted()
                }

        permissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun notifyLocationGranted(){
        LocationProvider.getInstance(applicationContext).requestLocationUpdate()
        // REQ_LOCATION is sent as the "id" field of the config item.
        updateConfigDataItem(REQ_LOCATION)
    }

    /**
     * The data item holds the request id, the stored EnsureFlag and the last result. DataSender
     * sends it under the "/info_config" path.
     */
    private fun updateConfigDataItem(reqCode: Int){
        DataMap().apply {
            putInt("id", reqCode)
            putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this@LocationPermissionActivity))
            putBoolean("isGranted", mIsGranted)
        }.also {
            DataSender("/info_config", it, applicationContext).start()
        }
    }
}
