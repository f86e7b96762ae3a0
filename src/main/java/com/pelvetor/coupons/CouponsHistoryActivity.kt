/*
 * Hosts the history pages in a ViewPager2 and keeps it in step with a TabLayout in both
 * directions. Selecting a tab moves the pager to that page, and swiping to a page selects the
 * matching tab. The pages come from CouponsHistoryFragmentAdapter, which is bound to this
 * activity's fragment manager and lifecycle.
 */
package com.pelvetor.coupons

import com.pelvetor.zlibrary.ui.android.R
import androidx.viewpager2.widget.ViewPager2
import com.pelvetor.coupons.adapter.CouponsHistoryFragmentAdapter
import com.pelvetor.reader.base.base.BaseToolbarActivity
import com.google.android.material.tabs.TabLayout

/*
     优惠券历史记录页面
 */

class CouponsHistoryActivity : BaseToolbarActivity() {

    lateinit var tabLayout: TabLayout
    lateinit var viewpager2: ViewPager2

    override fun getContentLayoutId(): Int {
        return R.layout.coupon_history_main_activity
    }


    override fun getToolbarTitle(): String {
        return "待生效/使用记录"
    }


    override fun initContentViews() {

        tabLayout = findViewById<TabLayout>(R.id.tab_layout)!!
        viewpager2 = findViewById<ViewPager2>(R.id.viewpager2)!!

        tabLayout.addOnTabSelectedListener( object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The `!!` throws if the listener receives a null tab.
                viewpager2.currentItem = tab?.position!!
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // Passing the activity's own fragment manager and lifecycle ties the page fragments to
        // this activity.
        viewpager2.adapter = CouponsHistoryFragmentAdapter(supportFragmentManager, lifecycle)


        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // If this selection fires onTabSelected, that handler sets currentItem to the page
                // already shown.
                tabLayout.getTabAt(position)?.select()
            }
        })

        loadData()
    }

    fun loadData(){

    }

}
