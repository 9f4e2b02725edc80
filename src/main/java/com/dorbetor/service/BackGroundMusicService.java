/*
 * Plays the app's looping background music through one MediaPlayer held in
 * MusicPlayerUtils.mainPlayer and lets clients pause or resume it. The first bind creates the
 * player when none exists and starts it unless the "music_setting" preference is "close". Clients
 * in the same process call controlMusic through LocalBinder. onDestroy stops the player, releases
 * it and clears the shared field.
 */
package com.dorbetor.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.dorbetor.R;
import com.dorbetor.tool.MusicPlayerUtils;

public class BackGroundMusicService extends Service {

    private final IBinder binder = new LocalBinder();
    public String bgMusicName;
    /**
     * 控制播放暂停
     */
    public void controlMusic(String control){
        // Only the exact strings "close" and "open" act; any other value leaves the player as it
        // is.
        if(control.equals("close")){
            MusicPlayerUtils.mainPlayer.pause();
        }else if(control.equals("open")){
            MusicPlayerUtils.mainPlayer.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Read again on every bind and kept in a public field for clients.
        bgMusicName=intent.getStringExtra("scenic_bg_music");
        // Later binds reuse the existing shared player in whatever state it is in, so they never
        // re-read the setting.
        if(MusicPlayerUtils.mainPlayer==null){
            try {
                // MediaPlayer.create returns null when the resource cannot be prepared, which is
                // why the next line checks for null.
                MusicPlayerUtils.mainPlayer=MediaPlayer.create(this,R.raw.dorbetor_back_music);//重新设置要播放的音频
                if(MusicPlayerUtils.mainPlayer!=null){
                    MusicPlayerUtils.mainPlayer.setLooping(true);
                    //获取music设置
                    SharedPreferences sp=getSharedPreferences("setting", MODE_PRIVATE);
                    String music=sp.getString("music_setting",null);
                    // With music turned off, the player stays created and looping but is never
                    // started. A setting never saved counts as on.
                    if("close".equals(music)){//如果设置关闭背景音乐
                        return binder;
                    }
                    MusicPlayerUtils.mainPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicPlayerUtils.mainPlayer.stop();
        MusicPlayerUtils.mainPlayer.release();
        // Clearing the static field lets a later onBind create a fresh player.
        MusicPlayerUtils.mainPlayer =null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    // 定义这个IBinder类用来返回一个Service本身
    public class LocalBinder extends Binder {
        public BackGroundMusicService getService(){
            // Returns the outer service, so bound clients can call controlMusic on it directly.
            return BackGroundMusicService.this;
        }
    }
}
