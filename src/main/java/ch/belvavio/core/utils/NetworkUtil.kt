/*
 * Reports whether the device has a usable connection and of which kind, reading the system
 * ConnectivityManager for the currently active network. Both functions branch on API level: from
 * Android M they inspect the transports in the active network's capabilities, and below it they
 * use the older NetworkInfo. A missing manager, network or capabilities yields false or None
 * rather than an error.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtil {

    enum class NetworkType {
        Wifi, Cellular, None
    }

    fun isNetworkAvailable(context: Context): Boolean {
        // The as? cast yields null for a service of another type, which then ends in false.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager?
        return if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
            capabilities?.let {
                // Only Wi-Fi and cellular transports count as available; an active network with
                // any other transport returns false.
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            } ?: false
        } else {
            connectivityManager?.activeNetworkInfo?.isConnected ?: false
        }
    }

    fun getConnectionType(context: Context): NetworkType {
        val networkType: NetworkType
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
            networkType = when {
                // Wi-Fi is tested first, so a network reporting both transports is classified as
                // Wifi.
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false -> {
                    NetworkType.Wifi
                }
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false -> {
                    NetworkType.Cellular
                }
                else -> {
                    NetworkType.None
                }
            }
        } else {
            val networkInfo = connectivityManager?.activeNetworkInfo
            networkType = when {
                networkInfo?.let { it.type == ConnectivityManager.TYPE_WIFI } ?: false-> {
                    NetworkType.Wifi
                }
                networkInfo?.let { it.type == ConnectivityManager.TYPE_MOBILE } ?: false-> {
                    NetworkType.Cellular
                }
                else -> {
                    NetworkType.None
                }
            }
        }
        return networkType
    }
}
