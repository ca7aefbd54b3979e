/*
 * Builds one home-page tab that mixes a study-plan feed with a history row, a weekly study-time
 * strip and a top category row, all filled from tab arguments, remote config, network calls and
 * the local album database. initView reads the tab bean from the arguments, wires the
 * RecyclerViews, and routes every click to a player, a list screen, a router scheme or the login
 * flow. onFragmentLoad then starts the loads. Each load is guarded by its own RequestUIState so
 * duplicate requests are dropped, and the plan result is merged with banner, tag, star and games
 * rows by buildStudyPlanList. EventBus events reload the history and duration rows or resume a
 * pending exchange-code screen after login.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.common.AppConfig
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.BannerData
import com.lorvevia.ergedd.data.Category
import com.lorvevia.ergedd.data.CategoryTabBean
import com.lorvevia.ergedd.data.GameDataBean
import com.lorvevia.ergedd.data.HistoryAlbum
import com.lorvevia.ergedd.data.LocalDatabaseHelper
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.data.StudyDurationDataBean
import com.lorvevia.ergedd.data.StudyPlan
import com.lorvevia.ergedd.data.TempleteData
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.event.MuteEvent
import com.lorvevia.ergedd.event.ExitEvent
import com.lorvevia.ergedd.event.HistoryRefreshEvent
import com.lorvevia.ergedd.event.ResultCodeEvent
import com.lorvevia.ergedd.event.UserStateEvent
import com.lorvevia.ergedd.router.Router
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity
import com.lorvevia.ergedd.ui.phone.activity.ExchangeCodeActivity
import com.lorvevia.ergedd.ui.phone.activity.PathListActivity
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity
import com.lorvevia.ergedd.ui.phone.activity.SelectBabyAgeActivity
import com.lorvevia.ergedd.ui.phone.activity.StudyDruationActivity
import com.lorvevia.ergedd.ui.phone.activity.VideoAlbumActivity
import com.lorvevia.ergedd.ui.phone.adapter.HomeStudyDurationListAdapter
import com.lorvevia.ergedd.ui.phone.adapter.HostoryRecordListAdapter
import com.lorvevia.ergedd.ui.phone.adapter.StudyPlanAdapter
import com.lorvevia.ergedd.ui.phone.adapter.StudyPlanRecommondAdapter
import com.lorvevia.ergedd.ui.phone.adapter.TopCategoryAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ExchangeCenterListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.MoreClickListener
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.util.ConfigUtils
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.util.LoginHelper
import com.lorvevia.ergedd.util.SimpleObserver
import com.lorvevia.ergedd.util.AlbumListHolder
import com.lorvevia.ergedd.util.ChannelUtils
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.DateUtils2
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.freevip.FreeVipDialog
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.ApiFactory
import com.brironix.ergedd.api.service.ApiService

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Tab page fragment; the parent passes a CategoryTabBean under dataKey and the tab position under
 * indexKey, and both are read in initView, so the arguments must be set before the view is built.
 */
class StudyFragment : UIBaseFragment() {

    /**
     * Bundle keys shared with whoever creates this fragment; the arguments are read with
     * requireArguments, which throws if no arguments were set at all.
     */
    companion object {
        @JvmField
        var dataKey: String = "PARMS_DATA"
        @JvmField
        var indexKey: String = "PARMS_INDEX"
    }

    private var studyDurationLayout: RelativeLayout? = null
    /**
     * Remote-config values read by loadConfig; the games row is added only when showGoPlayGames is
     * "1" and gamesData is non-empty, and showGoPlayGamesSwitch is its insert index in the plan
     * list.
     */
    private var showGoPlayGames: String? = null
    private var showGoPlayGamesSwitch: Int = 0
    private var gamesData: String? = null

    /**
     * Tab id and name from the tab bean; they are sent with every tracking event and passed to the
     * study plans, albums and video album list requests or screens.
     */
    private var tabId: Int = 0

    private var tabName: String? = null

    private var tabIsDefault = false

    /**
     * Built only in initView, holding at most one banner (type 2), one tag (type 3) and one star
     * (type 4) entry, in that order; buildStudyPlanList turns them into extra rows.
     */
    private var templeteList: ArrayList<TempleteData>? = null

    /**
     * Set once a page of albums returns fewer than 20 items, which stops the bottom-of-scroll
     * paging; nothing in this class resets it.
     */
    private var albumEnd = false

    /**
     * Marks that the exchange-code screen should open later; the MuteEvent handler opens it and
     * clears the flag, and onDestroy clears it too.
     */
    private var isWaitingExchangeOpen = false

    /**
     * Guards loadLocalAlbums against a second database query while one is running; the observer
     * clears it on next, error and complete.
     */
    private var isLocalAlbums = false

    /**
     * Only the tab at index 0 shows locally stored albums when logged out; other tabs hide the
     * history row instead.
     */
    private var tabIndex = 0

    /**
     * Set when a history page returns fewer than 20 records, which stops the horizontal paging in
     * the history scroll listener.
     */
    private var historyEnd = false

    /**
     * Study plan cards and top categories taken from the tab bean; both fall back to an empty list
     * when the bean lacks them.
     */
    private var studyPlans: List<BannerData>? = null

    private var topCategories: List<Category>? = null

    private val studyPlanAdapter = StudyPlanAdapter()

    private val topCategoryAdapter = TopCategoryAdapter()

    private var historyAdapter = HostoryRecordListAdapter()

    private var durationAdapter = HomeStudyDurationListAdapter()

    /**
     * One request-state holder per load; each loader returns early while its own holder reports
     * loading, so the same request cannot run twice at once.
     */
    private val planController = RequestUIState()
    private val banController = RequestUIState()
    private val categoryLoadController = RequestUIState()
    private val historyController = RequestUIState()
    private val durationController = RequestUIState()
    private var categoryController: MutableList<Any> = ArrayList()
    /**
     * One-based page counters; albumPage moves forward after every successful album response, and
     * historyPage is reset to 1 only on a first-enter history load.
     */
    private var albumPage = 1
    private var historyPage = 1
    /**
     * Albums accumulated from every plan load; the same list object is given to AlbumListHolder,
     * so that holder sees later additions too.
     */
    private var planAlbums: ArrayList<Album> = ArrayList()
    private val TAG = "study"
    private var categoryRecycler: RecyclerView? = null
    private var studyPlanRecycler: RecyclerView? = null
    private var pbarNetworkErrorLoading: ProgressBar? = null
    private var imgNetworkErrorLayout: LinearLayout? = null
    private var textNetworkError: CommonTextView? = null
    private var imgNetworkErrorDefault: ImageView? = null
    private var scrollView: NestedScrollView? = null
    private var historyRecordCategoryLayout: RelativeLayout? = null
    private var rcyHistoryRecord: RecyclerView? = null
    private var ll_study_plan: LinearLayout? = null
    private var rcyStudyPlan: RecyclerView? = null
    private var stydy_plan_header: LinearLayout? = null
    private var study_duration_text: TextView? = null
    private var rcy_study_duration: RecyclerView? = null

