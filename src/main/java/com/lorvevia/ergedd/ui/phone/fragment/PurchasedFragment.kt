/*
 * Builds a scrollable tab strip over a ViewPager of purchased-album categories. initView links the
 * TabLayout to the pager and keeps the selected tab's title bold. initData fetches the category
 * list; on success it installs a PurchasedPagerAdapter that creates one child page per category.
 * The tabs then take their labels from that adapter. releaseResources takes this apart in order:
 * listeners, then adapter, then child fragments and back stack, and finally the view references.
 * Every later access goes through null-safe calls.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.data.DataKeyValue
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.brironix.ergedd.api.ApiFactory
import com.brironix.ergedd.api.service.AlbumService

class PurchasedFragment: UIBaseFragment() {
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    /**
     * Category labels collected in handleTabs and emptied by releaseResources.
     */
    private val titles = ArrayList<String>()
    private var pagerAdapter: PurchasedPagerAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_purchased
    }

    override fun initView(contentView: View) {
        tabLayout = contentView.findViewById(R.id.tab_layout)
        viewPager = contentView.findViewById(R.id.view_pager)
        tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
        // Tabs are rebuilt from the pager adapter's page titles, so none exist until handleTabs
        // sets an adapter.
        tabLayout?.setupWithViewPager(viewPager)
        
        // 监听 Tab 选中状态变化，设置字体粗细
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                applyTabStyle(tab, true) // 选中时加粗
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                applyTabStyle(tab, false) // 未选中时正常字体
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                applyTabStyle(tab, true) // 重新选中时保持加粗
            }
        })
    }

    /**
     * Listeners are cleared first, so dropping the adapter does not restyle tabs being torn down.
     * The adapter is dropped before the child fragments are removed.
     */
    fun releaseResources() {
        try {
            // 移除 Tab 监听器，防止内存泄漏
            tabLayout?.clearOnTabSelectedListeners()
            
            // 清空 ViewPager，这会触发 Fragment 的销毁
            viewPager?.adapter = null
            
            // 清理可能残留的 Fragment
            val fragmentManager = childFragmentManager
            
            // 检查 FragmentManager 是否已销毁
            if (!fragmentManager.isDestroyed) {
                // Any failure while removing children is printed, and pending transactions are
                // still run if the manager is alive.
                try {
                    // 开启事务
                    val transaction = fragmentManager.beginTransaction()
                    
                    // 尝试移除所有存在的 Fragment
                    val fragments = fragmentManager.fragments
                    if (fragments.isNotEmpty()) {
                        fragments.forEach { fragment ->
                            if (fragment != null && fragment.isAdded) {
                                transaction.remove(fragment)
                            }
                        }
                    }
                    
                    // 安全提交（使用 commitAllowingStateLoss 避免状态异常）
                    transaction.commitAllowingStateLoss()
                    
                    // 执行待处理的事务
                    fragmentManager.executePendingTransactions()
                    
                    // 清理 BackStack
                    try {
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the child
                        // back stack; the pop itself is queued.
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // 如果出错，至少尝试执行待处理的事务
                    try {
                        if (!fragmentManager.isDestroyed) {
                            fragmentManager.executePendingTransactions()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            
            // 清空引用
            pagerAdapter = null
            viewPager = null
            tabLayout = null
            titles.clear()
        } catch (e: Exception) {
            // 即使出错也要确保清理引用
            e.printStackTrace()
            // Repeats the clearing so references are dropped even when teardown throws partway.
            viewPager?.adapter = null
            pagerAdapter = null
            viewPager = null
            tabLayout = null
            titles.clear()
        }
    }

    /**
     * 设置 Tab 标题的字体粗细
     */
    private fun applyTabStyle(tab: TabLayout.Tab?, isSelected: Boolean) {
        // Only the first TextView found in the tab's view is restyled. With a null typeface,
        // TextView uses the default family in the given style.
        if (tab == null) return
        
        // 使用辅助方法递归查找 TextView
        val tabTextView = findTextView(tab.view)
        
        // 设置字体粗细：选中加粗，未选中正常
        val typeface = if (isSelected) {
            android.graphics.Typeface.BOLD
        } else {
            android.graphics.Typeface.NORMAL
        }
        
        tabTextView?.setTypeface(null, typeface)
    }
    
    /**
     * 递归查找 View 中的第一个 TextView
     */
    private fun findTextView(view: View?): TextView? {
        // Depth-first search in child index order. For a tab view holding an image followed by a
        // label, it returns the label.
        if (view == null) return null
        
        // 如果当前 View 就是 TextView，直接返回
        if (view is TextView) {
            return view
        }
        
        // 如果是 ViewGroup，递归查找子 View
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val result = findTextView(child)
                if (result != null) {
                    return result
                }
            }
        }
        
        return null
    }

    override fun initData() {
        val service = ApiFactory.create(AlbumService::class.java)
        service.getPurchasedCategories().enqueue(object : com.lorvevia.ergedd.api.BaseApiListener<List<DataKeyValue>?>() {
            override fun onApiSuccess(result: List<DataKeyValue>?) {
                handleTabs(result)
            }

            private fun handleTabs(result: List<DataKeyValue>?) {
                // A null or empty category list leaves the pager without pages. A failure leaves
                // it the same way, and no retry is made. An answer reaching a page that has left
                // its screen (no child fragment manager then) is dropped.
                if (result.isNullOrEmpty() || !isAdded) return
                result.forEach { titles.add(it.value) }
                // Keeps up to five pages on each side alive. Because the adapter resumes only the
                // current page, a child's onResume load waits until its tab is shown.
                viewPager?.offscreenPageLimit = 5
                // The child fragment manager nests the page fragments inside this fragment and its
                // lifecycle.
                pagerAdapter = PurchasedPagerAdapter(childFragmentManager, result)
                viewPager?.adapter = pagerAdapter
                // 初始化第一个 Tab 为选中状态
                val firstTab = tabLayout?.getTabAt(0)
                if (firstTab != null) {
                    applyTabStyle(firstTab, true)
                }
            }

            override fun onApiFailure(message: ApiErrorMessage?) {}
        })
    }
}
