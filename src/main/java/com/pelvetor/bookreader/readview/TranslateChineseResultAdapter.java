package com.pelvetor.bookreader.readview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;

import app.reader.page.BookInfo;

import java.util.ArrayList;

/**
 * Lists Chinese dictionary results, one BookInfo per row; the BookInfo getters carry the
 * dictionary fields, e.g. getSummary as 出自 and getIsbn as 反义词.
 */
public class TranslateChineseResultAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<BookInfo> mDatas;

    public TranslateChineseResultAdapter(Context context, ArrayList<BookInfo> data) {
        mInflater = LayoutInflater.from(context);
        mDatas = data;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * No row reacts to clicks; isEnabled and areAllItemsEnabled both return false.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookInfo info = mDatas.get(position);
        ChineseResultViewHolder holder;
        // Views are inflated and looked up only for a new row; recycled rows bring their holder
        // back through the tag.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.layout_translate_chinese_list_item, parent,
                    false);
            holder = new ChineseResultViewHolder();
            holder.wordView = (TextView) convertView.findViewById(R.id.tv_word);
            holder.definitionView = (TextView) convertView.findViewById(R.id.tv_definition);
            holder.sourceView = (TextView) convertView.findViewById(R.id.tv_source);
            holder.antonymView = (TextView) convertView.findViewById(R.id.tv_antonym);
            holder.synonymView = (TextView) convertView.findViewById(R.id.tv_synonym);
            holder.usageView = (TextView) convertView.findViewById(R.id.tv_usage);
            holder.exampleView = (TextView) convertView.findViewById(R.id.tv_example);

            convertView.setTag(holder);
        } else {
            holder = (ChineseResultViewHolder) convertView.getTag();
        }
        String word = info.getTitle();
        // Visibility is set on both branches because a recycled row may still carry the previous
        // row's state.
        if (TextUtils.isEmpty(word)) {
            holder.wordView.setVisibility(View.GONE);
        } else {
            holder.wordView.setVisibility(View.VISIBLE);
            holder.wordView.setText("[" + word + "]");
        }

        ArrayList<String> datas = info.getChapters();
        StringBuilder items = new StringBuilder();
        // A null chapter list gives an empty definition. Each entry gets a trailing newline, so
        // ["a", "b"] builds "a\nb\n" and the last newline is then removed to give "a\nb".
        for (int i = 0; datas != null && i < datas.size(); i++) {
            items.append(datas.get(i) + "\n");
        }
        // 删除最后一个换行符
        String string = items.lastIndexOf("\n") != -1 ? items.deleteCharAt(
                items.lastIndexOf("\n"))
                .toString() : items.toString();
        holder.definitionView.setText(string);

        // Only book id "3" shows the five extra fields, each hidden when its value is empty; every
        // other id hides all five so recycled rows drop them.
        if (TextUtils.equals("3", info.getBookId())) {
            // 出自
            holder.sourceView.setVisibility(TextUtils.isEmpty(info.getSummary()) ? View.GONE
                    : View.VISIBLE);
            // 反义词
            holder.antonymView.setVisibility(TextUtils.isEmpty(info.getIsbn()) ? View.GONE
                    : View.VISIBLE);
            // 同义词
            holder.synonymView.setVisibility(TextUtils.isEmpty(info.getLanguage()) ? View.GONE
                    : View.VISIBLE);
            // 用法
            holder.usageView.setVisibility(TextUtils.isEmpty(info.getPublisher()) ? View.GONE
                    : View.VISIBLE);
            // 例句
            holder.exampleView.setVisibility(TextUtils.isEmpty(info.getCoverUrl()) ? View.GONE
                    : View.VISIBLE);

            holder.sourceView.setText("出自：" + info.getSummary());
            holder.antonymView.setText("反义词：" + info.getIsbn());
            holder.synonymView.setText("同义词：" + info.getLanguage());
            holder.usageView.setText("用法：" + info.getPublisher());
            holder.exampleView.setText("例句：" + info.getCoverUrl());
        } else {
            // 出自
            holder.sourceView.setVisibility(View.GONE);
            // 反义词
            holder.antonymView.setVisibility(View.GONE);
            // 同义词
            holder.synonymView.setVisibility(View.GONE);
            // 用法
            holder.usageView.setVisibility(View.GONE);
            // 例句
            holder.exampleView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public final class ChineseResultViewHolder {
        public TextView wordView;
        public TextView definitionView;
        public TextView sourceView;
        public TextView antonymView;
        public TextView synonymView;
        public TextView usageView;
        public TextView exampleView;
    }

}
