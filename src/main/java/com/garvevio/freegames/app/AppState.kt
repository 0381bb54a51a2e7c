/*
 * These are plain in-memory flags. Writing them here does not change the stored preferences.
 */
package com.garvevio.freegames.app

/**
 * The signed-in state for the whole app. FreeGamesApp loads it from "MY_PREFS" at start; sign-in and
 * logout keep it and the stored flags in step.
 */
object AppState {
    var isLoggedIn: Boolean = false
    var skipped: Boolean = false
}
