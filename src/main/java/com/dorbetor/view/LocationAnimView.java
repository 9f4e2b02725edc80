/*
 * Keeps one shared set of three markers for the user's position on a TileView: an outer and an
 * inner looping ring animation and a tappable location pin. updatePosition stores the coordinates,
 * creates the markers on its first call and then moves all three together. A tap on the pin is
 * forwarded to OnNotifyShowLocation. release stops both animations and drops the shared instance,
 * so the next getInstance starts from an empty object.
 */
package com.dorbetor.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.tileview.TileView;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.FrameAnimation;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.TouchDelegateUtils;
import com.dorbetor.view.interfaceview.OnNotifyShowLocation;

public class LocationAnimView implements View.OnClickListener {

    private FrameAnimation outerAnimation;
    private FrameAnimation innerAnimation;
    private ImageView outerImage = null;
    private ImageView innerImage;
    private ImageView locationImage;
    private double markerX;
    private double markerY;
    /**
     * Shared through getInstance, which is unsynchronized, so access is expected from a single
     * thread.
     */
    private static LocationAnimView instance = null;
    private OnNotifyShowLocation showListener;

    private LocationAnimView() {

    }

    public static LocationAnimView getInstance() {
        if (instance == null) {
            instance = new LocationAnimView();
        }
        return instance;
    }

    /**
     * Requires markerX and markerY to be set first, which updatePosition does; both rings share
     * one 120 dp layoutParams object.
     */
    private void createMarkers(Context context, TileView tileView) {
        outerImage = new ImageView(context);
        int width = DensityUtil.dpToPx(120);
        int height = DensityUtil.dpToPx(120);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        outerImage.setLayoutParams(layoutParams);
        tileView.getMarkerLayout().addMarker(outerImage, (int) markerX, (int) markerY, null, null);
        innerImage = new ImageView(context);
        // frames round_15..round_29 followed by round_1..round_14
        int[] animResIds = new int[29];
        Resources resources = context.getResources();
        String pkgName = context.getPackageName();
        // Slots 0 to 14 get round_15 to round_29, so the inner ring's sequence begins at frame 15.
        for (int i = 15; i <= 29; i++) {
            animResIds[i - 15] = resources.getIdentifier("round_" + i, "drawable", pkgName);
        }
        for (int i = 1; i <= 14; i++) {
            // i + 29 - 15 is i + 14: round_1 goes to slot 15 and round_14 to slot 28, the last of
            // the 29.
            animResIds[i + 29 - 15] = resources.getIdentifier("round_" + i, "drawable", pkgName);
        }
        // Both ring images exist by this point, so the dark-mode alpha is applied here rather than
        // skipped.
        updateAlpha();
        outerAnimation = new FrameAnimation(context, outerImage, MyUtil.getDrawableIds(context, "round_", 29), 100, true, true);
        innerAnimation = new FrameAnimation(context, innerImage, animResIds, 100, true, true);
        innerImage.setLayoutParams(layoutParams);
        tileView.getMarkerLayout().addMarker(innerImage, (int) markerX, (int) markerY, null, null);
        locationImage = new ImageView(context);
        locationImage.setImageResource(R.drawable.my_location_img);
        RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(28), DensityUtil.dpToPx(28));
        locationImage.setLayoutParams(markLayoutParams);
        // The pin gets anchorY -0.8 while the rings get null; updatePosition repeats the same
        // anchors so the pin keeps its offset when moved.
        tileView.getMarkerLayout().addMarker(locationImage, (int) markerX, (int) markerY, null, -0.8f);
        locationImage.setOnClickListener(this);
        // The pin's tap area is widened by 20 dp in both arguments.
        TouchDelegateUtils.getInstance().expandTouchArea(locationImage, DensityUtil.dpToPx(20), DensityUtil.dpToPx(20));
    }

    public void updatePosition(Context context, TileView tileView, double xpos, double ypos) {
        markerX = xpos;
        markerY = ypos;
        // outerImage stays null until the markers exist, so only the first call builds them.
        if (outerImage == null) {
            createMarkers(context, tileView);
        }
        // Coordinates are truncated toward zero: 12.9 becomes 12.
        tileView.getMarkerLayout().updateMarker(outerImage, (int) xpos, (int) ypos, null, null);
        tileView.getMarkerLayout().updateMarker(innerImage, (int) xpos, (int) ypos, null, null);
        tileView.getMarkerLayout().updateMarker(locationImage, (int) xpos, (int) ypos, null, -0.8f);
    }

    public void setShowListener(OnNotifyShowLocation showListener) {
        this.showListener = showListener;
    }

    public ImageView getLocationImage() {
        return locationImage;
    }

    /**
     * Has to be called again after darkMode changes: 0.56 in dark mode, 0.8 otherwise; it does
     * nothing before the markers exist.
     */
    public void updateAlpha() {
        if (outerImage == null || innerImage == null) {
            return;
        }
        if (MyApplication.darkMode) {
            outerImage.setAlpha(0.56f);
            innerImage.setAlpha(0.56f);
        } else {
            outerImage.setAlpha(0.8f);
            innerImage.setAlpha(0.8f);
        }
    }

    /**
     * Returns null before the pin exists, otherwise a fresh {x, y} array of screen pixels measured
     * at call time.
     */
    public int[] getScreenLocation() {
        int[] screenLocation = null;
        if (locationImage != null) {
            screenLocation = new int[2];
            locationImage.getLocationOnScreen(screenLocation);
        }
        return screenLocation;
    }

    public void release() {

        // Both frame animations are stopped before their references are dropped.
        if (outerAnimation != null)
            outerAnimation.stop();
        if (innerAnimation != null)
            innerAnimation.stop();
        innerImage = null;
        outerImage = null;
        innerAnimation = null;
        innerAnimation = null;
        instance = null;
        showListener = null;
    }

    /**
     * Only the pin registers this listener, so every tap here is a pin tap.
     */
    @Override
    public void onClick(View v) {
        if (showListener != null) {
            showListener.onShowLocation();
        }
    }
}
