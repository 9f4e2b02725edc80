/*
 * Page indicator row: a horizontal LinearLayout of dots, either ImageViews switching between empty
 * and full backgrounds or text bullets switching color, chosen once by the useImageDots attribute.
 * setNumberOfPages rebuilds the dots and marks page 0, and setCurrentPage then restyles them. Only
 * the list for the active mode is ever filled.
 */
package com.dorbetor.tool.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.R;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.util.ArrayList;

public class PageControl extends LinearLayout {

    private int unselectedColor;
    private int selectedColor;
    private boolean useImageDots;
    private int emptyImageRes;
    private int fullImageRes;
    private int dotSpacing;

    private int numberOfPages;
    private int currentPage;
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageControl);
        // The default unselected color is white at alpha 76 of 255, about 30% opaque.
        unselectedColor = a.getColor(R.styleable.PageControl_unselectedColor, Color.argb(76, 0xff, 0xff, 0xff));
        selectedColor = a.getColor(R.styleable.PageControl_selectedColor, Color.WHITE);
        useImageDots = a.getBoolean(R.styleable.PageControl_useImageDots, false);
        emptyImageRes = a.getResourceId(R.styleable.PageControl_emptyImage, R.drawable.setting_page_empty);
        fullImageRes = a.getResourceId(R.styleable.PageControl_fullImage, R.drawable.setting_page_full);
        // The spacing is read in pixels and truncated to int; zero or a negative value falls back
        // to 15. It spaces only image dots, while text dots use a fixed left padding of 15.
        int spacing = (int) a.getDimension(R.styleable.PageControl_dotSpacing, 0.0f);
        if (spacing > 0) {
            dotSpacing = spacing;
        } else {
            dotSpacing = 15;
        }
        a.recycle();

        // The control starts with three dots until a caller sets the real count.
        setNumberOfPages(3);
    }

    public void setCurrentPage(int current) {
        // There is no bounds check: an index such as -1, or one past the last dot, leaves every
        // dot unselected.
        currentPage = current;
        if (useImageDots) {
            for (int i = 0; i < imageViews.size(); i++) {
                ImageView dot = imageViews.get(i);
                dot.setBackgroundResource(i == currentPage ? fullImageRes : emptyImageRes);
            }
        } else {
            for (int i = 0; i < textViews.size(); i++) {
                TextView dot = textViews.get(i);
                dot.setTextColor(i == currentPage ? selectedColor : unselectedColor);
            }
        }
    }

    public void setNumberOfPages(int number) {
        numberOfPages = number;
        textViews.clear();
        imageViews.clear();
        // Removing all children and clearing both lists keeps the views and the lists in step when
        // the count changes.
        removeAllViews();

        // One page or fewer leaves the control empty, with no dot. For 3 pages the dots get left
        // margins of 0, spacing, spacing.
        if (numberOfPages > 1) {
            for (int i = 0; i < numberOfPages; i++) {
                if (useImageDots) {
                    ImageView dot = new ImageView(getContext());
                    dot.setBackgroundResource(emptyImageRes);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if (i != 0) {
                        params.setMargins(dotSpacing, 0, 0, 0);
                    }
                    imageViews.add(dot);
                    addView(dot, params);
                } else {
                    TextView dot = new MyTypeFaceTextView(getContext());
                    dot.setText("\u25CF");
                    dot.setTextColor(unselectedColor);
                    if (i != 0) {
                        dot.setPadding(15, 0, 0, 0);
                    }
                    textViews.add(dot);
                    addView(dot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
            }
            setCurrentPage(0);
        }
    }
}
