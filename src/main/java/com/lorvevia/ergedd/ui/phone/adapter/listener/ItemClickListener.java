package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.view.View;

/**
 * A tap on an adapter row: the row's view, its item, and two positions whose meaning each adapter
 * gives (usually the binding position and the layout position).
 */
public interface ItemClickListener {
    void onItemClick(View view, Object data, int position, int index);
}
