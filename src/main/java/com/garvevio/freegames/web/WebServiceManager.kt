/*
 * Singleton that builds the Retrofit WebService for the current base URL and passes each API call
 * on to it. Changing baseUrl rebuilds the service, so later calls go to the new address. Call
 * objects that already exist keep the old one.
 */
package com.garvevio.freegames.web

import com.garvevio.freegames.web.request.GameDetailsRequest
import com.garvevio.freegames.web.request.GameListRequest
import com.garvevio.freegames.web.request.HomeRequest
import com.garvevio.freegames.web.request.PlayGameRequest
import com.garvevio.freegames.web.request.SignInRequest
import com.garvevio.freegames.web.response.GameDetailsResponse
import com.garvevio.freegames.web.response.GameListResponse
import com.garvevio.freegames.web.response.HomeResponse
import com.garvevio.freegames.web.response.PlayGameResponse
import com.garvevio.freegames.web.response.SignInResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object WebServiceManager {

    /** The portal's address, a setting: the start and the tests point it at the portal replacement. */
    var baseUrl = "http://app.games-portal.example/portalapp/allinone/"
        set(value) {
            field = value
            // Retrofit requires the base URL to end with a slash; otherwise build throws
            // IllegalArgumentException.
            service = create()
        }

    /**
     * This is declared after baseUrl so its initializer reads a URL that is already set. An
     * initializer does not run the setter.
     */
    private var service = create()

    private fun create(): WebService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebService::class.java)

    /**
     * Each forwarder reads service at call time, so it always uses the latest baseUrl.
     */
    fun homeData(request: HomeRequest): Call<HomeResponse>? = service.homeData(request)

    fun gameList(request: GameListRequest): Call<GameListResponse>? = service.gameList(request)

    fun gameDetails(request: GameDetailsRequest): Call<GameDetailsResponse>? = service.gameDetails(request)

    fun playGame(request: PlayGameRequest): Call<PlayGameResponse>? = service.playGame(request)

    fun signIn(request: SignInRequest): Call<SignInResponse>? = service.signIn(request)
}
