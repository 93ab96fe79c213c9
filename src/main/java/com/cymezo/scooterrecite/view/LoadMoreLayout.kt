package com.cymezo.scooterrecite.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds a list that loads its next page when scrolled to the end (the paging part of a
 * SmartRefreshLayout, whose library builds on the old support library and does not load here).
 * The load-more listener runs once per page until [finishLoadMore]; [refresh] runs the refresh
 * listener.
 */
class LoadMoreLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var onRefresh: (() -> Unit)? = null
    private var onLoadMore: (() -> Unit)? = null
    private var loadingMore = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) loadMore()
        }
    }

    override fun onViewAdded(child: android.view.View?) {
        super.onViewAdded(child)
        (child as? RecyclerView)?.addOnScrollListener(scrollListener)
    }

    fun setOnRefreshListener(listener: () -> Unit) {
        onRefresh = listener
    }

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMore = listener
    }

    /** Asks for the next page, unless one is already on its way. */
    fun loadMore() {
        if (loadingMore) return
        loadingMore = true
        onLoadMore?.invoke()
    }

    fun refresh() {
        onRefresh?.invoke()
    }

    fun finishLoadMore() {
        loadingMore = false
    }

    fun finishRefresh() {
    }
}
