/*
 * Backs a list view that shows PlayDocument items as swipeable rows, using the list passed to the
 * constructor without copying it. getView binds each row's title and shows the playing icon and
 * highlight color for documents marked pending. Taps on the row and on both delete controls go to
 * the ItemClickListener set through setOnItemClickListener. addData inserts an item and notifies
 * the view so it redraws.
 */
package com.pelvetor.newshelf.documentplay.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.document.PlayDocument;
import app.listener.BookIndexListener;
import app.listener.ItemClickListener;
import com.pelvetor.newshelf.ui.VoicePlayingIcon;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;

/**
 * 播放文档列表listview的adapter.
 *
 */
public class DocumentListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;//得到inflater解析加载汲取的文件
    private ArrayList<PlayDocument> mList;//存储着文档信息的数组
    private Context mContext;
    private BookIndexListener mDataChangeListener;
    private ItemClickListener<PlayDocument> mClickListener;//item点击回调

    /**
     * Keeps the caller's list by reference, so the caller's own changes appear after
     * notifyDataSetChanged runs, and getDataList returns this same object.
     */
    public DocumentListAdapter(Context context, ArrayList<PlayDocument> list) {
        mList = list;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }


    /**
     * Inserts at pos and shifts later items down. ArrayList throws for a pos below 0 or above the
     * size.
     */
    public void addData(int pos, PlayDocument playDocument) {
        mList.add(pos, playDocument);
        refreshListData();
    }


    @Override
    public Object getItem(int position) {
        //进行越界检查
        if (mList != null && mList.size() > 0) {
            if (position >= 0 && position < mList.size()) {
                return mList.get(position);
            }
            return null;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes when items are inserted before it.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only new rows are inflated and have their child views looked up. Recycled rows reuse the
        // ViewHolder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            //将存储条目的xml文件转化为view对象
            convertView = mLayoutInflater.inflate(R.layout.item_document_play_list, null);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.doc_play_item);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.doc_play_title);
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.doc_play_delete);
            viewHolder.playingIcon = (VoicePlayingIcon) convertView.findViewById(R.id.doc_play_sound_icon);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.cl_item_delete);
            convertView.setTag(viewHolder);//把viewHolder存储在convertView里
        } else {
            viewHolder = (ViewHolder) convertView.getTag();//convertView存在历史缓存数据，直接取出来复用
        }
        // Unlike getItem, this has no range check; it relies on the list view passing positions
        // below getCount.
        final PlayDocument data = mList.get(position);
        viewHolder.titleView.setText(data.title);

        // The else branch resets both the icon and the color, so a recycled row doesn't keep the
        // previous item's pending look.
        if (data.pending)
        {
            viewHolder.playingIcon.setVisibility(View.VISIBLE);
            viewHolder.titleView.setTextColor(AppContext.getColor(R.color.doc_list_playing_title));
        }else{
            viewHolder.playingIcon.setVisibility(View.GONE);
            viewHolder.titleView.setTextColor(AppContext.getColor(R.color.option_normal_text));
        }

        //添加点击事件监听回调事件
        if (mClickListener != null) {

            // Set again on every bind, so a recycled row reports the document it currently shows.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(data);
                }
            });
        }

        // The item layout's root must be a SwipeMenuLayout, or this cast throws.
        final SwipeMenuLayout swipe = (SwipeMenuLayout) convertView;

        // The swipe delete button calls f on the row before reporting removal, while the plain
        // delete icon reports directly. Both report the position from this bind.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipe.f();
                if (mClickListener != null) {
                    mClickListener.onItemRemoveClick(data, position);
                }
            }
        });
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemRemoveClick(data, position);
                }
            }
        });
        return convertView;
    }


    private void refreshListData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports zero rows when no list is set.
        return mList != null ? mList.size() : 0;
    }

    public List<PlayDocument> getDataList() {
        return mList;
    }

    /**
     * 存放列表子item的各个组件.
     *
     */
    public static class ViewHolder {
        public LinearLayout itemLayout;
        public TextView titleView;
        public ImageView deleteIcon;
        public Button deleteButton;
        public VoicePlayingIcon playingIcon;
    }

    public void setOnDataChangeListener(BookIndexListener dataChangeListener) {
        this.mDataChangeListener = dataChangeListener;
    }

    public void setOnItemClickListener(ItemClickListener<PlayDocument> listener) {
        mClickListener = listener;
    }

}
