package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.view.View;

import com.lorvevia.ergedd.data.Album;

/**
 * A tap on an album: its view, the album, and two positions whose meaning each adapter gives
 * (e.g. the tab or section, and the item).
 */
public interface AlbumClickListener {
    void onItemClick(View view, Album album, int position, int index);
}
