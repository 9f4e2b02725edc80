/*
 * Plays an image sequence on an ImageView through one Runnable that reposts itself to a
 * main-thread Handler after each frame. play restarts that chain and stop cancels it. The stopped
 * flag also makes a run that is already executing return early.
 */
package com.dorbetor.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 帧动画：每 frameTime 毫秒给 ImageView 换一帧，repeat 时循环播放。
 * 创建后自动开始播放；资源 id 为 0 的帧跳过。
 */
public class FrameAnimation {

    private ImageView imageView;
    private int[] frameResIds;
    private int frameTime;
    private boolean repeat;
    private int currentFrame;
    private boolean stopped;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            // After the last frame, a non-repeating animation stops posting and leaves the last
            // image shown; a repeating one wraps to index 0.
            if (currentFrame >= frameResIds.length) {
                if (!repeat) {
                    return;
                }
                currentFrame = 0;
            }
            int resId = frameResIds[currentFrame++];
            // A 0 id shows nothing new but still uses one frameTime slot, so the timing stays
            // regular.
            if (resId != 0) {
                imageView.setImageResource(resId);
            }
            handler.postDelayed(this, frameTime);
        }
    };

    public FrameAnimation(Context context, ImageView imageView, int[] frameResIds, int frameTime, boolean repeat, boolean autoPlay) {
        this.imageView = imageView;
        this.frameResIds = frameResIds;
        this.frameTime = frameTime;
        this.repeat = repeat;
        if (autoPlay) {
            play();
        }
    }

    public void play() {
        stopped = false;
        currentFrame = 0;
        // Removing pending callbacks first stops a second play from running two chains at double
        // speed.
        handler.removeCallbacks(nextFrame);
        handler.post(nextFrame);
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(nextFrame);
    }
}
