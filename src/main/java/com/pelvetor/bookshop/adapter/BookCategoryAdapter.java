/*
 * Lays out a book-category screen as one list of five sections, each a title row followed by rows
 * that hold two CategoryDetail entries side by side. The constructor turns each of the five lists
 * in CategoryLists into a row count. Every position calculation in getItemViewType, getItem,
 * getView and the click handlers is built from those counts plus one title row per section.
 * Sections appear on screen in the order firstList, secondList, thirdList, fifthList, fourthList,
 * so the album rows sit before the last section. Tapping a cell opens a sublist fragment through
 * FragmentNavigator with the category in a Bundle, sets a static flag on BookshopMainFragment and
 * logs an analytics event.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model3.CategoryDetail;
import app.statistics.AnalyticsEvents;
import com.pelvetor.bookshop.fragment.BSBookCategoryFragment;
import com.pelvetor.bookshop.fragment.BookCategorySublistAlbumFragment;
import com.pelvetor.bookshop.fragment.BookCategorySublistFragment;
import com.pelvetor.bookshop.fragment.BookCategorySublistPublishFragment;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.home.FragmentNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import image.ImageOptions;

/**
 * @ClassName: BookCategoryAdapter
 * @Description: 图书分类适配器
 */
public class BookCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Source of all five sections, read again on every getItem call; the row counts are computed
     * once in the constructor, so they match only the list sizes seen at construction.
     */
    private BSBookCategoryFragment.CategoryLists categoryData;
    /**
     * Row count of the firstList section, a ceiling of size / 2: for example 5 entries give 3
     * rows, and the last row holds one entry.
     */
    private int listRow;
    /**
     * Row counts for secondList, thirdList, fourthList and fifthList, derived the same way;
     * obleTecRow belongs to fourthList and albumRow to fifthList, and the position math places the
     * album section before the fourthList section.
     */
    private int boyRow;
    private int girlRow;
    private int obleTecRow;
    private int albumRow;
    /**
     * Holders for the row being bound; getView reassigns them on every call before filling a row,
     * so they carry nothing from one row to the next.
     */
    private BookCategoryAdapter.ContentHolder contentHolder;
    private BookCategoryAdapter.TitleHolder titleHolder;
    /**
     * View-type ids returned by getItemViewType; they must stay below getViewTypeCount (2) because
     * ListView uses them to pick the recycling pool for a row.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_CATEGORY = 1;

    public BookCategoryAdapter(BSBookCategoryFragment.CategoryLists categoryData, Context context) {
        this.categoryData = categoryData;
        this.mContext = context;
        this.inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // each row shows two categories
        this.listRow = categoryData.firstList.size() % 2 == 0?categoryData.firstList.size() / 2:categoryData.firstList.size() / 2 + 1;
        this.boyRow = categoryData.secondList.size() % 2 == 0?categoryData.secondList.size() / 2:categoryData.secondList.size() / 2 + 1;
        this.girlRow = categoryData.thirdList.size() % 2 == 0?categoryData.thirdList.size() / 2:categoryData.thirdList.size() / 2 + 1;
        this.obleTecRow = categoryData.fourthList.size() % 2 == 0?categoryData.fourthList.size() / 2:categoryData.fourthList.size() / 2 + 1;
        this.albumRow = categoryData.fifthList.size() % 2 == 0?categoryData.fifthList.size() / 2:categoryData.fifthList.size() / 2 + 1;
    }

    /**
     * Example: list sizes 5, 4, 3, 0 and 2 (first to fifth) give 3+2+2+0+1 = 8 rows and a count of
     * 13; a section with no rows keeps its title position, which getView then hides.
     */
    @Override
    public int getCount() {
        // five section title rows plus the category rows
        return this.categoryData != null?this.listRow + this.boyRow + this.girlRow + this.obleTecRow + this.albumRow + 5:0;
    }

    /**
     * Returns null for title positions. For a category position it finds the section by comparing
     * against cumulative row counts, subtracts that section's offset (earlier rows plus earlier
     * and own titles) to get row index r, and reads entries 2r and 2r+1 of that section's list.
     */
    @Override
    public Object getItem(int position) {
        ArrayList data = null;
        if(this.getItemViewType(position) == this.TYPE_CATEGORY) {
            data = new ArrayList();
            // firstList rows occupy positions 1..listRow and the row index is position - 1; with 5
            // entries, position 3 is the last row, the size is odd, so only entry 4 is added.
            if(position > 0 && position < this.listRow + 1) {
                if(this.categoryData.firstList.size() % 2 != 0 && position == this.listRow) {
                    data.add(this.categoryData.firstList.get((position - 1) * 2));
                } else {
                    data.add(this.categoryData.firstList.get((position - 1) * 2));
                    data.add(this.categoryData.firstList.get((position - 1) * 2 + 1));
                }
            } else if(position > this.listRow + 1 && position < this.listRow + this.boyRow + 2) {
                // secondList rows follow the first title, the first rows and the second title, so
                // the row index is position - listRow - 2.
                if(this.categoryData.secondList.size() % 2 != 0 && position == this.listRow + this.boyRow + 1) {
                    data.add(this.categoryData.secondList.get((position - this.listRow - 2) * 2));
                } else {
                    data.add(this.categoryData.secondList.get((position - this.listRow - 2) * 2));
                    data.add(this.categoryData.secondList.get((position - this.listRow - 2) * 2 + 1));
                }
            } else if(position > this.listRow + this.boyRow + 2 && position < this.listRow + this.boyRow + this.girlRow + 3) {
                // thirdList rows are offset by listRow + boyRow + 3 and end just before the album
                // title.
                if(this.categoryData.thirdList.size() % 2 != 0 && position == this.listRow + this.boyRow + this.girlRow + 2) {
                    data.add(this.categoryData.thirdList.get((position - this.listRow - this.boyRow - 3) * 2));
                } else {
                    data.add(this.categoryData.thirdList.get((position - this.listRow - this.boyRow - 3) * 2));
                    data.add(this.categoryData.thirdList.get((position - this.listRow - this.boyRow - 3) * 2 + 1));
                }
            } else if(position > this.listRow + this.boyRow + this.girlRow + 3 && position < this.listRow + this.boyRow + this.girlRow + this.albumRow + 4) {
                // fifthList is the album section and comes fourth on screen, offset by listRow +
                // boyRow + girlRow + 4.
                if(this.categoryData.fifthList.size() % 2 != 0 && position == this.listRow + this.boyRow + this.girlRow + this.albumRow + 3) {
                    data.add(this.categoryData.fifthList.get((position - this.listRow - this.boyRow - this.girlRow - 4) * 2));
                } else {
                    data.add(this.categoryData.fifthList.get((position - this.listRow - this.boyRow - this.girlRow - 4) * 2));
                    data.add(this.categoryData.fifthList.get((position - this.listRow - this.boyRow - this.girlRow - 4) * 2 + 1));
                }
            } else if(position > this.listRow + this.boyRow + this.girlRow + this.albumRow + 4 && position < this.listRow + this.boyRow + this.girlRow + this.albumRow + this.obleTecRow + 5) {
                // fourthList comes last, after the album rows and a fifth title, offset by listRow
                // + boyRow + girlRow + albumRow + 5.
                if(this.categoryData.fourthList.size() % 2 != 0 && position == this.listRow + this.boyRow + this.girlRow + this.albumRow + this.obleTecRow + 4) {
                    data.add(this.categoryData.fourthList.get((position - this.listRow - this.boyRow - this.girlRow - this.albumRow - 5) * 2));
                } else {
                    data.add(this.categoryData.fourthList.get((position - this.listRow - this.boyRow - this.girlRow - this.albumRow - 5) * 2));
                    data.add(this.categoryData.fourthList.get((position - this.listRow - this.boyRow - this.girlRow - this.albumRow - 5) * 2 + 1));
                }
            }
        }

        // Holds one entry only for the last row of a section with an odd count, otherwise two.
        return data;
    }

    /**
     * Inflates a title or a two-cell layout only when no recycled view is passed, and keeps the
     * holder in the view's tag; a recycled view always comes from the same view-type pool, so its
     * tag is cast back to the matching holder.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);
        if(convertView == null) {
            if(type == this.TYPE_TITLE) {
                this.titleHolder = new BookCategoryAdapter.TitleHolder();
                // Inflated without a parent, hence the lint suppression on the method.
                convertView = this.inflater.inflate(R.layout.item_book_category_sort_title, null);
                this.titleHolder.titleText = (TextView)convertView.findViewById(R.id.book_sort_name);
                this.titleHolder.container = (LinearLayout)convertView.findViewById(R.id.container);
                convertView.setTag(this.titleHolder);
            } else if(type == this.TYPE_CATEGORY) {
                this.contentHolder = new BookCategoryAdapter.ContentHolder();
                convertView = this.inflater.inflate(R.layout.item_book_category_book, null);
                this.contentHolder.firstItemLayout = (LinearLayout)convertView.findViewById(R.id.book_layout1);
                this.contentHolder.firstTitle = (TextView)convertView.findViewById(R.id.book_title1);
                this.contentHolder.firstNumber = (TextView)convertView.findViewById(R.id.book_number1);
                this.contentHolder.firstCover1 = (ImageView)convertView.findViewById(R.id.cover_1);
                this.contentHolder.firstCover2 = (ImageView)convertView.findViewById(R.id.cover_2);
                this.contentHolder.firstCover3 = (ImageView)convertView.findViewById(R.id.cover_3);
                this.contentHolder.secondItemLayout = (LinearLayout)convertView.findViewById(R.id.book_layout2);
                this.contentHolder.secondTitle = (TextView)convertView.findViewById(R.id.book_title2);
                this.contentHolder.secondNumber = (TextView)convertView.findViewById(R.id.book_number2);
                this.contentHolder.secondCover1 = (ImageView)convertView.findViewById(R.id.cover_4);
                this.contentHolder.secondCover2 = (ImageView)convertView.findViewById(R.id.cover_5);
                this.contentHolder.secondCover3 = (ImageView)convertView.findViewById(R.id.cover_6);
                convertView.setTag(this.contentHolder);
            }
        } else if(type == this.TYPE_TITLE) {
            this.titleHolder = (BookCategoryAdapter.TitleHolder)convertView.getTag();
        } else if(type == this.TYPE_CATEGORY) {
            this.contentHolder = (BookCategoryAdapter.ContentHolder)convertView.getTag();
        }

        // The title text is picked by matching the position against each section's title slot. The
        // final else covers the last title at listRow + boyRow + girlRow + albumRow + 4, the
        // fourthList section. A section with no rows hides its title container with GONE, so its
        // slot leaves no gap.
        if(type == this.TYPE_TITLE) {
            if(position == 0) {
                if(this.listRow > 0) {
                    this.titleHolder.container.setVisibility(View.VISIBLE);
                    this.titleHolder.titleText.setText("图书分类");
                } else {
                    this.titleHolder.container.setVisibility(View.GONE);
                }
            } else if(position == this.listRow + 1) {
                if(this.boyRow > 0) {
                    this.titleHolder.container.setVisibility(View.VISIBLE);
                    this.titleHolder.titleText.setText("男频原创");
                } else {
                    this.titleHolder.container.setVisibility(View.GONE);
                }
            } else if(position == this.listRow + this.boyRow + 2) {
                if(this.girlRow > 0) {
                    this.titleHolder.container.setVisibility(View.VISIBLE);
                    this.titleHolder.titleText.setText("女频原创");
                } else {
                    this.titleHolder.container.setVisibility(View.GONE);
                }
            } else if(position == this.listRow + this.boyRow + this.girlRow + 3) {
                if(this.albumRow > 0) {
                    this.titleHolder.container.setVisibility(View.VISIBLE);
                    this.titleHolder.titleText.setText("有声小说");
                } else {
                    this.titleHolder.container.setVisibility(View.GONE);
                }
            } else if(this.obleTecRow > 0) {
                this.titleHolder.container.setVisibility(View.VISIBLE);
                this.titleHolder.titleText.setText("咪咕阅读");
            } else {
                this.titleHolder.container.setVisibility(View.GONE);
            }
        } else if(type == this.TYPE_CATEGORY) {
            // This row's entries, final because both click listeners read them when tapped.
            final ArrayList categoryInfos = (ArrayList)this.getItem(position);
            if(categoryInfos != null && categoryInfos.size() > 0) {
                this.contentHolder.firstTitle.setText(((CategoryDetail)categoryInfos.get(0)).getTitle());
                // Rows in the album section and the last section show no count; all their
                // positions lie past the album title at listRow + boyRow + girlRow + 3.
                if(position > this.listRow + this.boyRow + this.girlRow + 3) {
                    this.contentHolder.firstNumber.setText("");
                } else {
                    this.contentHolder.firstNumber.setText("" + ((CategoryDetail)categoryInfos.get(0)).getNumber());
                }

                // Empty strings are appended to the list that getIllustrations returns so that
                // indexes 0 to 2 exist; a list of three or more is left unchanged, and only its
                // first three covers are shown.
                ArrayList<String> iconList = ((CategoryDetail)categoryInfos.get(0)).getIllustrations();
                // pad the list to three covers
                switch(iconList.size()) {
                    case 0:
                        iconList.add("");
                        iconList.add("");
                        iconList.add("");
                        break;
                    case 1:
                        iconList.add("");
                        iconList.add("");
                        break;
                    case 2:
                        iconList.add("");
                        break;
                }
                ImageLoader.getInstance().displayImage(iconList.get(0), this.contentHolder.firstCover1, ImageOptions.shelfOptions);
                ImageLoader.getInstance().displayImage(iconList.get(1), this.contentHolder.firstCover2, ImageOptions.shelfOptions);
                ImageLoader.getInstance().displayImage(iconList.get(2), this.contentHolder.firstCover3, ImageOptions.shelfOptions);
                // The second cell is filled only for a two-entry row.
                if(categoryInfos.size() == 2) {
                    this.contentHolder.secondItemLayout.setVisibility(View.VISIBLE);
                    this.contentHolder.secondTitle.setText(((CategoryDetail)categoryInfos.get(1)).getTitle());
                    if(position > this.listRow + this.boyRow + this.girlRow + 3) {
                        this.contentHolder.secondNumber.setText("");
                    } else {
                        this.contentHolder.secondNumber.setText("" + ((CategoryDetail)categoryInfos.get(1)).getNumber());
                    }

                    ArrayList<String> iconList2 = ((CategoryDetail)categoryInfos.get(1)).getIllustrations();
                    switch(iconList2.size()) {
                        case 0:
                            iconList2.add("");
                            iconList2.add("");
                            iconList2.add("");
                            break;
                        case 1:
                            iconList2.add("");
                            iconList2.add("");
                            break;
                        case 2:
                            iconList2.add("");
                            break;
                    }
                    ImageLoader.getInstance().displayImage(iconList2.get(0), this.contentHolder.secondCover1, ImageOptions.shelfOptions);
                    ImageLoader.getInstance().displayImage(iconList2.get(1), this.contentHolder.secondCover2, ImageOptions.shelfOptions);
                    ImageLoader.getInstance().displayImage(iconList2.get(2), this.contentHolder.secondCover3, ImageOptions.shelfOptions);
                } else {
                    // INVISIBLE rather than GONE keeps the empty second cell's space in the row
                    // layout.
                    this.contentHolder.secondItemLayout.setVisibility(View.INVISIBLE);
                }
            }

            // Listeners are set on every bind and replace those of a recycled view, so each click
            // uses this row's entries and position.
            this.contentHolder.firstItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryDetail category = (CategoryDetail)categoryInfos.get(0);
                    Bundle b = new Bundle();
                    b.putSerializable("firstCategoryInfo", category);
                    // firstList rows open the publish sublist; secondList and thirdList rows open
                    // BookCategorySublistFragment with come_from 100 or 101 and set
                    // pendingSelection to true.
                    if(position > 0 && position < BookCategoryAdapter.this.listRow + 1) {
                        FragmentNavigator.getInstance().openFragment(BookCategorySublistPublishFragment.class, b);
                        BookshopMainFragment.pendingSelection = false;
                        AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "L_Category_Channel", "图书" + category.getTitle());
                    } else if(position > BookCategoryAdapter.this.listRow + 1 && position < BookCategoryAdapter.this.listRow + BookCategoryAdapter.this.boyRow + 2) {
                        b.putInt("come_from", 100);
                        FragmentNavigator.getInstance().openFragment(BookCategorySublistFragment.class, b);
                        BookshopMainFragment.pendingSelection = true;
                        AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "L_Category_Channel", "男频" + category.getTitle());
                    } else if(position > BookCategoryAdapter.this.listRow + BookCategoryAdapter.this.boyRow + 2 && position < BookCategoryAdapter.this.listRow + BookCategoryAdapter.this.boyRow + BookCategoryAdapter.this.girlRow + 3) {
                        b.putInt("come_from", 101);
                        FragmentNavigator.getInstance().openFragment(BookCategorySublistFragment.class, b);
                        BookshopMainFragment.pendingSelection = true;
                        AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "L_Category_Channel", "女频" + category.getTitle());
                    } else if(position <= BookCategoryAdapter.this.listRow + BookCategoryAdapter.this.boyRow + BookCategoryAdapter.this.girlRow + 3 || position >= BookCategoryAdapter.this.listRow + BookCategoryAdapter.this.boyRow + BookCategoryAdapter.this.girlRow + BookCategoryAdapter.this.albumRow + 4) {
                        b.putInt("come_from", 102);
                        FragmentNavigator.getInstance().openFragment(BookCategorySublistFragment.class, b);
                        BookshopMainFragment.pendingSelection = false;
                        AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "Obletec_Part_Category", "分类模块总点击");
                    } else {
                        FragmentNavigator.getInstance().openFragment(BookCategorySublistAlbumFragment.class, b);
                    }
                }
            });
            this.contentHolder.secondItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryDetail category = (CategoryDetail)categoryInfos.get(1);
                    Bundle b = new Bundle();
                    b.putSerializable("firstCategoryInfo", category);
                    if(position > 0 && position < BookCategoryAdapter.this.listRow + 1) {
                        FragmentNavigator.getInstance().openFragment(BookCategorySublistPublishFragment.class, b);
                        BookshopMainFragment.pendingSelection = false;
                        // Unlike the first cell, the second cell logs a separate event for one
                        // fixed category id in each of the first three sections, in place of the
                        // channel event.
                        if(category.getCategory_id().equals("900000")) {
                            AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "于-中文在线入口点击", "于-中文在线入口点击_分类页出版类点击");
                        } else {
                            AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "L_Category_Channel", "图书" + category.getTitle());
                        }
                    } else if(position > BookCategoryAdapter.this.listRow + 1 && position < BookCategoryAdapter.this.listRow + BookCategoryAdapter.this.boyRow + 2) {
                        b.putInt("come_from", 100);
                        FragmentNavigator.getInstance().openFragment(BookCategorySublistFragment.class, b);
                        BookshopMainFragment.pendingSelection = true;
                        if(category.getCategory_id().equals("700001")) {
                            AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "于-中文在线入口点击", "于-中文在线入口点击_分类页男频类点击");
                        } else {
                            AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "L_Category_Channel", "男频" + category.getTitle());
                        }
                    } else if(position > BookCategoryAdapter.this.listRow + BookCategoryAdapter.this.boyRow + 2 && position < BookCategoryAdapter.this.listRow + BookCategoryAdapter.this.boyRow + BookCategoryAdapter.this.girlRow + 3) {
                        b.putInt("come_from", 101);
                        FragmentNavigator.getInstance().openFragment(BookCategorySublistFragment.class, b);
                        BookshopMainFragment.pendingSelection = true;
                        if(category.getCategory_id().equals("800001")) {
                            AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "于-中文在线入口点击", "于-中文在线入口点击_分类页女频类点击");
                        } else {
                            AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "L_Category_Channel", "女频" + category.getTitle());
                        }
                    } else if(position <= BookCategoryAdapter.this.listRow + BookCategoryAdapter.this.boyRow + BookCategoryAdapter.this.girlRow + 3 || position >= BookCategoryAdapter.this.listRow + BookCategoryAdapter.this.boyRow + BookCategoryAdapter.this.girlRow + BookCategoryAdapter.this.albumRow + 4) {
                        b.putInt("come_from", 102);
                        FragmentNavigator.getInstance().openFragment(BookCategorySublistFragment.class, b);
                        BookshopMainFragment.pendingSelection = false;
                        AnalyticsEvents.onEvent(BookCategoryAdapter.this.mContext, "Obletec_Part_Category", "分类模块总点击");
                    } else {
                        FragmentNavigator.getInstance().openFragment(BookCategorySublistAlbumFragment.class, b);
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Title positions are 0, listRow+1, listRow+boyRow+2, listRow+boyRow+girlRow+3 and
     * listRow+boyRow+girlRow+albumRow+4, each adding one for every earlier title. With rows 3, 2,
     * 2, 1 (album) and 0 (last), titles sit at 0, 4, 7, 10 and 12.
     */
    @Override
    public int getItemViewType(int position) {
        return position != 0 && position != this.listRow + 1 && position != this.listRow + this.boyRow + 2 && position != this.listRow + this.boyRow + this.girlRow + 3 && position != this.listRow + this.boyRow + this.girlRow + this.albumRow + 4?this.TYPE_CATEGORY:this.TYPE_TITLE;
    }

    /**
     * Position of the album section's title row, the same value getItemViewType treats as the
     * fourth title.
     */
    public int getAlbumPartPosition(){
        return listRow + boyRow + girlRow + 3;
    }
    /**
     * Views of one two-cell category row; each cell has a title, a count and three covers.
     */
    public static class ContentHolder {
        public LinearLayout firstItemLayout;
        public LinearLayout secondItemLayout;
        public TextView firstTitle;
        public TextView firstNumber;
        public ImageView firstCover1;
        public ImageView firstCover2;
        public ImageView firstCover3;
        public TextView secondTitle;
        public TextView secondNumber;
        public ImageView secondCover1;
        public ImageView secondCover2;
        public ImageView secondCover3;

        public ContentHolder() {
        }
    }

    /**
     * Views of a section title row; container is what getView hides for an empty section.
     */
    public static class TitleHolder {
        public TextView titleText;
        public LinearLayout container;

        public TitleHolder() {
        }
    }
}
