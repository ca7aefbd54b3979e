/*
 * Shows the user's saved words as a paged list fetched from the server 40 at a time, with an edit
 * mode for selecting and deleting words, a toggle that expands or collapses word details, and one
 * shared AliPlayer for word audio. initView binds the views, creates the player and the
 * audio-focus dispatcher, sets up the title buttons, and attaches the adapter and a scroll
 * listener that asks for the next page at the bottom of the list; lazyLoad then starts the first
 * refresh once. refresh and the scroll listener both go through loadData, sharing pageIndex,
 * noMoreData and requestState, so that only one request runs at a time. EventBus events,
 * registered in onCreate and unregistered in onDestroy, drive selection, deletion, audio and
 * reloads. The lifecycle methods and the focus callbacks share wasPaused and resumed to decide
 * when the player pauses and restarts.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.ActionCallback;
import com.lorvevia.ergedd.data.DeleteContentData;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.WordData;
import com.lorvevia.ergedd.event.AudioPlayEvent;
import com.lorvevia.ergedd.event.ActionEvent;
import com.lorvevia.ergedd.event.CollectionChangedEvent;
import com.lorvevia.ergedd.event.DeleteActionEvent;
import com.lorvevia.ergedd.event.LoginEvent;
import com.lorvevia.ergedd.event.MuteEvent;
import com.lorvevia.ergedd.event.StopEvent;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.adapter.VocabularyBookAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.util.DisplayHelper;
import com.lorvevia.ergedd.util.JsonUtils;
import com.lorvevia.ergedd.util.PlaybackEventDispatcher;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.FilmListMineDeleteView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 生词本页面
 */
public class VocabularyFragment extends UIBaseFragment {

