// Stand-in for RxPermissions, which no registry here serves. It asks for runtime permissions
// through a headless fragment of the activity and emits whether all of them were granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Nothing is asked until the result is subscribed to.
     */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            Observable.just(true)
        } else {
            val fragment = PermissionFragment()
            activity.supportFragmentManager.beginTransaction().add(fragment, PermissionFragment.TAG).commitNow()
            fragment.ask(arrayOf(*permissions))
        }
    }

    class PermissionFragment : Fragment() {
        private val result = PublishSubject.create<Boolean>()

        @Suppress("DEPRECATION")
        fun ask(permissions: Array<String>): Observable<Boolean> {
            requestPermissions(permissions, REQUEST_CODE)
            return result
        }

        @Deprecated("Deprecated in Fragment")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            result.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            result.onComplete()
            parentFragmentManager.beginTransaction().remove(this).commit()
        }

        companion object {
            const val TAG = "RxPermissions"
            private const val REQUEST_CODE = 42
        }
    }
}
