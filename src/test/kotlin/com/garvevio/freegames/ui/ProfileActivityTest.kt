/*
 * Checks ProfileActivity against a login saved in shared preferences: it shows the saved name and
 * email, and its logout item finishes it and clears the login in AppState and preferences. A
 * MainActivity opened before the logout must have its drawer header reset to the login button with
 * an empty name. Without a login, opening the profile starts SignInActivity instead.
 */
package com.garvevio.freegames.ui

import android.view.View
import android.widget.TextView
import com.garvevio.freegames.PortalTest
import com.garvevio.freegames.R
import com.garvevio.freegames.app.AppState
import com.garvevio.freegames.app.FreeGamesApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest : PortalTest() {

    @Test
    fun showsTheSavedUserAndLogoutResetsTheDrawerHeader() {
        prefs.edit().putString("name", "Ann Lee").putString("email", "ann@example.com").putString("photo", "")
                .putBoolean("logged_in", true).commit()
        (app as FreeGamesApp).onCreate() // the next launch loads the login
        val main = launch(MainActivity::class.java)
        assertEquals("Ann Lee", main.findViewById<TextView>(R.id.tvName).text)

        val profile = launch(ProfileActivity::class.java)
        assertEquals("Ann Lee", profile.findViewById<TextView>(R.id.tvName).text)
        assertEquals("ann@example.com", profile.findViewById<TextView>(R.id.tvEmail).text)
        shadowOf(profile).clickMenuItem(R.id.action_logout)
        assertTrue(profile.isFinishing)
        assertFalse(AppState.isLoggedIn)
        assertFalse(prefs.getBoolean("logged_in", true))
        // Logout stores an empty name rather than removing the key, otherwise the null default
        // would come back here.
        assertEquals("", prefs.getString("name", null))
        // main was launched before the logout, so these checks need the logout to reach an
        // activity that is already open.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnLogin).visibility)
        assertEquals("", main.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun withoutALoginItOpensSignIn() {
        launch(ProfileActivity::class.java)
        assertEquals(SignInActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
