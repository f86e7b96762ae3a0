/*
 * Shows one TagView per adapter item in a FlowLayout and passes taps and long presses on each tag
 * to optional listeners. setAdapter registers this layout as the adapter's data-change listener
 * and builds the tags. Every later onDataChanged throws away all tag views and builds them again.
 * Listeners are read only when an event fires, so they can be set before or after the adapter.
 */
package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.tag.TagAdapter;

public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until setAdapter is called; rebuildTags reads it without a null check, so it needs an
     * adapter first.
     */
    public TagAdapter adapter;
    public OnTagClickListener onTagClickListener;
    public OnTagLongClickListener onTagLongClickListener;

    /**
     * 标签的点击监听事件
     */
    public interface OnTagClickListener {
        /**
         * @param view     标签的view
         * @param position 所在位置
         * @param parent   标签的容器
         */
        void onTagClick(View view, int position, FlowLayout parent);
    }

    /**
     * 长按点击事件监听
     */
    public interface OnTagLongClickListener {
        void onTagLongClick(View view, int position);
    }


    /**
     * 设置标签数据,设置监听时需要
     *
     * @param adapter
     */
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        // Registering first means every later data change rebuilds the tags; a null adapter fails
        // here.
        adapter.setOnDataChangedListener(this);
        rebuildTags();
    }


    /**
     * 清楚所有的标签，并且重新绘制所有标签
     */
    public final void rebuildTags() {
        //清楚已经绘制好的标签
        removeAllViews();
        TagAdapter adapter = this.adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter builds the view for item i with this layout as parent; for a count of 3
            // it is called for 0, 1 and 2, and children are added in that order.
            final TagView tagView = adapter.getView(this, i, adapter.getItem(i));
            // Each listener captures its own final copy, so the third tag always reports position
            // 2.
            final int position = i;
            addView(tagView);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
            tagView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //如果不为空就表示监听到了标签长按事件
                    if (onTagLongClickListener != null) {
                        onTagLongClickListener.onTagLongClick(tagView, position);
                        // Returning true consumes the long press; with no listener, false lets the
                        // view's default handling run.
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * This overload takes a tag long-press listener, so it sits beside the inherited
     * View.setOnLongClickListener instead of replacing it.
     */
    public void setOnLongClickListener(OnTagLongClickListener onLongClickListener) {
        this.onTagLongClickListener = onLongClickListener;
    }

    /**
     * 标签数据监听
     */
    @Override
    public void onDataChanged() {
        // Views are recreated from scratch, so any state held on the old tag views is lost.
        rebuildTags();
    }

}