    @BindView(R.id.vocabulary_book_list)
    public RecyclerView vocabularyBookList;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_default)
    public ImageView mErrorImageView;
    @BindView(R.id.text_network_error)
    public CommonTextView mErrorTextView;
    @BindView(R.id.title_network_error)
    public CommonTextView mErrorTitleView;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout errorLayout;
    @BindView(R.id.edit_view)
    public FilmListMineDeleteView editView;

    /**
     * Title-bar views found by id in initView rather than bound: titleRightImage enters edit mode,
     * titleRightText cancels it, and titleRightSecondImage toggles details.
     */
    public CommonTextView titleRightImage, titleRightSecondImage;
    public CommonTextView titleRightText;

    public LinearLayoutManager layoutManager;
    public VocabularyBookAdapter adapter;
    /**
     * Built in initView with auto-play on, so prepare() alone starts playback; releasePlayer sets
     * it to null, and every user checks for that.
     */
    public AliPlayer player;

    public PlaybackEventDispatcher playbackHelper;

    public final String bookKey = "vocabulary_book";

    /**
     * 1-based page sent to getVocabularyList. A reset puts it back to 1. The scroll listener
     * raises it before a next-page load, and loadData lowers it again when that page is not sent
     * or fails.
     */
    public int pageIndex = 1;
    /**
     * Set once a page brings fewer than 40 words, which stops the scroll listener from paging;
     * only a reset load clears it.
     */
    public boolean noMoreData = false;
    /**
     * Its loading flag keeps requests from overlapping; loaded is set only when a page actually
     * adds words.
     */
    public RequestUIState requestState = new RequestUIState();

    /**
     * State of the expand/collapse toggle; starts collapsed.
     */
    public boolean detailsExpanded = false;

    //是否来回切换过
    public boolean wasPaused = false;
    //是否可见
    public boolean resumed = false;

    //数据状态
    public boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here feeds the onEventMainThread handlers below until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Player and focus dispatcher are freed first; the registration check keeps unregister to
        // a subscriber that is still registered.
        releasePlayer();
        if (playbackHelper != null) {
            playbackHelper.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Maps the adapter's selection report onto the edit bar: all selected sets both flags false,
     * none selected sets both true, part selected sets the image flag true and the state false;
     * any other action is ignored.
     */
    public void onEventMainThread(ActionEvent event) {
        if (event == null) {
            return;
        }

        String action = event.getAction();
        if (TextUtils.equals(action, "ACTION_ALL_SELECTED")) {
            editView.setSelectAllImg(false);
            editView.setSelectState(false);
        } else if (TextUtils.equals(action, "ACTION_ALL_UNSELECTED")) {
            editView.setSelectAllImg(true);
            editView.setSelectState(true);
        } else if (TextUtils.equals(action, "ACTION_PART_SELECTED")) {
            editView.setSelectAllImg(true);
            editView.setSelectState(false);
        }
    }

    /**
     * Routes the edit bar's commands to the adapter; an exception thrown while starting the delete
     * is printed instead of reaching EventBus.
     */
    public void onEventMainThread(DeleteActionEvent event) {
        // Only the list on screen acts: the edit bar of another screen (the vocabulary screen over
        // the hidden vocabulary tab, the dialogue book) posts the same events.
        if (event == null || !isFragmentVisible) {
            return;
        }
        String action = event.getAction();
        if (TextUtils.equals(action, "ACTION_ALL_SELECTED")) {
            //全选
            if (adapter != null) {
                adapter.selectAll();
            }
        } else if (TextUtils.equals(action, "ACTION_CANCEL_ALL_SELECTED")) {
            //取消全选
            if (adapter != null) {
                adapter.clearSelection();
            }
        } else if (TextUtils.equals(action, "ACTION_DELETE_CONFIRM")) {
            //确认删除
            try {
                deleteSelected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Plays the event's URL through the shared player with a callback that does nothing on finish.
     */
    public void onEventMainThread(AudioPlayEvent event) {
        if (event != null) {
            playAudio(event.getUrl(), new ActionCallback() {
                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * This handler and the three that follow each reload the list from page 1 through refresh.
     */
    public void onEventMainThread(MuteEvent event) {
        refresh();
    }

    public void onEventMainThread(CollectionChangedEvent event) {
        refresh();
    }

    public void onEventMainThread(LoginEvent event) {
        refresh();
    }

    public void onEventMainThread(StopEvent event) {
        refresh();
    }

    /**
     * Deletes one word by its like id, using the same request shape as deleteSelected but with a
     * one-element key list; on success it toasts, leaves edit mode and reloads.
     */
    public final void deleteWord(int like_id) {
        List<Integer> likeIds = new ArrayList<>();
        likeIds.add(like_id);

        if (likeIds.size() > 0) {
            DeleteContentData deleteContentData = new DeleteContentData();
            deleteContentData.setKeys(likeIds);
            // The key list is serialized by JsonUtils and sent as an application/json body.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), JsonUtils.toJson(deleteContentData));
            Api.getInstance().deleteWords(body).enqueue(new BaseApiListener<Integer>() {
                public void onDeleteResult(Integer result) {
                    onDeleteSuccess();
                }

                @Override
                public void onApiFailure(ApiErrorMessage err) {
                    String errorMessage = AppContext.getApplication().getString(R.string.delete_fail);
                    // The server's message is shown when err is present, otherwise the local
                    // delete_fail text.
                    String msg = (err != null ? err.getMessage() : errorMessage);
                    showToast(msg);
                }

                @Override
                public void onApiSuccess(Integer result) {
                    // The returned count is not checked; any success counts as a deletion.
                    onDeleteResult(result);
                }
            });
        }
    }

    //加载数据
    public final void loadData(final boolean reset) {
        // With no network, the empty view shows on a reset or while no words are on screen, and the
        // loading flags stay unchanged. A page that is not sent gives its number back.
        if (!Utility.isNetworkConnected()) {
            if (reset || adapter.getItemCount() == 0) {
                showEmptyView();
            } else {
                pageIndex--;
            }
            return;
        }
        // A call that arrives while a request is running, reset or not, is dropped rather than
        // queued.
        if (requestState.isLoading()) {
            return;
        }
        if (!reset && requestState.isLoading()) {
            return;
        }

        // Loading is marked before the request goes out, so the scroll listener, which checks
        // isLoading, cannot start a second one.
        requestState.setLoading(true);
        requestState.setLoaded(false);

        if (reset) {
            // A reset starts again at page 1 and lets paging resume.
            pageIndex = 1;

            noMoreData = false;
        }

        // 40 words per page; the same 40 is the threshold below which noMoreData is set.
        Api.getInstance().getVocabularyList(pageIndex, 40).enqueue(new BaseApiListener<List<WordData>>() {

            public void onListLoaded(List<WordData> words) {
                hideProgress();
                requestState.setLoading(false);
                // Example: a reset returning zero words sets noMoreData and shows the empty view;
                // a later page returning zero words while words are on screen skips this, sets
                // noMoreData at the next check and returns, leaving the list as it was.
                if ((words == null || words.size() == 0) && (reset || adapter.getItemCount() == 0)) {
                    noMoreData = true;
                    showEmptyView();
                    return;
                }
                // Example: a page of 25 words ends paging until the next reset; a page of exactly
                // 40 keeps it going, and an empty page after it ends it.
                if (words == null || words.size() < 40) {
                    noMoreData = true;
                }
                if (words == null || words.isEmpty()) {
                    return;
                }
                requestState.setLoaded(true);

                // A reset or an empty adapter replaces the list; any later page is appended.
                if (reset || adapter.getItemCount() == 0) {
                    adapter.setWords(words);
                } else {
                    adapter.addWords(words);
                }
                showListView();
            }

            @Override
            public void onApiSuccess(List<WordData> data) {
                onListLoaded(data);
            }

            @Override
            public void onApiFailure(ApiErrorMessage err) {
                // The loading flag is cleared before the toast, so a later scroll or refresh can
                // request again; a failed later page gives its number back to be asked for again.
                requestState.setLoading(false);
                if (!reset) {
                    pageIndex--;
                }
                hideProgress();

                try {
                    ToastUtil.show(err.getMessage());
                    // The error view replaces the list only when nothing is on screen; with words
                    // showing, a failure only produces the toast.
                    if (adapter.getItemCount() == 0)
                        showErrorView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Collects the like ids of the adapter's selected words, skipping null entries, and sends one
     * delete for all of them; when nothing is selected, or only nulls are, no request is sent.
     * Example: a selection of [word with id 3, null, word with id 8] sends keys [3, 8].
     */
    public final void deleteSelected() {
        final List<WordData> selectedWords = (List) adapter.getSelectedWords();
        if (selectedWords != null && selectedWords.size() > 0) {
            List<Integer> likeIds = new ArrayList<>();
            for (WordData word : selectedWords) {
                if (word == null) continue;
                likeIds.add(word.getLike_id());
            }
            if (likeIds.size() > 0) {
                DeleteContentData deleteContentData = new DeleteContentData();
                deleteContentData.setKeys(likeIds);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), JsonUtils.toJson(deleteContentData));
                Api.getInstance().deleteWords(body).enqueue(new BaseApiListener<Integer>() {
                    public void onDeleteResult(Integer result) {
                        onDeleteSuccess();
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage err) {
                        String errorMessage = AppContext.getApplication().getString(R.string.delete_fail);
                        // Same fallback as in deleteWord: server message if err is present,
                        // otherwise delete_fail.
                        String msg = (err != null ? err.getMessage() : errorMessage);
                        showToast(msg);
                    }

                    @Override
                    public void onApiSuccess(Integer result) {
                        onDeleteResult(result);
                    }
                });
            }
        }

    }

    /**
     * 删除成功之后的处理
     */
    public final void onDeleteSuccess() {
        ToastUtil.show(R.string.film_delete_success);

        // Edit mode is left before the reload, so the refreshed list comes back out of select
        // mode.
        hideEditMode();
        refresh();
    }

    public final void showToast(String msg) {
        ToastUtil.show(msg);
    }

    /**
     * Swaps the edit icon for the cancel text and shows the edit bar with both flags true, the
     * same look ACTION_ALL_UNSELECTED gives, then puts the adapter into select mode.
     */
    public final void enterEditMode() {
        titleRightImage.setVisibility(View.GONE);
        titleRightText.setVisibility(View.VISIBLE);
        editView.setVisibility(View.VISIBLE);
        editView.setSelectAllImg(true);
        editView.setSelectState(true);
        if (adapter != null) {
            adapter.updateSelectMode(true);
        }
    }


    /**
     * Undoes enterEditMode: edit icon back, cancel text and edit bar hidden, adapter out of select
     * mode.
     */
    public final void exitEditMode() {
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightText.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.exitSelectMode();
        }
    }

    /**
     * A null or empty URL does nothing. The completion, prepared and error listeners are set again
     * on each call, so onFinish goes to the latest caller's callback. Any exception during setup
     * stops the player.
     */
    public final void playAudio(final String audioUrl, final ActionCallback callback) {
        if (!TextUtils.isEmpty(audioUrl)) {
            // 播放音频
            try {
                DisplayHelper.keepScreenOn();
                // The player is given the cache server's proxy URL for the audio instead of the
                // raw URL.
                String proxyPath = ProxyCacheServerUtils.INSTANCE.getCacheServer().getProxyUrl(audioUrl);
                UrlSource urlSource = new UrlSource();
                urlSource.setUri(proxyPath);
                player.setDataSource(urlSource);
                player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
                player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared() {

                    }
                });
                player.setOnErrorListener(new IPlayer.OnErrorListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {

                    }
                });
                // With auto-play on, playback begins as soon as preparation completes.
                player.prepare();
            } catch (Exception e) {
                stopPlayer();
            }
        }
    }

    public final void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    public final void releasePlayer() {
        // After release the field is nulled, so stopPlayer, the focus callbacks and the lifecycle
        // methods skip the player from then on.
        if (player == null) return;
        stopPlayer();
        player.release();
        player = null;
    }

    /**
     * Shows the list together with the edit and expand buttons, which stay hidden until a load
     * brings words.
     */
    public final void showListView() {
        vocabularyBookList.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightSecondImage.setVisibility(View.VISIBLE);
    }

    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * Hides the list and both title buttons; the error layout keeps whatever text and image it
     * already holds.
     */
    public final void showErrorView() {
        vocabularyBookList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        titleRightImage.setVisibility(View.GONE);
        titleRightSecondImage.setVisibility(View.GONE);
    }

    /**
     * Reuses the error layout for the empty state, with the empty-vocabulary title and icon and
     * the error text hidden; the title buttons are hidden, so edit and expand are unavailable
     * while there are no words.
     */
    public final void showEmptyView() {
        hideProgress();
        errorLayout.setVisibility(View.VISIBLE);
        mErrorTextView.setVisibility(View.GONE);
        mErrorTitleView.setVisibility(View.VISIBLE);
        mErrorTitleView.setText(R.string.vocabulary_empty_content);
        mErrorImageView.setImageResource(R.drawable.icon_vocabulary_book);
        vocabularyBookList.setVisibility(View.GONE);
        titleRightImage.setVisibility(View.GONE);
        titleRightSecondImage.setVisibility(View.GONE);
    }

    public final void showEditMode() {
        enterEditMode();
    }

    public final void hideEditMode() {
        exitEditMode();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // A hidden tab drops out of edit mode, so it comes back showing the normal list.
            hideEditMode();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vocabulary_book;
    }

    @Override
    public void initView(View view) {
        // The @BindView fields stay null until this bind runs, so no view method may be used
        // before initView.
        ButterKnife.bind(this, view);
        hideProgress();

        // The player is built from the application context and set to auto-play, which playAudio
        // relies on.
        player = AliPlayerFactory.createAliPlayer(getActivity().getApplicationContext());
        player.setAutoPlay(true);

        playbackHelper = new PlaybackEventDispatcher(getActivity());
        playbackHelper.setFocusListener(new PlaybackEventDispatcher.PlaybackFocusListener() {
            @Override
            public void onFocusGain() {
                // Focus regained restarts playback only while the fragment is resumed; when it is
                // not, wasPaused is left set so onResume restarts instead.
                if (resumed) {
                    wasPaused = false;
                    if (player != null) {
                        player.start();
                    }
                }
            }


            @Override
            public void onFocusLoss() {
                // A lasting focus loss stops the player and clears wasPaused, so onResume will not
                // start it again.
                wasPaused = false;
                if (player != null) {
                    player.stop();
                }
            }

            @Override
            public void onFocusLossTransient() {
                // A short focus loss pauses the player and sets wasPaused, so a later focus gain
                // or onResume starts it again.
                wasPaused = true;
                if (player != null) {
                    player.pause();
                }
            }
        });

        ImageView titleBack = view.findViewById(R.id.title_back);
        titleBack.setVisibility(View.GONE);
        // 标题
        CommonTextView titleText = view.findViewById(R.id.title_text);
        titleText.setText(R.string.vocabulary_book);

        // 右边边按钮
        titleRightImage = view.findViewById(R.id.title_right_image);
        titleRightImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.film_edit_background, 0, 0);
        titleRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditMode();
            }
        });
        // Hidden until showListView runs after a load that brings words.
        titleRightImage.setVisibility(View.GONE);

        // 文字按钮
        titleRightText = view.findViewById(R.id.title_right_text);
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEditMode();
            }
        });
        titleRightText.setTextColor(getResources().getColor(R.color.color_666666));
        titleRightText.setTypeface(Utility.getTypeface(getActivity()));
        titleRightText.setText(R.string.cancel);
        // The cancel text is visible only in edit mode.
        titleRightText.setVisibility(View.GONE);

        // 展开/收起按钮
        titleRightSecondImage = view.findViewById(R.id.title_right_second_image);
        titleRightSecondImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.list_expand_background, 0, 0);
        titleRightSecondImage.setText(R.string.vocabulary_expand);
        titleRightSecondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // detailsExpanded flips on each click. The icon, its
                // word and the tracking value follow: "1" when expanding, "0" when collapsing.
                if (detailsExpanded) {
                    titleRightSecondImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.list_expand_background, 0, 0);
                    titleRightSecondImage.setText(R.string.vocabulary_expand);
                    if (adapter != null) {
                        adapter.setDetailsExpanded(false);
                        adapter.collapseAllGroup();
                    }
                    TrackSdk.onEvent("neword", "neword.hide.click", "0", null, null);
                } else {
                    titleRightSecondImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.list_retract_background, 0, 0);
                    titleRightSecondImage.setText(R.string.vocabulary_collapse);
                    if (adapter != null) {
                        adapter.setDetailsExpanded(true);
                        adapter.expandAllGroup();
                    }
                    TrackSdk.onEvent("neword", "neword.hide.click", "1", null, null);
                }
                // The flip happens after the branch, so the branch reads the state from before the
                // click.
                detailsExpanded = !detailsExpanded;
            }
        });
        titleRightSecondImage.setVisibility(View.GONE);

        vocabularyBookList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no words there is nothing to page from.
                if (adapter.getItemCount() == 0) {
                    return;
                }
                // Pages only when more data may exist, no request is running, the list cannot
                // scroll further down and the user is scrolling down (dy > 0). Example: at the
                // bottom after page 2, pageIndex becomes 3 and loadData(false) appends that page.
                if (!noMoreData && !requestState.isLoading() && !recyclerView.canScrollVertically(1) && dy > 0) {
                    pageIndex++;
                    loadData(false);
                }
            }
        });

        adapter = new VocabularyBookAdapter();
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int childPosition) {
                handleItemClick(view, (WordData) data, position, childPosition);
            }

            public void handleItemClick(View view,final WordData data,int position, int childPosition){
                final int  like_id = data.getLike_id();
                // Any item click deletes that word at once through deleteWord, using its like id.
                deleteWord(like_id);
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        vocabularyBookList.setLayoutManager(layoutManager);
        vocabularyBookList.setAdapter(adapter);

    }


    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // The first call made once the adapter exists refreshes and sets dataLoaded, so later
        // calls do nothing; a call made before initView leaves dataLoaded false so that a later
        // call tries again.
        if (dataLoaded) {
            return;
        }

        if (adapter != null) {
            refresh();
            dataLoaded = true;
        }
    }

    @Override
    public void refresh() {
        showProgress();
        // If a load is already running, loadData returns, and that load's callback hides the
        // progress; the tracking event is sent on every refresh.
        loadData(true);

        TrackSdk.onEvent("neword", "neword.show", null, null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so onResume restarts the player, and clears resumed so that a focus gain
        // while paused does not start it.
        wasPaused = true;
        resumed = false;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Restarts only after a pause or a short focus loss, then clears the mark.
        if (wasPaused) {
            if (player != null) {
                player.start();
            }
        }
        wasPaused = false;
    }
}
