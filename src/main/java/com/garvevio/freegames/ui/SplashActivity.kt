/*
 * Shows a fullscreen splash, then after a delay routes the user either straight to MainActivity or
 * through a license-agreement dialog, depending on a flag kept in shared preferences. setUp reads
 * the flag and schedules the routing on the Handler. The dialog's Agree button writes the flag
 * before opening the main screen, so later launches skip the dialog. onDestroy clears all pending
 * Handler messages so a delayed route does not fire after the activity is gone.
 */
package com.garvevio.freegames.ui

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.WindowManager
import android.webkit.WebView
import com.garvevio.freegames.R
import com.garvevio.freegames.helper.SharedPrefsHelper
import com.garvevio.freegames.utils.NetworkUtils

class SplashActivity : BaseActivity() {

    private lateinit var prefs: SharedPreferences
    private val handler = Handler()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        setUp()
    }

    override fun setUp() {
        prefs = SharedPrefsHelper.customPrefs(this, "MY_PREFS")
        // Read once, before the delay; the value is false when the key is absent, as on first
        // launch.
        val isAgreedEULA = prefs.getBoolean("agreed_eula", false)
        // The splash stays up for 3000 ms before routing either to the main screen or to the
        // agreement dialog. Leaving the splash first cancels it.
        handler.postDelayed({
            if (isAgreedEULA) {
                openMainActivity()
            } else {
                showEulaPopup()
            }
        }, 3000)
    }

    private fun openMainActivity() {
        val mainIntent = Intent(this, MainActivity::class.java)
        startActivity(mainIntent)
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    private fun showEulaPopup() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("End User License Agreement (EULA)")


        val webView = WebView(this)


        // Online copy when connected, bundled asset otherwise
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl("http://eula-host.example/eula.html")
        } else {
            webView.loadUrl("file:///android_asset/eula.html")
        }
        // The dialog cannot be dismissed without a choice, and Cancel finishes without saving the
        // flag, so the dialog shows again next launch.
        builder.setView(webView)
                .setCancelable(false)
                .setPositiveButton("Agree") { _, _ ->
                    SharedPrefsHelper.set(prefs, "agreed_eula", true)
                    openMainActivity()
                }
                .setNegativeButton("Cancel") { _, _ -> finish() }
        val dialog = builder.create()
        dialog.show()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
