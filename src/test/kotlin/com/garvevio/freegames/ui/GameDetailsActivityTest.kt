/*
 * Tests GameDetailsActivity against the portal replacement. It checks that a game's details and
 * similar games are shown, and that a similar game reloads the same screen. It checks that a game
 * without a play URL hides the play button and that failures show the portal's message. It also
 * checks that playing publishes an RxBus event and opens PlayGameActivity.
 */
package com.garvevio.freegames.ui

import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garvevio.freegames.PortalTest
import com.garvevio.freegames.clickItem
import com.garvevio.freegames.titleAt
import com.garvevio.freegames.R
import com.garvevio.freegames.helper.RxBus
import com.garvevio.freegames.helper.RxEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameDetailsActivityTest : PortalTest() {

    /**
     * Launches with the same three extras that openGameDetails sets.
     */
    private fun details(catId: String, gameId: String, title: String) =
            launch(GameDetailsActivity::class.java, "category_id" to catId, "item_id" to gameId, "item_name" to title)

    private fun GameDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun GameDetailsActivity.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun showsTheGameAndASimilarGameReloadsTheScreen() {
        val details = details("2", "201", "Sky Patrol")
        val similar = details.findViewById<RecyclerView>(R.id.rvSimilarGames)
        // Once the similar list is bound, the whole reply has been handled. The extra idle lets
        // the rows lay out.
        idleUntil { similar.adapter!!.itemCount == 2 }
        idle()
        assertEquals("Fly the patrol and dodge the storms.", details.text(R.id.tvDesc))
        assertEquals("Tap to climb.", details.text(R.id.tvInstr))
        assertEquals(View.VISIBLE, details.visibility(R.id.fab))
        assertEquals(listOf("Ninja Run", "Coming Soon"), (0..1).map { similar.titleAt(it) })

        // The click goes through SimilarGamesAdapter's callback, so this same activity is expected
        // to reload with Coming Soon instead of a new screen starting.
        similar.clickItem(1)
        idleUntil { details.visibility(R.id.tvDescLbl) == View.GONE }
        assertEquals(View.GONE, details.visibility(R.id.tvInstrLbl))
        assertEquals("Coming Soon", details.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title)
        // The reloaded similar list now shows the previously displayed game first.
        assertEquals(listOf("Sky Patrol", "Ninja Run"), (0..1).map { similar.titleAt(it) })
        // One more idle pass runs before the play button is expected to be hidden for this game
        // without a URL.
        idle()
        assertEquals(View.GONE, details.visibility(R.id.fab))
    }

    @Test
    fun aGameWithoutUrlHasNoPlayButton() {
        val details = details("2", "203", "Coming Soon")
        idleUntil { details.visibility(R.id.tvDescLbl) == View.GONE }
        assertEquals(View.GONE, details.visibility(R.id.fab))
    }

    @Test
    fun anUnknownGameShowsThePortalsMessage() {
        details("1", "999", "Nothing")
        idleUntil { toast() != null }
        // The toast text is expected to be the portal's message, unchanged.
        assertEquals("Unknown game 999", toast())
    }

    @Test
    fun playReportsThePlayAndOpensTheGame() {
        val played = ArrayList<RxEvent.EventGamePlayed>()
        // Subscribes before the click because the PublishSubject does not replay past events.
        val subscription = RxBus.listen(RxEvent.EventGamePlayed::class.java).subscribe { played.add(it) }
        val details = details("3", "301", "Desert Rally")
        val fab = details.findViewById<View>(R.id.fab)
        idleUntil { fab.visibility == View.VISIBLE }
        fab.performClick()
        idleUntil { played.isNotEmpty() }
        // Disposing stops the collecting, so events from later tests cannot reach this list.
        subscription.dispose()
        assertEquals(listOf(RxEvent.EventGamePlayed(true)), played)
        val game = nextStarted()!!
        assertEquals(PlayGameActivity::class.java.name, game.component!!.className)
        // The game URL is expected under the portal replacement's own address.
        assertEquals(portal.url + "games/301/", game.getStringExtra("game_url"))
        assertEquals("Desert Rally", game.getStringExtra("game_name"))
    }
}
