/*
 * Draws one line of text turned vertical, reading top to bottom for direction 0 and bottom to top
 * otherwise. onMeasure measures the text bounds and swaps them, so the text height plus horizontal
 * padding becomes the width and the text length plus vertical padding becomes the height. onDraw
 * draws the text along a vertical line offset from the centre by half the text height. The text,
 * size and typeface setters request layout because they change the bounds.
 */
package com.dorbetor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

public class VerticalTextView extends View {

    private TextPaint textPaint;
    private String text = "";
    private int direction;
    /**
     * Filled in onMeasure and read again in onDraw, so drawing uses the bounds from the last
     * measure.
     */
    Rect textBounds = new Rect();

    public VerticalTextView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * For example, a text height of 20 and padding of 4 + 4 give 28, and an AT_MOST limit of 24
     * caps it at 24.
     */
    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int result = specSize;
        if (specMode != MeasureSpec.EXACTLY) {
            int desired = textBounds.height() + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(desired, specSize);
            } else {
                result = desired;
            }
        }
        return result;
    }

    /**
     * The result is truncated to int.
     */
    private int dipToPx(Context context, float f) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, context.getResources().getDisplayMetrics()));
    }

    private final void initPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // 15 raw pixels, whereas setTextSize converts its argument from dp.
        textPaint.setTextSize(15);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int result = specSize;
        if (specMode != MeasureSpec.EXACTLY) {
            // The text's length along its reading direction becomes the view's height.
            int desired = textBounds.width() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(desired, specSize);
            } else {
                result = desired;
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        Path path = new Path();
        int x;
        if (direction == 0) {
            // The text is centred across the view. Glyphs rise to the right of a downward path and
            // to the left of an upward one, so the line sits half a text height off centre. A
            // width of 40 and a height of 20 give x = 10 here and x = 30 below.
            x = (getWidth() >> 1) - (textBounds.height() >> 1);
            path.moveTo(x, 0);
            path.lineTo(x, height);
        } else {
            x = (getWidth() >> 1) + (textBounds.height() >> 1);
            path.moveTo(x, height);
            path.lineTo(x, 0);
        }
        // With centre alignment, the text sits in the middle of the path's length.
        canvas.drawTextOnPath(text, path, 0, 0, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before setText the text is empty, so the view measures to its padding alone.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * 设置文字方向 0=由上向下 其他=由下向上
     */
    public void setDirection(int direction) {
        // No redraw is requested; the change shows on the next draw.
        this.direction = direction;
    }

    /**
     * 设置要显示的文字
     */
    public void setText(String text) {
        // The new bounds can change the size, hence the layout request before the redraw.
        this.text = text;
        requestLayout();
        invalidate();
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int color) {
        this.textPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置文字大小 DP
     */
    public void setTextSize(int size) {
        // Converted from dp and truncated; the bounds change, so layout is requested.
        this.textPaint.setTextSize(dipToPx(getContext(), size));
        requestLayout();
        invalidate();
    }

    /**
     * 设置字体
     */
    public void setTypeface(Typeface typeface) {
        // Null maps to Typeface.DEFAULT, and layout is requested only when the typeface actually
        // changes.
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        if (this.textPaint.getTypeface() != typeface) {
            this.textPaint.setTypeface(typeface);
            requestLayout();
            invalidate();
        }
    }
}
