/*
 * Turns one home-screen category into a Section for SectionedRecyclerViewAdapter. The header shows
 * the category name and starts GameListActivity. Each game row reuses
 * TopGamesAdapter.GameViewHolder and opens the game's details through openGameDetails. The games
 * list is fixed when the section is built, so a changed category needs a new section.
 */
package com.garvevio.freegames.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.garvevio.freegames.R
import com.garvevio.freegames.sectionrecyclerview.Section
import com.garvevio.freegames.ui.GameListActivity
import com.garvevio.freegames.web.response.CategoriseGamelist
import com.garvevio.freegames.web.response.GamesModel

/**
 * One category on the home screen: its name as the header, which opens the category's list, then
 * its games.
 */
class GameSection(private val context: Context, private val category: CategoriseGamelist,
                  private val games: List<GamesModel>) : Section() {

    override val contentItemsTotal get() = games.size

    /**
     * The header layout's root view must be a TextView, because onBindHeaderViewHolder casts
     * itemView to TextView.
     */
    override fun getHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_section_header, parent, false)) {}

    override fun getItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = TopGamesAdapter.GameViewHolder(parent)

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        (holder.itemView as TextView).text = category.name
        holder.itemView.setOnClickListener {
            val intent = Intent(context, GameListActivity::class.java)
            // Uses the same extra keys as openGameDetails for the category and title, but sends no
            // item id.
            intent.putExtra("category_id", category.catId)
            intent.putExtra("item_name", category.name)
            context.startActivity(intent)
        }
    }

    /**
     * The cast holds because getItemViewHolder always builds a GameViewHolder. Here position is
     * the index within this section, not within the whole list.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TopGamesAdapter.GameViewHolder).bind(games[position])
        holder.itemView.setOnClickListener { openGameDetails(context, games[position]) }
    }
}
