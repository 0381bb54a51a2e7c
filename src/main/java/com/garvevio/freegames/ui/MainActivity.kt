/*
 * Runs the home screen of the games app: a navigation drawer with a profile header, a banner
 * carousel, horizontal top and recently played rows, and a two-column grid of games grouped by
 * category, plus a banner ad at the bottom. On creation, setUp wires every list to its adapter,
 * fills the header and asks the server for home data through a Retrofit call. The response fills
 * the carousel, the two rows and the sections. RxBus events keep the shared state current: login
 * and logout swap the header, and a played game sets a flag so that onResume fetches the home data
 * again. onDestroy cancels the last request and drops both subscriptions.
 */
package com.garvevio.freegames.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.adgyde.android.PAgent
import com.bumptech.glide.Glide
import com.garvevio.freegames.R
import com.garvevio.freegames.adapter.GameSection
import com.garvevio.freegames.adapter.RecentlyPlayedAdapter
import com.garvevio.freegames.adapter.TopGamesAdapter
import com.garvevio.freegames.app.AppState
import com.garvevio.freegames.helper.PushHelper
import com.garvevio.freegames.helper.RxBus
import com.garvevio.freegames.helper.RxEvent
import com.garvevio.freegames.helper.SharedPrefsHelper
import com.garvevio.freegames.helper.SharedPrefsHelper.get
import com.garvevio.freegames.sectionrecyclerview.SectionedRecyclerViewAdapter
import com.garvevio.freegames.utils.CommonUtils
import com.garvevio.freegames.utils.NetworkUtils
import com.garvevio.freegames.web.WebServiceManager
import com.garvevio.freegames.web.request.HomeRequest
import com.garvevio.freegames.web.response.Banner
import com.garvevio.freegames.web.response.CategoriseGamelist
import com.garvevio.freegames.web.response.HomeResponse
import com.garvevio.freegames.web.response.Recentplayed
import com.garvevio.freegames.web.response.Topgame
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ViewListener

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.disposables.Disposable

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Starts empty and is handed to TopGamesAdapter when the adapter is built; later server data
     * reaches the adapter through setTopGamesData, not through this list.
     */
    private val mTopList: MutableList<Topgame> = ArrayList()
    private val mRecentlyList: MutableList<Recentplayed> = ArrayList()
    private lateinit var mTopGamesAdapter: TopGamesAdapter
    private lateinit var mRecentlyPlayedAdapter: RecentlyPlayedAdapter
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var ivProfile: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvEmail: TextView
    private lateinit var btnLogin: Button
    /**
     * Both subscriptions are assigned in setUp and disposed in onDestroy, so setUp must run before
     * the activity can be destroyed.
     */
    private lateinit var loginDisposable: Disposable
    private lateinit var gamePlayedDisposable: Disposable
    /**
     * Set by a game-played event and cleared when a home request finishes or fails, so each played
     * game triggers at most one refetch on resume.
     */
    private var isGamePlayed: Boolean = false
    /**
     * Holds the banners of the latest response; the carousel listener reads it by position when it
     * builds each page, so it must be assigned before pageCount is set.
     */
    internal lateinit var mBannerList: List<Banner>
    private val sectionAdapter = SectionedRecyclerViewAdapter()
    /**
     * Replaced on every fetch, so onDestroy can cancel only the most recent request.
     */
    private lateinit var homeResponseCall: Call<HomeResponse>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        val toggle = ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        mDrawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)
        // setUp runs only after the drawer and toolbar exist, because its steps look up views
        // inside the inflated layout.
        setUp()
    }

    override fun setUp() {
        // Records a launch event through PAgent and flushes it straight away.
        PAgent.onEvent("event_app_launch")
        PAgent.flush()
        // The adapters are created before the request is sent, because the response callback
        // writes into mTopGamesAdapter and mRecentlyPlayedAdapter.
        setupRecentlyPlayedList()
        setupTopGamesList()
        setupGamesList()
        // Must come before setupHeaderData, which writes to the lateinit header views bound here;
        // otherwise it would throw an uninitialized property error.
        findViews()
        if (AppState.isLoggedIn) {
            setupHeaderData()
        }
        findViewById<CircleImageView>(R.id.ivImage).setOnClickListener { openSignInActivity() }
        getHomeDataFromServer()
        // Login and logout can happen in other screens, so the header is updated from bus events
        // instead of on resume; any other event name is ignored.
        loginDisposable = RxBus.listen(RxEvent.EventData::class.java).subscribe { event ->
            when (event.eventName) {
                "login" -> setupHeaderData()
                "logout" -> changeHeader()
            }
        }
        gamePlayedDisposable = RxBus.listen(RxEvent.EventGamePlayed::class.java).subscribe {event ->
            isGamePlayed = event.isPlayed
        }
        PushHelper.registerUser(this)
        PushHelper.registerManualUpdate(this)
        setUpAdView()
    }

    private fun setUpAdView(){
        val adRequest: AdRequest = AdRequest.Builder().build()
        findViewById<com.google.android.gms.ads.AdView>(R.id.adView).loadAd(adRequest)
        // Every callback only logs through Timber, so the ad's state never changes what the screen
        // shows.
        findViewById<com.google.android.gms.ads.AdView>(R.id.adView).adListener = object: AdListener(){
            override fun onAdFailedToLoad(p0: Int) {
                super.onAdFailedToLoad(p0)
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

    private fun findViews(){
        val view = findViewById<NavigationView>(R.id.nav_view)
        // The first header view of the drawer holds the profile picture, the name, the email and
        // the login button.
        val headerView = view.getHeaderView(0)
        ivProfile = headerView.findViewById(R.id.ivProfile)
        tvName = headerView.findViewById(R.id.tvName)
        tvEmail = headerView.findViewById(R.id.tvEmail)
        btnLogin = headerView.findViewById(R.id.btnLogin)
        btnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isInFlow is passed as false, the same value openSignInActivity uses when the
                // user is signed out.
                val intent = Intent(this@MainActivity, SignInActivity::class.java)
                intent.putExtra("isInFlow", false)
                startActivity(intent)
                mDrawerLayout.closeDrawer(GravityCompat.START)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Refetches only after a game-played event, so returning from other screens does not
        // reload the home data.
        if (isGamePlayed) {
            getHomeDataFromServer()
        }
    }

    /**
     * Returns the header to its signed-out state. The name and email become INVISIBLE, so they
     * still take up space, while the picture becomes GONE, and both avatars go back to the
     * placeholder icon.
     */
    private fun changeHeader(){
        btnLogin.visibility = View.VISIBLE
        ivProfile.visibility = View.GONE
        tvName.visibility = View.INVISIBLE
        tvEmail.visibility = View.INVISIBLE
        tvName.text = ""
        tvEmail.text = ""
        ivProfile.setImageResource(R.drawable.ic_person_24dp)
        findViewById<CircleImageView>(R.id.ivImage).setImageResource(R.drawable.ic_person_24dp)
    }

    /**
     * Reads the stored profile values, where a missing key gives null. A null or empty photo hides
     * the picture (GONE), and an empty name or email hides that text but keeps its space
     * (INVISIBLE).
     */
    private fun setupHeaderData() {
        btnLogin.visibility = View.GONE
        val sharedPreferences = SharedPrefsHelper.customPrefs(this, "MY_PREFS")
        val photo: String? = sharedPreferences["photo", null]
        val name: String? = sharedPreferences["name", null]
        val email: String? = sharedPreferences["email", null]
        ivProfile.visibility = if (photo.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvName.visibility = if (name.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        tvEmail.visibility = if (email.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        // The drawer picture is loaded even when photo is null, but the toolbar avatar is changed
        // only when a photo exists, so otherwise it keeps whatever image it had.
        Glide.with(this).load(photo).centerCrop().into(ivProfile)
        tvName.text = name
        tvEmail.text = email
        if (!photo.isNullOrEmpty()) {
            Glide.with(this).load(photo).centerCrop().into(findViewById<CircleImageView>(R.id.ivImage))
        }
    }

    /**
     * A signed-in user gets the profile screen; anyone else gets sign-in.
     */
    private fun openSignInActivity() {
        if (AppState.isLoggedIn) {
            startActivity(Intent(this, ProfileActivity::class.java))
        } else {
            val signInActivityIntent = Intent(this, SignInActivity::class.java)
            signInActivityIntent.putExtra("isInFlow", false)
            startActivity(signInActivityIntent)
        }
    }

    private fun getHomeDataFromServer() {
        // When there is no network, the method returns without clearing isGamePlayed, so the next
        // onResume tries again.
        if (!NetworkUtils.isNetworkConnected(this)){
            showMessage(R.string.connection_error)
            return
        }
        showLoading()
        val simOperator = CommonUtils.getSimDetails(this)
        val homeRequest = HomeRequest(
                aId = CommonUtils.getAndroidId(this),
                devName = Build.MODEL,
                andVCatName = Build.VERSION.SDK_INT.toString(),
                andVerCode = "1.7",
                andVerZip = "8",
                phoneBrand = Build.MANUFACTURER,
                countryCode = if (simOperator.isNotEmpty()) simOperator.substring(0, 3) else "",
                mobileCode = if (simOperator.isNotEmpty()) simOperator.substring(3) else "")
        // The call is stored before it is enqueued, so onDestroy can cancel it while it is still
        // running.
        homeResponseCall = WebServiceManager.homeData(homeRequest)!!
        homeResponseCall.enqueue(object : Callback<HomeResponse> {
            override fun onResponse(call: Call<HomeResponse>, response: Response<HomeResponse>?) {
                try {
                    // The loading indicator is hidden only for a live call; the rest of the
                    // handling still runs.
                    if (!call.isCanceled){
                        hideLoading()
                    }
                    isGamePlayed = false
                    if (response != null && response.isSuccessful) {
                        // A successful reply with no body throws here, and the catch below turns
                        // that into the generic error, the same as any other exception while the
                        // UI is filled.
                        val responseObj = response.body() ?: throw NullPointerException()
                        // status false means the server answered but refused, and its own message
                        // is shown instead of a generic error.
                        if (responseObj.status) {
                            setUpCarouselView(responseObj.banners)
                            // The title and row are only made visible here, never hidden, so an
                            // empty list in a later response leaves the earlier rows on screen.
                            if (!responseObj.topgames.isNullOrEmpty()) {
                                findViewById<TextView>(R.id.tvTopTitle).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rv_top_games).visibility = View.VISIBLE
                                mTopGamesAdapter.setTopGamesData(responseObj.topgames)
                            }

                            if (!responseObj.recentplayed.isNullOrEmpty()) {
                                findViewById<TextView>(R.id.tvRecentTitle).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rv_recently_played).visibility = View.VISIBLE
                                mRecentlyPlayedAdapter.setTopGamesData(responseObj.recentplayed)
                            }
                            loadSectionWiseGames(responseObj.categoriseGamelist)
                        } else {
                            showMessage(responseObj.message)
                        }
                    } else {
                        onError(R.string.some_error)
                    }
                } catch (e: Exception) {
                    onError(R.string.some_error)
                }
            }

            override fun onFailure(call: Call<HomeResponse>, t: Throwable?) {
                // A cancelled call shows no error and leaves the indicator alone, but the flag is
                // still cleared.
                if (!call.isCanceled){
                    hideLoading()
                    onError(R.string.api_retry_error)
                }
                isGamePlayed = false
            }
        })
    }

    /**
     * Clears all sections, then adds one GameSection per category in server order, so each
     * response replaces the grid instead of adding to it.
     */
    private fun loadSectionWiseGames(categoriseGamelist: List<CategoriseGamelist>) {
        sectionAdapter.removeAllSections()
        for (gameSection in categoriseGamelist) {
            sectionAdapter.addSection(GameSection(this@MainActivity, gameSection, gameSection.gameList))
            sectionAdapter.notifyDataSetChanged()
        }
    }

    private fun setupGamesList() {
        // The grid has two spans. A header takes both, so it fills a row, while each game takes
        // one: a header with three games gives a full-width header row, a row of two games, then a
        // row with one.
        val firstLayoutManager = GridLayoutManager(this, 2)
        firstLayoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                if (sectionAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER){
                    return 2
                }
                return 1
            }
        }
        findViewById<RecyclerView>(R.id.rv_games).layoutManager = firstLayoutManager
        findViewById<RecyclerView>(R.id.rv_games).adapter = sectionAdapter
        // Nested scrolling is turned off for this list and both horizontal rows, so they scroll
        // together with the page around them.
        findViewById<RecyclerView>(R.id.rv_games).isNestedScrollingEnabled = false
    }

    private fun setupTopGamesList() {
        findViewById<RecyclerView>(R.id.rv_top_games).layoutManager = LinearLayoutManager(this,
                RecyclerView.HORIZONTAL,
                false)
        mTopGamesAdapter = TopGamesAdapter(this,
                mTopList)
        findViewById<RecyclerView>(R.id.rv_top_games).adapter = mTopGamesAdapter
        findViewById<RecyclerView>(R.id.rv_top_games).isNestedScrollingEnabled = false
    }

    private fun setupRecentlyPlayedList() {
        findViewById<RecyclerView>(R.id.rv_recently_played).layoutManager = LinearLayoutManager(this,
                RecyclerView.HORIZONTAL,
                false)
        mRecentlyPlayedAdapter = RecentlyPlayedAdapter(this,
                mRecentlyList)
        findViewById<RecyclerView>(R.id.rv_recently_played).adapter = mRecentlyPlayedAdapter
        findViewById<RecyclerView>(R.id.rv_recently_played).isNestedScrollingEnabled = false
    }

    private fun setUpCarouselView(banners: List<Banner>) {
        mBannerList = banners
        // Centers the page indicator along the bottom edge of the carousel.
        findViewById<CarouselView>(R.id.carouselView).setIndicatorGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        findViewById<CarouselView>(R.id.carouselView).setViewListener(object: ViewListener {
            // A new page view is inflated for every call and filled from mBannerList at that
            // position.
            override fun setViewForPosition(position: Int): View? {
                //init view with custom layout
                val customView: View = layoutInflater.inflate(R.layout.carausel_item, null)
                //bind value of item
                val ivImageView = customView.findViewById<ImageView>(R.id.carouselItem)
                Glide.with(this@MainActivity).load(mBannerList[position].bannerImage)
                        .centerCrop()
                        .into(ivImageView)
                customView.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The click logs the banner title as an event, then opens the game details
                        // with the banner's category id, game id and title.
                        val event = HashMap<String, String>()
                        event.put("banner_name", mBannerList[position].bannerTitle)
                        PAgent.onEvent("event_banner_open", event)
                        PAgent.flush()
                        val intent = Intent(this@MainActivity, GameDetailsActivity::class.java)
                        intent.putExtra("category_id", mBannerList[position].catId)
                        intent.putExtra("item_id", mBannerList[position].gameid)
                        intent.putExtra("item_name", mBannerList[position].bannerTitle)
                        startActivity(intent)
                    }

                })
                return customView
            }
        })
        // Set after the listener, so the carousel builds exactly one page per banner; an empty
        // list gives zero pages.
        findViewById<CarouselView>(R.id.carouselView).pageCount = mBannerList.size
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // An open drawer takes the back press and closes, instead of leaving the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_about_us -> startWebActivity("http://app.games-portal.example/portalapp/allinone/aboutus.php", R.string.about_us)
            R.id.nav_contact_us -> startWebActivity("http://app.games-portal.example/portalapp/allinone/help.php", R.string.contact_us)
            R.id.nav_privacy -> startWebActivity("http://app.games-portal.example/portalapp/allinone/privacy.php", R.string.privacy_policy)
            R.id.nav_share -> shareApp()
        }
        // Every selection closes the drawer and returns true, including ids not listed above,
        // which do nothing else.
        mDrawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Sends a plain-text message holding the app's store page through whatever app the user picks
     * from the system chooser.
     */
    private fun shareApp() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" +
                "com.garvevio.freegames")
        shareIntent.type = "text/plain"
        startActivity(shareIntent)
    }

    /**
     * The title is turned into text here, so the web screen receives a string and not a resource
     * id.
     */
    private fun startWebActivity(url: String, title: Int) {
        val aboutIntent = Intent(this@MainActivity, WebPagesActivity::class.java)
        aboutIntent.putExtra("web_url", url)
        aboutIntent.putExtra("web_title", getString(title))
        startActivity(aboutIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A home request still in flight is cancelled, and its callback then shows nothing.
        if (::homeResponseCall.isInitialized) {
            homeResponseCall.cancel()
        }
        // Each subscription is disposed only if it is still active, which keeps the RxBus
        // listeners from holding this destroyed activity.
        if (!loginDisposable.isDisposed){
            loginDisposable.dispose()
        }
        if (!gamePlayedDisposable.isDisposed){
            gamePlayedDisposable.dispose()
        }
    }
}