    /**
     * A landscape device gets the horizontal layout; both layouts must provide the view ids looked
     * up in initView, because the lookups are nullable and a missing id only leaves that part
     * unwired.
     */
    override fun getLayoutId(): Int {
        if (DeviceUtils.isLandscape(mActivity)) {
            return R.layout.fragment_study_horizontal
        }
        return R.layout.fragment_study
    }

    /**
     * Reads the tab bean, turns its banners, tags and stars into template entries with their
     * ranks, then finds the views, sets up four horizontal lists and one vertical list, and
     * attaches every click and scroll listener. No data is loaded here except the recommended
     * study plan cards and categories already in the bean.
     */
    override fun initView(containerView: View) {
        val tabBean: CategoryTabBean?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            tabBean = requireArguments().getSerializable(dataKey, CategoryTabBean::class.java)
        } else {
            tabBean = requireArguments().getSerializable(dataKey) as CategoryTabBean
        }

        tabIndex = requireArguments().getInt(indexKey)
        tabBean?.run {
            tabId = id
            tabName = name
            tabIsDefault = isIs_default
            // A fresh list is made for each bean, and an empty banner, tag or star list adds no
            // entry, so buildStudyPlanList then adds none of those rows.
            templeteList = ArrayList()

            val banners = banners
            val bannerRank = banner_rank
            // Each template keeps the rank sent with the tab; buildStudyPlanList uses the tag and
            // star ranks as insert positions.
            if (banners != null && banners.size > 0) {
                val bannerData = TempleteData()
                bannerData.templete_data = banners
                bannerData.rank = bannerRank
                bannerData.other_template_type = 2
                templeteList?.add(bannerData)
            }

            val tags = tags
            val tagRank = tag_rank
            if (tags != null && tags.size > 0) {
                val bannerData = TempleteData()
                bannerData.templete_data = tags
                bannerData.rank = tagRank
                bannerData.other_template_type = 3
                templeteList?.add(bannerData)
            }

            val stars = stars
            studyPlans = study_plans
            topCategories = categories
            val starRank = star_rank
            if (stars != null && stars.size > 0) {
                val bannerData = TempleteData()
                bannerData.templete_data = stars
                bannerData.rank = starRank
                bannerData.other_template_type = 4
                templeteList?.add(bannerData)
            }

        }
        // The study-time title and the whole duration row both open the study-time screen, which
        // asks for login first when the user is logged out.
        study_duration_text = containerView.findViewById(R.id.study_duration_text)
        studyDurationLayout = containerView.findViewById(R.id.study_duration_layout)
        studyDurationLayout?.setOnClickListener {
            openStudyTime()
        }

        rcy_study_duration = containerView.findViewById(R.id.rcy_study_duration)
        var durationManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        rcy_study_duration?.setLayoutManager(durationManager)
        rcy_study_duration?.setAdapter(durationAdapter)

        // A tap on any day of the week strip opens the same study-time screen, with
        // preventRepeatClick applied to the tapped view first.
        durationAdapter.clickListener = (object : ItemClickListener {
            override fun onItemClick(view: View?, data: Any?, position: Int, index: Int) {
                Utility.preventRepeatClick(view)
                openStudyTime()
            }
        })

        historyRecordCategoryLayout = containerView.findViewById(R.id.history_record_category_layout);
        rcyHistoryRecord = containerView.findViewById(R.id.rcy_history_record)
        var historyManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        rcyHistoryRecord?.setLayoutManager(historyManager)
        rcyHistoryRecord?.setAdapter(historyAdapter)

