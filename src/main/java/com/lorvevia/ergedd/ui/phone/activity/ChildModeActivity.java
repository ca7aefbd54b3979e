/*
 * Lists albums in a horizontal row, either from the intent or page by page from the collection
 * service. start copies any given albums into an ArrayList extra. onCreate then branches on the
 * type: TYPE_ALBUMS shows that list once and returns, and any other type adds a scroll listener
 * and loads page 1. page, noMoreData and requestState are shared by the listener and
 * loadCollections, so a scroll never queues a page while one is loading and paging stops after the
 * last page. Taps go to ChildMainActivity.openAlbum.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.CollectionService;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ChildModeAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 儿童模式专辑列表: type 1 shows the collected albums (paged), type 2 the albums handed over (a
 * level sheet's playlist). A tap opens the album; the exit button leaves child mode.
 */
public class ChildModeActivity extends UIBaseActivity {

    public static final int TYPE_COLLECTION = 1;
    public static final int TYPE_ALBUMS = 2;
    private static final String KEY_TYPE = "type";
    private static final String KEY_ALBUMS = "albums";
    private static final int PAGE_SIZE = 20;

    private final ChildModeAdapter adapter = new ChildModeAdapter();
    private final RequestUIState requestState = new RequestUIState();
    private View emptyView;
    private int page = 1;
    private boolean noMoreData;

    public static void start(Context context, int type) {
        start(context, type, null);
    }

    public static void start(Context context, int type, List<? extends Album> albums) {
        Intent intent = new Intent(context, ChildModeActivity.class);
        intent.putExtra(KEY_TYPE, type);
        if (albums != null) {
            // The albums are copied into an ArrayList because the extra must be Serializable, and
            // the caller's List type need not be. A null list adds no extra, which onCreate treats
            // as an empty list.
            intent.putExtra(KEY_ALBUMS, new ArrayList<Album>(albums));
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_mode);
        emptyView = findViewById(R.id.child_mode_empty);
        findViewById(R.id.child_mode_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.getInstance(mActivity).setPlayChildMode(false);
                finish();
            }
        });

        RecyclerView list = findViewById(R.id.child_mode_list);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int index) {
                Utility.preventRepeatClick(view);
                ChildMainActivity.openAlbum(mActivity, (Album) data);
            }
        });

        // A missing type defaults to TYPE_COLLECTION, so any value other than 2 pages through
        // collections.
        if (getIntent().getIntExtra(KEY_TYPE, TYPE_COLLECTION) == TYPE_ALBUMS) {
            List<Album> albums = (List<Album>) getIntent().getSerializableExtra(KEY_ALBUMS);
            adapter.setItems(albums != null ? albums : new ArrayList<Album>());
            showEmptyIfNone();
            return;
        }
        // The next page of collections loads when the list is scrolled to its end.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This fires only on a rightward scroll (dx > 0) that reaches the end of the list,
                // with no request running and the last page not yet seen. page is advanced before
                // the call because loadCollections sends it.
                if (!noMoreData && !requestState.isLoading() && !recyclerView.canScrollHorizontally(1) && dx > 0) {
                    page++;
                    loadCollections();
                }
            }
        });
        loadCollections();
    }

    private void loadCollections() {
        // The flag is set here and cleared in both callbacks; the scroll listener reads it so the
        // same page is not queued twice.
        requestState.setLoading(true);
        ApiFactory.create(CollectionService.class).getCollections(page, PAGE_SIZE)
                .enqueue(new BaseApiListener<List<Album>>() {
                    @Override
                    public void onApiSuccess(List<Album> albums) {
                        requestState.setLoading(false);
                        // A short page marks the end. With PAGE_SIZE 20, a reply of 7 albums sets
                        // noMoreData and no further page is asked for. A reply of exactly 20
                        // allows one more request, which may come back empty.
                        if (albums == null || albums.size() < PAGE_SIZE) {
                            noMoreData = true;
                        }
                        if (albums != null) {
                            adapter.addItems(albums);
                        }
                        showEmptyIfNone();
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        // Clearing the flag lets a later scroll request again. The empty view
                        // shows only if nothing has loaded at all.
                        requestState.setLoading(false);
                        showEmptyIfNone();
                    }
                });
    }

    private void showEmptyIfNone() {
        // This is called after every load, so the empty view follows the adapter's count.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
