/*
 * Shows a two-column grid of games for the category named in the launching intent, loaded through
 * an asynchronous Retrofit call and handed to a GameListAdapter. onCreate inflates the layout and
 * calls setUp, which builds the list and adapter before the request starts so the response
 * callback has an adapter to fill. Back navigation, including the toolbar up arrow, goes through
 * onBackPressed: it shows a preloaded interstitial ad when one is ready and finishes the activity
 * only after the ad closes.
 */
package com.garvevio.freegames.ui

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import com.adgyde.android.PAgent
import com.garvevio.freegames.R
import com.garvevio.freegames.adapter.GameListAdapter
import com.garvevio.freegames.utils.CommonUtils
import com.garvevio.freegames.utils.NetworkUtils
import com.garvevio.freegames.web.WebServiceManager
import com.garvevio.freegames.web.request.GameListRequest
import com.garvevio.freegames.web.response.GameListResponse
import com.garvevio.freegames.web.response.GamesModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.activity_game_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GameListActivity : BaseActivity() {

    private lateinit var mGameListAdapter: GameListAdapter
    /**
     * The adapter is built on this list at setup, but results from the request go to setGameList
     * instead of being added here.
     */
    private val mList = ArrayList<GamesModel>()
    /**
     * Assigned only in getGameList, after the network check passes, so it stays uninitialized when
     * there is no connection.
     */
    private lateinit var gameListCall: Call<GameListResponse>
    /**
     * setUp assigns this through setupInstAd as its last step, and onBackPressed reads it.
     */
    internal lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_list)
        setUp()
    }

    override fun setUp() {
        setupList()
        if (intent != null) {
            val catId = intent.getStringExtra("category_id")
            getGameList(catId)
            setupToolbar(intent.getStringExtra("item_name"))
            PAgent.onEvent("event_category_open", hashMapOf("category_name" to intent.getStringExtra("item_name")))
            PAgent.flush()
        }
        setupInstAd()
    }

    private fun setupInstAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_interstitial_id)
        // Loading is asynchronous, so isLoaded in onBackPressed can still be false if the user
        // leaves quickly.
        mInterstitialAd.loadAd(AdRequest.Builder().addTestDevice(getString(R.string.admob_test_device_id)).build())
    }

    /**
     * this method  setup toolbar
     * It takes one argument
     * param itemName: title to include in toolbar
     * return none
     */
    private fun setupToolbar(itemName: String) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = itemName
    }

    /**
     * this method setup List
     */
    private fun setupList() {
        rvGameList.layoutManager = GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)
        mGameListAdapter = GameListAdapter(this, mList)
        rvGameList.adapter = mGameListAdapter
    }


    /**
     * this method is used to get game  list
     * It takes one argument
     * param catId: id of the category whose games are loaded
     */
    private fun getGameList(catId: String) {
        // With no connection, only a message is shown, and neither the loader nor the request
        // starts.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showMessage(R.string.connection_error)
            return
        }
        showLoading()
        // The SIM string is split after its third character, so "abcdef" sends "abc" and "def",
        // and an empty string sends two empty fields.
        val sim = CommonUtils.getSimDetails(this)
        gameListCall = WebServiceManager.gameList(
            GameListRequest(
                catId,
                CommonUtils.getAndroidId(this),
                Build.MODEL,
                Build.VERSION.SDK_INT.toString(),
                "1.7",
                "8",
                Build.MANUFACTURER,
                if (sim.length > 0) sim.substring(0, 3) else "",
                if (sim.length > 0) sim.substring(3) else ""
            )
        )!!
        // The request runs off the calling thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so view updates here reach the UI directly.
        gameListCall.enqueue(object : Callback<GameListResponse> {
            override fun onResponse(call: Call<GameListResponse>, response: Response<GameListResponse>?) {
                try {
                    // The loader is hidden only for calls that were not canceled.
                    if (!call.isCanceled) {
                        hideLoading()
                    }
                    // A successful HTTP reply fills the grid when its status flag is true and
                    // otherwise shows the server's message. A null or unsuccessful response shows
                    // the generic error, and any exception, such as a null body hitting the !!, is
                    // caught and shows the same error.
                    if (response != null && response.isSuccessful) {
                        val gameListResponse = response.body()!!
                        if (gameListResponse.status) {
                            applyDataOnView(gameListResponse.gamesList)
                        } else {
                            showMessage(gameListResponse.message)
                        }
                    } else {
                        onError(R.string.some_error)
                    }
                } catch (e: Exception) {
                    onError(R.string.some_error)
                }
            }

            // Transport failures arrive here rather than in onResponse and show the retry message.
            override fun onFailure(call: Call<GameListResponse>, t: Throwable) {
                if (!call.isCanceled) {
                    hideLoading()
                }
                onError(R.string.api_retry_error)
            }
        })
    }

    /**
     * this method is used to apply data on view
     * It takes one argument
     * param list: list to be used for adapter
     */
    private fun applyDataOnView(list: List<GamesModel>) {
        mGameListAdapter.setGameList(list)
    }

    /**this method is used for back navigation
     * it takes none arguments
     * return true
     */
    override fun onSupportNavigateUp(): Boolean {
        // Routing through onBackPressed means the up arrow also shows the interstitial, and
        // returning true marks the navigation as handled.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
            // The listener is attached after show, and finish runs only when the ad is closed, so
            // the activity stays open while the ad is visible.
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    finish()
                }
            }
        } else {
            // With no loaded ad, the default back behaviour runs immediately.
            super.onBackPressed()
        }

    }


}
