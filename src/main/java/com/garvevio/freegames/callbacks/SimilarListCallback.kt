/*
 * Receives the clicked similar game's category id, game id and title.
 */
package com.garvevio.freegames.callbacks

interface SimilarListCallback {
    fun onItemClick(catId: String, gameId: String, title: String)
}
