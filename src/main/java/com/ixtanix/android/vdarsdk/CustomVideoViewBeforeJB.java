/*
 * Plays video on a SurfaceView and acts as the MediaPlayerControl of an optional MediaController.
 * Setting a source replaces the MediaPlayer through openPlayer and starts an asynchronous prepare.
 * Until onPrepared runs, start and pause only record playRequested, and seekTo only stores
 * seekWhenPrepared; onPrepared then applies both. The surface callbacks attach or detach the
 * display of the current player and keep the holder for a player made later. stopPlayback releases
 * the player and resets the flags; it runs when a new source is set and when the view leaves its
 * window.
 */
package com.ixtanix.android.vdarsdk;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Video view used by MoviePlayerActivity, playing a file descriptor or a URI through a
 * MediaPlayer. The player is prepared as soon as the source is set; seekTo and start calls made
 * before it is prepared are applied once it is.
 */
public class CustomVideoViewBeforeJB extends SurfaceView implements
		MediaController.MediaPlayerControl, SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private static final String TAG = "CustomVideoView";

	/**
	 * Null before a source is set and after stopPlayback.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * True from onPrepared until stopPlayback; every call into the player that needs a prepared
	 * state checks it first.
	 */
	private boolean prepared = false;
	/**
	 * What start, pause and stopPlayback asked for; applied in onPrepared.
	 */
	private boolean playRequested = false;
	/**
	 * Position in milliseconds to seek to once prepared; 0 means none.
	 */
	private int seekWhenPrepared = 0;
	private MediaPlayer.OnCompletionListener onCompletionListener = null;
	private MediaController mediaController = null;
	private SurfaceHolder surfaceHolder = null;

	public CustomVideoViewBeforeJB(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setVideoFD(FileDescriptor fd) {
		openPlayer();
		try {
			// On failure, playerError releases the new player and leaves mediaPlayer null, so no
			// prepare starts and prepared stays false.
			mediaPlayer.setDataSource(fd);
		} catch (IOException e) {
			playerError(e);
			return;
		}
		mediaPlayer.prepareAsync();
	}

	public void setVideoURI(Uri uri) {
		openPlayer();
		try {
			mediaPlayer.setDataSource(getContext(), uri);
		} catch (IOException e) {
			playerError(e);
			return;
		}
		mediaPlayer.prepareAsync();
	}

	/**
	 * Releases any previous player and creates a new one for the next source.
	 */
	private void openPlayer() {
		// Because stopPlayback clears playRequested, a start() made before a new source is set is
		// dropped; calls made after it are kept until prepared.
		stopPlayback();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);
		// If the surface already exists it is attached now; otherwise surfaceCreated attaches it.
		if (surfaceHolder != null)
			mediaPlayer.setDisplay(surfaceHolder);
	}

	private void playerError(Exception e) {
		VDARSDKController.log(Log.ERROR, TAG, "Unable to open video: " + e.getLocalizedMessage());
		mediaPlayer.release();
		mediaPlayer = null;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setMediaController(MediaController controller) {
		if (mediaController != null)
			mediaController.hide();
		mediaController = controller;
		mediaController.setMediaPlayer(this);
		// The parent is used as the anchor when it is a View; otherwise the video view itself is.
		mediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
		// The controller stays disabled until onPrepared enables it.
		mediaController.setEnabled(prepared);
	}

	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		playRequested = false;
	}

	@Override
	public void start() {
		if (prepared)
			mediaPlayer.start();
		// Recorded even while unprepared, so that onPrepared starts playback when it arrives.
		playRequested = true;
	}

	@Override
	public void pause() {
		if (prepared && mediaPlayer.isPlaying())
			mediaPlayer.pause();
		playRequested = false;
	}

	@Override
	public void seekTo(int msec) {
		if (prepared) {
			mediaPlayer.seekTo(msec);
			// A pending value of 0 means no seek, so a seekTo(0) made before preparing leaves
			// nothing pending.
			seekWhenPrepared = 0;
		}
		else
			seekWhenPrepared = msec;
	}

	@Override
	public int getCurrentPosition() {
		// Before preparing, this reports the pending seek: after seekTo(5000) it returns 5000.
		return prepared ? mediaPlayer.getCurrentPosition() : seekWhenPrepared;
	}

	@Override
	public int getDuration() {
		// -1 stands for an unknown duration until the player is prepared.
		return prepared ? mediaPlayer.getDuration() : -1;
	}

	@Override
	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}

	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// prepared is already true here, so seekTo goes to the player and clears the pending
		// value.
		if (seekWhenPrepared != 0)
			seekTo(seekWhenPrepared);
		if (playRequested)
			mp.start();
		if (mediaController != null)
			mediaController.setEnabled(true);
	}

	public void onCompletion(MediaPlayer mp) {
		// The finished video no longer counts as requested; the controller is hidden before the
		// listener is told.
		playRequested = false;
		if (mediaController != null)
			mediaController.hide();
		if (onCompletionListener != null)
			onCompletionListener.onCompletion(mp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A touch shows or hides the controller.
		if (prepared && mediaController != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (mediaController.isShowing())
				mediaController.hide();
			else
				mediaController.show();
		}
		// Every touch is consumed, whether or not it toggled the controller.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The player goes with the view when the activity is destroyed.
		stopPlayback();
		super.onDetachedFromWindow();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is kept so that a player made later by openPlayer gets the display.
		surfaceHolder = holder;
		if (mediaPlayer != null)
			mediaPlayer.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		// The player is kept, but it loses its display until a new surface is created.
		if (mediaPlayer != null)
			mediaPlayer.setDisplay(null);
	}
}
