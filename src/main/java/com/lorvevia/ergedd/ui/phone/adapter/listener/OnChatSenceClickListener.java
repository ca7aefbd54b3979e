package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * A chat scene was picked.
 */
public interface OnChatSenceClickListener {
    void onChatSenceClick(int id, String title, String systemPrompt);
}
