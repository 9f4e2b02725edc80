/*
 * Shows a spinning icon with a text label while a clear runs, then swaps to a result icon and
 * text. setContent must be called before the view is created, because onCreateView reads its image
 * and text to fill the views and starts the spin. showResult later cancels the spin and shows the
 * final state.
 */
package com.dorbetor.ui.dialog;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorbetor.R;
import com.dorbetor.tool.MyAnimationUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.ui.base.BaseDialogFragment;
import com.dorbetor.view.widget.MyTypeFaceTextView;

public class DorbetorClearCacheDialog extends BaseDialogFragment {

    private ImageView clearImage;
    private MyTypeFaceTextView clearText;
    private ValueAnimator rotateAnimator;

    private String text;
    private int backgroundRes;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_dorbetor_clear_cache;
    }

    @Override
    protected void onChildClick(View v) {
        //do nothing
    }

    /**
     * Starts true and is set false by showResult, so callers can tell whether the result has been
     * shown yet.
     */
    public boolean showing = true;

    public void showResult(int res, String text){
        showing = false;
        if(clearText!=null){
            clearText.setText(MyUtil.getText(text)+suffix);
        }
        if(clearImage!=null){
            // Cancelling the animator and resetting the rotation to 0 leaves the result icon
            // upright, not held at whatever angle the spin had reached.
            rotateAnimator.cancel();
            clearImage.clearAnimation();
            clearImage.setRotation(0);
            clearImage.setBackgroundResource(res);
        }
    }

    private String suffix;
    public void setContent(int res, String text,String suffix){
        backgroundRes = res;
        this.text = text;
        this.suffix = suffix;
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        clearImage = view.findViewById(R.id.clear_img);
        clearText = view.findViewById(R.id.clear_text);
        clearText.setTextContain(text);
        clearImage.setBackgroundResource(backgroundRes);
        // The spin is built by MyAnimationUtil with a 2000 ms duration, and the animator is kept
        // so that showResult can cancel it.
        rotateAnimator = MyAnimationUtil.spin(clearImage, 2000L);
        rotateAnimator.start();
        return view;
    }
}
