/*
 * Draws a list of labelled paths over a translucent dark wash, all scaled by one shared matrix.
 * setScale updates the matrix, setShouldDraw turns drawing on or off, and clearPaths empties the
 * list. Each of these calls invalidates the view so onDraw repaints.
 */
package com.dorbetor.tileview.paths;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PathLineView extends View {

    private Path path;
    private boolean shouldDraw = false;
    private Paint textPaint;
    private Paint linePaint;
    private Matrix matrix;
    private float scale = 1;

    private Rect bounds;

    public PathLineView(Context context) {
        super(context);
        // Clears the will-not-draw flag so that onDraw is called.
        this.setWillNotDraw(false);
        path = new Path();
        matrix = new Matrix();
        bounds = new Rect();
        textPaint = new Paint();
        textPaint.setTextSize(20);
        textPaint.setStrokeWidth(5);
        textPaint.setColor(Color.RED);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(5);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.RED);
    }

    /**
     * 清除path
     */
    public void clearPaths() {
        drawablePaths.clear();
        invalidate();
        shouldDraw = false;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (shouldDraw) {
            canvas.drawColor(Color.parseColor("#40000000"));
            // Walks the list from the end, so earlier paths are drawn last and end up on top.
            int count = drawablePaths.size() - 1;
            for (int i = count; i >= 0; i--) {
                DrawablePath drawablePath1 = drawablePaths.get(i);
                // Copies the stored path into the reused Path before scaling, so the stored paths
                // keep their unscaled coordinates.
                path.set(drawablePath1.path);
                path.transform(matrix);
                canvas.drawPath(path, linePaint);
                // The label runs along the scaled path, 50 pixels along it and 50 pixels off the
                // line.
                canvas.drawTextOnPath(drawablePath1.text, path, 50, 50, textPaint);

            }
        }

        super.onDraw(canvas);
    }

    /**
     * 设置缩放
     */
    public void setScale(float scale) {
        this.scale = scale;
        // Replaces the whole matrix, so any earlier transform is dropped.
        matrix.setScale(this.scale, this.scale);
        invalidate();
    }

    private List<DrawablePath> drawablePaths = new ArrayList<>();

    public static class DrawablePath {
        public String text;
        public Path path;
    }

    /**
     * 控制path显示和隐藏
     */
    public void setShouldDraw(boolean shouldDraw) {
        this.shouldDraw = shouldDraw;
        invalidate();
    }
}
