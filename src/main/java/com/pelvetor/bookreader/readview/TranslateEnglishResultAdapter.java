/*
 * Binds EnglishTranslateItem objects to rows inflated from layout_translate_english_list_item,
 * with three TextViews cached in an EnglishResultViewHolder kept as the row's tag. getView shows
 * the word symbol in brackets, then walks the item's parts in order. The first part's title sets
 * the example view, and every part's lines are joined and appended to the definition view, so that
 * view's text builds up across the loop.
 */
package com.pelvetor.bookreader.readview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;


import java.util.ArrayList;

/**
 * Lists English results, one EnglishTranslateItem per row, with the word symbol as the word and
 * each part (title and lines) as example and translations.
 */
public class TranslateEnglishResultAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<EnglishTranslateItem> mDatas;

    public TranslateEnglishResultAdapter(Context context, ArrayList<EnglishTranslateItem> data) {
        mInflater = LayoutInflater.from(context);
        mDatas = data;
    }

    @Override
    public int getCount() {
        // mDatas is read as given on every call, so the list passed to the constructor must not be
        // null.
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

    @Override
    public boolean isEnabled(int position) {
        // With areAllItemsEnabled also false, no row is clickable or selectable.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EnglishTranslateItem group = mDatas.get(position);
        EnglishResultViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.layout_translate_english_list_item, parent,
                    false);
            holder = new EnglishResultViewHolder();
            holder.wordView = (TextView) convertView.findViewById(R.id.tv_english_word);
            holder.exampleView = (TextView) convertView.findViewById(R.id.tv_english_example);
            holder.translationView = (TextView) convertView.findViewById(R.id.tv_definition);
            convertView.setTag(holder);
        } else {
            holder = (EnglishResultViewHolder) convertView.getTag();
        }

        String word = group.getWordSymbol();
        // An empty or null symbol hides the view; otherwise "ab" appears as "[ab]".
        if (TextUtils.isEmpty(word)) {
            holder.wordView.setVisibility(View.GONE);
        } else {
            holder.wordView.setVisibility(View.VISIBLE);
            holder.wordView.setText("[" + word + "]");
        }

        ArrayList<ChapterInfo2> datas = group.getParts();
        // Both views are reset before the loop because the definition view is only appended to;
        // without this, a recycled row would keep the previous item's text, and an item with no
        // parts leaves the example hidden and the definition empty.
        holder.exampleView.setVisibility(View.GONE);
        holder.translationView.setText("");
        for (int i = 0; datas != null && i < datas.size(); i++) {
            ChapterInfo2 lines = datas.get(i);

            String example = lines.getTitle();
            // The first part's title goes to the example view: an empty one hides it, a non-empty
            // one makes it visible again for recycled rows. Each later part starts a new line of
            // the definition text with its own title.
            if (i > 0) {
                // For a later part titled "n." this appends "\nn.\n"; with an empty title only
                // "\n" is appended before that part's lines.
                holder.translationView.append(TextUtils.isEmpty(example) ? "\n" : "\n" + example + "\n");
            } else if (TextUtils.isEmpty(example)) {
                holder.exampleView.setVisibility(View.GONE);
            } else {
                holder.exampleView.setVisibility(View.VISIBLE);
                holder.exampleView.setText(example);
            }

            ArrayList<String> translations = lines.getLines();
            StringBuilder items = new StringBuilder();
            for (int j = 0; translations != null && j < translations.size(); j++) {
                // Every line is followed by " ; ", so ["x", "y"] builds "x ; y ; ".
                items.append(translations.get(j) + " ; ");
            }
            // 删除最后一个分号
            String string = items.lastIndexOf(" ; ") != -1 ? items.deleteCharAt(
                    items.lastIndexOf(" ; ") + 1)
                    .toString() : items.toString();
            // Deleting the character just after the last separator's start removes its semicolon:
            // "x ; y ; " becomes "x ; y" followed by two spaces, and a part with no lines appends
            // "".
            holder.translationView.append(string);
        }

        return convertView;
    }

    /**
     * Holds the three views of one row so a recycled row is rebound without new lookups.
     */
    public final class EnglishResultViewHolder {
        public TextView wordView;
        public TextView exampleView;
        public TextView translationView;
    }

}
