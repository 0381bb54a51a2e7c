/*
 * Shows a web page whose address and toolbar title come from the launching Intent, in a WebView
 * set up for scripted, storage-backed content with media autoplay. setUp applies the toolbar and
 * every setting before loading, so they hold from the first page. The Back key steps through the
 * WebView's history before leaving, while the toolbar's up arrow calls onBackPressed directly. The
 * inner chrome client lays a page's fullscreen video view over the window and puts back the
 * earlier UI flags and orientation when it is hidden.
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
import com.garvevio.freegames.R
import kotlinx.android.synthetic.main.activity_web_pages.*

class WebPagesActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_pages)
        setUp()

    }

    override fun setUp() {

        if (intent != null) {
            val url = intent.getStringExtra("web_url")
            val title = intent.getStringExtra("web_title")
            setupToolbar(title)




            wvPlay.settings.builtInZoomControls = false
            wvPlay.settings.displayZoomControls = false
            wvPlay.isVerticalScrollBarEnabled = true
            wvPlay.settings.javaScriptEnabled = true
            wvPlay.settings.loadWithOverviewMode = true
            wvPlay.settings.useWideViewPort = true
            wvPlay.settings.pluginState = WebSettings.PluginState.ON
            // Lets media start without a tap, so embedded players can autoplay.
            wvPlay.settings.mediaPlaybackRequiresUserGesture = false
            // File access is off for the WebView and for scripts on file URLs, while content
            // access stays on.
            wvPlay.settings.allowFileAccess = false
            wvPlay.settings.allowFileAccessFromFileURLs = false
            wvPlay.settings.allowUniversalAccessFromFileURLs = false
            wvPlay.settings.allowContentAccess = true
            wvPlay.isScrollbarFadingEnabled = false
            wvPlay.settings.setAppCacheEnabled(true)
            wvPlay.settings.saveFormData = true
            wvPlay.settings.databaseEnabled = true
            wvPlay.settings.domStorageEnabled = true
            // Set before loadUrl so fullscreen video and the default poster are handled from the
            // first page.
            wvPlay.webChromeClient = MyWebClient()
            wvPlay.loadUrl(url)


        }
    }

    private fun setupToolbar(title: String) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = title
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a Back press with history is consumed here; otherwise the default handling
            // leaves the activity.
            if (wvPlay.canGoBack()) {
                wvPlay.goBack()

                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onSupportNavigateUp(): Boolean {
        // onBackPressed does not pass through onKeyDown, so the up arrow leaves the activity
        // instead of stepping back in WebView history.
        onBackPressed()
        return true
    }

    inner class MyWebClient : WebChromeClient() {

        // The Below Two objects are for the Full Screen of Video
        private var mOriginalOrientation: Int = 0
        /**
         * Captured when fullscreen starts and restored when it ends.
         */
        private var mOriginalSystemUiVisibility: Int = 0

        // The Below Views are for the Full Screen of Video
        private var mCustomView: View? = null
        private var mCustomViewCallback: CustomViewCallback? = null

        override fun getDefaultVideoPoster(): Bitmap? {
            // Decoded on every call; the WebView uses it for videos with no poster of their own.
            return BitmapFactory.decodeResource(applicationContext.resources, R.drawable.no_image_placeholder)
        }

        override fun onHideCustomView() {
            (window.decorView as FrameLayout).removeView(this.mCustomView)
            this.mCustomView = null
            window.decorView.systemUiVisibility = mOriginalSystemUiVisibility
            requestedOrientation = mOriginalOrientation
            mCustomViewCallback!!.onCustomViewHidden()
            mCustomViewCallback = null
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // if a custom view is already showing, hide it instead of showing the new one, and
            // tell the new one's callback it is hidden
            if (mCustomView != null) {
                onHideCustomView()
                callback.onCustomViewHidden()
                return
            }

            mCustomView = view
            // Saved before being changed, so onHideCustomView can put both back.
            mOriginalSystemUiVisibility = window.decorView.systemUiVisibility
            mOriginalOrientation = this@WebPagesActivity.requestedOrientation
            mCustomViewCallback = callback

            (window.decorView as FrameLayout).addView(this.mCustomView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // With the video view added full size on top of the decor view, these flags hide the
            // status and navigation bars and lay content out as if the bars were gone.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }
}
