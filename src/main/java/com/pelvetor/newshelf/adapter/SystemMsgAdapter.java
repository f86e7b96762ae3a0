/*
 * Binds each UserMessage to one system-message row through BaseQuickAdapter's convert callback,
 * setting title and content text, a timestamp, an unread marker, an optional image and a state
 * label. The two date formats are built once by initFormats from the constructor and reused for
 * every row.
 */
package com.pelvetor.newshelf.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvetor.docinreaderx3.R;

import image.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.model3.UserMessage;

/**
 * 系统消息适配器
 */
public class SystemMsgAdapter extends BaseQuickAdapter<UserMessage, BaseViewHolder> {

    public SimpleDateFormat fullTimeFormat;
    public SimpleDateFormat dateFormat;

    public SystemMsgAdapter(int layoutResId, @Nullable List<UserMessage> data) {
        super(layoutResId, data);
        initFormats();
    }

    /**
     * Skips a null item and leaves the row as it was.
     */
    @Override
    public void convert(@NonNull BaseViewHolder helper, UserMessage item) {
        if (item == null) {
            return;
        }

        ImageView ivImg = helper.getView(R.id.iv_system_msg_item_img);
        TextView tvTitle = helper.getView(R.id.tv_system_msg_item_title);
        ImageView ivState = helper.getView(R.id.iv_system_msg_item_readstate);
        TextView tvContent = helper.getView(R.id.tv_system_msg_item_content);
        TextView tvTime = helper.getView(R.id.tv_system_msg_item_time);
        TextView tvState = helper.getView(R.id.tv_system_msg_item_state);

        tvTitle.setText(item.title);
        tvContent.setText(item.content);
        // A missing time falls back to now, so the row shows the full timestamp. A time that is
        // not a number makes Long.parseLong throw NumberFormatException.
        long time = System.currentTimeMillis();
        if (!TextUtils.isEmpty(item.time)) {
            time = Long.parseLong(item.time);
        }

        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. A message 90,000,000 ms old shows only
        // yyyy-MM-dd. One 3,600,000 ms old, or one dated in the future, shows the full yyyy-MM-dd
        // HH:mm:ss.
        if (System.currentTimeMillis() - time > 24 * 60 * 60 * 1000) {
            tvTime.setText(dateFormat.format(new Date(time)));
        } else {
            tvTime.setText(fullTimeFormat.format(new Date(time)));
        }

        if (item.read) {
            ivState.setVisibility(View.GONE);
        } else {
            ivState.setVisibility(View.VISIBLE);
        }

        // Reset to GONE before the check because recycled rows keep the visibility set for an
        // earlier item.
        ivImg.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.imgUrl)) {
            ivImg.setVisibility(View.VISIBLE);
            ImageLoader2.display(mContext, item.imgUrl, ivImg, R.drawable.image_book_default_cover);
        }

        // The state label shows for every msgType except 1.
        tvState.setVisibility(View.GONE);
        if (item.msgType != 1) {
            tvState.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Final because the constructor calls it. Both patterns are fixed to Locale.CHINA rather than
     * the device locale.
     */
    public final void initFormats() {
        fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.CHINA);
    }

}
