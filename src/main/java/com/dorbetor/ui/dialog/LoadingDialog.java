/*
 * Shows a loading dialog whose spinner image rotates without end until the dialog closes.
 * setDefaultLayout picks between two layouts and getLayoutId reads it when the view is built, so
 * it must be called before the dialog is shown.
 */
package com.dorbetor.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dorbetor.R;
import com.dorbetor.ui.base.BaseDialogFragment;

public class LoadingDialog extends BaseDialogFragment {


    /**
     * true selects dialog_loading and false selects cocos_dialog_loading.
     */
    private boolean defaultLayout = true;

    private ImageView loadingImage, loadingBackground;

    @Override
    protected int getLayoutId() {
        return defaultLayout ? R.layout.dialog_loading : R.layout.cocos_dialog_loading;
    }

    @Override
    protected void onChildClick(View v) {

    }

    public void setDefaultLayout(boolean defaultLayout) {
        this.defaultLayout = defaultLayout;
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        loadingImage = view.findViewById(R.id.loading_image_view);
        loadingBackground = view.findViewById(R.id.loading_image_bg);

        // Turns the image one full circle about its own centre every 2000 ms at a constant speed,
        // repeating indefinitely.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(rotateAnimation);

        return view;
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Window animations are set once the dialog's view exists; the null check covers a dialog
        // that has no window.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogAnim);
        }
    }
}
