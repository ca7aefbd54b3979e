package com.lorvevia.ergedd.ui.phone.fragment

import android.view.View
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.ui.base.UIBaseFragment

/**
 * The AI chat scenes page (main screen tab 4, which the bottom bar doesn't offer).
 */
class SceneFragment : UIBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_scene
    }

    override fun initView(contentView: View) {
    }
}
