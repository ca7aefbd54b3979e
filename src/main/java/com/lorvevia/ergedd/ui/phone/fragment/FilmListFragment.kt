/*
 * Loads the filter options once, shows them through CategoryAdapter, then requests the albums that
 * match the current choices and shows them through CategoryAlbumAdapter. The fields page, loading,
 * noMore and optionsLoaded tie the calls together. lazyLoad fetches options only until they
 * arrive. Every filter tap and retry restarts at page 1 with loadAlbums(true), and reaching the
 * bottom of the list appends the next page with loadAlbums(false). showLoading, showContent and
 * showError switch between the spinner, the list and the error view, and a tapped album opens the
 * audio or video screen according to its type.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brironix.ergedd.api.ApiFactory
import com.brironix.ergedd.api.service.LearningApiService
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.CategoryData
import com.lorvevia.ergedd.data.OptionData
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity
import com.lorvevia.ergedd.ui.phone.adapter.CategoryAdapter
import com.lorvevia.ergedd.ui.phone.adapter.CategoryAlbumAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.view.CommonTextView

/**
 * The film list: filter rows from the server's filter options (one option chosen per row) over
 * the albums that match them, paged as the list scrolls to its end. It is the main screen's film
 * tab, and the album list of one category inside VideoAlbumActivity (arguments KEY_CATEGORY_ID and
 * KEY_TAB_ID narrow the albums to that category).
 */
class FilmListFragment : UIBaseFragment() {

    companion object {
        const val KEY_CATEGORY_ID = "category_id"
        const val KEY_TAB_ID = "tab_id"
        /**
         * Sent as limit; a reply shorter than this is taken as the last page.
         */
        private const val PAGE_SIZE = 20

        @JvmStatic
        fun newInstance(categoryId: Int, tabId: Int): FilmListFragment {
            val fragment = FilmListFragment()
            val args = Bundle()
            args.putInt(KEY_CATEGORY_ID, categoryId)
            args.putInt(KEY_TAB_ID, tabId)
            fragment.arguments = args
            return fragment
        }
    }

    private val categoryAdapter = CategoryAdapter()
    private val albumAdapter = CategoryAlbumAdapter()
    private var albumRecycler: RecyclerView? = null
    private var loadingBar: ProgressBar? = null
    private var errorLayout: LinearLayout? = null
    private var errorImage: ImageView? = null
    private var errorText: CommonTextView? = null

