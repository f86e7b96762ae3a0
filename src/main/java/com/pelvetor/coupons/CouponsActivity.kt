/*
 * Shows the user's coupons in a list, switched by tab and sorted by the spinner's choice, with a
 * status view for loading, empty and error states. Each tab selection calls loadData, which asks
 * CouponRequest for the list and hands the result to the shared adapter and the status view. The
 * toolbar menu opens CouponsCheckDialog or CouponsRulesActivity, and the bottom view opens
 * CouponsHistoryActivity. All views are lateinit and set in initContentViews, and the spinner
 * adapter must be in place before the first loadData call.
 */
package com.pelvetor.coupons

import com.pelvetor.zlibrary.ui.android.R
import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ActivityTransition
import app.rx.BaseObserver
import com.pelvetor.coupons.adapter.CouponsListAdapter
import com.pelvetor.coupons.adapter.CouponsSpinnerAdapter
import com.pelvetor.coupons.holderview.DocinStatusView
import com.pelvetor.coupons.view.CouponsEmptyView
import com.pelvetor.reader.base.base.BaseToolbarActivity
import com.google.android.material.tabs.TabLayout
import coupon.CouponList
import api.CouponRequest

class CouponsActivity : BaseToolbarActivity() {

    /**
     * Created with the activity and kept for its whole life, so the RecyclerView and the loadData
     * callbacks always work on the same instance.
     */
    val adapter = CouponsListAdapter()

    /**
     * These lateinit views are assigned only in initContentViews. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tabLayout: TabLayout
    lateinit var spinner: AppCompatSpinner
    private lateinit var bottom_view: View
    lateinit var recyclerview: RecyclerView
    lateinit var statusview: DocinStatusView

    override fun getContentLayoutId(): Int {
        return R.layout.coupons_main_activity
    }


    override fun getToolbarTitle(): String? {
        return "优惠券"
    }


    @SuppressLint("InflateParams")
    override fun initContentViews() {
        val from = LayoutInflater.from(this)
        // The menu is inflated without a parent, which the InflateParams suppression covers. The
        // two lookups below search this menu view, not the activity layout.
        val menu = from.inflate(R.layout.menu_coupons, null)
        mDocinToolbar.addMenu(menu)

        // The `!!` makes a missing id fail right away with a NullPointerException instead of
        // failing later in a click listener.
        val coupons_check = menu.findViewById<TextView>(R.id.coupons_check)!!
        val coupons_rules = menu.findViewById<ImageView>(R.id.coupons_rules)!!

        coupons_check.setOnClickListener{
            showCheckDialog()
        }

        coupons_rules.setOnClickListener{
            ActivityTransition.startActivityWithAnim(Intent(this, CouponsRulesActivity::class.java),this)
        }

        tabLayout = findViewById<TabLayout>(R.id.tab_layout)!!
        spinner = findViewById<AppCompatSpinner>(R.id.spinner)!!
        bottom_view = findViewById<View>(R.id.bottom_view)!!
        recyclerview = findViewById<RecyclerView>(R.id.recyclerview)!!
        statusview = findViewById<DocinStatusView>(R.id.statusview)!!

        val couponsEmptyView = CouponsEmptyView(this)
        statusview.emptyView = couponsEmptyView

        // Only onTabSelected reloads. Tapping the tab that is already selected does not fire it,
        // so no reload happens.
        tabLayout.addOnTabSelectedListener( object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                loadData()
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        bottom_view.setOnClickListener{
            ActivityTransition.startActivityWithAnim(Intent(this, CouponsHistoryActivity::class.java),this)
        }

        // The spinner adapter must be set before loadData runs, because loadData casts
        // spinner.selectedItem. No item-selected listener is attached, so the sort order is read
        // only when loadData runs.
        spinner.adapter = CouponsSpinnerAdapter()
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = adapter

        // The first load uses the tab selected at start. Position 0 gives coupon type 1.
        loadData()
    }

    /**
     * LOADING is set before every request. The callbacks then set EMPTY for a null or empty list,
     * NONE once items are in the adapter, and ERROR for an API error or a thrown failure.
     */
    fun loadData(){
        // statusview must already be assigned, and the spinner must hold an item. The non-null
        // `as` cast on selectedItem throws if the spinner has nothing selected.
        statusview.status = DocinStatusView.LOADING

        // The first tab lists document coupons (type 1), the second Plus coupons (type 2); the
        // spinner's choice is the sort order.
        val sortItem = spinner.selectedItem as CouponsSpinnerAdapter.SpinnerItem
        // The type is the tab position plus one. For example, the second tab has position 1, so it
        // requests type 2.
        CouponRequest().getCouponList(tabLayout.selectedTabPosition + 1, sortItem.sortOrder, object :BaseObserver<CouponList>(){
            override fun onSuccess(t: CouponList?) {
                // isNullOrEmpty covers a null response as well as a null or empty coupon_list. On
                // that path the list of the tab shown before is cleared.
                if(t?.coupon_list.isNullOrEmpty()){
                    adapter.setItems(null)
                    statusview.status = DocinStatusView.EMPTY
                }else{
                    adapter.setItems(t?.coupon_list)
                    statusview.status = DocinStatusView.NONE
                }
            }
            // On this path the adapter keeps whatever items it held before, so the previous tab's
            // coupons stay in the list behind the ERROR status.
            override fun onApiError(code: String?, error: CouponList?) {
                statusview.status = DocinStatusView.ERROR
            }

            override fun onError(errorThrowable: Throwable) {
                // The base observer's own error handling runs first, then the status view switches
                // to ERROR.
                super.onError(errorThrowable)
                statusview.status = DocinStatusView.ERROR
            }
        })
    }


    fun showCheckDialog(){
        // A new dialog is built on every click, so no dialog state carries over between openings.
        val checkDialog = CouponsCheckDialog(this)
        checkDialog.show()
    }

}
