// Replacement for CarouselView (com.synnapps.carouselview, not served here): pages on the support
// library's ViewPager, each made by the ViewListener, with a row of dots showing the current page.
package com.synnapps.carouselview

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

interface ViewListener {
    fun setViewForPosition(position: Int): View?
}

/**
 * Pages change only when swiped; the library's CarouselView also advances them on a timer by
 * default.
 */
class CarouselView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val viewPager = ViewPager(context)
    private val indicator = TextView(context)
    private var viewListener: ViewListener? = null

    var pageCount = 0
        set(value) {
            field = value
            viewPager.adapter = object : PagerAdapter() {
                override fun getCount() = value

                override fun isViewFromObject(view: View, item: Any) = view === item

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val page = viewListener!!.setViewForPosition(position)!!
                    container.addView(page)
                    return page
                }

                override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                    container.removeView(item as View)
                }
            }
            showPage(0)
        }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPage(position)
        })
    }

    fun setViewListener(listener: ViewListener) {
        viewListener = listener
    }

    fun setIndicatorGravity(gravity: Int) {
        indicator.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity)
    }

    private fun showPage(position: Int) {
        indicator.text = (0 until pageCount).joinToString(" ") { if (it == position) "●" else "○" }
    }
}
