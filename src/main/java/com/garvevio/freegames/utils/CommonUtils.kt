/*
 * Reads device identifiers from system services and returns an empty string in place of null.
 */
package com.garvevio.freegames.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager

object CommonUtils {

    /** The SIM operator code, MCC (3 digits) then MNC; "" without a SIM. */
    fun getSimDetails(context: Context): String =
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator ?: ""

    /**
     * Suppresses the lint warning about reading the hardware-tied ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
