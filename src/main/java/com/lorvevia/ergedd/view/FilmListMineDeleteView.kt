package com.lorvevia.ergedd.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.event.DeleteActionEvent
import de.greenrobot.event.EventBus

/**
 * The edit bar of a list in edit mode: "select all" and "delete". Its buttons post
 * DeleteActionEvent (ACTION_ALL_SELECTED or ACTION_CANCEL_ALL_SELECTED, and ACTION_DELETE_CONFIRM);
 * the list's page sets its state back through setSelectAllImg and setSelectState.
 */
class FilmListMineDeleteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val selectAllImage: ImageView
    private val deleteText: TextView

    /** True while a tap on "select all" selects everything (not all items are selected). */
    private var selectAll = true

    init {
        LayoutInflater.from(context).inflate(R.layout.view_film_list_mine_delete, this, true)
        selectAllImage = findViewById(R.id.iv_select_all)
        deleteText = findViewById(R.id.tv_delete)
        findViewById<LinearLayout>(R.id.ll_select_all).setOnClickListener {
            EventBus.getDefault().post(DeleteActionEvent(if (selectAll) "ACTION_ALL_SELECTED" else "ACTION_CANCEL_ALL_SELECTED"))
        }
        deleteText.setOnClickListener {
            EventBus.getDefault().post(DeleteActionEvent("ACTION_DELETE_CONFIRM"))
        }
        reset()
    }

    /** true: not everything is selected, so the image offers "select all"; false: all are selected. */
    fun setSelectAllImg(selectAll: Boolean) {
        this.selectAll = selectAll
        selectAllImage.isSelected = !selectAll
    }

    /** true: nothing is selected, so there is nothing to delete. */
    fun setSelectState(noneSelected: Boolean) {
        deleteText.isEnabled = !noneSelected
    }

    fun reset() {
        setSelectAllImg(true)
        setSelectState(true)
    }
}
