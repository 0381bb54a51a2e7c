/*
 * Each topic name is the package name plus a suffix, for example com.garvevio.freegames.users. The
 * subscriptions run asynchronously, and their results are not checked here.
 */
package com.garvevio.freegames.helper

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Subscribes this device to the push topics: news for all users, and update notices.
 */
object PushHelper {

    fun registerUser(context: Context) {
        FirebaseMessaging.getInstance().subscribeToTopic(context.packageName + ".users")
    }

    fun registerManualUpdate(context: Context) {
        FirebaseMessaging.getInstance().subscribeToTopic(context.packageName + ".manual_update")
    }
}
