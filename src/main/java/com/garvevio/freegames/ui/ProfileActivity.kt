/*
 * Shows the signed-in user's photo, name and email from the "MY_PREFS" preferences, or opens the
 * sign-in screen when AppState says no one is logged in. The toolbar's up arrow acts as back. The
 * logout menu item clears the stored profile and login flags, resets AppState, publishes a
 * "logout" event on RxBus and closes the screen.
 */
package com.garvevio.freegames.ui

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.bumptech.glide.Glide
import com.garvevio.freegames.R
import com.garvevio.freegames.app.AppState
import com.garvevio.freegames.helper.RxBus
import com.garvevio.freegames.helper.RxEvent
import com.garvevio.freegames.helper.SharedPrefsHelper

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setUp()
    }

    override fun setUp() {
        // When not logged in, the profile fields are not filled here; sign-in opens on top without
        // finishing this activity, and the toolbar is set up in both cases.
        if (AppState.isLoggedIn) {
            setupProfileData()
        } else {
            openSignInActivity()
        }
        setupToolbar()
    }

    private fun setupToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.profile)
    }

    private fun openSignInActivity() {
        val intent = Intent(this, SignInActivity::class.java)
        intent.putExtra("isInFlow", false)
        startActivity(intent)
    }

    private fun setupProfileData() {
        val pref = SharedPrefsHelper.customPrefs(this, "MY_PREFS")
        // Each value is typed as nullable and passed as it is to Glide and the TextViews.
        val photo: String? = SharedPrefsHelper[pref, "photo"]
        val name: String? = SharedPrefsHelper[pref, "name"]
        val email: String? = SharedPrefsHelper[pref, "email"]

        // centerCrop fills civImage and trims whatever overflows it.
        Glide.with(this)
                .load(photo)
                .centerCrop()
                .into(civImage)
        tvName.text = name
        tvEmail.text = email
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_profile, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only logout is handled here and reported as consumed; every other item, including home,
        // goes to default handling.
        return when (item!!.itemId) {
            R.id.action_logout -> {
                logout()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun logout() {
        val pref = SharedPrefsHelper.customPrefs(this, "MY_PREFS")
        // Stored values are overwritten with empty strings and false rather than removed, and
        // AppState is reset too, so code reading either one sees the logged-out state.
        SharedPrefsHelper[pref, "name"] = ""
        SharedPrefsHelper[pref, "email"] = ""
        SharedPrefsHelper[pref, "photo"] = ""
        SharedPrefsHelper[pref, "logged_in"] = false
        SharedPrefsHelper[pref, "skipped"] = false
        AppState.isLoggedIn = false
        AppState.skipped = false
        // The event is published before finish, so subscribers hear of the logout while this
        // screen is closing.
        RxBus.publish(RxEvent.EventData("logout"))
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up returns to the previous screen, as back does.
        onBackPressed()
        return true
    }
}
