/*
 * Lists the user's liked sentences in pages of 20 and lets them be deleted in bulk. loadData
 * fetches a page and either replaces the list (on a reset, or when nothing is shown yet) or
 * appends to it. It also switches between the list, the empty view and the network error layout.
 * Two event handlers drive selection: ActionEvent updates the edit bar's select-all state, and
 * DeleteActionEvent tells the adapter to select all, clear or delete. A successful delete leaves
 * select mode and reloads from page 1. pageIndex, noMoreData and requestState are shared by the
 * scroll listener and loadData.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.LearningApiService;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.DeleteContentData;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.SentenceData;
import com.lorvevia.ergedd.event.ActionEvent;
import com.lorvevia.ergedd.event.DeleteActionEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.DialogueBookAdapter;
import com.lorvevia.ergedd.util.JsonUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.FilmListMineDeleteView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 对话本: the sentences the user liked in videos, 20 a page, the next page loading when the list
 * is scrolled to its end. The edit button enters select mode, where the edit bar selects all,
 * cancels and deletes the selected sentences.
 */
public class DialogueBookActivity extends UIBaseActivity {

    public RecyclerView dialogueList;
    public ProgressBar progressBar;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public CommonTextView errorTitle;
    public CommonTextView errorText;
    public FilmListMineDeleteView editView;
    public CommonTextView titleRightImage;
    public CommonTextView titleRightText;

