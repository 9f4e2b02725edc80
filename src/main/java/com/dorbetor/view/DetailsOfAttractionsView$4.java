package com.dorbetor.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorbetor.tool.DensityUtil;

/**
 * Glide target that shows a downscaled bitmap. imageView must be assigned before the load
 * completes, or onResourceReady throws.
 */
class DetailsOfAttractionsView$4 extends SimpleTarget<Bitmap> {
    ImageView imageView;

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        showScaledBitmap(resource, transition);
    }

    // Shrinks the loaded bitmap before showing it
    public void showScaledBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // Each side is scaled to 0.48 of its pixel size and then treated as dp. For example, a 500
        // px wide bitmap becomes dpToPx(240).
        bitmap = Bitmap.createScaledBitmap(bitmap, DensityUtil.dpToPx(bitmap.getWidth() * 0.48f), DensityUtil.dpToPx(bitmap.getHeight() * 0.48f), true);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }
}
