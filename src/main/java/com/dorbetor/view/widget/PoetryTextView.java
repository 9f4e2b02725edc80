/*
 * Draws text as vertical columns, one column per newline-separated line, laid out from right to
 * left. setText splits the text, works out a default width and height from an ideograph cell and
 * each character's bounds, and requests layout; onMeasure uses those defaults unless the size is
 * exact. onDraw walks the same lines again, drawing characters in the range U+4E00–U+9FA5 upright
 * in the fixed cell and drawing every other character rotated by 90 degrees. Paint, spacing and
 * offsets come from XML attributes or dp defaults at construction, and setTextSize re-measures the
 * cell, so the size has to be set before setText for the defaults to match.
 */
package com.dorbetor.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dorbetor.R;
import com.dorbetor.tool.DensityUtil;

public class PoetryTextView extends View {

    /**
     * Shared by measuring and drawing; its center alignment makes every drawText x below the
     * horizontal middle of the glyph.
     */
    private TextPaint textPaint;
    /**
     * Gap between columns; the initial value is replaced in initAttributes.
     */
    private float horizontalSpacing = 5;
    /**
     * Gap between successive characters inside one column.
     */
    private float verticalSpacing = 5;
    private String[] lines;
    /**
     * Size of the reference ideograph: its width is the column width and its height the vertical
     * step for upright characters.
     */
    private Rect charBounds;
    private boolean lastWasChinese = false, lastWasLatin = false;
    /**
     * totalWidth is set by setText and is also where onDraw starts drawing; maxHeight is the
     * tallest column measured so far.
     */
    private float totalWidth, maxHeight;
    /**
     * Sizes reported by onMeasure for non-exact specs until setText replaces them.
     */
    private float defaultWidth = 30;
    private float defaultHeight = 30;
    /**
     * Extra leftward shift of rotated characters, applied at half strength in onDraw.
     */
    private int numberOffset;
    /**
     * Scratch bounds for one rotated character while drawing.
     */
    private Rect textRect;
    /**
     * Extra vertical advance for each rotated character, used both in setText's height and in
     * onDraw.
     */
    private int verticalOffset;
    /**
     * Last typeface given to setTypeface; onDraw applies it again before each upright character.
     */
    private Typeface typeface;

    public PoetryTextView(Context context) {
        this(context, null);
    }

