/*
 * Hosts a web game in a WebView and manages a rewarded video ad for as long as the game screen is
 * open. setUp reads the game URL and name from the intent extras, configures and loads the
 * WebView, and records a launch event through PAgent. It then creates the ad, which the activity's
 * lifecycle methods pause, resume and destroy. MyWebClient lets page content such as fullscreen
 * video take over the whole window, and restores the saved system UI flags and orientation when
 * that content closes. The ad listener callbacks only log, and the ad is shown when back leaves
 * the screen.
 */
package com.garvevio.freegames.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.FrameLayout

import com.adgyde.android.PAgent
import com.garvevio.freegames.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import kotlinx.android.synthetic.main.activity_play_game.*

import timber.log.Timber

class PlayGameActivity : BaseActivity(), RewardedVideoAdListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_game)
        setUp()
    }

    override fun setUp() {
        // Without an intent the WebView is neither configured nor loaded, but the ad is still set
        // up below.
        if (intent != null) {
            val gameUrl = intent.getStringExtra("game_url")
            val gameName = intent.getStringExtra("game_name")
            wvPlay.settings.builtInZoomControls = false
            wvPlay.settings.displayZoomControls = false
            wvPlay.isVerticalScrollBarEnabled = true
            // JavaScript, and media that may start without a user gesture, let game pages run and
            // start audio or video on their own; wide viewport with overview mode fits the page's
            // declared width to the screen.
            wvPlay.settings.javaScriptEnabled = true
            wvPlay.settings.loadWithOverviewMode = true
            wvPlay.settings.useWideViewPort = true
            wvPlay.settings.pluginState = WebSettings.PluginState.ON
            wvPlay.settings.mediaPlaybackRequiresUserGesture = false
            wvPlay.settings.allowFileAccess = false
            wvPlay.settings.allowFileAccessFromFileURLs = false
            wvPlay.settings.allowUniversalAccessFromFileURLs = false
            wvPlay.settings.allowContentAccess = true
            wvPlay.isScrollbarFadingEnabled = false
            // App cache, database and DOM storage let game pages keep their own saved state in the
            // WebView's storage.
            wvPlay.settings.setAppCacheEnabled(true)
            wvPlay.settings.saveFormData = true
            wvPlay.settings.databaseEnabled = true
            wvPlay.settings.domStorageEnabled = true
            wvPlay.webChromeClient = MyWebClient()
            wvPlay.loadUrl(gameUrl)
            val data = mutableMapOf<String, String>()
            // The launch event carries the game name from the intent as its only parameter.
            data["game_name"] = gameName
            PAgent.onEvent("event_game_launch", data)
            PAgent.flush()
        }

        // This runs on every setUp, so mRewardedVideoAd is assigned during onCreate, before
        // onResume, onPause, onBackPressed or onDestroy read the lateinit field.
        setupVideoAd()
    }

    /**
     * Back first steps through the WebView's own history and consumes the key; only when there is
     * no earlier page does it fall through to default activity handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvPlay.canGoBack()) {
                wvPlay.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    inner class MyWebClient : WebChromeClient() {
        /**
         * mCustomView is non-null exactly while a custom view is showing; the other fields hold
         * what must be restored or notified when it is hidden.
         */
        private var mOriginalSystemUiVisibility: Int = 0
        private var mOriginalOrientation: Int = 0
        private var mCustomViewCallback: CustomViewCallback? = null
        private var mCustomView: View? = null

        /**
         * Supplies the placeholder drawable as the poster for video elements before playback,
         * decoding it on each call.
         */
        override fun getDefaultVideoPoster(): Bitmap? {
            return BitmapFactory.decodeResource(applicationContext.resources, R.drawable.no_image_placeholder)
        }

        /**
         * Undoes onShowCustomView: clearing mCustomView lets a later show be accepted, then the
         * saved flags and orientation are restored and the WebView is told the view is gone.
         */
        override fun onHideCustomView() {
            (window.decorView as FrameLayout).removeView(this.mCustomView)
            this.mCustomView = null
            window.decorView.systemUiVisibility = this.mOriginalSystemUiVisibility
            requestedOrientation = this.mOriginalOrientation
            this.mCustomViewCallback!!.onCustomViewHidden()
            this.mCustomViewCallback = null
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // A second request while one view is showing only closes the current view; the new one
            // is not added, and its callback is told so.
            if (this.mCustomView != null) {
                onHideCustomView()
                callback.onCustomViewHidden()
                return
            }
            this.mCustomView = view
            // The current flags and orientation are saved before they are changed, so
            // onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = window.decorView.systemUiVisibility
            this.mOriginalOrientation = requestedOrientation
            this.mCustomViewCallback = callback
            (window.decorView as FrameLayout).addView(mCustomView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // Hides the status and navigation bars; the layout flags keep content laid out as if
            // the bars were absent, and IMMERSIVE keeps them hidden while the user interacts.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        }

    }

    override fun onDestroy() {
        if (wvPlay != null) {
            wvPlay.destroy()
        }
        mRewardedVideoAd.destroy(this)
        super.onDestroy()
    }

    private lateinit var mRewardedVideoAd: RewardedVideoAd

    private fun setupVideoAd() {
        // The activity is registered as listener before the load starts, so load results reach the
        // callbacks below.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this@PlayGameActivity)
        mRewardedVideoAd.rewardedVideoAdListener = this
        loadRewardedVideoAd()
    }

    private fun loadRewardedVideoAd() {
        // The unit id comes from string resources; the outcome arrives in onRewardedVideoAdLoaded
        // or onRewardedVideoAdFailedToLoad.
        mRewardedVideoAd.loadAd(getString(R.string.admob_rewarded_id),
                AdRequest.Builder().build())
    }

    /**
     * Grants nothing in the app; the reward type and amount are only logged.
     */
    override fun onRewarded(reward: RewardItem) {
        Timber.d("onRewarded! currency: ${reward.type} amount: ${reward.amount}")
    }

    override fun onRewardedVideoAdLeftApplication() {
        Timber.d("onRewardedVideoAdLeftApplication")
    }

    override fun onRewardedVideoAdClosed() {
        Timber.d("onRewardedVideoAdClosed")
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        Timber.d("onRewardedVideoAdFailedToLoad")
    }

    override fun onRewardedVideoAdLoaded() {
        Timber.d("onRewardedVideoAdLoaded")
    }

    override fun onRewardedVideoAdOpened() {
        Timber.d("onRewardedVideoAdOpened")
    }

    override fun onRewardedVideoStarted() {
        Timber.d("onRewardedVideoStarted")
    }

    override fun onRewardedVideoCompleted() {
        Timber.d("onRewardedVideoCompleted")
    }

    override fun onPause() {
        super.onPause()
        mRewardedVideoAd.pause(this)
    }

    override fun onResume() {
        super.onResume()
        mRewardedVideoAd.resume(this)
    }

    override fun onBackPressed() {
        // Asks the ad to show as the player leaves, then finishes through the default back
        // handling.
        mRewardedVideoAd.show()
        super.onBackPressed()
    }

}
