/*
 * Shows one game's details and a row of similar games, and lets the user start playing it. The
 * game and category ids and the name arrive as intent extras, and setUp fetches the details with
 * device and SIM data. applyDataOnView then fills the header, description, instructions, similar
 * list and play button from the response. Tapping the play button posts a play request for the
 * current game id; only a true status publishes a game-played event on RxBus and opens
 * PlayGameActivity with the stored URL. Picking a similar game reuses this screen: onItemClick
 * replaces the current ids and name and fetches the details again.
 */
package com.garvevio.freegames.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.adgyde.android.PAgent
import com.bumptech.glide.Glide
import com.garvevio.freegames.R
import com.garvevio.freegames.adapter.SimilarGamesAdapter
import com.garvevio.freegames.callbacks.SimilarListCallback
import com.garvevio.freegames.helper.RxBus
import com.garvevio.freegames.helper.RxEvent
import com.garvevio.freegames.utils.CommonUtils
import com.garvevio.freegames.utils.NetworkUtils
import com.garvevio.freegames.web.WebServiceManager
import com.garvevio.freegames.web.request.GameDetailsRequest
import com.garvevio.freegames.web.request.PlayGameRequest
import com.garvevio.freegames.web.response.GameDetail
import com.garvevio.freegames.web.response.GameDetailsResponse
import com.garvevio.freegames.web.response.PlayGameResponse
import com.garvevio.freegames.web.response.SimilarGamelist
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * Implements SimilarListCallback so that taps in the similar-games row come back to onItemClick on
 * this same screen.
 */
class GameDetailsActivity : BaseActivity(), SimilarListCallback {
    /**
     * Empty list handed to the adapter when it is built; later data reaches the adapter through
     * setSimilarGamesData, not through this list.
     */
    private val mList = ArrayList<SimilarGamelist>()
    /**
     * Assigned only in applyDataOnView when a response carries a non-empty URL, and read only in
     * startGameActivity.
     */
    private lateinit var mGameUrl: String

    /**
     * Each holds the most recent request of its kind and is replaced on every new request.
     */
    private lateinit var gameDetailsResponseCall: Call<GameDetailsResponse>
    private lateinit var playGameResponseCall: Call<PlayGameResponse>

    private lateinit var mSimilarGamesAdapter: SimilarGamesAdapter

