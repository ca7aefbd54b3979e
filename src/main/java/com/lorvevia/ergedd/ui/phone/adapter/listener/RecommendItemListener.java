package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.view.View;

/**
 * A tap on a search suggestion; t is the suggested text.
 */
public interface RecommendItemListener {
    void onItemClick(View v, Object t, int position);
}
