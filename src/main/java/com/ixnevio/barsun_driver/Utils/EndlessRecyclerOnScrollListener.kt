package com.ixnevio.barsun_driver.Utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore while the list scrolls down and its last visible row is within
 * visibleThreshold rows of the end. It keeps no loading state: the caller guards repeated calls.
 */
abstract class EndlessRecyclerOnScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val visibleThreshold: Int
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // For example, with 20 items, threshold 5 and last visible position 15: 15 + 5 >= 20, so
        // it loads. dy > 0 skips upward scrolls and calls with no vertical movement.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= layoutManager.itemCount)
            onLoadMore()
    }

    abstract fun onLoadMore()
}
