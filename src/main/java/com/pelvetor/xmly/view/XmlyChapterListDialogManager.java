/*
 * Builds the chapter-list dialog: a full-width AlertDialog anchored to the bottom of the screen,
 * with a custom layout. The count label, the two order buttons and the list are kept in fields for
 * the caller to fill and wire up through the getters. These return null until getDialog has run,
 * and they refer to the views of the latest dialog. The dialog is returned hidden for the caller
 * to show.
 */
package com.pelvetor.xmly.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class XmlyChapterListDialogManager {
    private TextView tv_novel_generalchaptercount;
    private LinearLayout ll_chapter_order_asc;
    private LinearLayout ll_chapter_order_desc;
    private LinearLayout ll_close_chapterlistview;
    private RefreshListView lv_chapterlist;

    public AlertDialog getDialog(Activity context) {
        Logger.checkNotNull(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, R.style.dialog);
        builder.setCancelable(true);
		// The dialog is shown before its window is set up or its content is set. AlertDialog
		// installs its own layout when it is first created, so content set before that would be
		// replaced.
		final AlertDialog alertDialog = builder.create();
		if (alertDialog instanceof AlertDialog) {
			// Shows the dialog through the GrowingIO VdsAgent hook.
			VdsAgent.showDialog(alertDialog);
		} else {
			alertDialog.show();
		}
        // 对话框的宽度随着屏幕的大小自动改变
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Uses the screen width held in AppUtils rather than the default dialog width.
        lp.width = AppUtils.screenWidth; // 设置宽度
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.he_bindphone_notice_dialog);
        // Overrides the builder's setting: back and outside touches no longer close the dialog, so
        // only the close view dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_xmly_chapterlist,null);
        tv_novel_generalchaptercount = (TextView) view.findViewById(R.id.tv_novel_generalchaptercount);
        ll_chapter_order_asc = (LinearLayout) view.findViewById(R.id.ll_chapter_order_asc);
        ll_chapter_order_desc = (LinearLayout) view.findViewById(R.id.ll_chapter_order_desc);
        lv_chapterlist = (RefreshListView) view.findViewById(R.id.lv_chapterlist);
        ll_close_chapterlistview = (LinearLayout) view.findViewById(R.id.ll_close_chapterlistview);
        ll_close_chapterlistview.setOnClickListener(new View.OnClickListener() {
            @Override
			@Instrumented
            public void onClick(View v) {
				// The GrowingIO hook is called before the dialog is dismissed.
				VdsAgent.onClick(this, v);
                alertDialog.dismiss();
            }
        });
        // Set after show, so this layout replaces the one AlertDialog installed.
        alertDialog.setContentView(view);
        // Hidden again before returning, with its window and views already set up.
        alertDialog.dismiss();
        return alertDialog;
    }

    /**
     * Null until getDialog has been called.
     */
    public TextView getChapterCountView(){
        return tv_novel_generalchaptercount;
    }
    public RefreshListView getChapterListView(){
        return lv_chapterlist;
    }
    public LinearLayout getOrderAscView(){
        return ll_chapter_order_asc;
    }
    public LinearLayout getOrderDescView(){
        return ll_chapter_order_desc;
    }
}
