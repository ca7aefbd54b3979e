package com.lorvevia.ergedd.ui.phone.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brironix.ergedd.api.ApiFactory
import com.brironix.ergedd.api.service.ChatService
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.chat.ChatLanguageModel
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.adapter.ChatLanguageAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnChatSenceClickListener
import com.lorvevia.ergedd.view.dialog.ChatSenceDialog

/**
 * The AI chat scenes page (main screen tab 4, which the bottom bar doesn't offer; the Study page's
 * AI chat entries open it by its route): the chosen scene, picked in ChatSenceDialog, and the
 * role language, kept in Preferences.
 */
class SceneFragment : UIBaseFragment() {

    private val languageAdapter = ChatLanguageAdapter()
    private var sceneTitle: TextView? = null
    private var scenePrompt: TextView? = null

    /**
     * The scene picked last, as the dialog hands it on; 0 until one is picked.
     */
    var sceneId = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_scene
    }

    override fun initView(contentView: View) {
        sceneTitle = contentView.findViewById(R.id.scene_title)
        scenePrompt = contentView.findViewById(R.id.scene_prompt)
        contentView.findViewById<View>(R.id.scene_choose).setOnClickListener {
            showSceneDialog()
        }
        val languageList = contentView.findViewById<RecyclerView>(R.id.rcy_chat_language)
        languageList.layoutManager = LinearLayoutManager(contentView.context)
        languageList.adapter = languageAdapter
        languageAdapter.listener = object : ItemClickListener {
            override fun onItemClick(view: View?, data: Any?, position: Int, index: Int) {
                // The adapter reads the role from Preferences on each bind, so a rebind moves the tick.
                Preferences.getInstance(mActivity).aiLanguageRoleId = (data as ChatLanguageModel).id
                languageAdapter.notifyDataSetChanged()
            }
        }
        ApiFactory.create(ChatService::class.java).getChatLanguages()
            .enqueue(object : BaseApiListener<List<ChatLanguageModel>?>() {
                override fun onApiSuccess(data: List<ChatLanguageModel>?) {
                    languageAdapter.setItems(data ?: ArrayList())
                }

                override fun onApiFailure(error: ApiErrorMessage?) {
                }
            })
    }

    fun showSceneDialog() {
        val dialog = ChatSenceDialog()
        dialog.setOnChatSenceClickListener(object : OnChatSenceClickListener {
            override fun onChatSenceClick(id: Int, title: String?, systemPrompt: String?) {
                sceneId = id
                sceneTitle?.text = title
                scenePrompt?.text = systemPrompt
            }
        })
        dialog.show(childFragmentManager, "chat_sence")
    }
}
