package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.view.View;

/**
 * A tap on a row's "more" entry.
 */
public interface MoreClickListener {
    void onItemClick(int position, View v);
}
