/*
 * Picasso target that puts a loaded bitmap into imageView's background rather than its image
 * content. The prepare and failure callbacks do nothing, so the background stays as it was.
 * context and imageView must be set before a load completes.
 */
package com.dorbetor.tool.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

final class ImageBackgroundTarget implements Target {
    Context context;
    ImageView imageView;

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }
}
