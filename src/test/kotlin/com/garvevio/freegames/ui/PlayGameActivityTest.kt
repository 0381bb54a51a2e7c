/*
 * Checks that PlayGameActivity loads the game_url extra into its WebView and records a launch
 * event, and that Back walks the page's history before the activity finishes.
 */
package com.garvevio.freegames.ui

import android.view.KeyEvent
import android.webkit.WebView
import com.garvevio.freegames.PortalTest
import com.garvevio.freegames.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PlayGameActivityTest : PortalTest() {

    @Test
    fun runsTheGamePageAndBackWalksItsHistoryThenLeaves() {
        val play = launch(PlayGameActivity::class.java, "game_url" to portal.url + "games/101/", "game_name" to "Block Drop")
        val page = shadowOf(play.findViewById<WebView>(R.id.wvPlay))
        assertEquals(portal.url + "games/101/", page.lastLoadedUrl)
        // PAgent writes to the log only in flush, so this passing also means the event was flushed
        // by the time launch returned; the text is the name, a space, then the params map.
        assertTrue(ShadowLog.getLogsForTag("PAgent").any { it.msg == "event_game_launch {game_name=Block Drop}" })

        page.setCanGoBack(true)
        assertTrue(play.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, page.goBackInvocations)
        assertFalse(play.isFinishing)
        // Back has already been taken by the page once, so the activity must still be open until
        // this call.
        play.onBackPressed()
        assertTrue(play.isFinishing)
    }
}
