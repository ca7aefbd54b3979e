/*
 * Bottom-sheet dialog that lets the user pick a baby age on a wheel picker and returns the choice
 * through OnConfirmListener. The caller passes in the age list and the preselected key through the
 * setters. When the view is created, onViewCreated binds the views and fills the picker, placing
 * it on the entry whose key matches. Turning the wheel updates selectedIndex and selectedName. The
 * confirm row passes those two values to the listener and closes the dialog.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ScreenUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.BabyInfoBean
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnConfirmListener
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.numberpicker.NumberPickerView

/**
 * 年龄选择弹窗
 */
class AgeDialog : BaseDialogFragment() {
    private var confirmLayout: LinearLayout? = null
    private var agePicker: NumberPickerView? = null
    /**
     * Key of the age to preselect; it is compared as a string with each item's key when the picker
     * is filled.
     */
    private var selectedAgeKey = 0
    /**
     * Position reported to the listener on confirm. It is set from the matching list entry when
     * the picker is filled and from the picker value when the wheel turns.
     */
    private var selectedIndex = 0
    private var babyInfoBeanList: ArrayList<BabyInfoBean> = ArrayList()
    private var selectedName: String = ""
    private var onConfirmListener: OnConfirmListener? = null

    private fun populatePicker() {
        var index = 0
        val ageArray: MutableList<String> = ArrayList()
        // Entries with an empty name are skipped and never shown. The entry whose key equals
        // selectedAgeKey becomes both the starting picker position and the current selection. If
        // no key matches, the picker opens at position 0 and the selection fields keep their
        // earlier values until the wheel moves.
        babyInfoBeanList.forEachIndexed { idx, item ->
            if (!TextUtils.isEmpty(item.name)) {
                if (!TextUtils.isEmpty(item.key) && item.key == selectedAgeKey.toString()) {
                    selectedName = item.name
                    selectedIndex = idx
                    index = idx
                }
                ageArray.add(item.name)
            }
        }
        val age = ageArray.toTypedArray()
        agePicker?.displayedValues = age
        agePicker?.let {
            it.minValue = 0
            it.maxValue = ageArray.size - 1
            it.value = index
        }
    }

    private fun initViews(view: View) {
        view.findViewById<ImageView>(R.id.title_back).visibility = View.GONE
        val titleText: CommonTextView = view.findViewById(R.id.title_text)
        titleText.setText(R.string.choice_baby_age)
        titleText.setTextSize(20f)
        val close = view.findViewById<View>(R.id.title_right_image)
        close.visibility = View.VISIBLE
        close.setOnClickListener {
            dismiss()
        }
        confirmLayout = view.findViewById(R.id.baby_age_confirm_layout)
        confirmLayout?.setOnClickListener {
            onConfirmListener?.onConfirm(selectedIndex, selectedName)
            dismiss()
        }
        agePicker = view.findViewById(R.id.baby_age)
        // The selection changes only when a named entry has a key equal to the new position
        // written as a string. A position with no such entry leaves the previous choice in place.
        agePicker?.setOnValueChangedListener { picker, oldVal, newVal ->
            for (item in babyInfoBeanList) {
                if (!TextUtils.isEmpty(item.name) && newVal.toString() == item.key) {
                    selectedName = item.name
                    selectedIndex = newVal
                    break
                }
            }
        }

    }


    /**
     * Shows the dialog as a full-width sheet anchored at the bottom and hides the navigation bar.
     * On API 30 and later it uses the insets controller; before that it uses immersive-sticky
     * flags. It reads dialog!!, so the dialog must already exist when onCreateView calls it.
     */
    private fun configureWindow() {
        val window = dialog!!.window
        window!!.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        val dl = window.attributes
        window.decorView.setPadding(0, 0, 0, 0)
        dl.width = WindowManager.LayoutParams.MATCH_PARENT
        // For example, a screen height of 2000 gives a height of 1304.
        dl.height = (ScreenUtils.getScreenHeight() * 0.652).toInt()
        dl.gravity = Gravity.BOTTOM
        window.attributes = dl

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            val controller = window.decorView.windowInsetsController
            controller?.hide(WindowInsets.Type.navigationBars())
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        configureWindow()
        return inflater.inflate(R.layout.dialog_select_baby_age, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views must be bound before populatePicker, which writes to agePicker. The list and
        // key are read only here, so setters called after the view exists do not refresh the
        // picker.
        initViews(view)
        populatePicker()
    }

    /**
     * The ages to pick from; each key is the picker position of its name.
     */
    fun setBabyInfoList(list: List<BabyInfoBean>) {
        babyInfoBeanList.clear()
        babyInfoBeanList.addAll(list)
    }

    fun setSelectedAgeKey(key: Int) {
        selectedAgeKey = key
    }

    fun setonConfirmListener(onConfirmListener: OnConfirmListener) {
        this.onConfirmListener = onConfirmListener
    }

}
