/*
 * Drives SignInActivity through the Google Sign-In stub: a click starts the sign-in Intent, and
 * the test answers it with RESULT_OK and a result Intent of its choosing. An account in the result
 * is posted to the local portal with its id as socialId, saved in preferences and AppState, and
 * shown in an open MainActivity's header. A result with no account sends and saves nothing and
 * leaves the screen open. In the in-flow mode a visible skip item posts skip=Yes, saves the skip
 * and opens MainActivity.
 */
package com.garvevio.freegames.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.garvevio.freegames.PortalTest
import com.garvevio.freegames.R
import com.garvevio.freegames.app.AppState
import com.google.android.gms.auth.api.signin.ACCOUNT_EXTRA
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest : PortalTest() {

    private fun signIn(result: Intent): SignInActivity {
        val signIn = launch(SignInActivity::class.java)
        signIn.findViewById<View>(R.id.signInButton).performClick()
        // The started sign-in Intent is handed back as the request, and the stub's GoogleSignIn
        // reads the account from ACCOUNT_EXTRA in the result.
        shadowOf(signIn).receiveResult(shadowOf(signIn).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        return signIn
    }

    @Test
    fun theAccountIsSentSavedAndShownInTheDrawerHeader() {
        val main = launch(MainActivity::class.java)
        val account = GoogleSignInAccount("Ann Lee", "ann@example.com", portal.url + "img/ann.png", "g-42")
        val signIn = signIn(Intent().putExtra(ACCOUNT_EXTRA, account))
        // The checks below read the portal and preferences only once the activity is finishing.
        idleUntil { signIn.isFinishing }
        assertEquals("g-42", portal.users.values.single().get("socialId").asString)
        assertEquals(listOf("Ann Lee", "ann@example.com", portal.url + "img/ann.png"),
                listOf("name", "email", "photo").map { prefs.getString(it, null) })
        assertTrue(prefs.getBoolean("logged_in", false))
        assertTrue(AppState.isLoggedIn)
        assertEquals("Ann Lee", main.findViewById<TextView>(R.id.tvName).text)
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnLogin).visibility)
    }

    @Test
    fun aCancelledSignInSendsAndSavesNothing() {
        // An empty Intent has no account, so the stub's Task throws ApiException with the
        // cancelled code from getResult.
        val signIn = signIn(Intent())
        idle()
        assertTrue(portal.users.isEmpty())
        assertFalse(prefs.contains("logged_in"))
        assertFalse(signIn.isFinishing)
    }

    @Test
    fun skipInTheFlowIsSentSavedAndOpensHome() {
        val intent = Intent(app, SignInActivity::class.java).putExtra("isInFlow", true)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        val menu = RoboMenu(signIn)
        // The menu is built by hand on a RoboMenu so that the skip item's visibility can be read.
        signIn.onCreateOptionsMenu(menu)
        assertTrue(menu.findItem(R.id.action_skip).isVisible)
        shadowOf(signIn).clickMenuItem(R.id.action_skip)
        idleUntil { signIn.isFinishing }
        assertEquals("Yes", portal.users.values.single().get("skip").asString)
        assertTrue(prefs.getBoolean("skipped", false))
        assertTrue(AppState.skipped)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
