/*
 * Shows one category of purchased albums in a two-column grid and pages through them from the
 * album service. newInstance stores a level and tab position, and onCreate reads them back.
 * onResume starts refresh, which loads page 1 and replaces the list. The scroll listener then
 * calls loadMore to append later pages. Both requests share currentPage, isLoading and hasMore:
 * loadMore waits while a request runs and stops once a short or empty page arrives. A click on an
 * album opens its link, the audio screen or the video player.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.content.Intent
import android.view.View
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.router.Router
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity
import com.lorvevia.ergedd.ui.phone.adapter.HomeAlbumListAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumClickListener
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.view.recyclerview.widget.GridSpacingItemDecoration
import com.brironix.ergedd.api.ApiFactory
import com.brironix.ergedd.api.service.AlbumService

class PurchasedChildFragment : UIBaseFragment() {

    private var recyclerView: androidx.recyclerview.widget.RecyclerView? = null
    private var adapter: HomeAlbumListAdapter? = null
    private var level: String? = null
    /**
     * Index of this tab in the pager. While it is -1, refresh and loadMore return at once; at 0
     * the request sends an empty user type instead of the level.
     */
    private var position: Int = -1
    private var albums: ArrayList<Album>? = null
    /**
     * Only a successful refresh sets this, so after a failure the next visible resume tries page 1
     * again.
     */
    private var isLoaded = false
    /**
     * One-based number of the last page requested. loadMore advances it before sending and moves
     * it back on failure.
     */
    private var currentPage = 1
    private var isLoading = false
    private var hasMore = true
    private val pageSize = 20

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        level = arguments?.getString(PARAMS_LEVEL)
        // Bundle.getInt gives 0 for a missing key, so -1 results only when there is no arguments
        // bundle at all.
        position = arguments?.getInt(PARAMS_POSITION) ?: -1
    }

    override fun onResume() {
        super.onResume()
        // Loads once, on the first resume while visible with a level; later resumes keep the list
        // already shown.
        if (isFragmentVisible && !isLoaded && !level.isNullOrEmpty()) {
            refresh()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_purchased_child
    }

    override fun initView(contentView: View) {
        recyclerView = contentView.findViewById(R.id.recycler_view)
        val layoutManager = androidx.recyclerview.widget.GridLayoutManager(requireContext(), 2)
        // Items whose view type is 1 span both columns as a full-width row; others take one
        // column. Until the adapter is attached, every position takes one column.
        layoutManager.spanSizeLookup = object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = recyclerView?.adapter as? HomeAlbumListAdapter ?: return 1
                return if (adapter.getItemViewType(position) == 1) 2 else 1
            }
        }
        recyclerView?.layoutManager = layoutManager
        // Gaps of 13dp between columns and 10dp between rows, converted to pixels for the
        // decoration.
        val horizontalSpacing = DeviceUtils.dip2px(requireContext(), 13f)
        val verticalSpacing = DeviceUtils.dip2px(requireContext(), 10f)
        recyclerView?.addItemDecoration(GridSpacingItemDecoration(2, horizontalSpacing, verticalSpacing, false))
        adapter = HomeAlbumListAdapter()
            .apply { setShowVipBadge(true) }
        recyclerView?.adapter = adapter
        adapter?.listener = AlbumClickListener { v, obj, position, type ->
            onItemClick(v, obj, position, type)
        }
        
        // 添加滚动监听，实现加载更多
        recyclerView?.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as? androidx.recyclerview.widget.GridLayoutManager
                if (layoutManager != null && !isLoading && hasMore) {
                    val totalItemCount = layoutManager.itemCount
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // 当滚动到距离底部6个item时开始加载更多
                    if (lastVisibleItem >= totalItemCount - 6) {
                        loadMore()
                    }
                }
            }
        })
    }

    /**
     * A non-empty link always wins. Otherwise album type 2 opens AudiosActivity with the album
     * under "KEY_ALBUM", and any other type goes to the video player.
     */
    private fun onItemClick(v: View?, album: Album, position: Int, type: Int) {
        if (album.link.isNotEmpty()) {
            Router.navigate(album.link, album.name)
        } else {
            if (album.type == 2) {
                val context = requireContext()
                val intent = Intent(requireContext(), AudiosActivity::class.java).apply {
                    putExtra("KEY_ALBUM", album)
                }
                context.startActivity(intent)
            } else {
                VideoPlayerActivityV5.start(requireContext(), album)
            }
        }
    }

    override fun initData() {
        // 数据加载在 onResume 中处理，这里保持空实现
    }

    override fun refresh() {
        if (level.isNullOrEmpty() || position == -1) {
            return
        }
        // 重置状态
        currentPage = 1
        hasMore = true
        // Set before the request so the scroll listener's loadMore does nothing until page 1 has
        // answered.
        isLoading = true
        // hide footer loading while refreshing
        adapter?.setFooterVisible(false)
        val service = ApiFactory.create(AlbumService::class.java)
        // Tab 0 sends an empty user type; every other tab sends its level, or an empty string if
        // the level is null.
        val userType = if (position == 0) "" else level ?: ""
        service.getPurchasedAlbums(userType, currentPage, pageSize).enqueue(object : com.lorvevia.ergedd.api.BaseApiListener<List<Album>?>() {
            override fun onApiSuccess(result: List<Album>?) {
                handleAlbums(result)
            }

            private fun handleAlbums(result: List<Album>?) {
                isLoading = false
                isLoaded = true
                val list = result ?: emptyList()
                // A fresh mutable copy, so loadMore can append later pages to it.
                albums = ArrayList(list)
                adapter?.replaceAlbums(albums ?: ArrayList())
                
                // 如果返回的数据量少于 pageSize，说明已经没有更多了
                if (list.size < pageSize) {
                    // A full page of 20 keeps paging on even if nothing follows. The next loadMore
                    // then gets an empty page, which stops it.
                    hasMore = false
                    adapter?.setFooterVisible(true)
                }
            }

            override fun onApiFailure(message: ApiErrorMessage?) {
                isLoading = false
                // A failed refresh empties the list and stops paging until the next refresh, so
                // no later page is asked for in place of page 1.
                hasMore = false
                albums = ArrayList()
                adapter?.replaceAlbums(ArrayList())
            }
        })
    }

    private fun loadMore() {
        if (isLoading || !hasMore) {
            return
        }
        if (position == -1) {
            return
        }
        isLoading = true
        // Advanced before sending. If the request fails, it is moved back and hasMore stays true,
        // so the next scroll asks for the same page again.
        currentPage++
        
        val service = ApiFactory.create(AlbumService::class.java)
        val userType = if (position == 0) "" else level ?: ""
        service.getPurchasedAlbums(userType, currentPage, pageSize).enqueue(object : com.lorvevia.ergedd.api.BaseApiListener<List<Album>?>() {
            override fun onApiSuccess(result: List<Album>?) {
                handleMore(result)
            }

            private fun handleMore(result: List<Album>?) {
                isLoading = false
                val list = result ?: emptyList()
                
                if (list.isNotEmpty()) {
                    // 使用 addAll 方式添加到列表
                    albums?.addAll(list)
                    // The adapter gets the whole accumulated list, not just the new page. If
                    // albums is still null because no refresh succeeded, the new page is dropped
                    // and the adapter gets an empty list.
                    adapter?.replaceAlbums(albums ?: ArrayList())
                    
                    // 如果返回的数据量少于 pageSize，说明已经没有更多了
                    if (list.size < pageSize) {
                        hasMore = false
                        adapter?.setFooterVisible(true)
                    }
                } else {
                    // An empty page stops paging and shows the footer without changing the list.
                    hasMore = false
                    adapter?.setFooterVisible(true)
                }
            }

            override fun onApiFailure(message: ApiErrorMessage?) {
                isLoading = false
                currentPage-- // 加载失败时回退页码
            }
        })
    }

    companion object {
        private const val PARAMS_LEVEL = "params_level"
        private const val PARAMS_POSITION = "params_position"
        /**
         * Both values go into the arguments bundle, so they survive recreation of the fragment and
         * are read back in onCreate.
         */
        fun newInstance(level: String, position: Int): PurchasedChildFragment {
            return PurchasedChildFragment().apply {
                arguments = android.os.Bundle().apply {
                    putString(PARAMS_LEVEL, level)
                    putInt(PARAMS_POSITION, position)
                }
            }
        }
    }
}
