/*
 * Checks the splash screen's EULA dialog against the main looper's clock. No dialog may be showing
 * at 2900 ms; by 3000 ms an AlertDialog appears, and its agree button stores agreed_eula and
 * starts MainActivity. A later launch then goes to MainActivity with no dialog, and a splash
 * destroyed at once starts nothing. Offline, the dialog's WebView shows the bundled asset, and
 * cancel finishes the splash without agreeing.
 */
package com.garvevio.freegames.ui

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.garvevio.freegames.PortalTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : PortalTest() {

    private fun launchAndWait(): SplashActivity {
        val splash = launch(SplashActivity::class.java)
        // The dialog must not be up at 2900 ms; callers then expect it at 3000 ms, unless the EULA
        // was already agreed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return splash
    }

    private fun eula() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Searches the view tree depth first and returns the first WebView found, or null; a view that
     * is not a ViewGroup counts as having no children.
     */
    private fun webViewIn(view: View): WebView? = view as? WebView
            ?: (0 until ((view as? ViewGroup)?.childCount ?: 0)).mapNotNull { webViewIn((view as ViewGroup).getChildAt(it)) }.firstOrNull()

    @Test
    fun firstRunAgreeOpensHomeAndNextLaunchGoesStraightThere() {
        launchAndWait()
        eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(prefs.getBoolean("agreed_eula", false))
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)

        // Forgets the first dialog so that the null check below sees only the second launch.
        ShadowDialog.reset()
        launchAndWait()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)

        // A splash destroyed straight away must start nothing, even after its full 3000 ms.
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertNull(nextStarted())
    }

    @Test
    fun offlineShowsBundledEulaAndCancelClosesWithoutAgreeing() {
        goOffline()
        val splash = launchAndWait()
        assertEquals("file:///android_asset/eula.html", shadowOf(webViewIn(eula().window!!.decorView)).lastLoadedUrl)
        eula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(splash.isFinishing)
        assertFalse(prefs.getBoolean("agreed_eula", false))
        assertNull(nextStarted())
    }
}
