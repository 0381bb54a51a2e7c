/*
 * Binds a list of GamesModel to item_game rows, each with a title and a Glide-loaded image. Clicks
 * go through the open onItemClick, which subclasses override. Its default calls openGameDetails,
 * the shared launcher that GameSection also uses. GameSection reuses GameViewHolder for its own
 * rows.
 */
package com.garvevio.freegames.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.garvevio.freegames.R
import com.garvevio.freegames.ui.GameDetailsActivity
import com.garvevio.freegames.web.response.GamesModel

/**
 * A row of games, each an image and a title; a click opens the game's details.
 */
open class TopGamesAdapter(private val context: Context, private var list: List<GamesModel>)
    : RecyclerView.Adapter<TopGamesAdapter.GameViewHolder>() {

    fun setTopGamesData(list: List<GamesModel>) {
        this.list = list
        // The list is kept by reference, not copied. notifyDataSetChanged then redraws every row
        // at once.
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GameViewHolder(parent)

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        val game = list[position]
        holder.bind(game)
        // The listener is set again on every bind because holders are recycled. The captured game
        // is the one bound at this position.
        holder.itemView.setOnClickListener { onItemClick(game) }
    }

    open fun onItemClick(game: GamesModel) {
        openGameDetails(context, game)
    }

    class GameViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_game, parent, false)) {

        fun bind(game: GamesModel) {
            itemView.findViewById<TextView>(R.id.tvGameTitle).text = game.title
            // centerCrop fills the image view and trims its edges. Glide.with ties the load to the
            // item view's context.
            Glide.with(itemView.context).load(game.image).centerCrop().into(itemView.findViewById<ImageView>(R.id.ivGame))
        }
    }
}

/** The recently played row works as the top games row does. */
typealias RecentlyPlayedAdapter = TopGamesAdapter

fun openGameDetails(context: Context, game: GamesModel) {
    val intent = Intent(context, GameDetailsActivity::class.java)
    // GameDetailsActivity gets these three String extras, and the tests check the same keys.
    intent.putExtra("category_id", game.catId)
    intent.putExtra("item_id", game.gameId)
    intent.putExtra("item_name", game.title)
    context.startActivity(intent)
}
