/*
 * Backs a lottery grid in a RecyclerView that has prize cells plus one extra cell for starting the
 * draw. getItemCount reports one more than the lottery list. getItemViewType asks dataProvider
 * whether a position holds a prize and returns 1 or -1. onCreateViewHolder inflates a prize item
 * for 1 and a clickable tip item for anything else. setSelectedPosition moves the highlight that
 * onBindViewHolder applies, and a tap on the trigger cell reaches the caller through
 * OnLotteryClickListener.
 */
package com.pelvetor.survey.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import app.survey.LotteryPrizeMap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.network.entity.SurveyLotteryListDTO;

import java.util.List;

public class LuckRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 当前被选中的position
    public int selectedPosition = -1;
    // 数据提供器
    public final LotteryPrizeMap dataProvider;

    // 构造方法
    public LuckRecyclerViewAdapter(List<SurveyLotteryListDTO.SurveyLottery> items, LotteryPrizeMap dataProvider) {
        this.lotteries = items;
        this.dataProvider = dataProvider;
    }

    // 更新选中位置并刷新UI
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinding every cell clears the old highlight and sets the new one at the same time,
        // without having to remember the previous position.
        this.notifyDataSetChanged();
    }

    // 奖品项的ViewHolder
    public static class LotteryViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView giftIcon;
        public TextView nameText;
        public View selectionView;

        public LotteryViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.container);
            giftIcon = (ImageView) itemView.findViewById(R.id.iconImageView);
            nameText = (TextView) itemView.findViewById(R.id.nameTextView);
            selectionView = itemView.findViewById(R.id.selectionView);
        }
    }

    // 触发抽奖的ViewHolder
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof LotteryViewHolder) {
            // 根据指定位置获取指定的数据实体类
            if (dataProvider.hasPrize(i)) {
                SurveyLotteryListDTO.SurveyLottery data = dataProvider.getPrize(i);
                LotteryViewHolder holder1 = (LotteryViewHolder) holder;
                // Gift prizes get the gift icon; every other prize gets the award icon.
                if (data.isGift()) {
                    holder1.giftIcon.setImageResource(R.drawable.ic_sp_gift_fab0c6);
                } else {
                    holder1.giftIcon.setImageResource(R.drawable.ic_sp_award_ffbe80);
                }
                holder1.nameText.setText(data.name);
            }

            // The selection is set in both branches, so a recycled holder never keeps an old
            // highlight.
            if (selectedPosition == i) {
                ((LotteryViewHolder) holder).selectionView.setSelected(true);
            } else {
                ((LotteryViewHolder) holder).selectionView.setSelected(false);
            }
        }
    }

    /**
     * Only its size is read in this class, for the cell count. The prize shown in each cell comes
     * from dataProvider.
     */
    public final List<SurveyLotteryListDTO.SurveyLottery> lotteries;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survey_lottery_prize, parent, false);
            vh = new LotteryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survey_lottery_tip, parent, false);
            vh = new ImageViewHolder(view);
            // The click listener reads lotteryClickListener at click time, so a listener set after
            // the cells are created still fires. With no listener set, taps are ignored.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lotteryClickListener != null) {
                        lotteryClickListener.onLotteryClick();
                    }
                }
            });
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        // For example, 8 prizes give 9 cells, and the extra cell is the trigger.
        return lotteries.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Any position without a prize, including the extra one, gets type -1 and so the trigger
        // layout.
        if (dataProvider.hasPrize(position)) {
            return 1;
        }
        return -1;
    }



    public OnLotteryClickListener lotteryClickListener;

    public void setOnLotteryClickListener(OnLotteryClickListener valueCallback) {
        this.lotteryClickListener = valueCallback;
    }

    public interface OnLotteryClickListener {
        void onLotteryClick();
    }
}
