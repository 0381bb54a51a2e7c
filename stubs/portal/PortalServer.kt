// Replacement for the games portal's server (not to be had here): a small working portal on this
// machine (JDK HttpServer, Gson) over the games in catalog.json. Each reply is computed from the
// request and what the server has recorded: plays (top games, recently played) and sign-ins.
package portal

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

data class Category(val catId: String, val name: String)

data class Game(val catId: String, val gameId: String, val title: String, val image: String, val banner: String,
                val description: String, val howtoplay: String, val gameUrl: String)

data class Banner(val catId: String, val gameid: String, val bannerTitle: String, val bannerImage: String)

class Catalog(val categories: List<Category>, val games: List<Game>, val banners: List<Banner>)

/** Starts on a free port on the loopback address; [url] is the base URL to give the app. */
class PortalServer(catalogFile: File = File("stubs/portal/catalog.json")) {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://${server.address.address.hostAddress}:${server.address.port}/"
    private val catalog = gson.fromJson(catalogFile.readText(), Catalog::class.java)
    // Image and game paths are served from here.
    private val games = catalog.games.map {
        it.copy(image = url + it.image, banner = url + it.banner, gameUrl = if (it.gameUrl.isEmpty()) "" else url + it.gameUrl)
    }
    /** (aId, gameId) of each play, oldest first. */
    private val plays = ArrayList<Pair<String, String>>()
    /** aId to the last sign-in request: an account, or a skip. */
    val users = HashMap<String, JsonObject>()

    init {
        val handlers = mapOf("home.php" to ::home, "gamelist.php" to ::gameList, "gamedetails.php" to ::gameDetails,
                "playgame.php" to ::playGame, "signin.php" to ::signIn)
        for ((path, handler) in handlers) {
            server.createContext("/$path") { exchange -> reply(exchange, handler) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun reply(exchange: HttpExchange, handler: (JsonObject) -> Map<String, Any?>) {
        val request = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        val body = gson.toJson(handler(request)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun JsonObject.text(key: String) = get(key)?.asString ?: ""

    private fun ok(vararg fields: Pair<String, Any?>) = mapOf("status" to true, "message" to "", *fields)

    private fun fail(message: String) = mapOf("status" to false, "message" to message)

    private fun gamesOf(catId: String) = games.filter { it.catId == catId }

    private fun game(gameId: String) = games.find { it.gameId == gameId }

    private fun home(request: JsonObject): Map<String, Any?> {
        val aId = request.text("aId")
        return ok("banners" to catalog.banners.map { it.copy(bannerImage = url + it.bannerImage) },
                "topgames" to games.sortedByDescending { game -> plays.count { it.second == game.gameId } }.take(5),
                "recentplayed" to plays.filter { it.first == aId }.map { it.second }.asReversed().distinct().mapNotNull(::game),
                "categoriseGamelist" to catalog.categories.map {
                    mapOf("catId" to it.catId, "name" to it.name, "gameList" to gamesOf(it.catId))
                })
    }

    private fun gameList(request: JsonObject): Map<String, Any?> {
        val catId = request.text("catId")
        if (catalog.categories.none { it.catId == catId }) return fail("Unknown category $catId")
        return ok("gamesList" to gamesOf(catId))
    }

    private fun gameDetails(request: JsonObject): Map<String, Any?> {
        val game = game(request.text("itemId"))
        if (game == null || game.catId != request.text("catId")) return fail("Unknown game ${request.text("itemId")}")
        return ok("gameDetail" to game, "similarGamelist" to gamesOf(game.catId) - game)
    }

    private fun playGame(request: JsonObject): Map<String, Any?> {
        val gameId = request.text("gameId")
        if (game(gameId) == null) return fail("Unknown game $gameId")
        plays.add(Pair(request.text("aId"), gameId))
        return ok()
    }

    private fun signIn(request: JsonObject): Map<String, Any?> {
        if (request.text("skip") != "Yes" && request.text("socialId").isEmpty()) return fail("Sign in with an account, or skip")
        users[request.text("aId")] = request
        return ok()
    }
}
