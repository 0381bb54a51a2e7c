/*
 * Application subclass whose onCreate runs before any activity and copies the stored login and
 * skip flags into AppState, each defaulting to false.
 */
package com.garvevio.freegames.app

import android.app.Application
import com.garvevio.freegames.helper.SharedPrefsHelper

class FreeGamesApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // A login or a skip lasts across launches.
        val prefs = SharedPrefsHelper.customPrefs(this, "MY_PREFS")
        AppState.isLoggedIn = prefs.getBoolean("logged_in", false)
        AppState.skipped = prefs.getBoolean("skipped", false)
    }
}
