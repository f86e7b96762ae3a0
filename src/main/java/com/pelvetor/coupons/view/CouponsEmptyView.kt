/*
 * A vertical, centered LinearLayout holding a single TextView with a fixed no-coupons message,
 * usable from code or from XML.
 */
package com.pelvetor.coupons.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class CouponsEmptyView : LinearLayout {

    /**
     * Every constructor sets this, so it is initialized once construction ends; callers may change
     * its text.
     */
    lateinit var textView: TextView

    /**
     * All three constructors repeat the same setup, so a change to the message or layout must be
     * made in each one.
     */
    constructor(context: Context) : super(context) {
        this.orientation = LinearLayout.VERTICAL
        this.gravity = Gravity.CENTER
        textView = TextView(this.context)
        textView.text = "很遗憾，你还没有优惠券"
        this.addView(textView)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.orientation = LinearLayout.VERTICAL
        this.gravity = Gravity.CENTER
        textView = TextView(this.context)
        textView.text = "很遗憾，你还没有优惠券"
        this.addView(textView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.orientation = LinearLayout.VERTICAL
        this.gravity = Gravity.CENTER
        textView = TextView(this.context)
        textView.text = "很遗憾，你还没有优惠券"
        this.addView(textView)
    }
}
