/*
 * Adapts Android's MediaPlayer to the abstract Player API. The constructor routes MediaPlayer's
 * prepared, error and completion callbacks to the listener fields inherited from Player. Those
 * fields are read when each event fires, so listeners may be set after construction. Every other
 * method forwards to the wrapped MediaPlayer, which keeps MediaPlayer's call order: setDataSource,
 * then prepareAsync, then start once prepared.
 */
package com.dallazo.player;

import android.media.MediaPlayer;
import android.os.PowerManager;

import com.dallazo.app.MyApp;

import java.io.IOException;

public class BookPlayer extends Player {
	private MediaPlayer mPlayer = new MediaPlayer();
	public BookPlayer() {
		// A partial wake lock keeps the CPU running during playback with the screen off. It needs
		// MyApp.mInstance to be set before any BookPlayer is built.
		mPlayer.setWakeMode(MyApp.mInstance, PowerManager.PARTIAL_WAKE_LOCK);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (onPreparedListener != null)
					onPreparedListener.onPrepared();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// With no listener this returns false, so MediaPlayer treats the error as
				// unhandled and goes on to fire its completion callback.
				if (onErrorListener != null)
					return onErrorListener.onError(what, extra);
				else return false;
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (onCompletionListener != null)
					onCompletionListener.onCompletion();
			}
		});

	}

	@Override
	public void setDataSource(String path)
			throws IllegalArgumentException, IllegalStateException, IOException {
		mPlayer.setDataSource(path);
	}

	@Override
	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	@Override
	public void release() {
		mPlayer.release();
	}

	@Override
	public void start() {
		mPlayer.start();
	}

	@Override
	public void pause() {
		mPlayer.pause();
	}

	@Override
	public long getDuration() {
		return mPlayer.getDuration();
	}

	@Override
	public void seekTo(long seek) {
		// Narrowed to int milliseconds, so any position above Integer.MAX_VALUE wraps.
		mPlayer.seekTo((int) seek);
	}

	@Override
	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}
}
