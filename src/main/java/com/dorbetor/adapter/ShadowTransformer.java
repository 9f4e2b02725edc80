/*
 * Enlarges the ViewPager card the user is scrolling toward while scaling is on, growing it up to
 * 1.1 times its size and shrinking the card it leaves. The constructor registers the object as the
 * pager's page-change listener, so onPageScrolled runs on every scroll step. That method reads
 * card views from the CardAdapter by position and compares each offset with the previous one to
 * tell the scroll direction. setScaling animates the current card in or out when the flag flips,
 * and the same flag gates all scaling in onPageScrolled.
 */
package com.dorbetor.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private ViewPager viewPager;
    private CardAdapter cardAdapter;

    /**
     * Offset from the previous onPageScrolled call; a value that has dropped against it means the
     * user is swiping back toward the lower position.
     */
    private float lastPositionOffset;
    /**
     * When false, onPageScrolled leaves card scale untouched; setScaling is the only writer.
     */
    private boolean scaling;

    public ShadowTransformer(ViewPager viewPager, CardAdapter cardAdapter) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        this.cardAdapter = cardAdapter;
    }

    /**
     * Only a real change of the flag animates anything: turning off eases the current card back to
     * 1.0, and turning on grows it to 1.1. Setting the same value twice just stores it.
     */
    public void setScaling(boolean scaling) {
        if (this.scaling && !scaling) {
            View currentCard = cardAdapter.getView(viewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1.0f);
                currentCard.animate().scaleX(1.0f);
            }
        } else if (!this.scaling && scaling) {

            View currentCard = cardAdapter.getView(viewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1.1f);
                currentCard.animate().scaleX(1.1f);
            }
        }

        this.scaling = scaling;
    }

    @Override
    public void transformPage(View page, float position) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        cardAdapter.getElevation();

        float realCurrentPositionOffset;
        int realCurrentPosition;
        int nextPosition;

        // A falling offset, e.g. 0.7 then 0.4 at position 2, means moving back: card 3 is the one
        // being left, with offset 1 - 0.4 = 0.6, and card 2 is arriving.
        if (lastPositionOffset > positionOffset) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            realCurrentPositionOffset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrentPosition = position;
            realCurrentPositionOffset = positionOffset;
        }

        // On the last page position + 1 has no card in the adapter, so no scaling is done there.
        if (nextPosition > cardAdapter.getCount() - 1
                || realCurrentPosition > cardAdapter.getCount() - 1) {
            return;
        }

        View currentCard = cardAdapter.getView(realCurrentPosition);
        if (currentCard != null && scaling) {
            // Scale runs linearly from 1.1 at offset 0 to 1.0 at offset 1. At offset 0.6 the
            // leaving card is 1.04 and the arriving card 1.06, so the two always sum to 2.1.
            currentCard.setScaleX((float) (1 + 0.1 * (1 - realCurrentPositionOffset)));
            currentCard.setScaleY((float) (1 + 0.1 * (1 - realCurrentPositionOffset)));
        }

        View nextCard = cardAdapter.getView(nextPosition);
        if (nextCard != null && scaling) {
            nextCard.setScaleX((float) (1 + 0.1 * (realCurrentPositionOffset)));
            nextCard.setScaleY((float) (1 + 0.1 * (realCurrentPositionOffset)));
        }

        // Stored after scaling so that the next call can compare against it.
        lastPositionOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

}
