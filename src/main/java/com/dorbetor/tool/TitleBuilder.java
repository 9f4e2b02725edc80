/*
 * Configures the shared title bar inside an Activity's layout through chained setters. The
 * constructor looks up the bar's child views once and shows the default back icon. Each setter
 * then changes one view and returns this so calls can be chained. The right button and right text
 * are alternatives: attaching a click listener to one hides the other. Listeners attach only to
 * views that are already visible, so visibility setters must come before listener setters.
 */
package com.dorbetor.tool;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbetor.R;
import com.dorbetor.view.widget.MyTypeFaceTextView;

/**
 * 公共标题栏的类
 */

public class TitleBuilder {

    private RelativeLayout titleBar;
    private ImageView backButton;
    private MyTypeFaceTextView titleText;
    private Button rightButton;
    private MyTypeFaceTextView rightText;
    private View bottomLine;
    private RelativeLayout backParent;

    public TitleBuilder(Activity activity) {
        // The Activity's layout must contain R.id.titleBar; otherwise titleBar is null and the
        // next lookup throws.
        titleBar = (RelativeLayout) activity.findViewById(R.id.titleBar);
        titleText = (MyTypeFaceTextView) titleBar.findViewById(R.id.main_title);
        backButton = (ImageView)titleBar.findViewById(R.id.btn_back_main);
        rightButton = (Button) titleBar.findViewById(R.id.btn_main_right);
        rightText = (MyTypeFaceTextView) titleBar.findViewById(R.id.main_right_text);
        backParent = (RelativeLayout) titleBar.findViewById(R.id.rl_back_parent);
        bottomLine = titleBar.findViewById(R.id.lineBottom);

        // The bar starts with the default back icon visible.
        setBackButton(R.drawable.share_back_btn_bg);
    }

    /**
     * Takes a string Color.parseColor accepts, such as "#FFFFFF"; an unparseable string throws
     * IllegalArgumentException.
     */
    public TitleBuilder setBarColor(String color) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(Color.parseColor(color));
        }
        return this;
    }
    public TitleBuilder setBarColorRes(int colorRes) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(colorRes);
        }
        return this;
    }

    public TitleBuilder setBottomLineColor(int colorInt) {
        bottomLine.setBackgroundColor(colorInt);
        return this;
    }

    public TitleBuilder hideBottomLine() {
        bottomLine.setVisibility(View.GONE);
        return this;
    }

    public TitleBuilder setTitle(String title) {
        // A null or empty title leaves the current text in place.
        if (!TextUtils.isEmpty(title)) {
            titleText.setTextContain(title);
        }
        return this;
    }

    public TitleBuilder setRightText(float size, String color, String text) {
        rightText.setText(text);
        rightText.setTextColor(Color.parseColor(color));
        // The size is read as dip, not sp.
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        rightText.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBuilder setBottomLineVisible(boolean show) {
        // INVISIBLE keeps the line's space in the layout, unlike hideBottomLine, which uses GONE.
        bottomLine.setVisibility(show ? View.VISIBLE:View.INVISIBLE);
        return this;
    }

    public TitleBuilder setTitleColor(int colorInt) {
        titleText.setTextColor(colorInt);
        return this;
    }

    public TitleBuilder setBackButton(int imgRes) {
        // A resource id of 0 or below hides the button.
        backButton.setVisibility(imgRes > 0 ? View.VISIBLE : View.GONE);
        backButton.setImageResource(imgRes);
        return this;
    }

    public TitleBuilder showBackIcon() {
        // The parent must be visible too, because setBackClickListener attaches to it.
        backParent.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBuilder setBackButtonSize(int w,int h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
        params.width = w;
        params.height = h;
        backButton.setLayoutParams(params);

        return this;
    }

    public TitleBuilder setBackClickListener(View.OnClickListener listener) {
        // The listener goes on the larger parent, and only if it is visible now; call showBackIcon
        // first when the layout hides it.
        if (backParent.getVisibility() == View.VISIBLE) {
            backParent.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBuilder setRightButton(int drawableResId, int w, int h, String contentText, String colorHex){
        // An id of 0 hides the button, but its size, text and background are still applied.
        rightButton.setVisibility(drawableResId > 0 ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        if (MyUtil.isChineseLanguage()) {
            layoutParams.width = w;
            layoutParams.height = h;
        } else {
            //英文比较长，按钮加宽1.5倍
            layoutParams.width = (int)(w * 1.5);
            layoutParams.height = h;
        }
        rightButton.setText(contentText);
        rightButton.setTextColor(Color.parseColor(colorHex));
        rightButton.setLayoutParams(layoutParams);
        rightButton.setBackgroundResource(drawableResId);
        return this;
    }

    public TitleBuilder setRightClickListener(View.OnClickListener listener) {
        // Attaches only when setRightButton has already made the button visible, and then hides
        // the right text so only one right-side action shows.
        if (rightButton.getVisibility() == View.VISIBLE) {
            rightText.setVisibility(View.GONE);
            rightButton.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBuilder setRightTextClickListener(View.OnClickListener listener) {
        // Mirror of setRightClickListener: it needs setRightText first, then hides the right
        // button.
        if (rightText.getVisibility() == View.VISIBLE) {
            rightButton.setVisibility(View.GONE);
            rightText.setOnClickListener(listener);
        }
        return this;
    }
}