    /**
     * The game last selected; onItemClick replaces these values, so a later play request names the
     * game picked from the similar row.
     */
    private lateinit var mGameId: String
    private lateinit var mCatId: String
    private lateinit var mGameName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        // A tap does not open the game directly; it first registers the play with the server, and
        // the game opens only from that callback.
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendDetailsToServer()
            }
        })
        // Shown only while the last details response carries a non-empty game URL. That is the only
        // place mGameUrl is set, so no click can reach startGameActivity before the URL exists.
        findViewById<FloatingActionButton>(R.id.fab).hide()
        setUp()
    }

    override fun setUp() {
        if (intent != null) {
            val catId = intent.getStringExtra("category_id")
            val itemId = intent.getStringExtra("item_id")
            val itemName = intent.getStringExtra("item_name")
            mGameId = itemId
            mCatId = catId
            mGameName = itemName

            // getGameDetails only enqueues the request, and Retrofit runs its callback later on
            // the main thread, so the adapter created just below by setupSimilarList exists before
            // applyDataOnView uses it.
            getGameDetails(catId, itemId)
            setupToolbar(itemName)
            setupSimilarList()
        }
        // The ad is set up whether or not an intent was present.
        setupAdView()
    }

    /**
     * Loads a banner ad with a default request; the listener attached after loadAd only logs each
     * ad event and changes nothing on screen.
     */
    private fun setupAdView() {
        // Create an ad request.
        val adRequest = AdRequest.Builder()
                .build()

        // Start loading the ad in the background.
        findViewById<AdView>(R.id.adView).loadAd(adRequest)


        findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Timber.d("ad fail to load")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                Timber.d("ad loaded")
            }

            override fun onAdOpened() {
                super.onAdOpened()
                Timber.d("ad is open")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                Timber.d("ad is clicked")
            }

            override fun onAdClosed() {
                super.onAdClosed()
                Timber.d("ad is closed")
            }

            override fun onAdImpression() {
                super.onAdImpression()
                Timber.d("ad impression")
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                Timber.d("ad left application")
            }
        }
    }

    private fun setupSimilarList() {
        // Horizontal row; nested scrolling is turned off so the row does not join the nested
        // scrolling of the enclosing scroll container.
        findViewById<RecyclerView>(R.id.rvSimilarGames).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mSimilarGamesAdapter = SimilarGamesAdapter(this, mList)
        findViewById<RecyclerView>(R.id.rvSimilarGames).adapter = mSimilarGamesAdapter
        findViewById<RecyclerView>(R.id.rvSimilarGames).setNestedScrollingEnabled(false)
        // Registers this activity, so a tap on an item lands in onItemClick.
        mSimilarGamesAdapter.setCallback(this)
    }

    /**
     * Also called from onItemClick, so the title switches to the picked game before its details
     * arrive.
     */
    private fun setupToolbar(itemName: String) {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        collapsingToolbarLayout.title = itemName
    }

    /**
     * With no connection it shows a message and returns before showLoading, so no loading state is
     * left open and the screen keeps its previous content.
     */
    private fun getGameDetails(catId: String, itemId: String) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showMessage(R.string.connection_error)
            return
        }
        showLoading()

        val simDetails = CommonUtils.getSimDetails(this)
        val android_id = CommonUtils.getAndroidId(this)
        val device_name = Build.MODEL
        val os_version = Build.VERSION.SDK_INT.toString()
        // The panel value and the "1.7" string below are fixed values, and the play request sends
        // the same two.
        val panel = "8"
        val device_mfr_name = Build.MANUFACTURER
        var mcc_mnc = ""
        var mobile = ""
        // SIM details start with the three-digit country code, followed by the rest
        if (simDetails.length > 0) {
            // Example: "123456" gives mcc_mnc "123" and mobile "456"; when the details are empty,
            // both stay empty strings in the request.
            mcc_mnc = simDetails.substring(0, 3)
            mobile = simDetails.substring(3)
        }

        gameDetailsResponseCall = WebServiceManager.gameDetails(GameDetailsRequest(catId,
                itemId, android_id, device_name, os_version, "1.7",
                panel, device_mfr_name, mcc_mnc, mobile))!!

        gameDetailsResponseCall.enqueue(object : Callback<GameDetailsResponse> {
            override fun onResponse(call: Call<GameDetailsResponse>, response: Response<GameDetailsResponse>?) {
                try {
                    // Loading is hidden unless the call was canceled; the response is examined
                    // either way.
                    if (!call.isCanceled) {
                        hideLoading()
                    }
                    if (response != null && response.isSuccessful) {
                        // A null body throws here, and the catch below turns that into the generic
                        // error.
                        val gameDetailsResponse: GameDetailsResponse = response.body()!!
                        // A false status shows the server's own message in place of the generic
                        // error.
                        if (gameDetailsResponse.status) {
                            applyDataOnView(gameDetailsResponse.gameDetail, gameDetailsResponse.similarGamelist)
                        } else {
                            showMessage(gameDetailsResponse.message)
                        }
                    } else {
                        onError(R.string.some_error)
                    }
                } catch (e: Exception) {
                    onError(R.string.some_error)
                }

            }

            override fun onFailure(call: Call<GameDetailsResponse>, t: Throwable) {
                if (!call.isCanceled) {
                    hideLoading()
                }
                // Transport failures get a separate retry message instead of the generic error
                // used for bad responses.
                onError(R.string.api_retry_error)

            }
        })

    }

    /**
     * Fills the screen from one response and runs again for each similar game picked, so every
     * branch sets both the shown and the hidden state instead of relying on the layout's defaults.
     */
    private fun applyDataOnView(gameDetail: GameDetail, similarGames: List<SimilarGamelist>?) {
        val attrs = HashMap<String, String>()
        attrs.put("game_name", gameDetail.title)
        // Records a game-open analytics event carrying the title and flushes it at once.
        PAgent.onEvent("event_game_open", attrs)
        PAgent.flush()
        // Glide loads the banner into the header asynchronously, cropped to fill the view.
        Glide.with(this).load(gameDetail.banner).centerCrop().into(findViewById<ImageView>(R.id.ivHeader))
        // An empty description hides the label and clears the text; the same rule applies to
        // instructions below.
        if (gameDetail.description.length > 0) {
            findViewById<TextView>(R.id.tvDescLbl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDesc).text = gameDetail.description
        } else {
            findViewById<TextView>(R.id.tvDescLbl).visibility = View.GONE
            findViewById<TextView>(R.id.tvDesc).text = ""
        }

        if (gameDetail.howtoplay.length > 0) {
            findViewById<TextView>(R.id.tvInstrLbl).visibility = View.VISIBLE
            // The instructions are rendered as HTML, while the description is shown as plain text.
            findViewById<TextView>(R.id.tvInstr).text = Html.fromHtml(gameDetail.howtoplay)
        } else {
            findViewById<TextView>(R.id.tvInstrLbl).visibility = View.GONE
            findViewById<TextView>(R.id.tvInstr).text = ""
        }

        // A null or empty list hides the label and empties the adapter.
        if (similarGames != null && similarGames.isNotEmpty()) {
            findViewById<TextView>(R.id.tvSimilarLbl).visibility = View.VISIBLE
            // The adapter receives the response's list; mList, given to the adapter at creation,
            // is not changed here.
            mSimilarGamesAdapter.setSimilarGamesData(similarGames)
        } else {
            findViewById<TextView>(R.id.tvSimilarLbl).visibility = View.GONE
            mSimilarGamesAdapter.setSimilarGamesData(emptyList())
        }

        // A non-empty URL both shows the button and stores the address the button will later open.
        if (gameDetail.gameUrl.length > 0) {
            findViewById<FloatingActionButton>(R.id.fab).show()
            mGameUrl = gameDetail.gameUrl
        } else {
            // Not hide(): a layout pass during its animation lets the app bar show the button again.
            findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
        }

    }

    /**
     * Sends the device details, the current mGameId and an IP address from NetworkUtils, with
     * several fields as empty strings. It follows the same connection check and loading pattern as
     * getGameDetails.
     */
    private fun sendDetailsToServer() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showMessage(R.string.connection_error)
            return
        }
        showLoading()

        val simDetails = CommonUtils.getSimDetails(this)
        val android_id = CommonUtils.getAndroidId(this)
        val ip = NetworkUtils.getIPAddress(true)
        val device_name = Build.MODEL
        val os_version = Build.VERSION.SDK_INT.toString()
        val panel = "8"
        val device_mfr_name = Build.MANUFACTURER
        var mcc_mnc = ""
        var mobile = ""
        // SIM details start with the three-digit country code, followed by the rest
        if (simDetails.length > 0) {
            mcc_mnc = simDetails.substring(0, 3)
            mobile = simDetails.substring(3)
        }

        playGameResponseCall = WebServiceManager.playGame(PlayGameRequest(android_id, mGameId,
                "", "", ip, "", device_name,
                os_version, "1.7",
                panel, device_mfr_name, mcc_mnc, mobile))!!

        playGameResponseCall.enqueue(object : Callback<PlayGameResponse> {
            override fun onResponse(call: Call<PlayGameResponse>, response: Response<PlayGameResponse>?) {
                try {
                    if (!call.isCanceled) {
                        hideLoading()
                    }
                    if (response != null && response.isSuccessful) {
                        // A null body throws here and ends in the generic error from the catch
                        // below.
                        val playGameResponse: PlayGameResponse = response.body()!!
                        if (playGameResponse.status) {
                            // Published before the game screen starts, once for each play request
                            // that returns a true status.
                            RxBus.publish(RxEvent.EventGamePlayed(true))
                            startGameActivity()
                        } else {
                            // A false status keeps the user on this screen with the server's
                            // message.
                            showMessage(playGameResponse.message)
                        }
                    } else {
                        onError(R.string.some_error)
                    }
                } catch (e: Exception) {
                    onError(R.string.some_error)
                }

            }

            override fun onFailure(call: Call<PlayGameResponse>, t: Throwable) {
                if (!call.isCanceled) {
                    hideLoading()
                }
                // Transport failures show the retry message and leave the game unopened.
                onError(R.string.api_retry_error)

            }
        })

    }

    private fun startGameActivity() {
        // PlayGameActivity receives only the URL and the name; no ids are passed on.
        val intent = Intent(this, PlayGameActivity::class.java)
        // The URL is the one from the most recent details response; without one there is no button.
        intent.putExtra("game_url", mGameUrl)
        intent.putExtra("game_name", mGameName)
        startActivity(intent)
    }

    /**
     * Reuses this screen for the picked game instead of starting a new activity. The old content
     * stays visible until the new response reaches applyDataOnView; with no connection it stays in
     * place while the title already shows the new name.
     */
    override fun onItemClick(catId: String, gameId: String, title: String) {
        mGameId = gameId
        mCatId = catId
        mGameName = title
        setupToolbar(title)
        getGameDetails(catId, gameId)
    }

    /**
     * Treats the toolbar's up arrow as back; returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
