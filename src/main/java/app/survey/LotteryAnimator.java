/*
 * Animates a highlight around cellCount cells for a lottery, reporting each position and then the
 * end. A ValueAnimator counts from 0 to cellCount * 3 + target over 3000 ms, which makes three
 * full laps before stopping on target. Each value is reduced modulo cellCount, and any index above
 * skipIndex is raised by one. setTarget must be called before start, or the end value uses -1. For
 * example, with cellCount 8, skipIndex 3 and target 5, the run ends at 29, which maps to 5 and
 * then 6.
 */
package app.survey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import util.Logger;

public class LotteryAnimator {
    public interface LotteryListener {
        void onLotteryPositionChange(int viewPosition);

        void onLotteryEnd();
    }

    /**
     * Replaced on each start; an earlier animator is not cancelled here.
     */
    private ValueAnimator mAnimator;
    private int target = -1;
    private int position = -1;
    private int cellCount;
    private int skipIndex;
    private LotteryListener listener;

    public LotteryAnimator(int cellCount, int skipIndex) {
        this.cellCount = cellCount;
        this.skipIndex = skipIndex;
    }

    public void start() {
        mAnimator = ValueAnimator.ofInt(0, cellCount * 3 + target).setDuration(3000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animValue = (int) animation.getAnimatedValue();
                // This local shadows the field, so the comparison below reaches the field through
                // LotteryAnimator.this.
                int skipIndex = animValue % cellCount;
                if (skipIndex > LotteryAnimator.this.skipIndex) {
                    skipIndex += 1; // skip the cell after skipIndex
                }
                position = skipIndex;
                if (listener != null) {
                    listener.onLotteryPositionChange(position);
                }
                Logger.d("MultiGridLottery", "onAnimationUpdate>>" + position);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onLotteryEnd();
                }
            }
        });
        mAnimator.start();
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setOnLotteryListener(LotteryListener listener) {
        this.listener = listener;
    }
}
