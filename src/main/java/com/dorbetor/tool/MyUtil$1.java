package com.dorbetor.tool;

import android.graphics.drawable.AnimationDrawable;

final class MyUtil$1 implements Runnable {
    AnimationDrawable animation;

    @Override
    public void run() {
        // animation must be set before run, or this throws NullPointerException.
        animation.start();
    }
}
