/*
 * Abstract playback API that concrete players implement. Each setter stores one listener per event
 * and replaces any earlier one. Subclasses fire events by reading the protected fields, with null
 * meaning nobody is listening.
 */
package com.dallazo.player;

import java.io.IOException;

public abstract class Player {
	public void setOnPreparedListener(OnPreparedListener preparedListener) {
		this.onPreparedListener = preparedListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}

	public OnInfoListener getOnInfoListener() {
		return onInfoListener;
	}

	public void setOnInfoListener(OnInfoListener onInfoListener) {
		this.onInfoListener = onInfoListener;
	}

	public OnBufferingUpdateListener getOnBufferingUpdateListener() {
		return onBufferingUpdateListener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
		this.onBufferingUpdateListener = onBufferingUpdateListener;
	}

	/**
	 * Read by subclasses at event time rather than copied at registration.
	 */
	protected OnPreparedListener onPreparedListener;
	protected OnErrorListener onErrorListener;
	protected OnCompletionListener onCompletionListener;
	protected OnInfoListener onInfoListener;
	protected OnBufferingUpdateListener onBufferingUpdateListener;
	public interface OnPreparedListener{
		public void onPrepared();
	}

	/**
	 * The returned value goes back to the playback engine: true marks the error as handled.
	 */
	public interface OnErrorListener {
		public boolean onError(int what, int extra);
	}

	public interface OnCompletionListener{
		public void onCompletion();
	}
	public interface  OnInfoListener{
		public void onInfo(int what,int extra);
	}

	public interface OnBufferingUpdateListener{
		public void onBufferingUpdate(int percent);
	}

	/**
	 * Implementations follow MediaPlayer's order: set the source, call prepareAsync, and start
	 * only after onPrepared.
	 */
	public abstract  void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException;
	public abstract void prepareAsync();
	public abstract void release();
	public abstract void start();
	public abstract void pause();
	public abstract long getDuration();
	public abstract void seekTo(long l);
	public abstract long getCurrentPosition();
	public abstract boolean isPlaying();
}
