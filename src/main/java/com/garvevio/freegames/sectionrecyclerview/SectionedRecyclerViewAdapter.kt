/*
 * Flattens an ordered list of Sections into one RecyclerView list, each section taking its header
 * position and then its items. locate maps a flat position back to a section and an index. Every
 * override uses it to pick the section, so item counts must not change without a redraw.
 */
package com.garvevio.freegames.sectionrecyclerview

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * A list made of sections, one after the other; each position is counted, typed and bound by the
 * section that holds it.
 */
class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val sections = ArrayList<Section>()

    /**
     * Neither addSection nor removeAllSections tells the RecyclerView about the change, so the
     * caller must call notifyDataSetChanged.
     */
    fun addSection(section: Section) {
        sections.add(section)
    }

    fun removeAllSections() {
        sections.clear()
    }

    /** The index of the section holding [position], and the item's place in it (-1: the header). */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        for ((index, section) in sections.withIndex()) {
            // Example with sections of 3 and 2 items: position 5 fails 5 <= 3, so start becomes 4.
            // It then passes 5 <= 6 and gives (1, 0), the second section's first item.
            if (position <= start + section.contentItemsTotal) {
                return Pair(index, position - start - 1)
            }
            start += section.contentItemsTotal + 1
        }
        // Reached for positions past the last section, and for every position when there are no
        // sections.
        throw IndexOutOfBoundsException("Invalid position $position")
    }

    /** VIEW_TYPE_HEADER or VIEW_TYPE_ITEM. */
    fun getSectionItemViewType(position: Int) =
            if (locate(position).second < 0) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM

    override fun getItemCount() = sections.sumOf { it.contentItemsTotal + 1 }

    // Each section makes its own views: the type names the section as well.
    override fun getItemViewType(position: Int) = locate(position).first * 2 + getSectionItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Reverses getItemViewType's encoding. For type 3, the section is 3 / 2 = 1, and 3 % 2 = 1
        // means an item.
        val section = sections[viewType / 2]
        return if (viewType % 2 == VIEW_TYPE_HEADER) section.getHeaderViewHolder(parent) else section.getItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (index, item) = locate(position)
        if (item < 0) {
            sections[index].onBindHeaderViewHolder(holder)
        } else {
            sections[index].onBindItemViewHolder(holder, item)
        }
    }

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1
    }
}
