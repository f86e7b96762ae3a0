/*
 * Shows the coupon rules page, a fixed layout under a fixed toolbar title, with nothing loaded or
 * bound in code.
 */
package com.pelvetor.coupons

import com.pelvetor.zlibrary.ui.android.R
import com.pelvetor.reader.base.base.BaseToolbarActivity

class CouponsRulesActivity : BaseToolbarActivity() {

    override fun getContentLayoutId(): Int {
        return R.layout.coupons_rules_main_activity
    }


    override fun getToolbarTitle(): String? {
        return "优惠券使用规则"
    }



    override fun initContentViews() {


    }

    fun loadData(){
    }



}
