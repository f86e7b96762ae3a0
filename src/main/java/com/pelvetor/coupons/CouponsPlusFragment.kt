package com.pelvetor.coupons

import com.pelvetor.zlibrary.ui.android.R
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.rx.BaseObserver
import com.pelvetor.coupons.holderview.DocinStatusView
import com.pelvetor.coupons.view.CouponsEmptyView
import com.pelvetor.reader.base.base.BaseFragment
import coupon.CouponList
import api.CouponRequest

class CouponsPlusFragment : BaseFragment() {

    /*
*
    添加码list页面
* */


    override fun getLayoutId(): Int {
        return R.layout.coupons_add_page
    }

    /**
     * Uses statusview, which is lateinit and assigned in initView, so this must run after
     * initView. Sets EMPTY for a null or empty list, NONE otherwise, and ERROR on any failure.
     */
    override fun initData() {


        CouponRequest().getCouponList(1, 1, object :BaseObserver<CouponList>(){
            override fun onSuccess(t: CouponList?) {
                if(t?.coupon_list.isNullOrEmpty()){
                    statusview.status = DocinStatusView.EMPTY
                }else{
                    statusview.status = DocinStatusView.NONE
                }
            }
            override fun onApiError(code: String?, error: CouponList?) {
                statusview.status = DocinStatusView.ERROR
            }
            override fun onError(errorThrowable: Throwable) {
                super.onError(errorThrowable)
                statusview.status = DocinStatusView.ERROR
            }
        })
    }

    lateinit var recyclerview: RecyclerView
    lateinit var statusview: DocinStatusView

    override fun initView(rootView: View?) {
        recyclerview = rootView!!.findViewById<RecyclerView>(R.id.recyclerview)!!
        statusview = rootView.findViewById<DocinStatusView>(R.id.statusview)!!

        val couponsEmptyView = CouponsEmptyView(requireContext())
        statusview.emptyView = couponsEmptyView
        // LOADING is set as soon as the views exist, so it shows before the request in initData
        // answers.
        statusview.status = DocinStatusView.LOADING

    }


}
