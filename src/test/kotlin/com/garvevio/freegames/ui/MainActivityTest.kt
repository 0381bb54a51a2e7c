/*
 * Tests MainActivity's home screen against the portal replacement. It covers banners, top games,
 * category sections and their grid spans, push topics, and the error toast for each kind of
 * failure. It also covers clicks that open details or a category, the reload after a game is
 * played elsewhere, the drawer menu, and whether the avatar opens sign-in or the profile.
 */
package com.garvevio.freegames.ui

import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garvevio.freegames.PortalTest
import com.garvevio.freegames.assertOpensDetails
import com.garvevio.freegames.clickItem
import com.garvevio.freegames.titleAt
import com.garvevio.freegames.R
import com.garvevio.freegames.app.AppState
import com.garvevio.freegames.web.WebServiceManager
import com.google.firebase.messaging.FirebaseMessaging
import com.synnapps.carouselview.CarouselView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : PortalTest() {

    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Waits until the sections arrive, then idles once more so the rows and the other lists are
     * bound.
     */
    private fun home() = launch(MainActivity::class.java).also { main ->
        idleUntil { main.list(R.id.rv_games).adapter!!.itemCount > 0 }
        idle()
    }

    @Test
    fun homeShowsBannersTopGamesAndOneSectionPerCategory() {
        val main = home()
        assertEquals(3, main.findViewById<CarouselView>(R.id.carouselView).pageCount)
        assertEquals(5, main.list(R.id.rv_top_games).adapter!!.itemCount)
        // The recently played title is expected to be hidden before any game has been played.
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvRecentTitle).visibility)
        val games = main.list(R.id.rv_games)
        // Each section adds a header, so 3 categories holding 8 games in all give 11 positions.
        assertEquals(3 + 8, games.adapter!!.itemCount)
        // Positions 0 to 4 are Puzzle's header, its three games, and then the Action header.
        assertEquals(listOf("Puzzle", "Block Drop", "Tile Swap", "Word Grid", "Action"), (0..4).map { games.titleAt(it) })
        val spans = (games.layoutManager as GridLayoutManager).spanSizeLookup
        // Headers are expected to span 2 columns and games 1 each.
        assertEquals(listOf(2, 1, 1, 1, 2), (0..4).map { spans.getSpanSize(it) })
        // Two topics are expected, matching PushHelper's users and manual_update subscriptions.
        assertEquals(2, FirebaseMessaging.getInstance().topics.size)
    }

    @Test
    fun homeFailuresShowTheirMessages() {
        // A path the portal replacement does not serve still gets a reply, but not a usable one,
        // and the test expects the some_error toast.
        WebServiceManager.baseUrl = portal.url + "missing/"
        launch(MainActivity::class.java)
        idleUntil { toast() != null }
        assertEquals(app.getString(R.string.some_error), toast())

        ShadowToast.reset()
        // Binding port 0 picks a free port, and closing it at once leaves nothing listening there.
        // The connection is therefore refused, and that failure is expected to show
        // api_retry_error.
        WebServiceManager.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        launch(MainActivity::class.java)
        idleUntil { toast() != null }
        assertEquals(app.getString(R.string.api_retry_error), toast())

        goOffline()
        // There is no idleUntil here because the connection_error toast is expected during launch
        // itself, before any request.
        launch(MainActivity::class.java)
        assertEquals(app.getString(R.string.connection_error), toast())
    }

    @Test
    fun bannerClickLogsItAndOpensItsGame() {
        // The carousel's first child is its ViewPager, and the pager's first child is the first
        // banner page.
        val pager = home().findViewById<CarouselView>(R.id.carouselView).getChildAt(0) as ViewPager
        pager.getChildAt(0).performClick()
        // Expects a log line under the PAgent tag that names the clicked banner.
        assertTrue(ShadowLog.getLogsForTag("PAgent").any { it.msg == "event_banner_open {banner_name=Block Drop}" })
        assertOpensDetails(nextStarted(), "1", "101", "Block Drop")
    }

    @Test
    fun gamesOpenTheirDetailsAndASectionHeaderItsCategory() {
        val main = home()
        main.list(R.id.rv_top_games).clickItem(1)
        assertOpensDetails(nextStarted(), "1", "102", "Tile Swap")
        // Position 5 is the first game of the second section, whose header is at position 4.
        main.list(R.id.rv_games).clickItem(5)
        assertOpensDetails(nextStarted(), "2", "201", "Sky Patrol")
        // Clicking that header at position 4 starts GameListActivity for category 2.
        main.list(R.id.rv_games).clickItem(4)
        val category = nextStarted()!!
        assertEquals(GameListActivity::class.java.name, category.component!!.className)
        assertEquals("2" to "Action", category.getStringExtra("category_id") to category.getStringExtra("item_name"))
    }

    @Test
    fun aGamePlayedMeanwhileReloadsHomeWithRecentlyPlayed() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        idleUntil { main.list(R.id.rv_games).adapter!!.itemCount > 0 }
        // Pausing and stopping MainActivity keeps it in the background while a game is played from
        // GameDetailsActivity.
        controller.pause().stop()
        val details = launch(GameDetailsActivity::class.java, "category_id" to "3", "item_id" to "302", "item_name" to "Kart Cup")
        val fab = details.findViewById<View>(R.id.fab)
        idleUntil { fab.visibility == View.VISIBLE }
        fab.performClick()
        // Waits until the play click has started PlayGameActivity.
        idleUntil { nextStarted()?.component?.className == PlayGameActivity::class.java.name }
        // Bringing MainActivity back is expected to reload home with the played game shown under
        // recently played.
        controller.restart().resume()
        idleUntil { main.findViewById<View>(R.id.tvRecentTitle).visibility == View.VISIBLE }
        idle()
        assertEquals("Kart Cup", main.list(R.id.rv_recently_played).titleAt(0))
        main.list(R.id.rv_recently_played).clickItem(0)
        assertOpensDetails(nextStarted(), "3", "302", "Kart Cup")
    }

    @Test
    fun drawerOpensPagesAndSharesAndBackClosesItFirst() {
        val main = launch(MainActivity::class.java)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.nav_privacy, 0)
        val page = nextStarted()!!
        assertEquals(WebPagesActivity::class.java.name, page.component!!.className)
        // The privacy page is expected under the default base URL, not under the portal
        // replacement's address.
        assertEquals("http://app.games-portal.example/portalapp/allinone/privacy.php", page.getStringExtra("web_url"))
        assertEquals(app.getString(R.string.privacy_policy), page.getStringExtra("web_title"))
        menu.performIdentifierAction(R.id.nav_share, 0)
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.garvevio.freegames"))

        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, back is expected to close it and leave the activity running.
        main.onBackPressed()
        assertFalse(main.isFinishing)
    }

    @Test
    fun avatarOpensSignInOrTheProfileOnceLoggedIn() {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.ivImage).performClick()
        assertEquals(SignInActivity::class.java.name, nextStarted()!!.component!!.className)
        // Setting AppState directly changes where the avatar leads without touching the stored
        // preferences.
        AppState.isLoggedIn = true
        main.findViewById<View>(R.id.ivImage).performClick()
        assertEquals(ProfileActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
