/*
 * Fetches the user's word cards for the category id in its arguments, 20 entries a page, and shows
 * them in a MyWordCardAdapter. lazyLoad starts at page 1, and the scroll listener raises pageIndex
 * and appends a page when the list is dragged down to its end. requestState serialises the calls:
 * loadCards returns at once while a request is in flight, and each reply clears the flag before
 * touching the views. A tapped card routes to the video page with the card's video, album and
 * start time. An empty or failed first load swaps the list for the shared error view with a
 * matching image and text.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.CategoryWordCardBean;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.router.Router;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.adapter.MyWordCardAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordCardItemClickListener;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;

import java.util.List;

/**
 * 我的单词卡: one tab of MyWordCardActivity, the user's word cards of the tab's category
 * (KEY_CATEGORY_ID 1: by content category, 2: learned from the videos watched), 20 categories a
 * page; the next page loads when the list is scrolled to its end. Tapping a card plays its video
 * from the second the card shows at.
 */
public class MyWordCardFragment extends UIBaseFragment {

    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_CATEGORY_NAME = "category_name";

    public RecyclerView cardList;
    public ProgressBar progressBar;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public CommonTextView errorText;

    public final MyWordCardAdapter adapter = new MyWordCardAdapter();
    /**
     * Read from the arguments in initView. It is 0 when there are none and is sent as is.
     */
    public int categoryId;
    /**
     * The page sent with the next request. The scroll listener raises it before calling loadCards,
     * and a reset sets it back to 1.
     */
    public int pageIndex = 1;
    /**
     * Set by any reply with fewer than 20 entries or none; only a reset clears it.
     */
    public boolean noMoreData = false;
    public RequestUIState requestState = new RequestUIState();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_word_card;
    }

    @Override
    public void initView(View view) {
        categoryId = getArguments() != null ? getArguments().getInt(KEY_CATEGORY_ID) : 0;
        cardList = view.findViewById(R.id.my_word_card_list);
        progressBar = view.findViewById(R.id.pbar_network_error_loading);
        errorLayout = view.findViewById(R.id.img_network_error_layout);
        errorImage = view.findViewById(R.id.img_network_error_default);
        errorText = view.findViewById(R.id.text_network_error);

        adapter.setItemClickListener(new WordCardItemClickListener() {
            @Override
            public void onItemClick(View view, MyWordCard card, int categoryPosition, int position) {
                // The card's video id, album id and start second become query parameters of the
                // route to the video page.
                Router.navigate("hlerge://router.example/home/video?videoId=" + card.getVideo_id()
                        + "&albumId=" + card.getAlbum_id() + "&start_at=" + card.getStart_at());
            }
        });
        cardList.setLayoutManager(new LinearLayoutManager(getActivity()));
        cardList.setAdapter(adapter);
        cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits paging to downward scrolls. That way the layout-time callback with
                // dy 0 does not fire a page request at the end of a short list.
                if (!noMoreData && !requestState.isLoading() && !recyclerView.canScrollVertically(1) && dy > 0) {
                    pageIndex++;
                    loadCards(false);
                }
            }
        });
    }

    @Override
    public void lazyLoad() {
        loadCards(true);
    }

    public final void loadCards(final boolean reset) {
        // A second call while a request is running is dropped, even when it asks for a reset.
        if (requestState.isLoading()) {
            return;
        }
        requestState.setLoading(true);
        if (reset) {
            pageIndex = 1;
            noMoreData = false;
            // Only a reset shows the spinner; later pages load without it.
            progressBar.setVisibility(View.VISIBLE);
        }
        Api.getService().getWordCards(categoryId, pageIndex, 20).enqueue(new BaseApiListener<List<CategoryWordCardBean>>() {
            @Override
            public void onApiSuccess(List<CategoryWordCardBean> data) {
                requestState.setLoading(false);
                progressBar.setVisibility(View.GONE);
                // Fewer than 20 entries means the last page. For example, a page of 13 stops
                // paging after it is appended.
                if (data == null || data.size() < 20) {
                    noMoreData = true;
                }
                // An empty adapter is treated like a reset, so a first page that arrives after a
                // failed one replaces the list rather than appending to it.
                if (reset || adapter.getItemCount() == 0) {
                    // An empty first page shows the empty-card view and leaves the list hidden.
                    if (data == null || data.isEmpty()) {
                        showEmptyView();
                        return;
                    }
                    adapter.setData(data);
                } else if (data != null) {
                    adapter.addData(data);
                }
                cardList.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                requestState.setLoading(false);
                progressBar.setVisibility(View.GONE);
                // Every failure shows the error message in a toast, whether or not cards are on
                // screen.
                ToastUtil.show(error.getMessage());
                // A failed later page keeps the cards on screen.
                if (adapter.getItemCount() == 0) {
                    cardList.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.error_network);
                    errorText.setText(R.string.network_error);
                }
            }
        });
    }

    /**
     * Uses the same error view as a failed load, but with the empty-card image and text instead of
     * the network ones.
     */
    public final void showEmptyView() {
        cardList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImage.setImageResource(R.drawable.word_card_empty);
        errorText.setText(R.string.my_word_card_empty);
    }
}