    public final DialogueBookAdapter adapter = new DialogueBookAdapter();
    public int pageIndex = 1;
    public boolean noMoreData = false;
    /**
     * This guards loadData against overlapping requests; it is set before the call and cleared in
     * both callbacks.
     */
    public RequestUIState requestState = new RequestUIState();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, DialogueBookActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_book);
        setStatusBarAndNavigation();
        dialogueList = findViewById(R.id.dialogue_book_list);
        progressBar = findViewById(R.id.pbar_network_error_loading);
        errorLayout = findViewById(R.id.img_network_error_layout);
        errorImage = findViewById(R.id.img_network_error_default);
        errorTitle = findViewById(R.id.title_network_error);
        errorText = findViewById(R.id.text_network_error);
        editView = findViewById(R.id.edit_view);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((CommonTextView) findViewById(R.id.title_text)).setText(R.string.dialogue_book);
        titleRightImage = findViewById(R.id.title_right_image);
        // The edit icon is set as the top compound drawable of the title's right text view.
        titleRightImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.film_edit_background, 0, 0);
        titleRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSelectMode();
            }
        });
        titleRightText = findViewById(R.id.title_right_text);
        titleRightText.setText(R.string.cancel);
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });
        // Both title buttons start hidden. The edit icon appears only after a non-empty page
        // loads, and the cancel text only in select mode.
        titleRightImage.setVisibility(View.GONE);
        titleRightText.setVisibility(View.GONE);

        dialogueList.setLayoutManager(new LinearLayoutManager(this));
        dialogueList.setAdapter(adapter);
        dialogueList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This asks for the next page when the user scrolls down (dy > 0) and the list
                // cannot scroll further. pageIndex is advanced first because loadData sends it.
                if (!noMoreData && !requestState.isLoading() && !recyclerView.canScrollVertically(1) && dy > 0) {
                    pageIndex++;
                    loadData(false);
                }
            }
        });
        loadData(true);
    }

    /**
     * Each selection action is mapped to the edit bar's two flags. All selected gives (false,
     * false), none selected gives (true, true), and part selected gives (true, false). Other
     * actions are ignored.
     */
    public void onEventMainThread(ActionEvent event) {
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
     * The edit bar's commands are applied to the adapter. The same ACTION_ALL_SELECTED string
     * means something different here than in the ActionEvent handler, because the event type
     * decides which handler runs. The delete confirmation starts the request in deleteSelected.
     */
    public void onEventMainThread(DeleteActionEvent event) {
        String action = event.getAction();
        if (TextUtils.equals(action, "ACTION_ALL_SELECTED")) {
            adapter.selectAll();
        } else if (TextUtils.equals(action, "ACTION_CANCEL_ALL_SELECTED")) {
            adapter.clearSelection();
        } else if (TextUtils.equals(action, "ACTION_DELETE_CONFIRM")) {
            deleteSelected();
        }
    }

    /**
     * The title icon is swapped for the cancel text, and the edit bar is reset before it shows, so
     * each select session starts from the bar's reset state.
     */
    public final void enterSelectMode() {
        titleRightImage.setVisibility(View.GONE);
        titleRightText.setVisibility(View.VISIBLE);
        editView.reset();
        editView.setVisibility(View.VISIBLE);
        adapter.setSelectMode(true);
    }

    /**
     * This undoes enterSelectMode and shows the edit icon even if the list is now empty. After a
     * delete that empties the list, showEmptyView hides the icon again once the reload returns.
     */
    public final void exitSelectMode() {
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightText.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
        adapter.exitSelectMode();
    }

    public final void loadData(final boolean reset) {
        // Any call while a request is pending is ignored, reset included.
        if (requestState.isLoading()) {
            return;
        }
        requestState.setLoading(true);
        // A reset restarts from page 1 and clears the end flag; only resets show the progress bar.
        if (reset) {
            pageIndex = 1;
            noMoreData = false;
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiFactory.create(LearningApiService.class).getLikedSentences(pageIndex, 20).enqueue(new BaseApiListener<List<SentenceData>>() {
            @Override
            public void onApiSuccess(List<SentenceData> data) {
                requestState.setLoading(false);
                progressBar.setVisibility(View.GONE);
                // A null page, or one shorter than 20, is the last. For example, 45 liked
                // sentences load as 20, 20 and 5, and the 5 sets noMoreData.
                if (data == null || data.size() < 20) {
                    noMoreData = true;
                }
                // An empty first page shows the empty view and returns before the edit icon can
                // appear.
                if (reset || adapter.getItemCount() == 0) {
                    if (data == null || data.isEmpty()) {
                        showEmptyView();
                        return;
                    }
                    adapter.setData(data);
                } else if (data != null) {
                    adapter.appendItems(data);
                }
                dialogueList.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                // The edit icon returns only outside select mode, that is, when the cancel text is
                // not visible.
                if (titleRightText.getVisibility() != View.VISIBLE) {
                    titleRightImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // Clearing the flag first lets the scroll listener try the next page again.
                requestState.setLoading(false);
                progressBar.setVisibility(View.GONE);
                ToastUtil.show(error.getMessage());
                // A failed later page keeps the sentences on screen.
                if (adapter.getItemCount() == 0) {
                    // This is the network-error variant: the text is shown, the title hidden and
                    // the network image set, the opposite of showEmptyView's title and text.
                    dialogueList.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTitle.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.error_network);
                }
            }
        });
    }

    /**
     * Sends the like ids of the selected sentences in one request; then leaves select mode and
     * reloads from page 1.
     */
    public final void deleteSelected() {
        List<SentenceData> selected = adapter.getSelectedItems();
        // With nothing selected, no request is sent.
        if (selected == null || selected.isEmpty()) {
            return;
        }
        ArrayList<Integer> likeIds = new ArrayList<>();
        for (SentenceData sentence : selected) {
            // Each sentence is sent to the server by its like id.
            likeIds.add(sentence.getLike_id());
        }
        DeleteContentData deleteContentData = new DeleteContentData();
        deleteContentData.setKeys(likeIds);
        // The ids are wrapped in DeleteContentData and serialized by JsonUtils into a single
        // application/json body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), JsonUtils.toJson(deleteContentData));
        ApiFactory.create(LearningApiService.class).batchUnlikeSentences(body).enqueue(new BaseApiListener<Integer>() {
            @Override
            public void onApiSuccess(Integer result) {
                ToastUtil.show(R.string.film_delete_success);
                exitSelectMode();
                // Select mode is left before the reload, so when loadData succeeds its check finds
                // the cancel text hidden and shows the edit icon.
                loadData(true);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // On failure the selection and select mode stay as they are, so the delete can be
                // confirmed again.
                ToastUtil.show(error.getMessage());
            }
        });
    }

    /**
     * The edit icon is hidden too, since there is nothing to edit.
     */
    public final void showEmptyView() {
        dialogueList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        errorTitle.setVisibility(View.VISIBLE);
        errorTitle.setText(R.string.dialogue_empty_content);
        errorImage.setImageResource(R.drawable.icon_vocabulary_book);
        titleRightImage.setVisibility(View.GONE);
    }
}
