/*
 * Retrofit interface for the portal API. Each method POSTs its request, turned into JSON by the
 * Gson converter, to a path relative to the base URL. It returns an unexecuted Call, which the
 * caller must enqueue or execute.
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
import retrofit2.http.Body
import retrofit2.http.POST

/** The portal's API: each request is POSTed as JSON. */
interface WebService {

    /**
     * With no leading slash, each path resolves under the base URL's own path, so a base ending in
     * missing/ requests missing/home.php.
     */
    @POST("home.php")
    fun homeData(@Body request: HomeRequest): Call<HomeResponse>

    @POST("gamelist.php")
    fun gameList(@Body request: GameListRequest): Call<GameListResponse>

    @POST("gamedetails.php")
    fun gameDetails(@Body request: GameDetailsRequest): Call<GameDetailsResponse>

    @POST("playgame.php")
    fun playGame(@Body request: PlayGameRequest): Call<PlayGameResponse>

    @POST("signin.php")
    fun signIn(@Body request: SignInRequest): Call<SignInResponse>
}
