/*
 * Builds one settings row by inflating view_setting_item into itself and keeping references to its
 * title, tip text, two images, divider line and arrow. The constructor hides the tip, then applies
 * the XML attributes for the title and for the line and arrow visibility. Callers fill in the row
 * through the setters. updateTheme and setmItemName read MyApplication.darkMode at the moment they
 * are called, so their colors reflect the mode at that call only.
 */
package com.dorbetor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.view.widget.MyTypeFaceTextView;

/**
 * Discription:设置页单个item
 */
public class SettingItemView extends RelativeLayout {

    private MyTypeFaceTextView titleView;
    private MyTypeFaceTextView tipsView;
    private ImageView frontImage;
    private ImageView backImage;
    private RelativeLayout imageLayout;
    private View line;
    private ImageView arrow;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the row's children to this layout, so the
        // lookups below search this view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_setting_item, this);
        titleView = (MyTypeFaceTextView) view.findViewById(R.id.item_name);
        tipsView = (MyTypeFaceTextView) view.findViewById(R.id.item_tips);
        // The tip stays hidden until setmItemTips receives non-empty text.
        tipsView.setVisibility(INVISIBLE);
        frontImage = (ImageView) view.findViewById(R.id.item_img_front);
        backImage = (ImageView) view.findViewById(R.id.item_img_back);
        imageLayout = (RelativeLayout) view.findViewById(R.id.item_img_layout);
        line = view.findViewById(R.id.line);
        arrow = (ImageView) view.findViewById(R.id.item_arrow);

        // This must run after the lookups above because it writes into titleView, line and arrow.
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        // A missing title attribute yields null text.
        String title = typedArray.getString(R.styleable.SettingItemView_itemTitle);
        titleView.setText(title);

        // The line defaults to shown; hiding keeps its space (INVISIBLE).
        boolean lineVisible = typedArray.getBoolean(R.styleable.SettingItemView_itemLine, true);
        line.setVisibility(lineVisible ? VISIBLE : INVISIBLE);

        // The arrow defaults to hidden; hiding removes its space (GONE).
        boolean arrowVisible = typedArray.getBoolean(R.styleable.SettingItemView_itemArrow, false);
        arrow.setVisibility(arrowVisible ? VISIBLE : GONE);
    }

    public void updateTheme() {
        // Nothing reapplies this theme automatically; a caller must invoke it again after darkMode
        // changes.
        if (MyApplication.darkMode) {
            setBackgroundResource(R.drawable.setting_item_dark_bg);
            line.setBackgroundColor(getResources().getColor(R.color.dark_setting_line));
        } else {
            setBackgroundResource(R.drawable.setting_item_bg);
            line.setBackgroundColor(getResources().getColor(R.color.day_setting_line));
        }
    }

    public void setImages(int frontImg, int backImg) {
        // A zero resource id leaves that image as it was instead of clearing it.
        if (frontImg != 0)
            frontImage.setImageResource(frontImg);
        if (backImg != 0)
            backImage.setImageResource(backImg);
        // The image area is shown only when both ids are positive. For example, (someDrawable, 0)
        // sets the front image but still hides the layout.
        if (frontImg > 0 && backImg > 0)
            imageLayout.setVisibility(VISIBLE);
        else
            imageLayout.setVisibility(GONE);
    }

    public ImageView getItemImgBack() {
        return backImage;
    }

    public ImageView getItemImgFront() {
        return frontImage;
    }

    public void setLineStatus(boolean visible) {
        line.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setmItemName(String itemName) {
        // The title color is chosen from the dark-mode flag as it stands on each call.
        titleView.setTextContain(itemName);
        if (MyApplication.darkMode) {
            titleView.setTextColor(getResources().getColor(R.color.dark_light_yellow));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    public void setmItemTips(String mItemTips) {
        // An empty string hides the tip but keeps its space (INVISIBLE).
        if (mItemTips.length() > 0) {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(mItemTips);
        } else
            tipsView.setVisibility(INVISIBLE);
    }
}
