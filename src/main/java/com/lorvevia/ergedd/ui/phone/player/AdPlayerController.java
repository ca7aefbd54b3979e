/*
 * Builds a scrollable column of white text items on a translucent black background, in code, and
 * shows it as a popup a third of the screen wide at the right edge. Choices go to the
 * PlayMoreListener given to setOnPlayMoreListener, and each report is skipped while no listener is
 * set. The auto play and word card items flip their selected state and keep the panel open.
 * Picking a speed, source, play mode or feedback reports the choice and then dismisses the panel.
 * show needs the context to be an Activity.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.ui.phone.adapter.SpeedHorizontalAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayMoreListener;
import com.lorvevia.ergedd.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen player's settings panel, on the right edge: auto play of the next video, speed,
 * video source, play mode, word cards and feedback. Each choice goes to the listener; the speeds
 * are listed by SpeedHorizontalAdapter.
 */
public class AdPlayerController extends android.widget.PopupWindow {

    private final Context context;
    private PlayMoreListener listener;
    /**
     * The current auto play choice. It starts from the constructor's value, each tap on its item
     * flips it, and the item's selected state follows it.
     */
    private boolean autoPlay;

    public AdPlayerController(Context context, int videoId, int speedIndex, boolean autoPlay, int subtitleMode,
                              boolean collectable, List<VideoSource> sources, boolean subtitleOpen) {
        super(context);
        this.context = context;
        this.autoPlay = autoPlay;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // #CC000000 is black at alpha 0xCC, about 80% opaque, so the video stays faintly visible
        // behind the panel.
        root.setBackgroundColor(Color.parseColor("#CC000000"));

        final TextView autoPlayItem = item(root, context.getString(R.string.player_setting_auto_play));
        autoPlayItem.setSelected(autoPlay);
        // The field is flipped, not the captured constructor argument, so repeated taps alternate
        // true, false, true and are reported as enabled, disabled, enabled.
        autoPlayItem.setOnClickListener(v -> {
            this.autoPlay = !this.autoPlay;
            v.setSelected(this.autoPlay);
            // The selected state has already changed at this point; without a listener only the
            // report is skipped.
            if (listener == null) return;
            if (this.autoPlay) listener.onAutoPlayEnabled(); else listener.onAutoPlayDisabled();
        });
        RecyclerView speedList = new RecyclerView(context);
        speedList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        SpeedHorizontalAdapter speedAdapter = new SpeedHorizontalAdapter();
        // speedIndex marks the current speed among Utility.getSpeedList(). The list is copied into
        // a list of Object for updateItems.
        speedAdapter.updateItems(new ArrayList<Object>(Utility.getSpeedList()), speedIndex);
        speedAdapter.setListener((view, item, viewType, position) -> {
            // The listener gets the chosen TripeSpeed and its index in the list. The panel closes
            // even when no listener is set.
            if (listener != null) listener.onSpeedSelected((TripeSpeed) item, position);
            dismiss();
        });
        speedList.setAdapter(speedAdapter);
        root.addView(speedList);
        LinearLayout sourceRow = row(root);
        // One item per source, in the order given, all on one row. An empty list leaves the row
        // empty.
        for (final VideoSource source : sources) {
            item(sourceRow, source.getName()).setOnClickListener(v -> {
                if (listener != null) listener.onSourceSelected(source);
                dismiss();
            });
        }
        LinearLayout modeRow = row(root);
        // The stored play mode is read as an index into modes: 0 selects the order item and 1 the
        // single item. Any other value selects neither.
        int playMode = Preferences.getInstance(context).getVideoPlayMode();
        String[] modes = {context.getString(R.string.player_setting_mode_order), context.getString(R.string.player_setting_mode_single)};
        for (int i = 0; i < modes.length; i++) {
            // This is copied to a final local so each click lambda reports its own index.
            final int mode = i;
            TextView choice = item(modeRow, modes[i]);
            choice.setSelected(i == playMode);
            choice.setOnClickListener(v -> {
                if (listener != null) listener.onPlayModeSelected(mode);
                dismiss();
            });
        }
        final TextView wordCards = item(root, context.getString(R.string.player_setting_word_card));
        // The item starts from the stored word card setting. A tap only reports the new state;
        // this panel writes nothing to Preferences itself.
        wordCards.setSelected(Preferences.getInstance(context).isWordCardOpen());
        wordCards.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            if (listener != null) listener.onTipVisibilityChanged(v.isSelected());
        });
        item(root, context.getString(R.string.player_more_feedback)).setOnClickListener(v -> {
            if (listener != null) listener.onOtherSelected();
            dismiss();
        });

        // The column is wrapped in a ScrollView so every item stays reachable when the column is
        // taller than the screen.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        setContentView(scroll);
        // The width is a third of the screen: 1080 px gives 360. The height fills the window.
        setWidth(context.getResources().getDisplayMetrics().widthPixels / 3);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnPlayMoreListener(PlayMoreListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The popup is anchored at the end edge of the activity's decor view. A context that isn't
        // an Activity makes the cast throw ClassCastException.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.END, 0, 0);
    }

    private static LinearLayout row(LinearLayout parent) {
        // A LinearLayout is horizontal by default, so the items added to a row sit side by side.
        LinearLayout row = new LinearLayout(parent.getContext());
        parent.addView(row);
        return row;
    }

    private static TextView item(LinearLayout parent, String text) {
        TextView view = new TextView(parent.getContext());
        // This is 10dp in pixels, truncated by the int cast: density 2.0 gives 20 px and 1.5 gives
        // 15 px on each side.
        int padding = (int) (10 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        parent.addView(view);
        return view;
    }
}