    /**
     * The next page to request. It is reset to 1 on refresh and advanced after each successful
     * reply.
     */
    private var page = 1
    /**
     * Set while an album request is in flight. The scroll listener checks it so that the bottom
     * edge does not fire a second page request.
     */
    private var loading = false
    /**
     * Set once a reply holds fewer than PAGE_SIZE albums. It stops further paging until a refresh
     * clears it.
     */
    private var noMore = false
    /**
     * Becomes true on the first options reply. After that, lazyLoad skips the options call and
     * only reloads albums.
     */
    private var optionsLoaded = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_film_list
    }

    override fun initView(contentView: View) {
        val filterRecycler = contentView.findViewById<RecyclerView>(R.id.rcy_filter)
        filterRecycler.layoutManager = LinearLayoutManager(requireContext())
        filterRecycler.adapter = categoryAdapter
        categoryAdapter.listener = object : ItemClickListener {
            override fun onItemClick(view: View?, data: Any?, position: Int, index: Int) {
                // The option's row already carries the new selection; the albums start again.
                loadAlbums(true)
            }
        }

        albumRecycler = contentView.findViewById(R.id.rcy_film)
        albumRecycler?.layoutManager = LinearLayoutManager(requireContext())
        albumRecycler?.adapter = albumAdapter
        albumAdapter.listener = object : AlbumClickListener {
            override fun onItemClick(view: View?, data: Album, position: Int, index: Int) {
                openAlbum(data)
            }
        }
        albumRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) returning false means the list cannot move further down.
                // The itemCount > 0 check keeps an empty list from paging, since the first page
                // comes from lazyLoad.
                if (!recyclerView.canScrollVertically(1) && !loading && !noMore && albumAdapter.itemCount > 0) {
                    loadAlbums(false)
                }
            }
        })

        loadingBar = contentView.findViewById(R.id.pbar_network_error_loading)
        errorLayout = contentView.findViewById(R.id.img_network_error_layout)
        errorImage = contentView.findViewById(R.id.img_network_error_default)
        errorText = contentView.findViewById(R.id.text_network_error)
        // Tapping the error view retries through lazyLoad. That refetches the options if they
        // never arrived, and otherwise loads only the first album page.
        errorLayout?.setOnClickListener { lazyLoad() }
    }

    /**
     * The first time the list is shown, and again when the error view is tapped.
     */
    override fun lazyLoad() {
        if (optionsLoaded) {
            loadAlbums(true)
            return
        }
        showLoading()
        ApiFactory.create(LearningApiService::class.java).getFilterOptions()
            .enqueue(object : BaseApiListener<MutableList<CategoryData>>() {
                override fun onApiSuccess(data: MutableList<CategoryData>?) {
                    optionsLoaded = true
                    // A null reply becomes an empty filter list. Albums still load, with only the
                    // category, tab and page keys.
                    categoryAdapter.setItems(data ?: ArrayList())
                    loadAlbums(true)
                }

                override fun onApiFailure(error: ApiErrorMessage?) {
                    showError(R.string.network_error, R.drawable.error_network)
                }
            })
    }

    /**
     * The query: the chosen option of every filter row under that row's key, the category and
     * tab when given, and the page.
     */
    private fun buildFilter(): HashMap<String, String> {
        val param = HashMap<String, String>()
        for (item in categoryAdapter.items) {
            val category = item as CategoryData
            val options = category.options ?: continue
            if (options.isEmpty()) continue
            // The chosen index is read from the row's first option and clamped to the list's
            // range. For example, an index of 5 with 3 options picks index 2.
            val option: OptionData = options[options[0].selectedIndex.coerceIn(0, options.size - 1)]
            // An option with a null or empty value adds no key for its row.
            if (!option.value.isNullOrEmpty()) {
                param[category.key] = option.value
            }
        }
        val args = arguments
        // getInt returns 0 when the argument is absent, as on the main screen tab, so the key is
        // sent only for a positive id.
        if (args != null && args.getInt(KEY_CATEGORY_ID, 0) > 0) {
            param["category_id"] = args.getInt(KEY_CATEGORY_ID).toString()
        }
        if (args != null && args.getInt(KEY_TAB_ID, 0) > 0) {
            param["tab_id"] = args.getInt(KEY_TAB_ID).toString()
        }
        // page is read here, so loadAlbums must reset it before building the filter.
        param["page"] = page.toString()
        param["limit"] = PAGE_SIZE.toString()
        return param
    }

    private fun loadAlbums(refresh: Boolean) {
        if (refresh) {
            // A refresh restarts at page 1 and lets paging resume.
            page = 1
            noMore = false
        }
        loading = true
        ApiFactory.create(LearningApiService::class.java).filterAlbums(buildFilter())
            .enqueue(object : BaseApiListener<MutableList<Album>>() {
                override fun onApiSuccess(data: MutableList<Album>?) {
                    loading = false
                    val list = data ?: ArrayList()
                    // For example, 20 albums leave paging on, while 7 mark the last page. An
                    // exactly full last page costs one more request, which comes back empty.
                    if (list.size < PAGE_SIZE) {
                        noMore = true
                    }
                    // page advances only on success, so a failed page is requested again on the
                    // next bottom scroll.
                    page++
                    if (refresh) {
                        albumAdapter.setItems(list)
                    } else {
                        albumAdapter.addItems(list)
                    }
                    // This check runs after the merge, so an empty later page keeps the list,
                    // while an empty first page shows the empty view.
                    if (albumAdapter.itemCount == 0) {
                        showError(R.string.data_empty, R.drawable.empty_data)
                    } else {
                        showContent()
                    }
                }

                override fun onApiFailure(error: ApiErrorMessage?) {
                    loading = false
                    // A failed later page leaves the shown albums in place; only a failed refresh
                    // replaces them with the error view.
                    if (refresh) {
                        showError(R.string.network_error, R.drawable.error_network)
                    }
                }
            })
    }

    private fun openAlbum(album: Album) {
        // Type 2 opens the audio screen with the album as an extra; every other type goes to the
        // video player.
        if (album.type == 2) {
            val intent = Intent(requireContext(), AudiosActivity::class.java)
            intent.putExtra("KEY_ALBUM", album)
            requireContext().startActivity(intent)
        } else {
            VideoPlayerActivityV5.start(requireContext(), album)
        }
    }

    private fun showLoading() {
        errorLayout?.visibility = View.GONE
        // The spinner's parent is shown or hidden along with the spinner in each of the three view
        // states.
        loadingBar?.visibility = View.VISIBLE
        (loadingBar?.parent as View?)?.visibility = View.VISIBLE
    }

    private fun showContent() {
        errorLayout?.visibility = View.GONE
        loadingBar?.visibility = View.GONE
        (loadingBar?.parent as View?)?.visibility = View.GONE
        albumRecycler?.visibility = View.VISIBLE
    }

    private fun showError(textRes: Int, imageRes: Int) {
        errorText?.setText(textRes)
        errorImage?.setImageResource(imageRes)
        errorLayout?.visibility = View.VISIBLE
        loadingBar?.visibility = View.GONE
        (loadingBar?.parent as View?)?.visibility = View.GONE
        // The error view and the album list are switched in opposite directions here and in
        // showContent.
        albumRecycler?.visibility = View.GONE
    }
}
