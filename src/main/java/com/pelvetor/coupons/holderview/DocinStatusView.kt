/*
 * A FrameLayout that shows one of three centered placeholder children, chosen by its status: a
 * loading image, an empty text or a retry text. Assigning status runs onStatusChange, which either
 * clears all children for NONE or calls the matching show method. Each show method builds its view
 * on first use unless one was assigned beforehand. It then detaches the other two and attaches its
 * own only if that view has no parent yet.
 */
package com.pelvetor.coupons.holderview

import com.pelvetor.zlibrary.ui.android.R
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class DocinStatusView : FrameLayout {

    companion object {
        /**
         * These are the status codes; assigning a value outside 1 to 4 changes nothing.
         */
        const val NONE = 1
        const val LOADING = 2
        const val EMPTY = 3
        const val ERROR = 4
    }

    /**
     * Every assignment reruns onStatusChange, even one that repeats the current value; for
     * example, setting LOADING then EMPTY removes the image and adds the empty text.
     */
    var status = NONE
        set(value) {
            field = value
            onStatusChange()
        }

    /**
     * These are public, so a caller can supply custom views; a view set before its status is first
     * shown is used instead of the default.
     */
    var loadingView: View? = null
    var emptyView: View? = null
    var errorView: View? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun onStatusChange() {
        when (status) {
            NONE -> {
                // This removes every child of the layout, not only the three placeholder views.
                removeAllViews()
            }
            LOADING -> {
                showLoadingView()
            }
            EMPTY -> {
                showEmptyView()
            }
            ERROR -> {
                showErrorView()
            }
        }
    }

    private fun showEmptyView() {
        if (emptyView == null) {
            emptyView = TextView(context)
            (emptyView as TextView).text = "空空如也"
        }
        if (loadingView?.parent != null) {
            this.removeView(loadingView)
        }
        if (errorView?.parent != null) {
            this.removeView(errorView)
        }
        // The parent check keeps a repeated EMPTY from adding the same view twice, which addView
        // would reject with an IllegalStateException.
        if (emptyView?.parent == null) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            this.addView(emptyView, params)
        }
    }

    private fun showErrorView() {
        if (errorView == null) {
            errorView = TextView(context)
            (errorView as TextView).text = "点击重试"
        }
        if (loadingView?.parent != null) {
            this.removeView(loadingView)
        }
        if (emptyView?.parent != null) {
            this.removeView(emptyView)
        }
        // Same guard as for the empty view, so assigning ERROR twice leaves one retry text
        // attached.
        if (errorView?.parent == null) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            this.addView(errorView, params)
        }
    }

    private fun showLoadingView() {
        if (loadingView == null) {
            loadingView = ImageView(context)
            (loadingView as ImageView).setImageResource(R.drawable.image_loading)
        }
        if (emptyView?.parent != null) {
            this.removeView(emptyView)
        }
        if (errorView?.parent != null) {
            this.removeView(errorView)
        }
        // A custom loadingView that already sits in another parent is not attached here.
        if (loadingView?.parent == null) {
            val params = FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            this.addView(loadingView, params)
        }
    }
}
