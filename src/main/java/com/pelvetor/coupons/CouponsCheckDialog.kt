/*
 * Shows a centred dialog with confirm and cancel buttons that the user cannot dismiss by pressing
 * back or touching outside. Confirm calls check, which shows a separate single-button alert on
 * top. Cancel closes this dialog.
 */
package com.pelvetor.coupons

import com.pelvetor.zlibrary.ui.android.R
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.pelvetor.reader.base.base.dialog.DocinIOSAlertSingleDialog

class CouponsCheckDialog(context: Context) : Dialog(context), View.OnClickListener {
    init {
        setContentView(layoutInflater.inflate(R.layout.check_coupons_dialog, null))

        val window = window
        if (window != null) {
            val params = window.attributes
            params.gravity = Gravity.CENTER
            // The width is five sevenths of the screen width, with the integer division done
            // first. For example, 1080 / 7 = 154, and 154 * 5 = 770 pixels.
            params.width = context.resources.displayMetrics.widthPixels / 7 * 5
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
            // A ColorDrawable built with no arguments has colour 0, which is fully transparent, so
            // only the inflated layout's own background shows.
            window.setBackgroundDrawable(ColorDrawable())
        }

        // Because of these two settings, the cancel button is the only way to close this dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)


        // The lookups must come after setContentView, because before that the dialog has no views
        // to find.
        val tv_confirm = findViewById<TextView>(R.id.tv_confirm)!!
        val tv_cancel = findViewById<TextView>(R.id.tv_cancel)!!

        tv_confirm.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
    }

    fun check(){

        val singleBuilder = DocinIOSAlertSingleDialog.SingleBuilder(context)

        singleBuilder.setTitle("兑换失败")
                .setMessage("xxxx错误原因，请重新输入")
                .setConfirmText("确定")
        //设置确定按钮
                .setDialogListener { dialog ->
                    dialog.dismiss()
                }

        // The alert's listener dismisses only the alert. This dialog stays open underneath it.
        val dialog=singleBuilder.create()
        dialog.show()

    }

    override fun onClick(v: View) {
        when (v.id) {

            // Clicks from any other view fall into the empty else branch and are ignored.
            R.id.tv_confirm -> check()
            R.id.tv_cancel -> dismiss()
            else -> {
            }
        }
    }
}
