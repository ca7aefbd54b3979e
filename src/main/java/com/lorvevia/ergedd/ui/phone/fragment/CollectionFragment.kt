/*
 * Shows the user's collected albums as a two-column grid, fetched from CollectionService 21 at a
 * time, and lets the user select and delete them. loadData shows the spinner and calls loadPage
 * from page 1; scrolling to the bottom asks for the next page. onListReceived either replaces or
 * appends the albums and then switches between the content view and the empty view. page,
 * hasNoMore and requestState are shared by the scroll callback, loadPage and the response
 * handlers, and requestState.isLoading allows only one request at a time. EventBus events,
 * received from onCreate until onDestroy, trigger reloads and drive edit mode and deletion.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.event.SelectionChangedEvent
import com.lorvevia.ergedd.event.CollectionChangedEvent
import com.lorvevia.ergedd.event.DeleteActionEvent
import com.lorvevia.ergedd.event.LoginEvent
import com.lorvevia.ergedd.event.MuteEvent
import com.lorvevia.ergedd.event.PlayEvent
import com.lorvevia.ergedd.event.ReadyEvent
import com.lorvevia.ergedd.event.RefreshEvent
import com.lorvevia.ergedd.event.ShowEditViewEvent
import com.lorvevia.ergedd.event.ToggleEvent
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.ChildModeActivity
import com.lorvevia.ergedd.ui.phone.adapter.CollectionAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.track.TrackHelper
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.FilmListMineDeleteView
import com.lorvevia.ergedd.view.recyclerview.widget.GridSpacingItemDecoration
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.ApiFactory
import com.brironix.ergedd.api.service.CollectionService
import de.greenrobot.event.EventBus

class CollectionFragment : UIBaseFragment() {

    private var recyclerView: RecyclerView? = null

    private var progressBar: ProgressBar? = null

    private var networkErrorLayout: LinearLayout? = null

    private var networkErrorText: CommonTextView? = null

    private var networkErrorTitle: CommonTextView? = null

    private var networkErrorImage: ImageView? = null

    private var editView: FilmListMineDeleteView? = null

    private var loginView: TextView? = null

    private var scrollView: NestedScrollView? = null

    private var resumed = false

    private var paused = false

    private val adapter = CollectionAdapter()

    private val requestState = RequestUIState()

    /**
     * 1-based number of the last requested page. The scroll handler raises it before a request,
     * and a failed later page lowers it again.
     */
    private var page: Int = 1

    /**
     * Set when a page returns fewer than DEFAULT_PAGE_SIZE items, or when the first page is empty.
     * It blocks scroll loading until the next reload clears it.
     */
    private var hasNoMore: Boolean = false

    override fun onVisible() {
        super.onVisible()
        // Posts whether the empty layout is showing, the same flag that showContentView and
        // showEmptyView post, so listeners match this fragment when it becomes visible.
        EventBus.getDefault()
            .post(ToggleEvent(isNetworkErrorVisible()))
        TrackSdk.onEvent("function_show", "collection.history.show", "collection", TrackHelper.getTrackParams(), null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Changes the memory category on the app-wide Glide instance, not just for this screen.
        Glide.get(mActivity).setMemoryCategory(MemoryCategory.HIGH)
        // Registered here rather than on visibility, so the onEventMainThread handlers run even
        // while the fragment is hidden.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getLayoutId(): Int {
        // initView looks up the same view IDs whichever layout is chosen. An ID absent from the
        // layout leaves its field null, and the ?. calls then skip it.
        return if (DeviceUtils.isLandscape(mActivity)) {
            R.layout.fragment_collection_horizontal
        } else R.layout.fragment_collection
    }

    //滑到底部自动加载
    private fun onScrollChanged(
        nsv: NestedScrollView, scrollX: Int, scrollY: Int,
        oldScrollX: Int, oldScrollY: Int,
    ) {
        // Fires only at the exact bottom: with a 3000px child in a 1200px viewport, that is
        // scrollY == 1800. The page is raised first so that loadPage asks for the next one.
        if (scrollY == nsv.getChildAt(0).measuredHeight - nsv.measuredHeight && !hasNoMore && !requestState.isLoading) {
            page++
            loadPage(false)
        }
    }

    override fun loadData() {
        // A call made while a request is running shows the spinner, but loadPage starts no new
        // request; the running request's result then decides the view.
        showLoadingView()
        loadPage(true)
    }

    private fun onLoginClick(view: View) {
        TrackSdk.onEvent("function_click", "mode.change.click", "0", null, null)
        Preferences.getInstance(mActivity).playChildMode = true
        // The host activity is finished after ChildModeActivity starts, so Back does not return
        // here.
        ChildModeActivity.start(mActivity, 1)
        mActivity.finish()
    }

    override fun onInvisible() {
        super.onInvisible()
    }

    override fun initView(containerView: View) {
        scrollView = containerView.findViewById(R.id.scroll_view)
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { nsv, sx, sy, oldsx, oldsy -> onScrollChanged(nsv, sx, sy, oldsx, oldsy) })
        recyclerView = containerView.findViewById(R.id.rcyStudyPlan)
        loginView = containerView.findViewById(R.id.tv_login)
        loginView?.setOnClickListener { v: View -> onLoginClick(v) }
        progressBar = containerView.findViewById(R.id.pbar_network_error_loading)
        networkErrorLayout = containerView.findViewById(R.id.img_network_error_layout)
        networkErrorText = containerView.findViewById(R.id.text_network_error)
        networkErrorTitle = containerView.findViewById(R.id.title_network_error)
        networkErrorImage = containerView.findViewById(R.id.img_network_error_default)
        editView = containerView.findViewById(R.id.edit_view)
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 2)
        recyclerView?.adapter = adapter
        // The dp values are converted to pixels for the current density before being passed to the
        // decoration.
        val spacing1 = DeviceUtils.dip2px(requireContext(), 13f)
        val spacing2 = DeviceUtils.dip2px(requireContext(), 10f)
        recyclerView?.addItemDecoration(GridSpacingItemDecoration(2, spacing1, spacing2, false))
        adapter.clickListener = object : ItemClickListener {
            override fun onItemClick(view: View?, data: Any, position: Int, count: Int) {
                val album = (data as Album).is_expire()
                // Expired albums only show a toast. Others go to the player, after
                // preventRepeatClick guards the view against a repeated tap.
                if (album) {
                    ToastUtil.show("该课程已过期")
                } else {
                    Utility.preventRepeatClick(view)
                    VideoPlayerActivityV5.start(requireContext(), data)
                }
            }
        }
    }

    fun onEventMainThread(event: PlayEvent) {
        loadData()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        paused = false
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        paused = true
    }

    fun loadPage(reload: Boolean) {
        // A request asked for while another runs is dropped, not queued. This includes a reload
        // that arrives during a later-page load.
        if (requestState.isLoading) {
            return
        }
        if (!reload && requestState.isLoading) {
            return
        }
        requestState.isLoading = true
        // isLoaded is cleared at the start of every reload, so it reflects only the latest first
        // page; a later page keeps it, and the albums shown stay when that page fails.
        if (reload) requestState.isLoaded = false
        // A reload restarts from page 1 and reopens scroll loading.
        if (reload) {
            page = 1
            hasNoMore = false
        }
        val service = ApiFactory.create(CollectionService::class.java)
        service.getCollections(page, DEFAULT_PAGE_SIZE)
            .enqueue(object : BaseApiListener<List<Album>>() {
                override fun onApiSuccess(data: List<Album>?) {
                    onListReceived(data, reload)
                }

                override fun onApiFailure(errorMessage: ApiErrorMessage?) {
                    // Clearing isLoading lets the next scroll or reload event start a new request;
                    // a failed later page gives its number back to be asked for again.
                    requestState.isLoading = false
                    if (!reload) page--
                    showEmptyIfNoData()
                }
            })
    }

    private fun onListReceived(data: List<Album>?, forceFirstPage: Boolean) {
        requestState.isLoading = false
        // An empty or null first page shows the empty view. The adapter keeps its old albums, and
        // only the grid is hidden.
        if ((data == null || data.isEmpty()) && forceFirstPage) {
            hasNoMore = true
            showEmptyView()
            return
        }
        // A short page marks the end: 15 items sets hasNoMore. Exactly 21 leaves it open, so the
        // next scroll may fetch an empty page, which only sets hasNoMore and changes no view.
        if (data == null || data.size < DEFAULT_PAGE_SIZE) hasNoMore = true
        if (data != null && data.isNotEmpty()) {
            requestState.isLoaded = true
            // A later page that arrives while the adapter is empty replaces the albums instead of
            // appending to them.
            if (forceFirstPage || adapter.itemCount == 0) {
                adapter.replaceAlbums(data)
            } else {
                adapter.appendAlbums(data)
            }
            showContentView()
        }
    }

    private fun showEmptyIfNoData() {
        // After a failure, the empty view is shown only when no reload has delivered items;
        // otherwise the albums already shown stay visible.
        if (shouldLoadFirstPage()) {
            showEmptyView()
        }
    }

    /**
     * True when no request is running and the latest reload delivered no items.
     */
    private fun shouldLoadFirstPage(): Boolean = !requestState.isLoading && !requestState.isLoaded

    private fun showContentView() {
        networkErrorLayout?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as View?)?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        loginView?.visibility = View.GONE
        EventBus.getDefault().post(ToggleEvent(false))
    }

    private fun showEmptyView() {
        networkErrorTitle?.visibility = View.VISIBLE
        networkErrorTitle?.setText(R.string.collection_empty_title)
        networkErrorText?.visibility = View.GONE
        networkErrorImage?.setImageResource(R.drawable.collection_empty)
        networkErrorLayout?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        (progressBar?.parent as View?)?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        loginView?.visibility = View.GONE
        EventBus.getDefault().post(ToggleEvent(true))
    }

    private fun showLoadingView() {
        // The grid's visibility is left unchanged, so albums already shown stay visible under the
        // spinner.
        networkErrorLayout?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        (progressBar?.parent as View?)?.visibility = View.VISIBLE
    }

    private fun isNetworkErrorVisible(): Boolean = networkErrorLayout?.visibility == View.VISIBLE

    fun onEventMainThread(event: MuteEvent?) {
        loadData()
    }

    fun onEventMainThread(event: CollectionChangedEvent?) {
        loadData()
    }

    fun onEventMainThread(event: LoginEvent?) {
        loadData()
    }

    fun onEventMainThread(event: RefreshEvent?) {
        loadData()
    }

    fun onEventMainThread(event: ReadyEvent) {
        // Leaves edit mode: it clears the selection, redraws every item and hides and resets the
        // delete bar.
        adapter.editMode = false
        adapter.selectedAlbums?.clear()
        adapter.notifyDataSetChanged()
        editView?.reset()
        editView?.visibility = View.GONE
    }

    fun onEventMainThread(event: ShowEditViewEvent) {
        // Every item is redrawn so that the adapter can render its edit-mode state.
        adapter.editMode = true
        adapter.notifyDataSetChanged()
        editView?.visibility = View.VISIBLE
    }

    fun onEventMainThread(event: DeleteActionEvent) {
        when (event.action) {
            "ACTION_ALL_SELECTED" -> {
                // ArrayList copies adapter.albums, so a later clear of the selection leaves the
                // album list intact.
                adapter.selectedAlbums = ArrayList(adapter.albums)
                adapter.notifyDataSetChanged()
            }
            "ACTION_CANCEL_ALL_SELECTED" -> {
                adapter.selectedAlbums?.clear()
                adapter.notifyDataSetChanged()
            }
            "ACTION_DELETE_CONFIRM" -> {
                // deleteSelected only enqueues the request, so this tracking event is sent before
                // the server responds.
                deleteSelected()
                TrackSdk.onEvent("sheet", "sheet.remove.click", null, null, null)
            }
        }
    }

    fun onEventMainThread(event: SelectionChangedEvent) {
        when (event.action) {
            "ACTION_PART_SELECTED" -> {
                editView?.setSelectAllImg(true)
                editView?.setSelectState(false)
            }
            "ACTION_ALL_SELECTED" -> {
                editView?.setSelectAllImg(false)
                editView?.setSelectState(false)
            }
            "ACTION_ALL_UNSELECTED" -> {
                editView?.setSelectAllImg(true)
                editView?.setSelectState(true)
            }
        }
    }

    private fun deleteSelected() {
        // Copies the selection, so changes to it while the request runs do not affect the IDs
        // sent.
        val albumList = ArrayList<Album>(adapter.selectedAlbums ?: emptyList())
        if (albumList.size > 0) {
            var albumIds = ""
            for (album in albumList) {
                // Joins the IDs with commas and then drops the trailing one: albums 5 and 9 give
                // "5,9," and then "5,9".
                albumIds += album.id.toString() + ","
            }
            if (!TextUtils.isEmpty(albumIds)) {
                albumIds = albumIds.substring(0, albumIds.length - 1)
                val service = ApiFactory.create(CollectionService::class.java)
                service.removeCollections(albumIds).enqueue(object : BaseApiListener<Void>() {
                    override fun onApiSuccess(mVoid: Void?) {
                        onDeleteSuccess()
                    }

                    override fun onApiFailure(msg: ApiErrorMessage?) {
                        // The server's error message is used when one is supplied; delete_fail is
                        // the fallback when msg is null.
                        var message = mActivity.getString(R.string.delete_fail)
                        if (msg != null) {
                            message = msg.getMessage()
                        }
                        showToast(message)
                    }
                })
            }
        }
    }

    private fun showToast(msg: String) {
        ToastUtil.show(msg)
    }

    private fun onDeleteSuccess() {
        ToastUtil.show(R.string.film_delete_success)
        // This fragment also receives this post, but its DeleteActionEvent handler has no branch
        // for it. It then reloads from page 1 to show the remaining albums.
        EventBus.getDefault().post(DeleteActionEvent("ACTION_DELETE_COMPLETE"))
        loadData()
    }

    companion object {
        /**
         * Used both as the requested page size and as the threshold below which a page counts as
         * the last.
         */
        private const val DEFAULT_PAGE_SIZE = 21
    }
}
