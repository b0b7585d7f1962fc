/*
 * Wraps one MediaPlayer that streams audio by URL, with the prepared and paused flags deciding
 * when start may be called. playUrl either resumes a paused URL or resets the player and prepares
 * it asynchronously. The prepared listener starts playback only if no pause came while buffering.
 */
package com.valtetro.goodstudent.primary.util;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 专家语音解析的播放器：播放网络音频，可暂停、继续和停止，播放完成时回调。
 */
public class Player {

	private MediaPlayer mediaPlayer;
	private String currentUrl;
	private boolean prepared;
	private boolean paused;

	/** 缓冲完成：未被暂停则开始播放 */
	private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			synchronized (Player.this) {
				prepared = true;
				// If pause came during buffering, playback waits for the next playUrl with the
				// same URL.
				if (!paused) {
					mp.start();
				}
			}
		}
	};

	/**
	 * 在主线程创建，回调都在主线程中执行。
	 */
	public Player(MediaPlayer.OnCompletionListener listener) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnCompletionListener(listener);
	}

	/**
	 * 播放地址：暂停中的同一地址从暂停处继续，否则从头异步缓冲后播放。stop 之后不再播放。
	 */
	public synchronized void playUrl(String url) throws IOException {
		if (mediaPlayer == null) {
			return;
		}
		// A different URL, or the same URL while it is not paused, starts again from the
		// beginning.
		if (paused && url.equals(currentUrl)) {
			paused = false;
			if (prepared) {
				mediaPlayer.start();
			}
			return;
		}
		// reset returns the player to the idle state, the only state in which setDataSource is
		// allowed.
		mediaPlayer.reset();
		currentUrl = url;
		prepared = false;
		paused = false;
		mediaPlayer.setDataSource(url);
		mediaPlayer.prepareAsync();
	}

	public synchronized void pause() {
		paused = true;
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 停止并释放播放器（界面销毁时）。
	 */
	public synchronized void stop() {
		mediaPlayer.release();
		mediaPlayer = null;
	}
}
