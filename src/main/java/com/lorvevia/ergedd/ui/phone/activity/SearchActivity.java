/*
 * Implements an album search screen with four mutually exclusive panels: saved history chips, live
 * keyword suggestions, a paged two-column album grid, and empty or network-error views. Typing in
 * the search field fetches suggestions. Pressing the keyboard action, the search button, a
 * suggestion or a history chip records a source code and then calls search(true). Results are
 * requested 20 at a time, and scrolling near the end of the grid calls search(false) for the next
 * page. The fields page, loading, noMoreData, shouldRecommend and showingResults hold the state
 * shared by the listeners, the network callbacks and the panel-switching methods.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.HomeAlbumListAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.SearchRecommondAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.RecommendItemListener;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.ReflowContainerView;
import com.lorvevia.ergedd.view.recyclerview.widget.GridSpacingItemDecoration;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends UIBaseActivity {
    @BindView(R.id.title_back)
    public ImageView backBtn;
    @BindView(R.id.et_search)
    public CommonEditText etSearch;
    @BindView(R.id.iv_clear)
    public View ivClear;
    @BindView(R.id.rcy_album)
    public RecyclerView albumList;
    @BindView(R.id.search_recommond_list)
    public RecyclerView recommendList;
    @BindView(R.id.search_empty_layout)
    public LinearLayout emptyLayout;
    @BindView(R.id.tv_search)
    public CommonTextView tvSearch;
    @BindView(R.id.title_layout)
    public RelativeLayout titleLayout;
    @BindView(R.id.local_search_del_layout)
    public LinearLayout deleteLocalSearchHistory;
    @BindView(R.id.local_history_record)
    public ReflowContainerView historyRecord;
    @BindView(R.id.search_history)
    public LinearLayout historySearchLayout;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout mErrorView;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;

    /**
     * Created in initSearchViews; the grid either replaces its contents on a first page or
     * refresh, or appends on later pages.
     */
    public HomeAlbumListAdapter albumAdapter;
    public SearchRecommondAdapter recommendAdapter;
    /**
     * Keywords parsed from the stored history string, rebuilt on each showHistoryRecords call.
     */
    public String[] historyItems = new String[0];
    public GridLayoutManager albumLayoutManager;
    public LinearLayoutManager recommendLayoutManager;
    public LayoutInflater inflater;
    /**
     * Next page number to request; reset to 1 on refresh and incremented after each non-empty
     * response.
     */
    public int page = 1;
    /**
     * Set when a page comes back with fewer than 20 albums, the page size requested in search().
     * Once set, it stops scroll paging until a refresh.
     */
    public boolean noMoreData = false;
    /**
     * Guards search() so only one request runs at a time; cleared in every success and failure
     * path of the callback.
     */
    public boolean loading = false;
    /**
     * One-shot flag: set to false just before the field's text is changed from code, so the
     * resulting text-change event skips the suggestion request and then sets it back to true.
     */
    public boolean shouldRecommend = true;
    /**
     * True only after showFullResults; handleBack uses it to decide between clearing the results
     * and closing the screen.
     */
    public boolean showingResults = false;
    /**
     * Search entry point: 0 manual, 1 suggestion, 2 history; mapped to a name by
     * getSearchSourceName for tracking events.
     */
    public int searchSource = 0;
    /**
     * Found only in the landscape layout and left null in portrait, so updateSearchLayout must
     * return early in portrait.
     */
    public RelativeLayout searchContentLayout;

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Ignores a null context instead of throwing.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SearchActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the landscape or portrait layout; both must contain the views bound below.
        if (DeviceUtils.isLandscape(this)) {
            setContentView(R.layout.activity_search_horizontal);
            setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
        } else {
            setContentView(R.layout.activity_search);
            setStatusBarAndNavigation();
        }
        // Binding must come before initSearchViews and initViews, which use the bound views right
        // away.
        ButterKnife.bind(this);
        initSearchViews();
        // initViews sets the inflater before showHistoryRecords, which createHistoryItem depends
        // on.
        initViews();
    }

    public final void appendAlbums(List<Album> albums) {
        albumAdapter.appendAlbums(albums);
    }

    /**
     * History is stored as one string of keywords, each followed by "--", newest first, with at
     * most five kept. A keyword already present keeps its current position and is not moved to the
     * front. Example: "a--b--c--d--e--" plus "k" gives "k--a--b--c--d--".
     */
    public final void saveSearchHistory(String keyword) {
        String history = Preferences.getInstance(mActivity).getLocalSearchHistory();
        if (!TextUtils.isEmpty(history)) {
            // A trailing "--" leaves an empty last piece, which split drops, so "a--b--" yields
            // two items.
            String[] items = history.split("--");
            boolean has = false;
            for (String item : items) {
                if (item.equals(keyword)) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                if (items.length >= 5) {
                    // The search starts at length-3 to skip the trailing separator, so it finds
                    // the "--" before the last keyword. Keeping through that separator drops the
                    // oldest entry. With "a--b--c--d--e--" (length 15), the search starts at 12,
                    // finds the separator at 10, and keeps "a--b--c--d--".
                    history = history.substring(0, history.lastIndexOf("--", history.length() - 3) + 2);
                }
                history = keyword + "--" + history;
            }
        } else {
            // The first keyword ever saved still gets a trailing separator, so every stored form
            // follows the same pattern.
            history = keyword + "--";
        }
        Preferences.getInstance(mActivity).setLocalSearchHistory(history);
    }

    /**
     * Back from a results view returns to the history view with an empty field. Back from any
     * other panel closes the activity.
     */
    public final void handleBack() {
        if (showingResults) {
            clickClear();
            resetSearch();
        } else {
            finish();
        }
    }

    /**
     * An empty field falls back to the hint, which is also what search() queries in that case, so
     * tracking events report the keyword actually searched.
     */
    public final String getSearchText() {
        String searchText = etSearch.getText().toString();
        if (TextUtils.isEmpty(searchText)) {
            searchText = etSearch.getHint().toString();
        }
        return searchText.trim();
    }

    /**
     * Unknown codes fall through to "manual", matching searchSource's default of 0.
     */
    public final String getSearchSourceName() {
        switch (searchSource) {
            case 1:
                return "think";
            case 2:
                return "history";
        }
        return "manual";
    }

    /**
     * Runs a search for the field's text, or for the hint when the field is empty. The refresh
     * flag starts again from page 1; false requests the next page. The offline check comes before
     * the loading guard, so going offline shows the error panel even while a request is pending.
     */
    public final void search(boolean refresh) {
        if (!NetworkUtils.isConnected()) {
            showErrorState();
            return;
        }
        if (loading) return;
        loading = true;

        if (refresh) {
            page = 1;
            noMoreData = false;
        }
        // The hint fallback sets shouldRecommend to false before setText, so showing the hint in
        // the field does not trigger a suggestion request.
        String keyword = etSearch.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            keyword = etSearch.getHint().toString().trim();
            shouldRecommend = false;
            etSearch.setText(keyword);
        }
        showLoading();
        etSearch.clearFocus();
        setClearIconVisible(false);
        tvSearch.setVisibility(View.GONE);
        // Search button is hidden, so the landscape search box is given the wider right margin.
        updateSearchLayout(38);
        saveSearchHistory(keyword);
        KeyboardUtils.hideSoftInput(etSearch);
        // Asks for 20 albums per page; handleResponse compares against the same 20 to detect the
        // last page.
        Api.getInstance().searchAlbums(20, page, keyword).enqueue(new BaseApiListener<List<Album>>() {
            @Override
            public void onApiSuccess(List<Album> response) {
                handleResponse(response);
            }

            public void handleResponse(List<Album> response) {
                hideLoading();
                try {
                    loading = false;
                    if (response == null) {
                        // A null response clears the grid only on a first load or refresh; during
                        // paging it leaves the current albums in place.
                        if (albumAdapter.getItemCount() == 0 || refresh) {
                            showEmptyState();
                        }
                        return;
                    }
                    // Empty list on page 1 means no matches. An empty later page falls through,
                    // sets noMoreData and appends nothing.
                    if (page == 1 && response.isEmpty()) {
                        showEmptyState();
                        return;
                    }
                    // A short page ends paging. Example: 45 matches arrive as 20, 20 and 5, and
                    // the third page sets this flag.
                    if (response.size() < 20) {
                        noMoreData = true;
                    }
                    ++page;

                    // refresh is the captured parameter of this call, so a refresh replaces the
                    // grid even when it already holds albums.
                    if (albumAdapter.getItemCount() == 0 || refresh) {
                        showFullResults(response);
                    } else {
                        appendAlbums(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                hideLoading();
                loading = false;
                try {
                    // Failure only shows a toast; the current panel stays as it was.
                    ToastUtil.show(errorMessage.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also hides the progress bar's parent container, so its overlay disappears as well as the
     * spinner.
     */
    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * Called when the field is cleared; showHistoryRecords then chooses between showing or hiding
     * the history section.
     */
    public final void resetToHistory() {
        mErrorView.setVisibility(View.GONE);
        recommendList.setVisibility(View.GONE);
        showHistoryRecords();
    }

    /**
     * Full return to the idle screen. It drops the loaded albums, but page and noMoreData are
     * reset only by the next search(true).
     */
    public final void resetSearch() {
        showingResults = false;
        showHistoryRecords();
        tvSearch.setVisibility(View.VISIBLE);
        // Search button becomes visible again, so the right margin goes back to the narrow value.
        updateSearchLayout(14);
        mErrorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recommendList.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        albumAdapter.clearAlbums();
    }

    public final void initViews() {
        hideLoading();
        KeyboardUtils.showSoftInput(etSearch);
        inflater = LayoutInflater.from(this);
        showHistoryRecords();
    }

    /**
     * Rebuilds every chip from the stored string. removeAllViews stops chips from piling up across
     * calls, and empty history hides the whole section.
     */
    public final void showHistoryRecords() {
        String history = Preferences.getInstance(mActivity).getLocalSearchHistory();
        if (!TextUtils.isEmpty(history)) {
            showHistoryState();
            historyItems = history.split("--");
            historyRecord.removeAllViews();
            for (int i = 0; i < historyItems.length; i++) {
                View childView = createHistoryItem(historyItems[i]);
                historyRecord.addView(childView);
            }
        } else {
            historySearchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each chip runs a fresh history-source search. shouldRecommend is cleared first so that
     * filling the field does not fetch suggestions.
     */
    public final View createHistoryItem(String item) {
        View itemView = inflater.inflate(R.layout.item_search_textview, null);
        TextView tv = itemView.findViewById(R.id.item_search_content);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldRecommend = false;
                etSearch.setText(item);
                TrackSdk.onEvent("search", "search_click", "history", null, null, item, null);
                searchSource = 2;
                search(true);
            }
        });
        tv.setText(item);
        return itemView;
    }

    @OnClick(R.id.title_back)
    public void clickBack() {
        handleBack();
    }

    /**
     * Clearing the text returns the screen to the history view and hides the clear icon.
     */
    @OnClick(R.id.iv_clear)
    public void clickClear() {
        etSearch.setText("");
        onSearchTextChanged(false, "");
    }

    /**
     * Empties stored history; the next showHistoryRecords sees an empty string and keeps the
     * section hidden.
     */
    @OnClick(R.id.local_search_del_layout)
    public void clickDeleteLocalSearch() {
        Preferences.getInstance(mActivity).setLocalSearchHistory("");
        historySearchLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.tv_search)
    public void clickSearch() {
        TrackSdk.onEvent("search", "search_click", "manual", null, null, getSearchText(), null);
        searchSource = 0;
        search(true);
    }

    /**
     * Wires the text field, the suggestion list and the album grid, and sets the title bar's size.
     * Called once from onCreate after binding.
     */
    public final void initSearchViews() {
        if (DeviceUtils.isLandscape(this)) {
            searchContentLayout = findViewById(R.id.search_content_layout);
        }
        // Start with the narrow margin, since the search button is visible until a search runs.
        updateSearchLayout(14);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including setText calls from code, goes through onSearchTextChanged
                // with whether the field now has text.
                if (TextUtils.isEmpty(s)) {
                    onSearchTextChanged(false, s.toString());
                } else {
                    onSearchTextChanged(true, s.toString());
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    TrackSdk.onEvent("search", "search_click", "manual", null, null, getSearchText(), null);
                    searchSource = 0;
                    search(true);
                }
                // Returning false leaves the keyboard's default handling of the action in place.
                return false;
            }
        });
        // Touching the field brings back the search button and the clear icon that search() hid.
        // Returning false lets the touch still reach the field.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tvSearch.setVisibility(View.VISIBLE);
                updateSearchLayout(14);
                if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                    setClearIconVisible(true);
                }
                return false;
            }
        });
        recommendAdapter = new SearchRecommondAdapter(this);
        recommendAdapter.setListener(new RecommendItemListener() {
            @Override
            public void onItemClick(View v, Object t, int position) {
                shouldRecommend = false;
                // Suggestion items are treated as CharSequence; shouldRecommend is cleared first
                // so this setText does not start a new suggestion request.
                etSearch.setText((CharSequence) t);
                TrackSdk.onEvent("search", "search_click", "think", null, null, getSearchText(), null);
                searchSource = 1;
                search(true);
            }
        });
        recommendLayoutManager = new LinearLayoutManager(this);
        recommendList.setLayoutManager(recommendLayoutManager);
        recommendList.setAdapter(recommendAdapter);

        albumAdapter = new HomeAlbumListAdapter();
        albumAdapter.setListener(new AlbumClickListener() {
            @Override
            public void onItemClick(View view, Album album, int sectionPosition, int itemPosition) {
                String event = "";
                // Albums of type 2 open the audio list with the album passed under "KEY_ALBUM";
                // any other type opens the video player.
                if (album.getType() == 2) {
                    Intent intent = new Intent(mActivity, AudiosActivity.class);
                    intent.putExtra("KEY_ALBUM", album);
                    startActivity(intent);
                    event = "album.audio";
                } else {
                    VideoPlayerActivityV5.start(mActivity, album);
                    event = "album.video";
                }

                TrackSdk.onEvent("search", "search_result_click", getSearchSourceName(), event, album.getId() + "", getSearchText(), null);

                TrackHelper searchEvent = TrackHelper.INSTANCE;
                searchEvent.setPage("search");
                // Tracking position is 1-based, so the first grid item reports 1.
                searchEvent.setPosition(itemPosition + 1);
                searchEvent.setSource(getSearchSourceName());
                searchEvent.setKeyword(getSearchText());
            }
        });
        albumLayoutManager = new GridLayoutManager(this, 2);
        int horizontalSpacing = DeviceUtils.dip2px(this, 13.0F);
        int verticalSpacing = DeviceUtils.dip2px(this, 10.0F);
        // Decoration uses the same column count (2) as the layout manager, so spacing lines up
        // with the grid.
        albumList.addItemDecoration(new GridSpacingItemDecoration(2, horizontalSpacing, verticalSpacing, false));
        albumList.setLayoutManager(albumLayoutManager);
        albumList.setAdapter(albumAdapter);
        albumList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Nothing is loaded yet, so there is no page to continue.
                if (albumAdapter.getItemCount() == 0) return;
                int lastPosition = albumLayoutManager.findLastVisibleItemPosition();
                int totalItems = albumLayoutManager.getItemCount();
                if (noMoreData || loading) return;
                // Loads the next page once one of the last two items is visible while scrolling
                // down. Example: with 20 items, last visible position 18 triggers it; an upward
                // scroll (dy <= 0) never does.
                if (lastPosition >= (totalItems - 2) && dy > 0) {
                    search(false);
                }
            }
        });
        int statusBarHeight = ImmersionBar.getStatusBarHeight(mActivity);
        // Title bar is 36dp tall, with a 30dp top margin when no status bar height is reported and
        // 10dp otherwise.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(36));
        if (statusBarHeight <= 0) {
            layoutParams.topMargin = Utility.dp2px(30);
        } else {
            layoutParams.topMargin = Utility.dp2px(10);
        }
        titleLayout.setLayoutParams(layoutParams);
    }

    /**
     * The adapter gets the keyword before the request returns. The request passes 10 with the
     * keyword. A failure or empty result leaves the visible panel unchanged.
     */
    public final void loadSuggestions(String keyword) {
        if (recommendAdapter != null) {
            recommendAdapter.setKeyword(keyword);
        }

        Api.getInstance().getSearchSuggestions(keyword, 10).enqueue(new BaseApiListener<List<String>>() {
            public void handleResponse(List<String> response) {
                try {
                    if (response == null || response.size() == 0) {
                        return;
                    }
                    showRecommendList(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiSuccess(List<String> response) {
                handleResponse(response);
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                //do nothing
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the field's width does not shift.
     */
    public final void setClearIconVisible(boolean visible) {
        if (visible) {
            ivClear.setVisibility(View.VISIBLE);
        } else {
            ivClear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Text typed by the user fetches suggestions. Text set from code after shouldRecommend was
     * cleared skips that fetch once and rearms the flag. An empty field returns to history.
     */
    public final void onSearchTextChanged(boolean hasText, String inputText) {
        if (hasText) {
            if (shouldRecommend) {
                loadSuggestions(inputText);
            }
            if (!shouldRecommend) {
                shouldRecommend = true;
            }
            setClearIconVisible(true);
        } else {
            resetToHistory();
            setClearIconVisible(false);
        }
    }

    /**
     * Shows the no-results panel and logs an "empty" result event with the current source and
     * keyword.
     */
    public final void showEmptyState() {
        TrackSdk.onEvent("search", "search_result_show", getSearchSourceName(), "empty", null, getSearchText(), null);
        showingResults = false;
        mErrorView.setVisibility(View.GONE);
        recommendList.setVisibility(View.GONE);
        historySearchLayout.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public final void showHistoryState() {
        showingResults = false;
        historySearchLayout.setVisibility(View.VISIBLE);
        recommendList.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    public final void showErrorState() {
        hideLoading();
        showingResults = false;
        mErrorView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        recommendList.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        historySearchLayout.setVisibility(View.GONE);
    }

    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * The list given to the adapter starts with a "header" entry before the suggestions, so 10
     * suggestions become 11 entries.
     */
    public final void showRecommendList(List<String> recList) {
        List<String> showList = new ArrayList<>();
        showList.add("header");
        showList.addAll(recList);
        mErrorView.setVisibility(View.GONE);
        recommendList.setVisibility(View.VISIBLE);
        albumList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recommendAdapter.setDataList(showList);
        historySearchLayout.setVisibility(View.GONE);
    }

    /**
     * Only state that sets showingResults to true. It scrolls to the top before replacing albums,
     * so a refresh starts at the first result.
     */
    public final void showFullResults(List<Album> albums) {
        TrackSdk.onEvent("search", "search_result_show", getSearchSourceName(), "full", null, getSearchText(), null);
        showingResults = true;
        mErrorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recommendList.setVisibility(View.GONE);
        albumList.setVisibility(View.VISIBLE);
        albumList.scrollToPosition(0);
        albumAdapter.replaceAlbums(albums);
        historySearchLayout.setVisibility(View.GONE);
    }

    /**
     * Landscape only: sits the search box between the back button and the search button, with a
     * right margin of 38dp when the search button is hidden and 14dp when it is shown.
     */
    public final void updateSearchLayout(int marginRight) {
        if (!DeviceUtils.isLandscape(this)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, Utility.dp2px(marginRight), 0);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.search_layout);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.title_back);
        searchContentLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check covers destruction before binding; it hides the keyboard so it does not stay
        // open after the screen closes.
        if (etSearch != null) {
            KeyboardUtils.hideSoftInput(etSearch);
        }
    }
}
