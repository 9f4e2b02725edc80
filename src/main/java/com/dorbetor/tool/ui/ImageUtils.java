package com.dorbetor.tool.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorbetor.MyApplication;
import com.dorbetor.R;

/**
 * Image helpers for raw-resource bitmaps and Glide loading.
 */
public class ImageUtils {
    /**
     * 从raw资源解码位图
     */
    public static Bitmap decodeSampledBitmap(Context context, int res, Bitmap.Config inPreferredConfig, int inSampleSize) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // When this global flag is set, the caller's config and sample size are ignored. The
            // image is always decoded as RGB_565 at quarter width and height (sample size 4),
            // which cuts memory to 1/32 of full-size ARGB_8888.
            if (MyApplication.useChineseSetting) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 4;
            } else {
                options.inPreferredConfig = inPreferredConfig;
                options.inSampleSize = inSampleSize;
            }

            // The first pass only reads the bounds and returns no bitmap. Its result is not used,
            // so the real decode below is what matters.
            options.inJustDecodeBounds = true;
            // Each pass opens a fresh stream, because the first decode consumes its stream. The
            // streams opened here are never closed in this method.
            BitmapFactory.decodeStream(context.getResources().openRawResource(res), null, options);
            options.inJustDecodeBounds = false;
            // The result can be null when decoding fails. Any exception is also swallowed, so
            // callers must handle a null return.
            bmp = BitmapFactory.decodeStream(context.getResources().openRawResource(res), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * 加载图片
     */
    public static void loadImage(Activity activity, Object model, ImageView view) {
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.picker_default_img);
        options.placeholder(R.drawable.picker_default_img);

        // Glide.with throws for a destroyed activity, so the load is skipped instead. The view
        // then keeps whatever it showed before.
        if(!activity.isDestroyed()){
            Glide.with(activity).load(model).apply(options).into(view);
        }
    }
}
