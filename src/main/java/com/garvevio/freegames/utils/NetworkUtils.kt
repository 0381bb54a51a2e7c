/*
 * One helper asks ConnectivityManager whether the active network is connected. The other scans the
 * network interfaces for a local IP address.
 */
package com.garvevio.freegames.utils

import android.content.Context
import android.net.ConnectivityManager
import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtils {

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the value is null, which does not equal true, so the result is
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** This device's first non-loopback address of the asked family; "" when it has none. */
    fun getIPAddress(useIPv4: Boolean): String {
        for (networkInterface in NetworkInterface.getNetworkInterfaces().toList()) {
            for (address in networkInterface.inetAddresses.toList()) {
                if (!address.isLoopbackAddress && (address is Inet4Address) == useIPv4) {
                    // Strips an IPv6 zone suffix, so fe80::1%wlan0 becomes fe80::1.
                    return address.hostAddress.substringBefore('%')
                }
            }
        }
        return ""
    }
}
