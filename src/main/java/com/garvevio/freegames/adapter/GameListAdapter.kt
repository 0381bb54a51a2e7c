/*
 * Adapter for a category's game list that reuses TopGamesAdapter's rows and clicks, with
 * setGameList to replace the data.
 */
package com.garvevio.freegames.adapter

import android.content.Context
import com.garvevio.freegames.web.response.GamesModel

class GameListAdapter(context: Context, list: List<GamesModel>) : TopGamesAdapter(context, list) {

    fun setGameList(list: List<GamesModel>) = setTopGamesData(list)
}
