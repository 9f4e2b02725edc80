/*
 * Displays images with rounded corners or as a circle. Bitmaps that come in through
 * setImageBitmap, setForeground, setImageDrawable (when given a BitmapDrawable) or
 * setImageResource are wrapped in an anti-aliased RoundedBitmapDrawable. In circle mode the bitmap
 * is first center-cropped to a square whose side is its shorter edge. The circle flag and the
 * corner radius are read once from XML attributes in the constructor, and no setter changes them.
 * Any drawable that is not a BitmapDrawable goes to the superclass unchanged.
 */
package com.dorbetor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.tool.DensityUtil;

/**
 * Discription:自定义圆形imageview
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * When true, images are cropped to a square and drawn as a circle, and cornerRadius is
     * ignored.
     */
    private boolean circle;
    /**
     * The corner radius in pixels, used only when circle is false.
     */
    private float cornerRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the superclass constructor, so the two fields are still at their defaults if
        // the superclass calls any image setter during its own construction.
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        circle = typedArray.getBoolean(R.styleable.RoundImageView_circle, false);
        // When absent, the corner radius defaults to 3dp converted to pixels.
        cornerRadius = typedArray.getDimension(R.styleable.RoundImageView_cornerRadius, DensityUtil.dp2px(3.0F));
        typedArray.recycle();
    }

    @Override
    public void setForeground(Drawable foreground) {

        // Only bitmap-backed drawables are reshaped; other foregrounds keep their own shape.
        if (foreground instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) foreground).getBitmap();
            RoundedBitmapDrawable drawable = null;
            if (circle) {
                Bitmap squareBitmap;
                // This crops the source to a centered square. A 300x200 landscape bitmap gives an
                // x offset of (300-200)/2=50, so the 200x200 square starts at (50,0). A 200x300
                // portrait bitmap takes the else branch and starts at (0,50).
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    squareBitmap = Bitmap.createBitmap(bitmap,
                            (bitmap.getWidth() - bitmap.getHeight()) / 2, 0,
                            bitmap.getHeight(), bitmap.getHeight());
                } else {
                    squareBitmap = Bitmap.createBitmap(bitmap, 0,
                            (bitmap.getHeight() - bitmap.getWidth()) / 2,
                            bitmap.getWidth(), bitmap.getWidth());
                }
                drawable = RoundedBitmapDrawableFactory.create(MyApplication.appContext.getResources(), squareBitmap);
                drawable.setCircular(true);
                // The radius is half the square's side, using integer division: a 200px square
                // gets 100, and a 201px square also gets 100.
                drawable.setCornerRadius(squareBitmap.getWidth() / 2);
                // a square source may come back unchanged and is still in use
                if (squareBitmap != bitmap) {
                    bitmap.recycle();
                }
            } else {
                drawable = RoundedBitmapDrawableFactory.create(MyApplication.appContext.getResources(), bitmap);
                drawable.setCornerRadius(cornerRadius);
            }
            drawable.setAntiAlias(true);
            super.setForeground(drawable);
        } else {
            super.setForeground(foreground);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, and the view keeps whatever image it had.
        if (bm != null) {
            RoundedBitmapDrawable drawable = null;
            if (circle) {
                Bitmap squareBitmap;
                if (bm.getWidth() > bm.getHeight()) {
                    squareBitmap = Bitmap.createBitmap(bm,
                            (bm.getWidth() - bm.getHeight()) / 2, 0,
                            bm.getHeight(), bm.getHeight());
                } else {
                    squareBitmap = Bitmap.createBitmap(bm, 0,
                            (bm.getHeight() - bm.getWidth()) / 2,
                            bm.getWidth(), bm.getWidth());
                }
                drawable = RoundedBitmapDrawableFactory.create(MyApplication.appContext.getResources(), squareBitmap);
                drawable.setCircular(true);
                drawable.setCornerRadius(squareBitmap.getWidth() / 2);
                // a square source may come back unchanged and is still in use
                if (squareBitmap != bm) {
                    bm.recycle();
                }
            } else {
                drawable = RoundedBitmapDrawableFactory.create(MyApplication.appContext.getResources(), bm);
                drawable.setCornerRadius(cornerRadius);
            }
            drawable.setAntiAlias(true);
            // This calls the superclass directly, so the rounded drawable does not pass back
            // through this class's setImageDrawable.
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // A BitmapDrawable is unwrapped and sent through setImageBitmap so it gets the same
        // cropping and rounding. Other drawables, and null, go straight to the superclass.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            setImageBitmap(bitmap);
        } else {
            super.setImageDrawable(drawable);
        }
    }


    @Override
    public void setImageResource(int resId) {
        // The bitmap is decoded with the application's resources. If decoding returns null,
        // setImageBitmap does nothing with it.
        Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.appContext.getResources(), resId);
        setImageBitmap(bitmap);
        super.setImageResource(resId);
    }
}
