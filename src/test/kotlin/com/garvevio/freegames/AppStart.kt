/*
 * Drives the app's start-up under Robolectric and prints the result instead of asserting.
 * Robolectric does not open started activities by itself, so each screen is built from the intent
 * the previous screen started. The main looper is advanced by hand so delayed work and network
 * work can finish.
 */
package com.garvevio.freegames

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import com.garvevio.freegames.sectionrecyclerview.SectionedRecyclerViewAdapter
import com.garvevio.freegames.ui.MainActivity
import com.garvevio.freegames.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The README's start, not a test: the portal replacement on this machine, then the app from its
 * launcher activity as a user would (splash, Agree on the EULA, home screen), printing the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart : PortalTest() {

    /** The titles of a list's items, scrolled into view one by one. */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map {
        // A RecyclerView binds only the rows in view, so each position is scrolled to and laid out
        // before its holder is read.
        scrollToPosition(it)
        idle()
        titleAt(it)
    }

    @Test
    fun start() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Advances the main looper's clock by three seconds so work the splash screen posts with a
        // delay can run. The newest dialog is then assumed to be the EULA AlertDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The splash flow's started intent is taken from nextStarted and used to build
        // MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get()
        val sections = main.findViewById<RecyclerView>(R.id.rv_games)
        idleUntil { sections.adapter!!.itemCount > 0 }
        idle()
        println("Portal replacement: ${portal.url}")
        println("Banners: " + main.mBannerList.joinToString { it.bannerTitle })
        println("Top games: " + main.findViewById<RecyclerView>(R.id.rv_top_games).titles().joinToString())
        val types = sections.adapter as SectionedRecyclerViewAdapter
        // Each header starts a new line ending in a colon, and its games follow in brackets, for
        // example Puzzle: [Block Drop] [Tile Swap].
        sections.titles().forEachIndexed { position, title ->
            print(if (types.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) "\n$title:" else " [$title]")
        }
        println()
    }
}
