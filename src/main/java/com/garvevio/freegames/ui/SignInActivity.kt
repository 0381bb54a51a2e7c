/*
 * Signs the user in with Google, or lets them skip, then reports the choice to the backend and
 * records it locally. Tapping the button opens Google's account picker. onActivityResult turns the
 * chosen account into strings, and sendUserInfo posts them with device details; skipping sends the
 * same request with "Yes" and blank fields. When the server reports success, saveAndContinue
 * writes preferences and AppState. It then opens MainActivity or publishes a "login" event and
 * closes, depending on the isInFlow extra read in setUp, which also decides whether the skip menu
 * item shows.
 */
package com.garvevio.freegames.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.garvevio.freegames.R
import com.garvevio.freegames.app.AppState
import com.garvevio.freegames.helper.RxBus
import com.garvevio.freegames.helper.RxEvent
import com.garvevio.freegames.helper.SharedPrefsHelper
import com.garvevio.freegames.helper.SharedPrefsHelper.set
import com.garvevio.freegames.utils.CommonUtils
import com.garvevio.freegames.utils.NetworkUtils
import com.garvevio.freegames.web.WebServiceManager
import com.garvevio.freegames.web.request.SignInRequest
import com.garvevio.freegames.web.response.SignInResponse
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class SignInActivity : BaseActivity() {

    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Assigned only in sendUserInfo, so as a lateinit it holds nothing until the first request is
     * built.
     */
    private lateinit var signInResponseCall: Call<SignInResponse>
    /**
     * Decides whether the skip item is visible and where a successful Google sign-in leads.
     */
    private var isInFlow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)
        setUp()
    }

    override fun setUp() {
        setupGoogleSignIn()
        setupToolbar()
        // A missing extra gives false, which hides skip and makes a successful sign-in finish with
        // an RxBus event instead of opening MainActivity.
        isInFlow = intent.getBooleanExtra("isInFlow", false)
    }

    private fun setupToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.sign_in)
    }

    private fun setupGoogleSignIn() {
        // requestEmail is added so that account.email is filled in for the sign-in request.
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, signInOptions)

        findViewById<SignInButton>(R.id.signInButton).setOnClickListener {
            val signInIntent = googleSignInClient.signInIntent
            // onActivityResult matches this same code, so the two values must change together.
            startActivityForResult(signInIntent, 101)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or non-OK result is dropped without any message to the user.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {

                try {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)

                    // getResult throws ApiException on failure, which is caught below; a null
                    // account does nothing.
                    val account: GoogleSignInAccount? = task.getResult(ApiException::class.java)
                    // Signed in successfully
                    if (account != null) {
                        onLoggedIn(account)
                    }
                } catch (e: ApiException) {
                    Timber.d("signInResult:failed code=%s", e.statusCode)
                    onError(R.string.some_error)
                }

            }
        }
    }

    private fun onLoggedIn(googleSignInAccount: GoogleSignInAccount) {
        Timber.d(googleSignInAccount.displayName)
        Timber.d(googleSignInAccount.email)
        Timber.d(googleSignInAccount.photoUrl.toString())
        Timber.d(googleSignInAccount.id.toString())
        val skip = "No"
        // toString on these nullable fields turns null into the text "null", not an empty string.
        // skip is "No", so saveAndContinue takes the signed-in branch.
        val name = googleSignInAccount.displayName.toString()
        val email = googleSignInAccount.email.toString()
        val photo = googleSignInAccount.photoUrl.toString()
        val socialId = googleSignInAccount.id.toString()
        sendUserInfo(skip, name, email, photo, socialId)
    }

    private fun sendUserInfo(skip: String, name: String, email: String, photo: String, socialId: String) {
        // When offline, nothing is sent and no loading indicator is shown.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showMessage(R.string.connection_error)
            return
        }

        val simDetails = CommonUtils.getSimDetails(this)

        showLoading()

        // Arguments are positional and must follow SignInRequest's constructor order; the third is
        // always empty. simDetails "12345" splits into "123" and "45", and an empty value gives
        // two empty strings.
        signInResponseCall = WebServiceManager.signIn(
            SignInRequest(
                skip,
                email,
                "",
                socialId,
                name,
                photo,
                "com.garvevio.freegames",
                CommonUtils.getAndroidId(this),
                Build.MODEL,
                Build.VERSION.SDK_INT.toString(),
                "1.7",
                "8",
                Build.MANUFACTURER,
                if (simDetails.isNotEmpty()) simDetails.substring(0, 3) else "",
                if (simDetails.isNotEmpty()) simDetails.substring(3) else "")
        )!!

        signInResponseCall.enqueue(object : Callback<SignInResponse?> {
            override fun onResponse(call: Call<SignInResponse?>, response: Response<SignInResponse?>?) {
                try {
                    // The loading indicator is hidden only when the call was not cancelled.
                    if (!call.isCanceled) {
                        hideLoading()
                    }

                    // An HTTP error, a null body or an exception while handling all show the
                    // generic error. A body whose status is false shows the server's own message
                    // instead.
                    if (response != null && response.isSuccessful && response.body() != null) {
                        val baseModel = response.body()
                        if (baseModel!!.status) {
                            // Only these four values are stored; socialId is sent but never saved.
                            saveAndContinue(skip, name, email, photo)
                        } else {
                            showMessage(baseModel.message)
                        }
                    } else {
                        onError(R.string.some_error)
                    }
                } catch (e: Exception) {
                    onError(R.string.some_error)
                }
            }

            override fun onFailure(call: Call<SignInResponse?>, t: Throwable) {
                if (!call.isCanceled) {
                    hideLoading()
                }
                onError(R.string.some_error)
            }
        })
    }


    private fun saveAndContinue(skip: String, name: String, email: String, photo: String) {
        // All sign-in and skip state lives in the "MY_PREFS" file.
        val prefs = SharedPrefsHelper.customPrefs(this, "MY_PREFS")

        // Only the exact string "No" counts as a Google sign-in; any other value is treated as a
        // skip.
        if (skip == "No") {
            prefs["name"] = name
            prefs["email"] = email
            prefs["photo"] = photo
            prefs["logged_in"] = true

            // The values are read back after writing, so AppState.isLoggedIn comes from the stored
            // value rather than the literal true.
            val savedName = prefs.getString("name", null)
            val savedEmail = prefs.getString("email", null)
            val savedPhoto = prefs.getString("photo", null)
            val loggedIn = prefs.getBoolean("logged_in", false)

            Timber.d("Saved name: $savedName")
            Timber.d("Saved emailId: $savedEmail")
            Timber.d("Saved photo: $savedPhoto")
            Timber.d("Saved loginStatus: $loggedIn")

            AppState.isLoggedIn = loggedIn

            if (isInFlow) {
                openMainActivity()
            } else {
                // Outside the flow, whichever screen opened this one learns of the login through
                // the "login" event, since no new MainActivity is started.
                RxBus.publish(RxEvent.EventData("login"))
                finish()
            }
        } else {
            // The skip branch always opens MainActivity. The skip item is only visible when
            // isInFlow is true.
            prefs["skipped"] = true
            val skipped = prefs.getBoolean("skipped", false)
            AppState.skipped = skipped

            openMainActivity()
        }
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_signin, menu)
        val item: MenuItem = menu.findItem(R.id.action_skip)
        // isInFlow has already been set during onCreate, so the menu sees its final value.
        item.isVisible = isInFlow

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item!!.itemId) {
            R.id.action_skip -> {
                // Skipping goes through sendUserInfo, so the server records it, and the skipped
                // flag is only saved after the server replies with status true.
                skip()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun skip() {
        sendUserInfo("Yes", "", "", "", "")
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow acts like back and leaves without signing in or saving anything.
        onBackPressed()
        return true
    }

}
