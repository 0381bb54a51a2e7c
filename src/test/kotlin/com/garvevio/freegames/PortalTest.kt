/*
 * Shared test base and helpers. Each test starts a fresh PortalServer and points WebServiceManager
 * at it. The helpers drive the paused main looper, launch activities with String extras, read
 * started intents and toasts, and take the device offline. Nothing runs on its own, so tests
 * alternate actions with idle or idleUntil.
 */
package com.garvevio.freegames

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.garvevio.freegames.ui.GameDetailsActivity
import com.garvevio.freegames.web.WebServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import portal.PortalServer

/**
 * Works only for a row that is laid out; findViewHolderForAdapterPosition returns null otherwise,
 * and the !! throws.
 */
fun RecyclerView.clickItem(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

/**
 * Section headers are TextViews themselves, while game rows hold their title in tvGameTitle.
 */
fun RecyclerView.titleAt(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.let {
    (it as? TextView ?: it.findViewById(R.id.tvGameTitle)).text.toString()
}

fun assertOpensDetails(intent: Intent?, catId: String, gameId: String, title: String) {
    assertEquals(GameDetailsActivity::class.java.name, intent!!.component!!.className)
    // Compares the three extras in order, as openGameDetails sets them.
    assertEquals(listOf(catId, gameId, title), listOf("category_id", "item_id", "item_name").map { intent.getStringExtra(it) })
}

/** Each test gets a fresh portal replacement on this machine, and the app's base URL points at it. */
abstract class PortalTest {
    lateinit var portal: PortalServer
    val app: Context get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE)

    @Before
    fun startPortal() {
        portal = PortalServer()
        // Setting baseUrl rebuilds the Retrofit service, so every request in the test reaches this
        // server.
        WebServiceManager.baseUrl = portal.url
    }

    @After
    fun stopPortal() = portal.stop()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds: replies come from the network, so for up to 5 s. */
    fun idleUntil(done: () -> Boolean) {
        repeat(100) {
            // Idling before each check lets the main looper handle replies that the network thread
            // posted to it.
            idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    fun <T : Activity> launch(type: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(app, type)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup runs create, start, post-create, resume and visible, so the activity is fully
        // shown before the test goes on.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The next screen that any activity started. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * With no active network info, NetworkUtils.isNetworkConnected reports false.
     */
    fun goOffline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
}
