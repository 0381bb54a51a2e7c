/*
 * The contract each section implements: it builds and binds its own views. Item positions start at
 * 0 within the section, and the header is always there, even when the section has no items.
 */
package com.garvevio.freegames.sectionrecyclerview

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/** A part of a SectionedRecyclerViewAdapter: a header, then contentItemsTotal items. */
abstract class Section {

    abstract val contentItemsTotal: Int

    abstract fun getHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun getItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder)

    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)
}
