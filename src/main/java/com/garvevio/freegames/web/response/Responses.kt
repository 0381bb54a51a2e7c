/*
 * Response models filled by Gson, which matches JSON keys to these property names exactly.
 * Lowercase names such as topgames, recentplayed and gameid must stay as they are.
 */
package com.garvevio.freegames.web.response

/** Every reply: status false carries the portal's message for the user. */
open class BaseResponse(val status: Boolean, val message: String)

/**
 * Play and sign-in replies carry only status and message.
 */
typealias PlayGameResponse = BaseResponse
typealias SignInResponse = BaseResponse

class HomeResponse(status: Boolean, message: String, val banners: List<Banner>, val topgames: List<Topgame>,
                   val recentplayed: List<Recentplayed>, val categoriseGamelist: List<CategoriseGamelist>)
    : BaseResponse(status, message)

class Banner(val bannerImage: String, val bannerTitle: String, val catId: String, val gameid: String)

/** A game in a row or grid. */
class GamesModel(val catId: String, val gameId: String, val title: String, val image: String)

/**
 * These aliases keep the API's list names while all of them share one GamesModel shape.
 */
typealias Topgame = GamesModel
typealias Recentplayed = GamesModel
typealias SimilarGamelist = GamesModel

class CategoriseGamelist(val catId: String, val name: String, val gameList: List<GamesModel>)

class GameListResponse(status: Boolean, message: String, val gamesList: List<GamesModel>) : BaseResponse(status, message)

/**
 * A game's details and its similar games arrive in one reply.
 */
class GameDetailsResponse(status: Boolean, message: String, val gameDetail: GameDetail,
                          val similarGamelist: List<SimilarGamelist>) : BaseResponse(status, message)

class GameDetail(val title: String, val banner: String, val description: String, val howtoplay: String,
                 val gameUrl: String)
