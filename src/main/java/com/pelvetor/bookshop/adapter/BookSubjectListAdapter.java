/*
 * Builds subject list rows in code: a fixed-size cover image on the left and a text block filling
 * the remaining width. A row is built only when the ListView passes none to recycle. A ViewHolder
 * stored as the row's tag then gives later calls the cover and text views directly. Covers load
 * through the shared ImageLoader instance with bannerOptions.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.model3.SubjectInfo;
import image.ImageOptions;

/**
 * Rows of the subject (专题) list: cover, title and description of each subject.
 */
public class BookSubjectListAdapter extends BaseAdapter {

    /**
     * The list is held by reference, not copied, and the wildcard lets a list of any SubjectInfo
     * subtype be passed in. Changes to the list need notifyDataSetChanged.
     */
    private final ArrayList<? extends SubjectInfo> subjects;
    private final Context context;

    public BookSubjectListAdapter(ArrayList<? extends SubjectInfo> subjects, Context context) {
        this.subjects = subjects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public SubjectInfo getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a null convertView builds a new row. A non-null one is expected to be a row made
        // here, carrying a ViewHolder tag.
        if (convertView == null) {
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            holder = new ViewHolder();
            holder.cover = new ImageView(context);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cover is 100 by 56 dp; at density 3.0 that is 300 by 168 px, and the int casts
            // drop any fraction.
            row.addView(holder.cover, new LinearLayout.LayoutParams((int) (100 * density), (int) (56 * density)));
            holder.text = new TextView(context);
            holder.text.setPadding(pad, 0, 0, 0);
            // Width 0 with weight 1 makes the text take all the width left after the cover and the
            // row padding.
            row.addView(holder.text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubjectInfo subject = subjects.get(position);
        // Title and description go on two lines. A null value prints as the text "null", because
        // string concatenation converts it that way.
        holder.text.setText(subject.getTitle() + "\n" + subject.getDesc());
        // This is called on every bind, recycled or not, so a reused row's ImageView is given the
        // current subject's cover URL.
        ImageLoader.getInstance().displayImage(subject.getCover_url(), holder.cover, ImageOptions.bannerOptions);
        return convertView;
    }

    /**
     * Holds a row's two views so rebinding needs no lookups. Being static, it keeps no reference
     * to the adapter.
     */
    static class ViewHolder {
        ImageView cover;
        TextView text;
    }
}
