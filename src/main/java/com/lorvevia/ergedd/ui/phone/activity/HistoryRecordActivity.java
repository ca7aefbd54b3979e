/*
 * Builds the history screen. It has a horizontal history row, filled again by loadHistory on every
 * resume, and a CollectionFragment that is added once. Row clicks go through Router for server
 * records, or open the audio or video screen for local albums. The editing flag and the edit
 * button's label stay in step through setEditing, which the button, ToggleEvent and
 * DeleteActionEvent all call.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.ApiService;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.HistoryAlbum;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.event.DeleteActionEvent;
import com.lorvevia.ergedd.event.ReadyEvent;
import com.lorvevia.ergedd.event.ShowEditViewEvent;
import com.lorvevia.ergedd.event.ToggleEvent;
import com.lorvevia.ergedd.router.Router;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.HostoryRecordListAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.fragment.CollectionFragment;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.util.Utility;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Watch history and collected albums. The history row shows the backend's records for a signed-in
 * user and the albums stored on the device for a guest. The collections are a CollectionFragment:
 * the title's edit button turns its edit mode on (ShowEditViewEvent) and off (ReadyEvent), and is
 * shown only while the fragment has albums to edit (ToggleEvent).
 */
public class HistoryRecordActivity extends UIBaseActivity {

    /**
     * One adapter serves both sources: loadHistory fills its history list for server records or
     * its album list for local albums, and each list has its own click listener below.
     */
    public final HostoryRecordListAdapter historyAdapter = new HostoryRecordListAdapter();
    public View historyLayout;
    public TextView editText;
    /**
     * Mirrors the edit mode last posted by setEditing and starts off.
     */
    public boolean editing = false;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, HistoryRecordActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_record);
        setStatusBarAndNavigation();
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        editText = findViewById(R.id.title_right_text);
        // Flips the current mode; setEditing does the relabel and the event post.
        editText.setOnClickListener(v -> setEditing(!editing));
        historyLayout = findViewById(R.id.history_record_layout);
        RecyclerView historyList = findViewById(R.id.rcy_history_record);
        // Horizontal and not reversed, so the first item, the newest, sits at the start of the
        // row.
        historyList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        historyList.setAdapter(historyAdapter);
        historyAdapter.setHistoryClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int index) {
                // Safe to cast only because this listener receives items from the history list,
                // which loadHistory fills with HistoryAlbum objects.
                HistoryAlbum historyAlbum = (HistoryAlbum) data;
                // Resumes the last watched video of the album at its stored position.
                Router.navigate("hlerge://router.example/home/video?videoId=" + historyAlbum.getLast_video_id()
                        + "&albumId=" + historyAlbum.getAlbum_id() + "&start_at=" + historyAlbum.getLast_video_at());
            }
        });
        historyAdapter.setAlbumClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int index) {
                Album album = (Album) data;
                // Type 2 albums go to the audio screen with the album under "KEY_ALBUM"; any other
                // type opens the video player, e.g. type 1 starts VideoPlayerActivityV5.
                if (album.getType() == 2) {
                    Intent intent = new Intent(mActivity, AudiosActivity.class);
                    intent.putExtra("KEY_ALBUM", album);
                    startActivity(intent);
                } else {
                    VideoPlayerActivityV5.start(mActivity, album);
                }
            }
        });
        // After a recreation the fragment manager restores the existing fragment, so adding
        // another would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.collection_container, new CollectionFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so what was just watched shows first.
        loadHistory();
    }

    public void loadHistory() {
        // Guest path: reads the albums stored on the device. orderBy with false sorts update_at
        // from newest to oldest.
        if (!Utility.useServerHistory()) {
            List<Album> albums = new ArrayList<>();
            try {
                albums = LocalDatabaseHelper.getHelper().getAlbumsDao().queryBuilder()
                        .orderBy("update_at", false).query();
            } catch (Exception e) {
                e.printStackTrace();
            }
            historyAdapter.setAlbumList(new ArrayList<Object>(albums));
            // An empty result hides the whole history section, not just the list.
            historyLayout.setVisibility(albums.isEmpty() ? View.GONE : View.VISIBLE);
            return;
        }
        // Asynchronous: the adapter and visibility change later in the callbacks. A failure hides
        // the row but leaves the adapter's previous list in place.
        ApiFactory.create(ApiService.class).getHistoryRecords(1, 20)
                .enqueue(new BaseApiListener<List<HistoryAlbum>>() {
                    @Override
                    public void onApiSuccess(List<HistoryAlbum> data) {
                        // A null body and an empty list are treated alike.
                        boolean empty = data == null || data.isEmpty();
                        historyAdapter.setHistoryList(empty ? new ArrayList<>() : new ArrayList<Object>(data));
                        historyLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage errorMessage) {
                        historyLayout.setVisibility(View.GONE);
                    }
                });
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        editText.setText(editing ? R.string.history_edit_done : R.string.history_edit);
        // Also used by the two event handlers; a call with false posts ReadyEvent even when
        // editing was already off.
        EventBus.getDefault().post(editing ? new ShowEditViewEvent() : new ReadyEvent());
    }

    /**
     * checked: the collections show their empty layout, so there is nothing to edit.
     */
    public void onEventMainThread(ToggleEvent event) {
        // While the collections are empty the button is hidden, and an active edit mode is turned
        // off so the flag and label do not stay at "done" behind a hidden button.
        editText.setVisibility(event.isChecked() ? View.GONE : View.VISIBLE);
        if (event.isChecked() && editing) {
            setEditing(false);
        }
    }

    public void onEventMainThread(DeleteActionEvent event) {
        // Only the completed-delete action ends edit mode; calling equals on the constant also
        // copes with a null action.
        if ("ACTION_DELETE_COMPLETE".equals(event.getAction())) {
            setEditing(false);
        }
    }
}
