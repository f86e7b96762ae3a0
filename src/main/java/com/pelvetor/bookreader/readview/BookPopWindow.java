/*
 * Wraps a PopupWindow built from a layout resource, sized to its content and shown at a given
 * point relative to rootView. When the popup closes, a DocinActivity host gets hideSystemUI called
 * on it.
 */
package com.pelvetor.bookreader.readview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvetor.docinreaderx3.DocinActivity;

public class BookPopWindow implements PopupWindow.OnDismissListener {

    public PopupWindow selectionPop;
    public ViewGroup popView;
    private Context mContext;
    public View rootView;

    public BookPopWindow(Context context, int layoutId, View rootView) {
        this.mContext = context;
        this.rootView = rootView;
        //调用LayoutInflater的inflate方法
        popView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        selectionPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        selectionPop.setFocusable(true);
        selectionPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        selectionPop.setOnDismissListener(this);
    }

    public void hide() {
        selectionPop.dismiss();
    }

    public boolean isShowing() {
        return selectionPop.isShowing();
    }

    public int getHeight(){
        // The measured height is zero until the popup view has been measured, for example by being
        // shown.
        return popView.getMeasuredHeight();
    }

    public void show(int x, int y, int gravity) {
        selectionPop.showAtLocation(rootView, gravity, x, y);
    }

    @Override
    public void onDismiss() {
        if(mContext instanceof DocinActivity){
            ((DocinActivity) mContext).hideSystemUI();
        }
    }
}
