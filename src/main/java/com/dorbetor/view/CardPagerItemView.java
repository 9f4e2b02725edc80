/*
 * A pager card built as a RelativeLayout that inflates view_discovery_event into itself. It
 * exposes the root and the content ImageView so callers can fill in the image.
 */
package com.dorbetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbetor.R;

public class CardPagerItemView extends RelativeLayout {
    private View rootView;
    private ImageView contentImg;
    public CardPagerItemView(Context context) {
        this(context, null);
    }

    public CardPagerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardPagerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with a non-null root and no attach flag attaches the layout to this view and
        // returns this view, so getmRootView returns the card itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_discovery_event, this);
        contentImg = (ImageView) rootView.findViewById(R.id.content_img);
    }

    public ImageView getmImageView() {
        return contentImg;
    }

    public View getmRootView() {
        return rootView;
    }
}
