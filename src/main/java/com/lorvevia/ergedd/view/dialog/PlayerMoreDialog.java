/*
 * Builds the "more" sheet in code inside onCreateView: one TextView per action, plus three
 * horizontal rows of choices for speed, sleep timer and video source. The toggle items (collect,
 * audio only and loop) flip a field, update their view and report the new state, and the sheet
 * stays open. Every one-shot choice (a speed, share, a timer, feedback, a source) calls the
 * listener and then dismisses the sheet. When no listener is set, a click still updates the view
 * or closes the sheet but reports nothing. The indices passed to the constructor decide which
 * speed and source start selected.
 */
package com.lorvevia.ergedd.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayMoreListener;
import com.lorvevia.ergedd.util.PlaybackTimerManager;
import com.lorvevia.ergedd.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The portrait player's "more" sheet: collect the album, play sound only, speed, share, sleep
 * timer, feedback, video source and loop. Each choice goes to the listener, which applies it.
 */
public class PlayerMoreDialog extends DialogFragment {

    /**
     * This field is not final because the collect item flips it on each tap. The label and the
     * callback then follow the user's last choice, starting from the value the caller passed in.
     */
    private boolean collected;
    private final int speedIndex;
    private final int sourceIndex;
    private final List<VideoSource> sources;
    private PlayMoreListener listener;
    /**
     * audioOnly and loop start false in every instance, because the constructor takes no value for
     * them.
     */
    private boolean audioOnly;
    private boolean loop;

    /**
     * A null source list becomes an empty one, so the source row is added but holds no choices.
     * speedIndex and sourceIndex only mark the choice that starts selected. An index that matches
     * no row selects nothing.
     */
    public PlayerMoreDialog(int videoId, boolean collected, int speedIndex, int sourceIndex, List<VideoSource> sources) {
        this.collected = collected;
        this.speedIndex = speedIndex;
        this.sourceIndex = sourceIndex;
        this.sources = sources != null ? sources : new ArrayList<>();
    }

    public void setPlayMoreListener(PlayMoreListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView collect = item(root, collected ? R.string.player_more_uncollect : R.string.player_more_collect);
        // Flips the state first, then reports that new state. For example, a tap while collected
        // is false sets it to true, changes the label to "uncollect" and calls onCollect. The
        // sheet stays open.
        collect.setOnClickListener(v -> {
            collected = !collected;
            collect.setText(collected ? R.string.player_more_uncollect : R.string.player_more_collect);
            if (listener == null) return;
            if (collected) listener.onCollect(); else listener.onUncollect();
        });
        item(root, R.string.player_more_audio_only).setOnClickListener(v -> {
            audioOnly = !audioOnly;
            v.setSelected(audioOnly);
            if (listener != null) listener.onAudioOnlyChanged(audioOnly);
        });
        // The listener gets both the speed and its index in this list, so the caller can pass that
        // index back as speedIndex the next time the sheet opens.
        List<TripeSpeed> speeds = Utility.getSpeedList();
        LinearLayout speedRow = row(root);
        for (int i = 0; i < speeds.size(); i++) {
            // The lambdas below capture these copies, so each click reports its own row's values
            // and not the loop's final ones.
            final int index = i;
            final TripeSpeed speed = speeds.get(i);
            TextView choice = text(speedRow, speed.getName());
            choice.setSelected(i == speedIndex);
            choice.setOnClickListener(v -> {
                if (listener != null) listener.onSpeedSelected(speed, index);
                dismiss();
            });
        }
        item(root, R.string.player_more_share).setOnClickListener(v -> {
            if (listener != null) listener.onShare();
            dismiss();
        });
        LinearLayout timerRow = row(root);
        // A 0 in MINUTES is shown as the "off" label, and any other value is shown as a minutes
        // label. The listener receives the index into MINUTES, not the number of minutes.
        for (int i = 0; i < PlaybackTimerManager.MINUTES.length; i++) {
            final int index = i;
            int minutes = PlaybackTimerManager.MINUTES[i];
            TextView choice = text(timerRow, minutes == 0 ? getString(R.string.player_more_timer_off)
                    : getString(R.string.player_more_timer_minutes, minutes));
            choice.setOnClickListener(v -> {
                if (listener != null) listener.onTimerSelected(index);
                dismiss();
            });
        }
        item(root, R.string.player_more_feedback).setOnClickListener(v -> {
            if (listener != null) listener.onFeedback();
            dismiss();
        });
        LinearLayout sourceRow = row(root);
        // Each choice captures its VideoSource object, and the listener receives that object, not
        // its index.
        for (int i = 0; i < sources.size(); i++) {
            final VideoSource source = sources.get(i);
            TextView choice = text(sourceRow, source.getName());
            choice.setSelected(i == sourceIndex);
            choice.setOnClickListener(v -> {
                if (listener != null) listener.onSourceSelected(source);
                dismiss();
            });
        }
        // Works like audio only: it flips the field, marks the view selected and reports the new
        // value without closing the sheet.
        item(root, R.string.player_more_loop).setOnClickListener(v -> {
            loop = !loop;
            v.setSelected(loop);
            if (listener != null) listener.onLoopChanged(loop);
        });
        return root;
    }

    /**
     * Resolves a string resource and adds it as a plain text row. getString needs the fragment to
     * be attached, which holds inside onCreateView.
     */
    private TextView item(LinearLayout parent, int textRes) {
        return text(parent, getString(textRes));
    }

    /**
     * A LinearLayout created this way is horizontal by default, so its choices sit side by side.
     */
    private static LinearLayout row(LinearLayout parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        parent.addView(row);
        return row;
    }

    private static TextView text(LinearLayout parent, String text) {
        TextView view = new TextView(parent.getContext());
        // Converts 10dp to pixels. For example, at density 3.0 each side gets 30px, and the cast
        // truncates any fraction.
        int padding = (int) (10 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        parent.addView(view);
        return view;
    }
}
