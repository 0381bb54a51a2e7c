/*
 * A TopGamesAdapter for similar games that hands each click to a SimilarListCallback instead of
 * opening a new details screen.
 */
package com.garvevio.freegames.adapter

import android.content.Context
import com.garvevio.freegames.callbacks.SimilarListCallback
import com.garvevio.freegames.web.response.GamesModel

/** Similar games: a click goes to the callback, which shows that game in place. */
class SimilarGamesAdapter(context: Context, list: List<GamesModel>) : TopGamesAdapter(context, list) {

    private var callback: SimilarListCallback? = null

    fun setSimilarGamesData(list: List<GamesModel>) = setTopGamesData(list)

    fun setCallback(callback: SimilarListCallback) {
        this.callback = callback
    }

    override fun onItemClick(game: GamesModel) {
        // With no callback set, a click does nothing, because the default details launch is not
        // called.
        callback?.onItemClick(game.catId, game.gameId, game.title)
    }
}
