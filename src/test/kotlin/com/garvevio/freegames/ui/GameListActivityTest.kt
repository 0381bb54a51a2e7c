/*
 * Tests GameListActivity. It checks that the category's games are listed under the category name
 * and that a game opens its details. It also checks that back finishes the screen and that an
 * unknown category shows the portal's message.
 */
package com.garvevio.freegames.ui

import android.support.v7.widget.RecyclerView
import com.garvevio.freegames.PortalTest
import com.garvevio.freegames.assertOpensDetails
import com.garvevio.freegames.clickItem
import com.garvevio.freegames.titleAt
import com.garvevio.freegames.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameListActivityTest : PortalTest() {

    @Test
    fun listsTheCategorysGamesOpensOneAndBackLeaves() {
        // Uses the extras a GameSection header sends: category_id and item_name.
        val list = launch(GameListActivity::class.java, "category_id" to "3", "item_name" to "Racing")
        val games = list.findViewById<RecyclerView>(R.id.rvGameList)
        idleUntil { games.adapter!!.itemCount == 2 }
        idle()
        assertEquals("Racing", list.supportActionBar!!.title)
        assertEquals("Kart Cup", games.titleAt(1))
        games.clickItem(1)
        // Position 1 is the category's second game, Kart Cup, with id 302.
        assertOpensDetails(nextStarted(), "3", "302", "Kart Cup")
        list.onBackPressed()
        // isFinishing shows that finish was called; Robolectric does not destroy the activity by
        // itself.
        assertTrue(list.isFinishing)
    }

    @Test
    fun anUnknownCategoryShowsThePortalsMessage() {
        launch(GameListActivity::class.java, "category_id" to "9", "item_name" to "Nothing")
        idleUntil { toast() != null }
        assertEquals("Unknown category 9", toast())
    }
}