        // Pages the history row only for logged-in users with a non-empty list, while more pages
        // remain and no history request is running.
        rcyHistoryRecord?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (historyAdapter.itemCount != 0 && Utility.isLogin() && !historyEnd
                    && !historyController.isLoading
                ) {
                    // reached the right end while scrolling forward: load the next page
                    if (!recyclerView.canScrollHorizontally(1) && dx > 0) {
                        // The page number is advanced before the call because loadHistory(false)
                        // keeps historyPage as it is and requests that page.
                        historyPage++
                        loadHistory(false)
                    }
                }
            }
        })

        ll_study_plan = containerView.findViewById(R.id.ll_study_plan)
        stydy_plan_header = containerView.findViewById(R.id.study_plan_header)
        // The study-plan header opens the full plan path list.
        stydy_plan_header?.setOnClickListener { view ->
            Utility.preventRepeatClick(view)
            PathListActivity.start(mActivity)
        }
        rcyStudyPlan = containerView.findViewById(R.id.rcy_study_plan)
        rcyStudyPlan?.setLayoutManager(
            LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL, false
            )
        )
        var studyPlanRecommondAdapter = StudyPlanRecommondAdapter()
        // A card opens child mode once the user has entered a study plan before; otherwise the
        // baby-age screen opens first and the tab id and name are recorded for tracking.
        studyPlanRecommondAdapter.clickListener = (object : ItemClickListener {
            override fun onItemClick(view: View?, data: Any?, position: Int, index: Int) {
                Utility.preventRepeatClick(view)
                if (Preferences.getInstance(AppContext.getApplication()).isEnterStudyPlan()) {
                    startChildMode()
                } else {
                    SelectBabyAgeActivity.start(requireContext(), true)
                    TrackParams.setTabId(tabId)
                    TrackParams.setTabName(tabName!!)
                }
            }
        })
        rcyStudyPlan?.adapter = studyPlanRecommondAdapter
        // The tab's study plan cards fill the recommend row; the row shows only when it has some.
        studyPlanRecommondAdapter.sheetType = tabId
        studyPlanRecommondAdapter.sheetName = tabName
        studyPlanRecommondAdapter.list.addAll(studyPlans ?: ArrayList())
        ll_study_plan?.visibility = if (studyPlanRecommondAdapter.itemCount > 0) View.VISIBLE else View.GONE


        studyPlanRecycler = containerView.findViewById(R.id.rcyStudyPlan)
        scrollView = containerView.findViewById(R.id.scroll_view)
        // The scroll view is at the bottom when scrollY equals the content height minus the
        // viewport height; for example, 2400 px of content in a 1800 px view reaches it at scrollY
        // 600.
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { nestedScrollView, _, scrollY, _, _ ->
            if (scrollY == (nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight())) {
                // The next album page uses the grade code stored in preferences at the moment of
                // the scroll.
                if (!albumEnd && !categoryLoadController.isLoading) {
                    val gradeCode: String = Preferences.getInstance(AppContext.getApplication()).getGradeCode()
                    loadAlbums(false, gradeCode)
                }
            }
        })
        categoryRecycler = containerView.findViewById(R.id.rcyCategory)
        categoryRecycler?.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        categoryRecycler?.adapter = topCategoryAdapter
        // Top categories come only from the tab bean; no network call refreshes them.
        topCategoryAdapter.setData(topCategories ?: ArrayList())

        val planLayoutManager = LinearLayoutManager(requireContext())
        studyPlanRecycler?.layoutManager = planLayoutManager
        studyPlanRecycler?.setAdapter(studyPlanAdapter)

        pbarNetworkErrorLoading = containerView.findViewById(R.id.pbar_network_error_loading)
        imgNetworkErrorLayout = containerView.findViewById(R.id.img_network_error_layout)
        textNetworkError = containerView.findViewById(R.id.text_network_error)
        imgNetworkErrorDefault = containerView.findViewById(R.id.img_network_error_default)

        // Picks the gate by scheme: exchange-code schemes need login, AI chat schemes need login
        // only on the channel checked below, and every other scheme opens at once.
        topCategoryAdapter.onItemClickListener = { position, _ ->
            val data: Category = topCategoryAdapter.dataList[position] as Category
            val categoryId = data.id
            val categoryName = data.name
            val categoryScheme = data.scheme

            if (!TextUtils.isEmpty(categoryScheme) && categoryScheme.contains("/home/exchangeCode")) {
                // When logged out, the flag is set before the login flow starts, so the exchange
                // screen can open later from the MuteEvent handler.
                if (Utility.isLogin()) {
                    openCategoryScheme(categoryId, categoryName, categoryScheme, position)
                } else {
                    isWaitingExchangeOpen = true
                    startLoginFlow()
                }
            } else if (!TextUtils.isEmpty(categoryScheme) && (categoryScheme.contains("/home/ai/onechat") || categoryScheme.contains(
                    "/home/ai/chat"
                ))
            ) {
                // The channel check decides whether AI chat needs login; on any other or empty
                // channel the scheme opens without login.
                val channel = ChannelUtils.getChannel()
                if (!TextUtils.isEmpty(channel) && channel.contains("huawei")) {
                    if (Utility.isLogin()) {
                        openCategoryScheme(categoryId, categoryName, categoryScheme, position)
                    } else {
                        startLoginFlow()
                    }
                } else {
                    openCategoryScheme(categoryId, categoryName, categoryScheme, position)
                }

            } else {
                openCategoryScheme(categoryId, categoryName, categoryScheme, position)
            }
        }

        // Resumes a watched album at its last video and playback position through the router, then
        // records tracking for the tap.
        historyAdapter.historyClickListener = (object : ItemClickListener {
            override fun onItemClick(view: View?, data: Any?, position: Int, index: Int) {
                val historyAlbum: HistoryAlbum = data as HistoryAlbum
                Utility.preventRepeatClick(view)
                // The query carries the last video id, the album id and the resume position from
                // the history record.
                val scheme = "hlerge://router.example/home/video?videoId=" + historyAlbum.last_video_id + "&albumId=" + historyAlbum.album_id + "&start_at=" + historyAlbum.last_video_at
                Router.navigate(scheme)

                val value = "videoalbum" + "_" + historyAlbum.album_id + "_" + historyAlbum.album_name
                // Row position becomes a letter code: position 0 gives 'a' and position 2 gives
                // 'c' (97 + 2 = 99); index 0 gives sort code 1.
                val groupCoding = (position + 97).toChar()
                val sortCoding = index + 1
                TrackSdk.onEvent("home_show", "home_click", null, "" + groupCoding + "_" + sortCoding, "sort", value, null)
                var categoryId: Int = -1
                var categoryName: String = ""
                // Category id and name come from the plan list at the same position when it has
                // that many entries, otherwise -1 and an empty name.
                if (studyPlanAdapter.list != null && studyPlanAdapter.list.size > position) {
                    categoryId = studyPlanAdapter.list[position].id
                    categoryName = studyPlanAdapter.list[position].name ?: ""
                }
                TrackParams.setModule("sort")
                TrackParams.setCategoryId(categoryId)
                TrackParams.setCategoryName(categoryName)
                TrackParams.setGroupCoding(groupCoding)
                TrackParams.setSortCoding(sortCoding)
                TrackParams.setTabId(tabId)
                TrackParams.setTabName(tabName ?: "")
                TrackParams.setPageName(getString(R.string.baby_song_watch))
            }
        })

        // Used for the local-album history row; type 2 albums open the audio screen, all others
        // the video player, and the same tracking fields as a history tap are set.
        historyAdapter.albumClickListener = (object : ItemClickListener {
            override fun onItemClick(view: View?, data: Any?, position: Int, index: Int) {
                var album: Album = data as Album

                val type: String
                if (album.type == 2) {
                    val context = requireContext()
                    val intent = Intent(requireContext(), AudiosActivity::class.java)
                    intent.putExtra("KEY_ALBUM", album)
                    context.startActivity(intent)
                    type = "audioalbum"
                } else {
                    VideoPlayerActivityV5.start(requireContext(), album)
                    type = "videoalbum"
                }

                val value = type + "_" + album.id + "_" + album.name
                val groupCoding = (position + 97).toChar()
                val sortCoding = index + 1
                TrackSdk.onEvent("home_show", "home_click", null, "" + groupCoding + "_" + sortCoding, "sort", value, null)
                var categoryId: Int = -1
                var categoryName: String = ""
                if (studyPlanAdapter.list != null && studyPlanAdapter.list.size > position) {
                    categoryId = studyPlanAdapter.list[position].id
                    categoryName = studyPlanAdapter.list[position].name ?: ""
                }
                TrackParams.setModule("sort")
                TrackParams.setCategoryId(categoryId)
                TrackParams.setCategoryName(categoryName)
                TrackParams.setGroupCoding(groupCoding)
                TrackParams.setSortCoding(sortCoding)
                TrackParams.setTabId(tabId)
                TrackParams.setTabName(tabName ?: "")
                TrackParams.setPageName(getString(R.string.baby_song_watch))

            }
        })

        // Album taps inside the plan feed; the type decides the audio or video screen, and the
        // tracking label becomes "audioalbum_<id>_<name>" or "videoalbum_<id>_<name>".
        studyPlanAdapter.itemClickListener = (object : AlbumClickListener {
            override fun onItemClick(view: View?, data: Album, position: Int, index: Int) {
                val type: String
                if (data.type == 2) {
                    val context = requireContext()
                    val intent = Intent(requireContext(), AudiosActivity::class.java)
                    intent.putExtra("KEY_ALBUM", data)
                    context.startActivity(intent)
                    type = "audioalbum"
                } else {
                    VideoPlayerActivityV5.start(requireContext(), data)
                    type = "videoalbum"
                }

                val value = type + "_" + data.id + "_" + data.name
                val groupCoding = (position + 97).toChar()
                val sortCoding = index + 1
                TrackSdk.onEvent("home_show", "home_click", null, "" + groupCoding + "_" + sortCoding, "sort", value, null)
                var categoryId: Int = -1
                var categoryName: String = ""
                if (studyPlanAdapter.list != null && studyPlanAdapter.list.size > position) {
                    categoryId = studyPlanAdapter.list[position].id
                    categoryName = studyPlanAdapter.list[position].name
                }
                TrackParams.setModule("sort")
                TrackParams.setCategoryId(categoryId)
                TrackParams.setCategoryName(categoryName)
                TrackParams.setGroupCoding(groupCoding)
                TrackParams.setSortCoding(sortCoding)
                TrackParams.setTabId(tabId)
                TrackParams.setTabName(tabName ?: "")
                TrackParams.setPageName(getString(R.string.baby_song_watch))
            }
        })
        // The "more" link of a plan row opens the video album list for that row's category; if the
        // position is past the end of the list, category -1, an empty name and no game flag are
        // sent.
        studyPlanAdapter.moreClickListener = MoreClickListener { position, _ ->
            var categoryId: Int = -1
            var categoryName: String = ""
            var showGame: Boolean = false
            if (studyPlanAdapter.list != null && studyPlanAdapter.list.size > position) {
                categoryId = studyPlanAdapter.list[position].id
                categoryName = studyPlanAdapter.list[position].name
                showGame = studyPlanAdapter.list[position].show_game
            }
            // Sort code 0 marks the "more" link, while album taps use index + 1 and so start at 1.
            openVideoAlbumList(categoryId, categoryName, showGame)
            val groupCoding = (position + 97).toChar()
            TrackSdk.onEvent(
                "home_show",
                "home_click",
                null,
                "" + groupCoding + "_" + 0,
                "sort",
                "catalog" + "_" + categoryId + "_" + categoryName,
                null
            )

            TrackParams.setModule("sort")
            TrackParams.setGroupCoding(groupCoding)
            TrackParams.setSortCoding(0)
            TrackParams.setPageName(getString(R.string.baby_song_watch))
        }
        // A logged-in user goes straight to the exchange screen while the pending flag is still
        // set, so a later MuteEvent would open it once more; a logged-out user goes to the login
        // flow only.
        studyPlanAdapter.onExchangeCenterListener = (object : ExchangeCenterListener {
            override fun onExchangeCenter() {
                if (Utility.isLogin()) {
                    isWaitingExchangeOpen = true
                    ExchangeCodeActivity.startExchangeCode(mActivity)
                } else {
                    startLoginFlow()
                }

            }

        })
    }

    /**
     * All values travel as intent extras under PARAMS_* keys, so VideoAlbumActivity must read the
     * same key names.
     */
    private fun openVideoAlbumList(categoryId: Int, categoryName: String?, showGame: Boolean) {
        val intent = Intent(requireContext(), VideoAlbumActivity::class.java)
        intent.putExtra("PARAMS_TAB_ID", tabId)
        intent.putExtra("PARAMS_TAB_NAME", tabName)
        intent.putExtra("PARAMS_CATEGORY_ID", categoryId)
        intent.putExtra("PARAMS_CATEGORY_NAME", categoryName)
        intent.putExtra("PARAMS_CATEGORY_SHOW_GAME", showGame)
        requireContext().startActivity(intent)
    }

    /**
     * Fetches the study plans for a grade and this tab, merges them into one plan, stores its
     * albums and hands the built list to the plan adapter. isRequireLoading true lets a request
     * run even when the controller reports loaded; a running request always blocks a new one.
     */
    private fun loadStudyPlans(isRequireLoading: Boolean, gradeCode: String) {
        if (planController.isLoading) {
            return
        }
        if (!isRequireLoading && planController.isLoaded) {
            return
        }
        // Loading is set before the call and cleared in both callbacks, so the request always
        // frees the guard when it returns.
        planController.setLoading(true)
        planController.setLoaded(false)

        ApiFactory.create(ApiService::class.java).getStudyPlans(gradeCode, tabId)
            .enqueue(object : BaseApiListener<List<StudyPlan>?>() {

                override fun onApiSuccess(data: List<StudyPlan>?) {
                    planController.setLoading(false)
                    // An empty or null answer shows the empty view instead of the list.
                    if (data == null || data.isEmpty()) {
                        showEmptyState()
                        return
                    }
                    val finalDataList = ArrayList<StudyPlan>()
                    // all plans are merged into the first one
                    var firstPlan = data[0]
                    data.forEachIndexed { index, studyPlan ->
                        if (index != 0) {
                            firstPlan.albums?.addAll(studyPlan.albums ?: ArrayList<Album>())
                        }
                    }
                    // planAlbums is appended to, not replaced, and the same list is handed to
                    // AlbumListHolder.
                    planAlbums.addAll(firstPlan.albums ?: ArrayList<Album>())
                    AlbumListHolder.getInstance().setAlbums(planAlbums)
                    finalDataList.add(firstPlan)
                    // The adapter gets the fragment lifecycle, the built rows, the tab id and
                    // name, and the "v3" string.
                    studyPlanAdapter.setData(
                        this@StudyFragment.lifecycle,
                        buildStudyPlanList(finalDataList),
                        tabId,
                        tabName,
                        "v3"
                    )
                    showPlanContent()
                }

                // A failed request shows the network error unless checkNetworkError finds a
                // request in flight or the plans marked loaded.
                override fun onApiFailure(error: ApiErrorMessage?) {
                    planController.setLoading(false)
                    checkNetworkError()
                }
            })
    }

    /**
     * Fills the history row from the local album table for logged-out users, but only on the first
     * tab. The query runs on a new thread and the result arrives on the main thread.
     */
    private fun loadLocalAlbums() {
        if (tabIndex != 0) {
            historyRecordCategoryLayout?.visibility = View.GONE
            return
        }
        // A query already in progress makes this call return, so repeated events do not stack
        // database reads.
        if (isLocalAlbums) {
            return
        }
        isLocalAlbums = true
        Observable.create<Any> { e -> this.allLocalAlbums(e) }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleObserver() {
                override fun onSubscribe(d: Disposable) {

                }

                // An empty result hides the history row; a non-empty one replaces the row's albums
                // and shows it.
                override fun onNext(t: Any) {
                    isLocalAlbums = false
                    var albumList = t as List<Album>

                    if (albumList.size > 0) {
                        if (historyAdapter != null) {
                            historyAdapter.setAlbumList(albumList)
                        }
                        historyRecordCategoryLayout?.visibility = View.VISIBLE
                    } else {
                        historyRecordCategoryLayout?.visibility = View.GONE
                    }
                }

                // An empty table arrives here, because allLocalAlbums signals empty as an error,
                // so the row is hidden.
                override fun onError(e: Throwable) {
                    isLocalAlbums = false
                    historyRecordCategoryLayout?.visibility = View.GONE
                }

                override fun onComplete() {
                    isLocalAlbums = false
                }
            })
    }

    /**
     * Emits the stored albums with the newest update_at first; a database exception is logged and
     * an empty list is emitted instead, which the observer treats as nothing to show.
     */
    private fun allLocalAlbums(emitter: ObservableEmitter<Any>) {
        try {
            val albumList = LocalDatabaseHelper.getHelper().albumsDao.queryBuilder()
                .orderBy("update_at", false).query()
            // An empty table is reported as an error rather than as an empty list.
            if (albumList.isEmpty()) {
                emitter.onError(Throwable())
            } else {
                emitter.onNext(albumList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emitter.onNext(ArrayList<Any>())
        }
        emitter.onComplete()
    }

    /**
     * Shows the logged-out duration title and fills the week strip from the bundled default JSON;
     * a parse failure is printed and leaves the strip unchanged.
     */
    private fun loadDefaultStudyData() {
        try {
            study_duration_text?.setText(R.string.study_duration_home_no_login)
            val gson = Gson()
            // A TypeToken keeps the generic list type so Gson builds StudyDurationDataBean items
            // instead of maps.
            val typeOfT = object : TypeToken<List<StudyDurationDataBean>>() {}.type
            val studyDurationList: List<StudyDurationDataBean> =
                gson.fromJson(Utility.defaultStudyDurationJson, typeOfT)
            if (durationAdapter != null) {
                durationAdapter.replaceItems(studyDurationList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Copies remote config into AppConfig globals and into the three games fields; the defaults
     * apply when a key is absent, for example games off ("0") at index 0.
     */
    private fun loadConfig() {
        val instance = ConfigUtils
        AppConfig.vipFreeSwitch = instance.getString("v3_vip_free_switch", "0")
        AppConfig.followCourseBanner =
            instance.getString("v3_follow_course_banner", "")
        AppConfig.followCourseWordDuration = instance.getInt("v2_follow_course_word_duration", 3)
        AppConfig.followCourseSentenceDuration = instance.getInt("v2_follow_course_sentence_duration", 5)
        showGoPlayGames = instance.getString("v3_games_status", "0")
        showGoPlayGamesSwitch = instance.getInt("v3_games_index", 0)
        gamesData = instance.getString("v3_games_data", "")
    }

    /**
     * True only when no plan request runs and the plans are not marked loaded.
     */
    private fun canLoadPlans(): Boolean {
        return !planController.isLoading && !planController.isLoaded
    }

    /**
     * Loads config before the plan request so that the games fields are set when the plan callback
     * builds its rows.
     */
    private fun refreshData(isFirstEnter: Boolean = true) {
        Utility.isLogin()
        val gradeCode: String = Preferences.getInstance(AppContext.getApplication()).getGradeCode()
        loadConfig()
        loadStudyPlans(isFirstEnter, gradeCode)
    }

    /**
     * Shows the network error only when canLoadPlans is true.
     */
    private fun checkNetworkError() {
        if (!canLoadPlans()) {
            return
        }
        showNetworkError()
    }

    /**
     * Requests one page of 20 history records; first enter starts at page 1 and replaces the list,
     * later pages are appended.
     */
    private fun loadHistory(isFirstEnter: Boolean) {
        if (historyController.isLoading) {
            return
        }
        historyController.setLoading(true)
        historyController.setLoaded(false)
        if (isFirstEnter) {
            historyPage = 1
        }

        // The page size of 20 here must match the less-than-20 end check below.
        ApiFactory.create(ApiService::class.java)
            .getHistoryRecords(historyPage, 20)
            .enqueue(object : BaseApiListener<List<HistoryAlbum>?>() {

                override fun onApiSuccess(data: List<HistoryAlbum>?) {
                    historyController.setLoading(false)

                    if (data == null || data.isEmpty()) {
                        historyRecordCategoryLayout?.visibility = View.GONE
                        return
                    }
                    // A short page, such as 12 records, marks the end so the scroll listener stops
                    // asking; exactly 20 allows another request.
                    if (data.size < 20) {
                        historyEnd = true
                    }

                    historyController.setLoaded(true)
                    if (historyAdapter != null) {
                        // Appending needs a paging call and an already filled adapter; anything
                        // else replaces the list.
                        if (!isFirstEnter && historyAdapter.getItemCount() != 0) {
                            historyAdapter.appendHistoryList(data)
                        } else {
                            historyAdapter.setHistoryList(data)
                        }
                    }
                    historyRecordCategoryLayout?.visibility = View.VISIBLE
                }

                override fun onApiFailure(error: ApiErrorMessage?) {
                    historyController.setLoading(false)
                    historyRecordCategoryLayout?.visibility = View.GONE
                }
            })
    }

    /**
     * Requests this week's study durations for today's date in yyyy-MM-dd format; an empty answer
     * or a failure falls back to the default strip.
     */
    private fun loadWeekData() {
        if (durationController.isLoading) {
            return
        }
        durationController.setLoading(true)
        durationController.setLoaded(false)

        ApiFactory.create(ApiService::class.java)
            .getStudyDuration("week", DateUtils2.format(System.currentTimeMillis(), "yyyy-MM-dd"))
            .enqueue(object : BaseApiListener<List<StudyDurationDataBean>?>() {

                override fun onApiSuccess(data: List<StudyDurationDataBean>?) {
                    durationController.setLoading(false)
                    // The loaded flag stays false on empty data, and only the default strip is
                    // shown.
                    if (data == null || data.isEmpty()) {
                        loadDefaultStudyData()
                        return
                    }
                    durationController.setLoaded(true)
                    if (durationAdapter != null) {
                        updateStudyDuration(data)
                        durationAdapter.replaceItems(data)
                    }
                }

                override fun onApiFailure(error: ApiErrorMessage?) {
                    durationController.setLoading(false)
                    loadDefaultStudyData()
                }
            })
    }

    /**
     * Fetches the next page of 20 albums for this tab and grade and appends them to the plan
     * adapter's "more" list.
     */
    private fun loadAlbums(isFirstEnter: Boolean, gradeCode: String) {
        if (categoryLoadController.isLoading) {
            return
        }
        categoryLoadController.setLoading(true)
        categoryLoadController.setLoaded(false)
        var isOpenScp = 1
        var isOpenCount = -1
        val instance = ConfigUtils
        isOpenCount = instance.getInt("vc_scp_albums", -1)

        // The scp flag drops to 0 only for a VIP when vc_scp_albums is set and the VIP play count
        // has reached it; for example a limit of 10 and a count of 12 gives 0, while -1 means
        // unset and keeps 1.
        if (User.isVip() && isOpenCount != -1 && instance.getInt("vc_scp_albums", -1) <= Preferences.getInstance(
                requireContext()
            ).getVipVideoPlayCount()
        ) {
            isOpenScp = 0
        }

        ApiFactory.create(ApiService::class.java)
            .getAlbums(
                0,
                albumPage,
                20,
                isOpenScp,
                gradeCode, "v2",
                tabId
            )
            .enqueue(object : BaseApiListener<List<Album>?>() {

                override fun onApiSuccess(data: List<Album>?) {
                    categoryLoadController.setLoading(false)
                    // The page advances on every successful answer, even an empty one, and a null
                    // or short page marks the end.
                    albumPage++
                    if (data == null || data.size < 20) {
                        albumEnd = true
                    }
                    if (data == null || data.isEmpty()) {
                        return
                    }
                    categoryLoadController.setLoaded(true)
                    // The first page with data replaces the empty "more" list; later pages are
                    // appended.
                    if (studyPlanAdapter.moreList != null && !studyPlanAdapter.moreList.isEmpty()) {
                        studyPlanAdapter.addMoreItems(data)
                    } else {
                        studyPlanAdapter.setMoreData(data)
                    }
                }

                override fun onApiFailure(error: ApiErrorMessage?) {
                    categoryLoadController.setLoading(false)
                }
            })
    }

    /**
     * Sets the duration title from today's entry: its value, in seconds, is turned into whole
     * minutes rounded up. If several entries are flagged as today, the last one wins; no entry for
     * today gives 0.
     */
    private fun updateStudyDuration(data: List<StudyDurationDataBean?>) {
        var totalValue: Long = 0
        for (itemData in data) {
            itemData ?: continue
            if (itemData.isIs_today) {
                totalValue = itemData.value
            }
        }
        // seconds rounded up to whole minutes
        val durationTimes = if (totalValue > 0L) {
            // Worked example: 125 s gives 125 / 60 = 2 with remainder 5, so 3 minutes; 120 s gives
            // exactly 2; 0 s gives 0.
            val t = totalValue / 60L
            if (totalValue % 60L == 0L) {
                t.toInt()
            } else {
                (t + 1).toInt()
            }
        } else {
            0
        }
        // Any positive total shows at least 1 minute.
        val duration = if (totalValue > 0L && durationTimes <= 0) {
            1
        } else {
            durationTimes
        }

        if (study_duration_text != null) {
            // The title string has a format slot for the minute count.
            val time: String =
                java.lang.String.format(AppContext.getApplication().getString(R.string.study_duration_home_title), duration)
            study_duration_text!!.setText(time)
        }
    }

    /**
     * Hides the loading and error views together with the progress bar's parent container and
     * shows the plan list.
     */
    private fun showPlanContent() {
        imgNetworkErrorLayout?.visibility = View.GONE
        pbarNetworkErrorLoading?.visibility = View.GONE
        (pbarNetworkErrorLoading?.parent as View?)?.visibility = View.GONE
        studyPlanRecycler?.visibility = View.VISIBLE
    }

    /**
     * Shows the empty-data text and image in the shared error layout and hides the plan list;
     * showNetworkError uses the same views with other resources.
     */
    private fun showEmptyState() {
        textNetworkError?.setText(R.string.data_empty)
        imgNetworkErrorDefault?.setImageResource(R.drawable.empty_data)
        imgNetworkErrorLayout?.visibility = View.VISIBLE
        pbarNetworkErrorLoading?.visibility = View.GONE
        (pbarNetworkErrorLoading?.parent as View?)?.visibility = View.GONE
        studyPlanRecycler?.visibility = View.GONE
    }

    private fun showNetworkError() {
        textNetworkError?.setText(R.string.network_error)
        imgNetworkErrorDefault?.setImageResource(R.drawable.error_network)
        imgNetworkErrorLayout?.visibility = View.VISIBLE
        pbarNetworkErrorLoading?.visibility = View.GONE
        (pbarNetworkErrorLoading?.parent as View?)?.visibility = View.GONE
        studyPlanRecycler?.visibility = View.GONE
    }

    /**
     * Shows the progress bar and its parent without touching the plan list, which stays as it was
     * until a result arrives.
     */
    private fun showLoadingState() {
        imgNetworkErrorLayout?.visibility = View.GONE
        pbarNetworkErrorLoading?.visibility = View.VISIBLE
        (pbarNetworkErrorLoading?.parent as View?)?.visibility = View.VISIBLE
    }

    override fun onFragmentReady() {
        super.onFragmentReady()

    }

    /**
     * Sends tracking each time the tab is shown: the tab itself, a summary of user id, grade, baby
     * age and study times, and the login and VIP state. For a VIP, remaining days are computed
     * from the expiry date; an expiry 36 hours ahead gives 129600000 / 86400000 = 1, plus 1, so 2.
     */
    override fun onFragmentShow() {
        super.onFragmentShow()

        TrackSdk.onEvent(
            "home_show", "tab.show", TrackParams.getSource(), "parent.mode",
            null, "tab_${tabId}_${TrackParams.formatName(tabName)}", null
        )
        TrackParams.setCurrentPage("home_show")

        // An empty grade code is sent as the text "null" so the joined label keeps all of its
        // parts.
        var gradeCode: String? = Preferences.getInstance(AppContext.getApplication()).getGradeCode()
        if (gradeCode.isNullOrEmpty()) {
            gradeCode = "null"
        }

        var todayString = ""
        // Logged-in users take the study times from the user object, using "0" plus the minute
        // unit when the text is empty; logged-out users format the durations stored in
        // preferences.
        if (Utility.isLogin()) {
            if (User.current.today_study_hours_text.isNullOrEmpty()) {
                todayString = 0.toString() + AppContext.getApplication().getString(R.string.min)
            } else {
                todayString = User.current.today_study_hours_text
            }
        } else {
            val todayStudyDuration =
                Preferences.getInstance(requireContext()).getTodayStudyDuration()
            todayString = Utility.formatStudyTime(todayStudyDuration)
        }
        var totalString = ""
        if (Utility.isLogin()) {
            if (User.current.study_hours_text.isNullOrEmpty()) {
                totalString = 0.toString() + AppContext.getApplication().getString(R.string.min)
            } else {
                totalString = User.current.study_hours_text
            }
        } else {
            val totalStudyDuration = Preferences.getInstance(requireContext()).getTotalStudyDuration()
            totalString = Utility.formatStudyTime(totalStudyDuration)
        }

        // The source page is sent only when it is one of the listed page names, otherwise null.
        val babyAge: Int = Preferences.getInstance(AppContext.getApplication()).getBabyAge()
        TrackSdk.onEvent(
            "home_show", "home_show_all", "${User.getCurrent()?.id ?: "null"}" + "_" + "${gradeCode}" + "_" + "${babyAge}" + "_" + "${todayString}" + "_" + "${totalString}",
            null,
            if (arrayOf(
                    "home", "mine", "catalog", "list_audio", "player_video",
                    "gradetab"
                ).contains(TrackParams.getSourcePage())
            ) {
                TrackParams.getSourcePage()
            } else null
        )

        // Three login states: not logged in, logged in with VIP, logged in without VIP.
        var loginType: String = if (!Utility.isLogin()) "notlogin" else if (User.isVip()) "login_vip" else "login_notvip"
        var vipType: String?
        if (!Utility.isLogin()) {
            vipType = null
        } else {
            // A non-VIP with an expiry date is tracked as expired; without one it falls back to
            // the free or paid label like a VIP.
            if (!User.isVip()) {
                vipType =
                    if (User.current.vip_expire_date.isNullOrEmpty()) {
                        if (User.current.is_free_vip) {
                            "free"
                        } else {
                            "vip"
                        }
                    } else {
                        "expried"
                    }
            } else {
                vipType =
                    if (User.current.is_free_vip) {
                        "free"
                    } else {
                        "vip"
                    }
            }
        }

        // remaining VIP days, counting the current day
        TrackSdk.onEvent(
            "home_show", "login_type", loginType, vipType, if (Utility.isLogin() && User.isVip())
                ((TimeUtils.string2Millis(User.current.vip_expire_date, "yyyy-MM-dd") - System.currentTimeMillis()) / (24 * 60 * 60 * 1000) + 1).toString()
            else null, if (Utility.isLogin()) User.current.id else null, null
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Glide.get(mActivity).setMemoryCategory(MemoryCategory.HIGH)
        // Registered in onCreate and unregistered in onDestroy. The onEventMainThread methods
        // below receive events on the main thread, ahead of HomeFragment, whose MuteEvent handler
        // rebuilds the pager and this page with it.
        EventBus.getDefault().register(this, 1)
    }

    /**
     * The pending exchange flag is cleared and the EventBus registration removed before the base
     * class is torn down.
     */
    override fun onDestroy() {
        isWaitingExchangeOpen = false
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Shows the loading view and starts the plan load, which replaces the loading view with
     * content, empty or error.
     */
    override fun onFragmentLoad() {
        showLoadingState()
        refreshData()
        // The history row and the week strip load with the page, as on their events.
        if (Utility.isLogin()) {
            loadHistory(true)
            loadWeekData()
        } else {
            loadLocalAlbums()
            loadDefaultStudyData()
        }
    }

    /**
     * The MuteEvent is used here only to resume an exchange-code screen that was requested before
     * login.
     */
    fun onEventMainThread(event: MuteEvent) {
        if (isWaitingExchangeOpen) {
            ExchangeCodeActivity.startExchangeCode(mActivity)
            isWaitingExchangeOpen = false
        }
    }

    /**
     * Records the child-mode tap, passes the activity's launch data on to the child activity,
     * stores child mode as the main page, then finishes the current activity.
     */
    private fun startChildMode() {
        val tabLabel =
            "tab_" + TrackParams.getTabId() + "_" + TrackParams.formatName(TrackParams.getTabName())
        TrackSdk.onEvent("home_show", "home_click", tabLabel, null, "child.mode")
        // Reading the launch data is wrapped so a failure only logs and passes null.
        var data: Uri? = null
        try {
            data = mActivity.intent.data
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Preferences.getInstance(mActivity).setMainPageChildMode(true)
        ChildMainActivity.start(mActivity, data)
        mActivity.finish()

    }

    /**
     * Tracks the study-time tap with tab label "tab_<id>_<name>", then opens the duration screen
     * or the login flow.
     */
    private fun openStudyTime() {
        val tabLabel =
            "tab_" + tabId + "_" + TrackParams.formatName(tabName)
        TrackSdk.onEvent("home_show", "home_click", tabLabel, "0", "studytime")

        TrackParams.setModule("home")
        if (Utility.isLogin()) {
            StudyDruationActivity.start(mActivity)
        } else {
            startLoginFlow()
        }
    }

    /**
     * Copies the plan list and adds the template rows around it. With one plan P and a banner the
     * order is [banner, slogan, P]; without a banner it is [slogan, P]. Tag and star rows go in at
     * their ranks, and the games row goes in last at its configured index.
     */
    private fun buildStudyPlanList(studyPlanList: List<StudyPlan>): List<StudyPlan> {
        val newPlanList = ArrayList<StudyPlan>()
        newPlanList.addAll(studyPlanList)
        // Records whether a banner row was added, so that exactly one slogan row ends up in the
        // list.
        var hasTempleteData = false
        templeteList?.apply {
            if (size > 0) {
                this@apply.forEach { bannerData ->
                    if (bannerData.other_template_type == 2) {
                        // add banner data
                        hasTempleteData = true
                        val studyPlan = StudyPlan()
                        studyPlan.other_template_type = bannerData.other_template_type
                        studyPlan.bannerDataList = bannerData.templete_data
                        // The banner goes to the top and the slogan right under it.
                        newPlanList.add(0, studyPlan)

                        // add slogan
                        val slogan = StudyPlan()
                        slogan.other_template_type = 5
                        newPlanList.add(1, slogan)
                    }
                }
            }
        }

        if (!hasTempleteData) {
            val slogan = StudyPlan()
            slogan.other_template_type = 5
            newPlanList.add(0, slogan)
        }
        // Tag (3) and star (4) rows go in at their rank, counted from the top of the list.
        templeteList?.forEach { templete ->
            if (templete.other_template_type == 3 || templete.other_template_type == 4) {
                val studyPlan = StudyPlan()
                studyPlan.other_template_type = templete.other_template_type
                if (templete.other_template_type == 3) {
                    studyPlan.tagsDataList = templete.templete_data
                } else {
                    studyPlan.starsDataList = templete.templete_data
                }
                // A rank past the end is clamped; with three rows, rank 5 becomes 3, which
                // appends, and a negative rank becomes 0. The tag row goes in first, so the star
                // rank is counted with the tag row already in place.
                newPlanList.add(templete.rank.coerceIn(0, newPlanList.size), studyPlan)
            }
        }
        // The games row (1), when the remote config turns it on, goes in at the configured index.
        if ("1" == showGoPlayGames && !gamesData.isNullOrEmpty()) {
            // The games JSON from config is parsed here on every build, so a malformed value
            // throws from inside the plan callback.
            val games = Gson().fromJson<List<GameDataBean>>(gamesData, object : TypeToken<List<GameDataBean>>() {}.type)
            val studyPlan = StudyPlan()
            studyPlan.other_template_type = 1
            studyPlan.gameListBean = games
            // The index is clamped like the ranks; with four rows an index of 1 puts games second.
            newPlanList.add(showGoPlayGamesSwitch.coerceIn(0, newPlanList.size), studyPlan)
        }
        return newPlanList
    }

    /**
     * Tries a pre-login first: on success the authorization login screen opens, on failure the
     * phone-number verification screen. Both get the same request code, which the ResultCodeEvent
     * handler checks.
     */
    private fun startLoginFlow() {
        TrackParams.setLoginSource("setting_bindaccount")

        LoginHelper.preLogin(object : LoginHelper.LoginResultCallback {
            override fun onSuccess() {
                Log.d(TAG, "启动授权页再预登录-预登录成功")
                ELoginActivity.startWithParams(mActivity, 0, 23717116, false)

            }

            override fun onFailed(msg: String) {
                Log.e(TAG, "启动授权页再预登录-预登录失败 msg${msg}")
                PhoneNumberVerifyActivity.startWithParams(mActivity, 0, 23717116, false)


            }
        })
    }

    /**
     * Opens the scheme through the router, then tracks the tap: AI chat schemes as "aichat" with
     * the tab label and the category name, all others as "diamond" with "catalog_<id>_<name>". The
     * sort code is position + 1, so the first category is 1.
     */
    private fun openCategoryScheme(categoryId: Int, categoryName: String?, categoryScheme: String?, position: Int) {
        Router.navigate(categoryScheme)
        val groupCoding: String
        if (!TextUtils.isEmpty(categoryScheme) && (categoryScheme!!.contains("/home/ai/onechat") || categoryScheme.contains("/home/ai/chat"))) {
            val tabLabel =
                "tab_" + tabId + "_" + TrackParams.formatName(tabName)
            groupCoding = "aichat"
            TrackSdk.onEvent("home_show", "home_click", tabLabel, "" + (position + 1), groupCoding, categoryName, null)
        } else {
            groupCoding = "diamond"
            TrackSdk.onEvent("home_show", "home_click", null, "" + (position + 1), groupCoding, "catalog" + "_" + categoryId + "_" + categoryName, null)
        }
        TrackParams.setModule("diamond")
        TrackParams.setSortCoding(position + 1)
        TrackParams.setTabId(tabId)
        TrackParams.setTabName(tabName ?: "")
        TrackParams.setPageName(getString(R.string.baby_song_watch))
    }

    /**
     * A history refresh reloads page 1 from the server when logged in, otherwise the local albums
     * on the first tab.
     */
    fun onEventMainThread(event: HistoryRefreshEvent) {
        if (Utility.isLogin()) {
            loadHistory(true)
        } else {
            loadLocalAlbums()
        }
    }

    /**
     * On this event the week strip is refreshed from the server, or the default data is shown when
     * logged out.
     */
    fun onEventMainThread(event: ExitEvent) {
        if (Utility.isLogin()) {
            loadWeekData()
        } else {
            loadDefaultStudyData()
        }
    }

    /**
     * Only a result carrying the request code used by startLoginFlow opens the free VIP dialog.
     */
    fun onEventMainThread(event: ResultCodeEvent) {
        if (event.getCode() == 23717116) {
            FreeVipDialog.show(mActivity, true, null)
        }
    }

    /**
     * A login state change reloads the history row from the source that matches the new state.
     */
    fun onEventMainThread(event: UserStateEvent?) {
        if (Utility.isLogin()) {
            loadHistory(true)
        } else {
            loadLocalAlbums()
        }
    }

}
