/*
 * Raises and can enlarge the two ViewPager cards involved in a swipe, reading the cards and their
 * base elevation from a CardViewProvider that must be assigned to adapter first. onPageScrolled
 * compares the new offset with the previous one to tell the swipe direction. It then gives less
 * emphasis to the card being left and more to the card being approached as the swipe goes on.
 */
package com.pelvetor.bookshop.plusvip.utils;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import card.CardViewProvider;

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    public boolean scaleEnabled;
    public float lastOffset;
    public CardViewProvider adapter;

    @Override
    public void transformPage(View page, float position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float baseElevation = adapter.getBaseElevation();
        int realPosition;
        int nextPosition;
        float realOffset;
        // A falling offset means a swipe toward the previous page, so the card at position + 1 is
        // the one being left.
        boolean goingLeft = this.lastOffset > positionOffset;
        if (goingLeft) {
            realPosition = position + 1;
            nextPosition = position;
            realOffset = 1.0F - positionOffset;
        } else {
            realPosition = position;
            nextPosition = position + 1;
            realOffset = positionOffset;
        }

        // Skips the update when either index is past the last card, and in that case lastOffset is
        // not updated either.
        if (nextPosition <= this.adapter.getCount() - 1 && realPosition <= this.adapter.getCount() - 1) {
            CardView currentCard = this.adapter.getCardViewAt(realPosition);
            float currentElevation;
            if (currentCard != null) {
                if (this.scaleEnabled) {
                    // Scale runs from 1.1 at the start of the swipe to 1.0 at the end; with
                    // realOffset 0.3 the current card gets 1.07 and the next card 1.03.
                    currentElevation = (float) (1.0D + (double) (1.0F - realOffset) * 0.1D);
                    currentCard.setScaleX(currentElevation);
                    currentCard.setScaleY(currentElevation);
                }

                // Elevation runs from 8 times the base down to the base itself; with base 2 and
                // realOffset 0.3 the current card gets 11.8 and the next card 6.2.
                currentElevation = baseElevation + baseElevation * 7.0F * (1.0F - realOffset);
                currentCard.setCardElevation(currentElevation);
            }

            CardView nextCard = this.adapter.getCardViewAt(nextPosition);
            if (nextCard != null) {
                if (this.scaleEnabled) {
                    currentElevation = (float) (1.0D + (double) realOffset * 0.1D);
                    nextCard.setScaleX(currentElevation);
                    nextCard.setScaleY(currentElevation);
                }

                currentElevation = baseElevation + baseElevation * 7.0F * realOffset;
                nextCard.setCardElevation(currentElevation);
            }

            this.lastOffset = positionOffset;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
