/*
 * A dropdown popup that lists strings below an anchor view. The three-argument constructor
 * inflates a ListView, binds the array through an ArrayAdapter, and registers this object for item
 * clicks and dismissal. show() calls onPopShow, sets size and touch behaviour, and shows the list
 * as a dropdown below parentContent. An item click is forwarded to the listener and then dismisses
 * the popup, which in turn fires onPopDismiss.
 */
package com.pelvetor.bookshop.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.pelvetor.zlibrary.ui.android.R;

/**
 * 继承PopupWindow，展示书城的弹出框列表。
 */
public class BookshopPopWindow extends PopupWindow implements AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {
    /**
     * All three callbacks are optional in use: each call site checks for a null listener first.
     */
    public interface PopWindowListener {
        public abstract void onItemClick(AdapterView<?> parent, View view,
                                         int position, long id);  //弹出列表的item点击回调

        public abstract void onPopShow() ;

        public abstract void onPopDismiss();
    }

    private PopWindowListener listener;
    private Context mContext;
    private View parentContent;
    private ListView listView;

    public BookshopPopWindow(Context context) {
        super(context);
    }

    public BookshopPopWindow(Context context, String[] data, View parentContent) {
        super(context);
        this.mContext = context;
        this.parentContent = parentContent;
        this.listView = (ListView) LayoutInflater.from(context).inflate(
                R.layout.bs_window_pop_list, null);
        initView(listView, data);
    }

    private void initView(ListView listView, String[] data) {
        ArrayAdapter<String> mArr = new ArrayAdapter<String>(this.mContext,
                R.layout.bs_window_pop_item, R.id.tv_list_item, data);
        listView.setAdapter(mArr);
        listView.setOnItemClickListener(this);
        this.setOnDismissListener(this);
    }

    public void setOnPopCallbackListener(PopWindowListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses only when showing.
     */
    public void hide() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (this.listener != null) {
            this.listener.onPopDismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (this.listener != null) {
            this.listener.onItemClick(parent, view, position, id);
        }

        // Dismissal comes after the callback, so onItemClick runs while the popup is still showing
        // and onPopDismiss follows it.
        this.dismiss();
    }

    public void show() {
        // The guard keeps onPopShow from firing, and the popup from being set up again, while it
        // is already open.
        if (!this.isShowing()) {
            if (this.listener != null) {
                this.listener.onPopShow();
            }

            // 90 dp converted to pixels, e.g. 180 px at density 2.0; the height wraps the list's
            // content.
            this.setWidth((int) (90 * this.mContext.getResources()
                    .getDisplayMetrics().density));
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setTouchable(true);
            this.setFocusable(true);
            // A background drawable is set with focusable and outside-touchable so that touching
            // outside the popup can dismiss it.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setOutsideTouchable(true);
            this.setContentView(this.listView);
            this.showAsDropDown(this.parentContent);
        }
    }
}
