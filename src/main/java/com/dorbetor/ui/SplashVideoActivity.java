/*
 * Splash screen: plays a bundled video and opens MainActivity when playback completes or the root
 * view is tapped, finishing itself so Back does not return here. The playback position is saved in
 * onPause and restored in onResume. onDestroy stops playback and drops the view reference, so
 * later lifecycle calls skip it.
 */
package com.dorbetor.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dorbetor.R;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.view.MyVideoView;

public class SplashVideoActivity extends BaseActivity implements View.OnClickListener {

    private MyVideoView videoView;
    private FrameLayout rootView;

    private int playbackPosition;

    private void playVideo() {
        String uriPath = "android.resource://" + getPackageName() + "/2131230721";
        videoView.setVideoPath(uriPath);
        videoView.requestFocus();
        videoView.setOnCompletionListener(new MyOnCompletionListener());
        videoView.seekTo(0);
        videoView.setZOrderOnTop(true);
        videoView.start();
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapper fetches AUDIO_SERVICE from the application context, so the AudioManager
        // obtained through this activity is tied to the application instead of the activity; all
        // other services use the normal lookup.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish plays the fade-out/fade-in transition, including the one called from
        // openMainActivity.
        overridePendingTransition(R.anim.activity_fade_out, R.anim.activity_fade_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("");
        setLightStatusBar(true);
        super.onCreate(savedInstanceState);

        noTransition = true;
        setContentView(R.layout.activity_splash_video);

        videoView = (MyVideoView) findViewById(R.id.my_video_view);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        rootView.setOnClickListener(this);

        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        playVideo();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnCompletionListener(null);
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while the video is playing; otherwise the previous value, 0
        // at first, is kept.
        if (videoView != null && videoView.isPlaying()) {
            playbackPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, seeking to 0 and starting again.
        if (videoView != null) {
            videoView.seekTo(playbackPosition);
            videoView.start();
        }
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            // A tap anywhere on the root view skips the rest of the video.
            case R.id.root_view:
                openMainActivity();
                break;
        }
    }

    private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            openMainActivity();
        }
    }
}
