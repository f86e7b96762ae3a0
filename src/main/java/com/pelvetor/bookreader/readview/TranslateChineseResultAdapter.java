/*
 * Binds a list of ChineseTranslateItem objects to AdapterView rows. A new row is inflated from
 * layout_translate_chinese_list_item, and its seven TextViews are cached in a
 * ChineseResultViewHolder kept as the view's tag. Each getView call sets the visibility and text
 * of every view it shows, so a recycled row keeps nothing from its previous item. Rows report
 * themselves as disabled, so the list does not treat them as clickable or selectable.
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
 * Lists Chinese dictionary results, one ChineseTranslateItem per row.
 */
public class TranslateChineseResultAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<ChineseTranslateItem> mDatas;

    /**
     * Keeps the list reference as given; getCount and getView read it on every call, so it must
     * not be null.
     */
    public TranslateChineseResultAdapter(Context context, ArrayList<ChineseTranslateItem> data) {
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
        // The row position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Together with areAllItemsEnabled returning false, this marks every row as non-clickable.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChineseTranslateItem info = mDatas.get(position);
        ChineseResultViewHolder holder;
        // Inflation and the findViewById lookups happen only for new rows; recycled rows get their
        // views back from the tag.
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
        String word = info.getSpell();
        // An empty or null spelling hides the view; otherwise "ni" is shown as "[ni]".
        if (TextUtils.isEmpty(word)) {
            holder.wordView.setVisibility(View.GONE);
        } else {
            holder.wordView.setVisibility(View.VISIBLE);
            holder.wordView.setText("[" + word + "]");
        }

        ArrayList<String> datas = info.getMeans();
        StringBuilder items = new StringBuilder();
        // A null list of meanings leaves the builder empty, so the definition view shows an empty
        // string.
        for (int i = 0; datas != null && i < datas.size(); i++) {
            items.append(datas.get(i) + "\n");
        }
        // 删除最后一个换行符
        String string = items.lastIndexOf("\n") != -1 ? items.deleteCharAt(
                items.lastIndexOf("\n"))
                .toString() : items.toString();
        // For meanings ["a", "b"] the builder holds "a\nb\n"; dropping the last newline gives
        // "a\nb", so the text ends without a blank line.
        holder.definitionView.setText(string);

        // Only type "3" shows the five extra fields, each hidden when its value is empty; every
        // other id hides all five so recycled rows drop them.
        if (TextUtils.equals("3", info.getType())) {
            // 出自
            holder.sourceView.setVisibility(TextUtils.isEmpty(info.getPhrase()) ? View.GONE
                    : View.VISIBLE);
            // 反义词
            holder.antonymView.setVisibility(TextUtils.isEmpty(info.getAntonym()) ? View.GONE
                    : View.VISIBLE);
            // 同义词
            holder.synonymView.setVisibility(TextUtils.isEmpty(info.getSynonym()) ? View.GONE
                    : View.VISIBLE);
            // 用法
            holder.usageView.setVisibility(TextUtils.isEmpty(info.getUsage()) ? View.GONE
                    : View.VISIBLE);
            // 例句
            holder.exampleView.setVisibility(TextUtils.isEmpty(info.getSentences()) ? View.GONE
                    : View.VISIBLE);

            // Labels are set even for hidden fields; a null value only ends up in a view that was
            // just hidden.
            holder.sourceView.setText("出自：" + info.getPhrase());
            holder.antonymView.setText("反义词：" + info.getAntonym());
            holder.synonymView.setText("同义词：" + info.getSynonym());
            holder.usageView.setText("用法：" + info.getUsage());
            holder.exampleView.setText("例句：" + info.getSentences());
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

    /**
     * Holds the row's views so getView can rebind a recycled row without searching the layout
     * again.
     */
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
