/*
 * Shows one ImageView page per URL in a ViewPager above a row of dot views, recolours the dots as
 * pages are selected, and can turn pages on a timer. setImageResources rebuilds the pages and the
 * dots together, so imageViews and the children of dotLayout stay index-aligned, and the pager's
 * adapter reads imageViews directly. Automatic paging is a Runnable posted on a main-looper
 * Handler: startImageCycle schedules it, pauseImageCycle and releaseImageCycle remove it, and
 * autoCycle decides whether it reposts itself after each turn.
 */
package com.dorbetor.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbetor.tool.DensityUtil;

import java.util.ArrayList;

/**
 * 图片轮播：ViewPager 加一排圆点，可自动翻页
 */
public class ImageCycleView extends LinearLayout {

    /**
     * Milliseconds between page turns, used for the first post and for every repost.
     */
    private static final int CYCLE_DELAY = 3000;

    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private ImageCycleViewListener imageCycleViewListener;
    private boolean autoCycle = true;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to turn to, but the runnable still reposts
            // itself while autoCycle is set.
            if (imageViews.size() > 1) {
                // The modulo wraps from the last page to the first; with 4 pages, page 3 goes to
                // (3 + 1) % 4 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
            }
            if (autoCycle) {
                handler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context);
        // Height 0 with weight 1 gives the pager whatever height is left after the 16 dp dot row.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        dotLayout = new LinearLayout(context);
        dotLayout.setGravity(Gravity.CENTER);
        addView(dotLayout, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(16)));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    /**
     * 每个地址一页，图片由 listener 加载
     */
    public void setImageResources(ArrayList<String> imageUrls, final ImageCycleViewListener listener) {
        // The click handlers read this field when a click happens, so they reach the listener from
        // the most recent call.
        imageCycleViewListener = listener;
        imageViews.clear();
        dotLayout.removeAllViews();
        int dotSize = DensityUtil.dp2px(6);
        for (int i = 0; i < imageUrls.size(); i++) {
            // A final copy of the loop index lets each click handler report its own page number.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageCycleViewListener.onPageClick(position, v);
                }
            });
            // The listener loads each image as its view is created, before the adapter is
            // attached.
            listener.onImageLoad(imageUrls.get(i), imageView);
            imageViews.add(imageView);

            View dot = new View(getContext());
            LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
            // Half a dot's size as margin on each side puts adjacent dots one dot size apart.
            dotParams.leftMargin = dotParams.rightMargin = dotSize / 2;
            dotLayout.addView(dot, dotParams);
        }
        // A new adapter on each call makes the pager discard the old pages and read the rebuilt
        // list.
        viewPager.setAdapter(new ImageCycleAdapter());
        // Marks the first dot as selected right away, matching the pager's start on page 0.
        updateDots(0);
    }

    private void updateDots(int selected) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            // A new oval drawable is made for each dot on every call: white for the selected
            // index, grey otherwise, so an index out of range leaves all dots grey.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? Color.WHITE : Color.GRAY);
            dotLayout.getChildAt(i).setBackground(dot);
        }
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        if (!autoCycle) {
            handler.removeCallbacks(cycleRunnable);
        }
    }

    public void startImageCycle() {
        // Removing before posting keeps repeated calls from queueing several runnables, which
        // would turn pages more often than every CYCLE_DELAY.
        handler.removeCallbacks(cycleRunnable);
        if (autoCycle) {
            handler.postDelayed(cycleRunnable, CYCLE_DELAY);
        }
    }

    public void pauseImageCycle() {
        handler.removeCallbacks(cycleRunnable);
    }

    public void releaseImageCycle() {
        handler.removeCallbacks(cycleRunnable);
        imageViews.clear();
    }

    /**
     * Each page is a view already built in setImageResources; getCount follows the current size of
     * imageViews.
     */
    private class ImageCycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the pager; it stays in imageViews and is added back
            // when its page is shown again.
            container.removeView((View) object);
        }
    }

    /**
     * onImageLoad is called once per URL inside setImageResources; onPageClick receives the page
     * index and the clicked view.
     */
    public interface ImageCycleViewListener {
        void onImageLoad(String imageURL, ImageView imageView);

        void onPageClick(int position, View imageView);
    }
}
