/*
 * Checks that WebPagesActivity loads the web_url extra into its WebView, shows web_title in the
 * action bar, and sends Back into the page's history when it has one.
 */
package com.garvevio.freegames.ui

import android.view.KeyEvent
import android.webkit.WebView
import com.garvevio.freegames.PortalTest
import com.garvevio.freegames.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesActivityTest : PortalTest() {

    @Test
    fun showsThePageWithItsTitleAndBackWalksItsHistory() {
        // The shadow WebView only records loaded URLs, so this address is never fetched.
        val url = "http://app.games-portal.example/portalapp/allinone/help.php"
        val pages = launch(WebPagesActivity::class.java, "web_url" to url, "web_title" to "Contact us")
        val page = shadowOf(pages.findViewById<WebView>(R.id.wvPlay))
        assertEquals("Contact us", pages.supportActionBar!!.title)
        assertEquals(url, page.lastLoadedUrl)
        page.setCanGoBack(true)
        assertTrue(pages.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, page.goBackInvocations)
    }
}
