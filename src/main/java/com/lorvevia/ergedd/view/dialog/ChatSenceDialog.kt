/*
 * Bottom dialog that loads chat scenes from ChatService 20 at a time and shows them in a grid.
 * When a scene is tapped, it sends the scene's id, title and system prompt to the listener and
 * then closes. The first page is requested when the view is created. Later pages come from the
 * scroll listener when the user drags past the end. The scroll listener and the request callbacks
 * share page, noMoreData and requestState.isLoading. The loading flag keeps only one request
 * running, and noMoreData stops paging after a short or empty page.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.data.chat.ChatSenceModel
import com.lorvevia.ergedd.ui.phone.adapter.AiChatSenceAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnChatSenceClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ScreenUtil
import com.lorvevia.ergedd.util.ToastUtil
import com.brironix.ergedd.api.ApiFactory
import com.brironix.ergedd.api.service.ChatService

/**
 * Chat场景选择弹窗
 */
class ChatSenceDialog : BaseDialogFragment() {
    private var cancelButton: ImageView? = null
    private var chatSenceList: RecyclerView? = null
    private var loadingBar: ProgressBar? = null
    private var errorImage: ImageView? = null
    private var errorText: TextView? = null
    private var errorLayout: LinearLayout? = null
    /**
     * Set once a page returns fewer than 20 items. Nothing here clears it, so paging then stops
     * for the rest of the dialog's life.
     */
    private var noMoreData: Boolean = false
    private var adapter: AiChatSenceAdapter? = null
    private var clickListener: OnChatSenceClickListener? = null
    /**
     * Page numbers start at 1. The number goes up before a request started by scrolling and goes
     * back down if that request fails.
     */
    private var page = 1
    private val requestState = RequestUIState()

    private fun bindViews(view: View) {
        cancelButton = view.findViewById(R.id.button_cancel)
        chatSenceList = view.findViewById(R.id.chat_sence_list)
        loadingBar = view.findViewById(R.id.pbar_network_error_loading)
        errorImage = view.findViewById(R.id.img_network_error_default)
        errorText = view.findViewById(R.id.text_network_error)
        errorLayout = view.findViewById(R.id.img_network_error_layout)

        cancelButton?.setOnClickListener {
            dismiss()
        }

        chatSenceList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 列表数据为空时不做分页请求
                if (adapter?.itemCount == 0) return
                // Pages load only while the user drags downward at the bottom edge, more data is
                // expected, and no request is already running.
                if (!noMoreData && !requestState.isLoading && !recyclerView.canScrollVertically(1) && dy > 0) {
                    page ++
                    loadPage(false)
                }
            }
        })
        adapter = AiChatSenceAdapter()
        adapter?.let {
            // The cast requires every item to be a ChatSenceModel. The dialog closes right after
            // the listener is called.
            it.setItemClickListener { _, item, _, _ ->
                (item as ChatSenceModel).apply {
                    clickListener?.onChatSenceClick(id, title, system_prompt)
                    dismiss()
                }
            }
        }
        // Three columns in landscape or child mode, otherwise two.
        val layoutManager = GridLayoutManager(view.context, if (DeviceUtils.isLandscape(context) || Preferences.getInstance(context).isMainPageChildMode()) 3 else 2)
        chatSenceList?.layoutManager = layoutManager
        chatSenceList?.adapter = adapter
    }

    private fun loadFirstPage() {
        loadPage(true)
    }

    private fun loadPage(isRefresh: Boolean) {
        if (requestState.isLoading) return
        if (!isRefresh) {
            if (requestState.isLoading) return
        }

        // The loading flag is set before the call is queued. This stops scroll events that arrive
        // while the request runs from starting a second one.
        requestState.isLoading = true
        requestState.setLoaded(false)

        if (isRefresh) {
            page = 1
        }

        val service = ApiFactory.create(ChatService::class.java)
        val call = service.getChatSences(page, 20)
        call.enqueue(object : BaseApiListener<List<ChatSenceModel>?>() {
            override fun onApiSuccess(response: List<ChatSenceModel>?) {
                onListLoaded(response)
            }

            fun onListLoaded(sences: List<ChatSenceModel>?) {
                hideLoading()
                requestState.isLoading = false
                // An empty reply while nothing is shown yet ends paging and leaves the list as it
                // is. Otherwise, a reply with fewer than 20 items marks the last page; for
                // example, 13 items on page 3 stops further requests. A non-empty reply replaces
                // the data when the adapter is empty and is appended otherwise.
                if (sences == null || sences.isEmpty()) {
                    if (adapter?.itemCount == 0) {
                        noMoreData = true
                        return
                    }
                }
                if (sences == null || sences.size < 20) {
                    noMoreData = true
                }
                if (!sences.isNullOrEmpty()) {
                    requestState.setLoaded(true)
                    val empty = adapter?.itemCount == 0
                    if (empty) {
                        adapter?.setData(sences)
                    } else {
                        adapter?.addData(sences)
                    }
                    showList()
                }
            }

            override fun onApiFailure(error: ApiErrorMessage?) {
                requestState.isLoading = false
                // The failed page is asked for again on the next scroll to the end.
                if (!isRefresh) page--
                hideLoading()
                // The error layout appears only when nothing is displayed yet, so a failed later
                // page keeps the items already loaded. Exceptions thrown here are printed instead
                // of passed on.
                try {
                    ToastUtil.show(error?.message)
                    val empty = adapter?.itemCount == 0
                    if (empty) {
                        showErrorLayout()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun configureWindow() {
        val window = dialog!!.window
        window!!.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        val dl = window.attributes
        window.decorView.setPadding(0, 0, 0, 0)
        dl.width = WindowManager.LayoutParams.MATCH_PARENT
        dl.height = ScreenUtil.getScreenHeight() - ScreenUtil.dp2px(35f)
        dl.gravity = Gravity.BOTTOM
        window.attributes = dl
    }

    private fun showList() {
        chatSenceList?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
    }

    private fun hideLoading() {
        // Also hides the bar's parent container. This needs bindViews to have found the loading
        // bar in whichever layout was inflated.
        loadingBar!!.visibility = View.GONE
        (loadingBar!!.parent as View).visibility = View.GONE
    }

    private fun showErrorLayout() {
        chatSenceList?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        configureWindow()
        // Child mode takes precedence over landscape. Each of the three layouts must provide the
        // ids that bindViews looks up.
        if (Preferences.getInstance(context).isMainPageChildMode()) {
            return inflater.inflate(R.layout.dialog_chat_sence_layout_child, container, false)
        }
        if (DeviceUtils.isLandscape(context)) {
            return inflater.inflate(R.layout.dialog_chat_sence_layout_horizontal, container, false)
        }
        return inflater.inflate(R.layout.dialog_chat_sence_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init()
        // The views and adapter are bound before the first request, so the response callbacks have
        // something to update.
        bindViews(view)
        loadFirstPage()
    }

    fun setOnChatSenceClickListener(onChatSenceClickListener: OnChatSenceClickListener) {
        this.clickListener = onChatSenceClickListener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar set up in onViewCreated and then the adapter. The adapter
        // reference is cleared so it is not used again.
        ImmersionBar.destroy(this)
        adapter?.release()
        adapter = null
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Does nothing when the manager is destroyed. Removing this instance first keeps an
        // earlier addition of it from blocking the new show. Any exception during the transaction
        // is printed, and the dialog is then not shown.
        if (manager.isDestroyed) return
        try {
            val ft = manager.beginTransaction()
            ft.remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
