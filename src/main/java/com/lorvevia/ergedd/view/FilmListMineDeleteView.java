package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.DeleteActionEvent;

import de.greenrobot.event.EventBus;

/**
 * The edit bar under a list in edit mode: "select all" (or "cancel select all") and "delete".
 * Taps are posted as DeleteActionEvent: ACTION_ALL_SELECTED, ACTION_CANCEL_ALL_SELECTED and, when
 * something is selected, ACTION_DELETE_CONFIRM. The list tells the bar its selection through
 * setSelectAllImg (true: the bar offers "select all") and setSelectState (true: nothing selected).
 */
public class FilmListMineDeleteView extends LinearLayout {

    private ImageView selectAllImage;
    private CommonTextView selectAllText;
    private CommonTextView deleteText;
    private boolean selectAll = true;
    private boolean noneSelected = true;

    public FilmListMineDeleteView(Context context) {
        this(context, null);
    }

    public FilmListMineDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_film_list_mine_delete, this, true);
        selectAllImage = findViewById(R.id.delete_select_all_image);
        selectAllText = findViewById(R.id.delete_select_all_text);
        deleteText = findViewById(R.id.delete_confirm);
        findViewById(R.id.delete_select_all_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list does not answer select all / cancel with its own state, so the bar
                // shows the new state itself.
                if (selectAll) {
                    setSelectAllImg(false);
                    setSelectState(false);
                    EventBus.getDefault().post(new DeleteActionEvent("ACTION_ALL_SELECTED"));
                } else {
                    reset();
                    EventBus.getDefault().post(new DeleteActionEvent("ACTION_CANCEL_ALL_SELECTED"));
                }
            }
        });
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!noneSelected) {
                    EventBus.getDefault().post(new DeleteActionEvent("ACTION_DELETE_CONFIRM"));
                }
            }
        });
        reset();
    }

    public void setSelectAllImg(boolean selectAll) {
        this.selectAll = selectAll;
        selectAllImage.setSelected(!selectAll);
        selectAllText.setText(selectAll ? R.string.select_all : R.string.cancel_select_all);
    }

    public void setSelectState(boolean noneSelected) {
        this.noneSelected = noneSelected;
        deleteText.setEnabled(!noneSelected);
    }

    /**
     * Back to nothing selected.
     */
    public void reset() {
        setSelectAllImg(true);
        setSelectState(true);
    }
}
