/*
 * All three AnimationListener callbacks do nothing here, so a subclass needs to override only
 * those it reacts to.
 */
package com.dorbetor.ui.uiinterface;

import android.view.animation.Animation;

/**
 * 只需重写用到的回调
 */
public abstract class MyAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
