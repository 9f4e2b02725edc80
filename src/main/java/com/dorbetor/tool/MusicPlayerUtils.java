/*
 * Plays raw audio resources and controls two shared players, all gated by the music_setting value
 * in the setting preferences. play gets a MediaPlayer per resource id from prepareRawPlayer, sets
 * looping and volume, and starts it in onPrepared once asynchronous preparation ends. Players are
 * kept keyed by resource id and reset for reuse. When backgroundPlayer completes with this object
 * as its completion listener, a single-thread scheduler restarts it two seconds later if
 * autoResume and the setting still allow.
 */
package com.dorbetor.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorbetor.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MusicPlayerUtils implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	private static MusicPlayerUtils sInstance = null;
	/**
	 * Players for resources currently in use, keyed by raw resource id. stopPlayer removes
	 * entries.
	 */
	private Map<Integer, MediaPlayer> activePlayers = new HashMap<Integer, MediaPlayer>();
	/**
	 * Every player prepareRawPlayer hands out is also put here, so a later play of the same id
	 * resets and reuses it. stopPlayer releases a player only when its id is absent here.
	 */
	private Map<Integer, MediaPlayer> cachedPlayers = new HashMap<Integer, MediaPlayer>();

	/**
	 * Not assigned in this class. The methods below touch them only when they are non-null.
	 */
	public static MediaPlayer mainPlayer;
	public static MediaPlayer backgroundPlayer;
	public static boolean autoResume = true;

	/**
	 * Created on the first background completion and reused afterwards.
	 */
	private ScheduledExecutorService scheduler;

	private MyRunable resumeTask;

	private MusicPlayerUtils() {
	}

	/**
	 * Delayed restart of backgroundPlayer, run on the scheduler thread. It is skipped if
	 * autoResume is off or music is disabled by then.
	 */
	class MyRunable implements Runnable {
		@Override
		public void run() {
			if (backgroundPlayer != null && autoResume) {
				if (isMusicEnabled()) {
					backgroundPlayer.start();
				}
			}
		}
	}

	private MediaPlayer prepareRawPlayer(final Context context, final int resId, final OnPlayCompletionListener listener) {
		// Lookup order is activePlayers, then cachedPlayers, then a new player. For example, a
		// second play of the same id finds the stored player, so reused is true and reset clears
		// its old state before setDataSource.
		boolean reused = false;
		MediaPlayer mediaPlayer = activePlayers.get(resId);
		if (mediaPlayer == null) {
			mediaPlayer = cachedPlayers.get(resId);
		} else {
			reused = true;
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			reused = true;
		}
		// Stored in both maps before loading, so the entry stays even if loading fails.
		activePlayers.put(resId, mediaPlayer);
		cachedPlayers.put(resId, mediaPlayer);

		try {
			if (reused) {
				mediaPlayer.reset();
			}

			Resources resources = context.getResources();
			AssetFileDescriptor afd = resources.openRawResourceFd(resId);

			// A null descriptor returns null, so play does nothing.
			if (afd == null) {
				return null;
			}

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Replaces any completion listener on this player. Only non-looping playback is stopped
		// and reported to the caller's listener.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				if (mediaPlayer != null && !mediaPlayer.isLooping()) {
					stopPlayer(resId);
					if (listener != null) {
						listener.onPlayCompleted();
					}
				}
			}
		});
		return mediaPlayer;
	}

	public static MusicPlayerUtils getInstance() {
		if (sInstance == null) {
			sInstance = new MusicPlayerUtils();
		}
		return sInstance;
	}

	private MediaPlayer preparePlayer(Context context, int resId) {
		return prepareRawPlayer(context, resId, null);
	}

	public static boolean isMusicEnabled() {
		SharedPreferences sp = MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Music is on unless music_setting is exactly close. A missing value counts as on.
		return !"close".equals(sp.getString("music_setting", null));
	}

	public void stopPlayer(int resId) {
		if (activePlayers != null) {
			MediaPlayer mediaPlayer = activePlayers.get(resId);
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
					activePlayers.remove(resId);
					// A player still cached is stopped but kept unreleased for reuse.
					if (cachedPlayers != null && !cachedPlayers.containsKey(resId)) {
						mediaPlayer.release();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void resumeBackground(Context context) {
		// Restarts whichever shared players exist and are not playing, but only while music is
		// enabled.
		if (isMusicEnabled()) {
			if (mainPlayer != null && !mainPlayer.isPlaying()) {
				mainPlayer.start();
			}
			if (backgroundPlayer != null && !backgroundPlayer.isPlaying()) {
				backgroundPlayer.start();
			}
		}
	}

	public void play(Context context, int resId) {
		// The overloads default to no looping, volume 1.0 and no completion listener.
		play(context, resId, false);
	}

	public void play(Context context, int resId, boolean loop) {
		play(context, resId, loop, 1.0f);
	}

	public void play(Context context, int resId, boolean loop, float volume) {
		play(context, resId, loop, volume, null);
	}

	public interface OnPlayCompletionListener {
		public void onPlayCompleted();
	}

	public void play(final Context context, final int resId, final boolean loop, final float volume, final OnPlayCompletionListener listener) {
		if (isMusicEnabled()) {
			MediaPlayer mediaPlayer = prepareRawPlayer(context, resId, listener);
			if (mediaPlayer != null) {

				try {
					// Looping and the same left and right volume are set only when the player is
					// not playing. Playback then begins in onPrepared after prepareAsync.
					if (!mediaPlayer.isPlaying()) {
						mediaPlayer.setLooping(loop);
						mediaPlayer.setVolume(volume, volume);
						// on ready playback
						try {
							mediaPlayer.setOnPreparedListener(this);
							mediaPlayer.prepareAsync();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void pauseAll() {
		if (mainPlayer != null) {
			mainPlayer.pause();
		}

		if (backgroundPlayer != null) {
			backgroundPlayer.pause();
		}
	}

	public void updatePlayback(Context context) {
		// Applies the current setting: resume when on, pause both shared players when off.
		if (isMusicEnabled()) {
			resumeBackground(context);
		} else {
			pauseAll();
		}
	}

	public void preload(Context context, int resId) {
		// Loads the data source without starting, so a later play of the same id resets and reuses
		// this player.
		MediaPlayer mediaPlayer = preparePlayer(context, resId);
		if (mediaPlayer != null && !cachedPlayers.containsKey(resId)) {
			cachedPlayers.put(resId, mediaPlayer);
		}
	}

	public void bindPreparedListener() {
		if (backgroundPlayer != null) {
			// With this object as listener, onPrepared starts the background player when it is
			// ready.
			backgroundPlayer.setOnPreparedListener(this);
		}
	}

	public void bindCompletionListener() {
		if (backgroundPlayer != null) {
			// With this object as listener, onCompletion schedules the background restart.
			backgroundPlayer.setOnCompletionListener(this);
		}
	}

	public void stopBackground() {
		if (backgroundPlayer != null) {
			backgroundPlayer.stop();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (backgroundPlayer != null) {
			// Completions of other players are ignored here. The background one is restarted by
			// resumeTask 2000 ms later.
			if (mp == backgroundPlayer) {
				if (scheduler == null) {
					scheduler = Executors.newScheduledThreadPool(1);
					resumeTask = new MyRunable();
				}
				scheduler.schedule(resumeTask, 2000, TimeUnit.MILLISECONDS);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			// Starts any player prepared with this listener. A start failure is only printed.
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
