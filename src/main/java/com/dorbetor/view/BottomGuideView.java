/*
 * A bottom navigation bar with three tabs, each a layout holding an icon and a label. Construction
 * inflates the layout, sends clicks on the three layouts to onClick and marks the first tab
 * selected. A click reports the clicked layout's id to itemClickListener, then moves the selected
 * state to the clicked tab's icon and label. refreshTheme swaps icons and text colours by
 * MyApplication.darkMode, and setRedDotVisible toggles the dot.
 */
package com.dorbetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.view.widget.MyTypeFaceTextView;

/**
 * 底部导航
 */
public class BottomGuideView extends RelativeLayout implements View.OnClickListener{
    /**
     * Public and set directly. When it is null, clicks still move the selection but no one is
     * told. It receives the id of the layout (scenic_layout, discovery_layout or mine_layout), not
     * of the icon.
     */
    public GuideItemClickListener itemClickListener;
    private RelativeLayout scenicLayout;
    private RelativeLayout discoveryLayout;
    private RelativeLayout mineLayout;
    private ImageView scenicImg, discoveryImg, mineImg;
    private MyTypeFaceTextView scenicName, discoveryName, mineName;
    /**
     * Set together with selectedImg every time, so the highlighted icon and label always belong to
     * the same tab.
     */
    private ImageView selectedImg;
    private MyTypeFaceTextView selectedName;
    private View redDotView;

    /**
     * The shorter constructors pass null attrs and style 0 down the chain, so initView runs once
     * whichever constructor is used.
     */
    public BottomGuideView(Context context) {
        this(context, null);
    }

    public BottomGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, the layout's children are added to this view and the returned
        // view is this view, so the lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_guide, this, true);
        scenicLayout = (RelativeLayout) view.findViewById(R.id.scenic_layout);
        discoveryLayout = (RelativeLayout) view.findViewById(R.id.discovery_layout);
        mineLayout = (RelativeLayout) view.findViewById(R.id.mine_layout);
        scenicImg = (ImageView) view.findViewById(R.id.scenic_img);
        scenicName = (MyTypeFaceTextView) view.findViewById(R.id.scenic_name);
        discoveryImg = (ImageView) view.findViewById(R.id.discovery_img);
        discoveryName = (MyTypeFaceTextView) view.findViewById(R.id.discovery_name);
        mineImg = (ImageView) view.findViewById(R.id.mine_img);
        mineName = (MyTypeFaceTextView) view.findViewById(R.id.mine_name);
        redDotView = view.findViewById(R.id.red_dot_view);

        scenicLayout.setOnClickListener(this);
        discoveryLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
        // Starting on the scenic tab gives onClick a previous pair to clear on the first switch.
        scenicImg.setSelected(true);
        scenicName.setSelected(true);
        selectedImg = scenicImg;
        selectedName = scenicName;

    }

    /**
     * darkMode is read on each call, so the bar follows a mode change only when this is called
     * again.
     */
    public void refreshTheme() {
        scenicName.setTextContain("navigation");
        discoveryName.setTextContain("discover");
        mineName.setTextContain("mine");
        if (MyApplication.darkMode) {
            scenicImg.setImageResource(R.drawable.bottom_guide_one_dark);
            discoveryImg.setImageResource(R.drawable.bottom_guide_two_dark);
            mineImg.setImageResource(R.drawable.bottom_guide_three_dark);
            scenicName.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            discoveryName.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            mineName.setTextColor(getResources().getColor(R.color.dark_light_yellow));
        } else {
            scenicImg.setImageResource(R.drawable.bottom_guide_one);
            discoveryImg.setImageResource(R.drawable.bottom_guide_two);
            mineImg.setImageResource(R.drawable.bottom_guide_three);
            scenicName.setTextColor(getResources().getColor(R.color.day_lv_se));
            discoveryName.setTextColor(getResources().getColor(R.color.day_lv_se));
            mineName.setTextColor(getResources().getColor(R.color.day_lv_se));
        }
    }

    /**
     * Hiding uses GONE, so the dot stops taking layout space.
     */
    public void setRedDotVisible(boolean visible) {
        if (redDotView != null) {
            redDotView.setVisibility(visible?VISIBLE:GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is told before the selection logic runs, so it hears every click, including
        // a click on the tab already selected.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v.getId());
        }

        if (selectedImg == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.scenic_layout:
                // Clicking the current tab changes nothing. Otherwise, for example going from
                // scenic to discovery, the scenic pair is deselected and the discovery pair is
                // selected and recorded.
                if (selectedImg != scenicImg) {
                    selectedImg.setSelected(false);
                    selectedName.setSelected(false);
                    scenicImg.setSelected(true);
                    scenicName.setSelected(true);
                    selectedImg = scenicImg;
                    selectedName = scenicName;
                }
                break;
            case R.id.discovery_layout:
                if (selectedImg != discoveryImg) {
                    selectedImg.setSelected(false);
                    selectedName.setSelected(false);
                    discoveryImg.setSelected(true);
                    discoveryName.setSelected(true);
                    selectedImg = discoveryImg;
                    selectedName = discoveryName;
                }
                break;
            case R.id.mine_layout:
                if (selectedImg != mineImg) {
                    selectedImg.setSelected(false);
                    selectedName.setSelected(false);
                    mineImg.setSelected(true);
                    mineName.setSelected(true);
                    selectedImg = mineImg;
                    selectedName = mineName;
                }
                break;
        }
    }

    public interface GuideItemClickListener {
        void onItemClick(int mId);
    }
}
