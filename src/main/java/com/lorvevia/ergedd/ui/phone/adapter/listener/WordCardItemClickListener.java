package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.view.View;

import com.lorvevia.ergedd.data.MyWordCard;

/**
 * A tap on a word card of a category: the card, the category's position and the card's position.
 */
public interface WordCardItemClickListener {
    void onItemClick(View view, MyWordCard card, int categoryPosition, int position);
}