    public PoetryTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoetryTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * EXACTLY returns the spec size, while AT_MOST and UNSPECIFIED both return the default
     * truncated to int without checking the limit. For example, a default of 120.6 with AT_MOST
     * 100 gives 120.
     */
    private int measureSize(float defaultSize, int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                result = (int) defaultSize;
                break;
        }
        return result;
    }

    /**
     * Dimension attributes go through getDimensionPixelSize, which rounds, and the offsets through
     * getDimensionPixelOffset, which truncates. Without attrs, the same dp defaults are set
     * directly.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        textPaint = new TextPaint();
        textRect = new Rect();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PoetryTextView);
            int color = a.getColor(R.styleable.PoetryTextView_poetryColor, Color.BLACK);
            textPaint.setColor(color);
            float dimens = a.getDimensionPixelSize(R.styleable.PoetryTextView_poetryTextSize, DensityUtil.dpToPx(20));
            textPaint.setTextSize(dimens);
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.PoetryTextView_poetryHorizontalSpacing, DensityUtil.dpToPx(5));
            verticalSpacing = a.getDimensionPixelSize(R.styleable.PoetryTextView_poetryVerticalSpacing, DensityUtil.dpToPx(5));
            numberOffset = a.getDimensionPixelOffset(R.styleable.PoetryTextView_poetryNumberOffset, DensityUtil.dpToPx(5));
            verticalOffset = a.getDimensionPixelOffset(R.styleable.PoetryTextView_poetryVerticalOffset, DensityUtil.dpToPx(0));
        } else {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(DensityUtil.dpToPx(20));
            horizontalSpacing = DensityUtil.dpToPx(5);
            verticalSpacing = DensityUtil.dpToPx(5);
            numberOffset = DensityUtil.dpToPx(5);
            verticalOffset = DensityUtil.dpToPx(0);
        }
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(DensityUtil.dpToPx(1));
        charBounds = new Rect();
        // The bounds of one ideograph act as the fixed cell for every upright character; setTextSize
        // measures them again.
        textPaint.getTextBounds("餐", 0, 1, charBounds);
    }

    /**
     * 设置上下左右的行间距
     */
    public void setSpacing(int horizontal, int vertical) {
        // The new spacing is used by the next setText and draw; default sizes already computed are
        // not updated here.
        verticalSpacing = vertical;
        horizontalSpacing = horizontal;
    }

    public float getDefaultHeight() {
        return defaultHeight;
    }

    public float getDefaultWidth() {
        return defaultWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setText has been called.
        if (lines == null || lines.length <= 0)
            return;
        // The origin moves to the right edge so that columns can be drawn right to left, each one
        // shifting the canvas left.
        canvas.translate(totalWidth, 0);
        //数字和文字之间的偏移度
        int numOffset = -(charBounds.width() + numberOffset) / 2;
        int chineseOffset = -charBounds.width() / 2;

        for (String linechar : lines) {
            // offsetY is the baseline of the current character and restarts at the top for each
            // column.
            float offsetY = 0;
            lastWasChinese = false;
            lastWasLatin = false;

            for (int i = 0; i < linechar.length(); i++) {
                char c = linechar.charAt(i);
                //判断是否为汉字
                if ('\u4e00' <= c && c <= '\u9fa5') {
                    // On either branch of the flag, the first character of a column advances by
                    // the cell height alone and later ones add verticalSpacing. With height 40 and
                    // spacing 5, the baselines fall at 40, 85 and 130.
                    if (lastWasChinese) {
                        if (i == 0) {
                            offsetY = offsetY + charBounds.height();
                        } else {
                            offsetY = offsetY + charBounds.height() + verticalSpacing;
                        }
                    } else {
                        if (i == 0) {
                            offsetY = offsetY + charBounds.height();
                        } else {
                            offsetY = offsetY + charBounds.height() + verticalSpacing;
                        }
                    }
                    // Null falls back to Typeface.DEFAULT inside setTypeface.
                    setTypeface(typeface);
                    canvas.drawText(String.valueOf(c), chineseOffset, offsetY, textPaint);
                    lastWasChinese = false;
                    lastWasLatin = true;
                } else {
                    // The character's width becomes its vertical advance, since it is drawn
                    // rotated.
                    textPaint.getTextBounds(linechar, i, i + 1, textRect);
                    // The advance is the width plus verticalOffset, and after the first character
                    // also 1.5 dp plus verticalSpacing. For example, width 20, offset 0 and
                    // spacing 5 give 25 plus the 1.5 dp.
                    if (lastWasLatin) {
                        if (i == 0) {
                            offsetY = offsetY + textRect.width() + verticalOffset;
                        } else {
                            offsetY = offsetY + textRect.width() + verticalOffset + DensityUtil.dpToPx(1.5f) + verticalSpacing;
                        }
                    } else {
                        if (i == 0) {
                            offsetY = offsetY + textRect.width() + verticalOffset;
                        } else {
                            offsetY = offsetY + textRect.width() + verticalOffset + DensityUtil.dpToPx(1.5f) + verticalSpacing;
                        }
                    }
                    //canvas旋转90度
                    canvas.rotate(90, numOffset, offsetY);
                    //画竖着的字符
                    canvas.drawText(String.valueOf(c), numOffset, offsetY, textPaint);
                    //旋转画布
                    canvas.rotate(-90, numOffset, offsetY);
                    // The two rotations about the same pivot cancel, so the column translation
                    // below works on an unrotated canvas.
                    lastWasChinese = true;
                    lastWasLatin = false;
                }
            }
            // The next column starts one cell plus horizontalSpacing further left, for example 45
            // px with a 40 px cell and 5 px spacing.
            canvas.translate(-(charBounds.width() + horizontalSpacing), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until setText runs, the defaults are 30 by 30.
        int width = measureSize(defaultWidth, widthMeasureSpec);
        int height = measureSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 设置诗词
     */
    public void setText(String text) {
        //分割文本
        lines = text.split("\n");
        //设置总的宽度
        totalWidth = (charBounds.width() + horizontalSpacing) * lines.length - horizontalSpacing + DensityUtil.dpToPx(2);
        // The width set above is the number of columns times (cell + spacing), minus one spacing,
        // plus a 2 dp margin. Three lines with a 40 px cell and 5 px spacing give 130 px plus the
        // margin.
        Rect bounds1 = new Rect();
        for (String linestrs : lines) {
            // The column height repeats onDraw's stepping: cell height for ideographs, and width +
            // 1.5 dp + verticalOffset for others. It then adds (length − 1) spacings and a 5 dp
            // margin.
            float tempHeight = 0;
            //遍历每行字符   计算每行的高度
            for (int i = 0; i < linestrs.length(); i++) {
                char c = linestrs.charAt(i);
                if ('\u4e00' <= c && c <= '\u9fa5') {
                    tempHeight += charBounds.height();
                } else {
                    textPaint.getTextBounds(linestrs, i, i + 1, bounds1);
                    tempHeight = tempHeight + bounds1.width() + DensityUtil.dpToPx(1.5f) + verticalOffset;
                }
            }
            //加上字符之间的间距
            tempHeight = tempHeight + (linestrs.length() - 1) * verticalSpacing + DensityUtil.dpToPx(5);
            // maxHeight is compared here, not reset, so it holds the tallest column seen across
            // every setText call on this view.
            if (tempHeight > maxHeight) {
                maxHeight = tempHeight;
            }
        }
        // These defaults only take effect for non-exact measure specs.
        defaultWidth = totalWidth;
        defaultHeight = maxHeight;
        // A new layout is requested so the new default sizes take effect at once.
        requestLayout();
        invalidate();
    }

    /**
     * 设置文字的颜色
     */
    public void setTextColor(int color) {
        // No redraw is requested; the colour shows on the next draw.
        textPaint.setColor(color);
    }

    /**
     * 设置文字大小
     */
    public void setTextSize(int textSize) {
        // The size is in raw pixels. The cell is re-measured for later setText calls, but existing
        // default sizes are kept.
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds("餐", 0, 1, charBounds);
    }

    /**
     * 设置字体
     */
    public void setTypeface(Typeface typeface) {
        // Null maps to Typeface.DEFAULT, and the identity check skips setting a typeface the paint
        // already has. No redraw is requested.
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
        }
        this.typeface = typeface;
    }

    /**
     * 设置数字和字母旋转之后的偏移度
     */
    public void setmMumVerticalOffset(int px) {
        // Read by both setText and onDraw, so the default height changes only at the next setText.
        verticalOffset = px;
    }

    /**
     * 设置数字旋转之后的偏移度
     */
    public void setmNumberOffset(int px) {
        // Only onDraw reads this value, so it affects the next draw but not the measured size.
        numberOffset = px;
    }
}
