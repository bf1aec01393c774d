/*
 * Plays the intent's data URI full screen, starting at an optional "startTime" extra given in
 * seconds, and closes when playback ends or Back is pressed. onCreate picks the pre-Jelly Bean or
 * the Jelly Bean video view, so only one of the two view fields is set until onDestroy clears
 * both, and each method checks which one it has. Local file URIs are opened as a stream whose
 * descriptor feeds the view, while other URIs go to the view directly. While in front, the
 * activity forces beacon scanning into background mode and holds a wake lock; onPause undoes both.
 */
package com.ixtanix.android.vdarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.ixtanix.vidibeacon.BeaconManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Helper activity used to play a video in fullscreen.
 */
public class MoviePlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {

	private CustomVideoViewBeforeJB mVideoView_old;
	private CustomVideoViewJellyBeans mVideoViewJB;
	private Uri url;
	/**
	 * Seconds, converted to milliseconds when seeking.
	 */
	private double startTime = 0f;
	
	/**
	 * Kept open while the view plays from its file descriptor, since closing the stream closes
	 * that descriptor. It is released in onStop.
	 */
	private FileInputStream stream = null;
	/**
	 * Beacon background mode as it was before onResume forced it on; onPause restores it.
	 */
	private boolean isScanningInBackground = false;
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Consumes Back itself, so pressing it while the controls are shown stops playback and closes
	 * the activity instead of only hiding the controls.
	 */
	private class CustomMovieController extends MediaController {

		public CustomMovieController(Context context) {
			super(context);
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        	hide();
	        	stopAndFinish();
	        	return true;
	        }
			return super.dispatchKeyEvent(event);
		}	
	};
	
	private void pauseMovie() {
		if (mVideoViewJB != null)
			mVideoViewJB.pause();
		else if (mVideoView_old != null)
			mVideoView_old.pause();
	}
	private void stopAndFinish() {
        if (mVideoViewJB != null)
        	mVideoViewJB.stopPlayback();
        else if (mVideoView_old != null)
        	mVideoView_old.stopPlayback();
        finish();	
	}
	public void onPause() {
		super.onPause();
		pauseMovie();
		// Puts beacon scanning back into the mode saved in onResume.
		BeaconManager.getInstanceForApplication(this).setBackgroundMode(isScanningInBackground);
		if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
		}
	}
	
	public void onResume() {
		super.onResume();
		// Saved before background mode is forced on, so onPause can restore it.
		isScanningInBackground = BeaconManager.getInstanceForApplication(this).isBackgroundMode();
		BeaconManager.getInstanceForApplication(this).setBackgroundMode(true);
		// Takes the lock again that onPause released
		if (wakeLock != null && !wakeLock.isHeld())
			wakeLock.acquire();
		if (mVideoViewJB != null)
			mVideoViewJB.start();
		else if (mVideoView_old != null)
			mVideoView_old.start();
	}

	
	public void onStop() {
		super.onStop();
		// Dropping the reference means a later onResume will not reacquire the lock; onPause has
		// already released it by this point.
		wakeLock = null;
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e2) {}
			stream = null;
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		mVideoView_old = null;
		mVideoViewJB = null;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        startTime = getIntent().getDoubleExtra("startTime", 0f);
        
        // Below API 16 the older view class is used; from Jelly Bean on, the other class is used,
        // with a transparent background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        mVideoView_old = new CustomVideoViewBeforeJB(this);
	        mVideoView_old.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	        linearLayout.addView(mVideoView_old);
        }
        else {
        	mVideoViewJB = new CustomVideoViewJellyBeans(this);
        	mVideoViewJB.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			mVideoViewJB.setBackgroundColor(Color.TRANSPARENT);
	        linearLayout.addView(mVideoViewJB);			
        }
                
        setContentView(linearLayout);

        url = this.getIntent().getData();
        // Precondition: the launching intent carries a data URI.
        VDARSDKController.log(android.util.Log.INFO, "", url.toString());

        // Only absolute file: URIs, with the scheme compared case-insensitively, are opened
        // locally. Anything else goes to setVideoURI.
        if (url.isAbsolute() && url.getScheme().toLowerCase().equals("file")) {
        	VDARSDKController.log(android.util.Log.ERROR, "VideoPlayer", 
        			"Loading local video " + new File(url.getPath()).getAbsolutePath());
        	try {
        		stream = new FileInputStream(new File(url.getPath()).getAbsolutePath());
        	} catch (FileNotFoundException e) {
        		// For a missing file, a non-cancelable dialog is shown and onCreate returns before
        		// any listener or playback is set up. Its OK button closes the activity.
        		new AlertDialog.Builder(this)
    			.setTitle("Video error")
    			.setMessage("Unable to play video: " + e.getLocalizedMessage())
    			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int whichButton) {
    			    	MoviePlayerActivity.this.stopAndFinish();
    			    }
    			})
    			.setCancelable(false)
    		 	.show();
        		return;
        	}
    		if (stream != null) {
				try {			
					if (mVideoViewJB != null)
						mVideoViewJB.setVideoFD(stream.getFD());
					else
						mVideoView_old.setVideoFD(stream.getFD());
				} catch (IOException e) {
	        		// If the descriptor cannot be obtained, the stream is closed, and the dialog's
	        		// OK button closes the activity.
	        		new AlertDialog.Builder(this)
	    			.setTitle("Video error")
	    			.setMessage("Unable to play video: " + e.getLocalizedMessage())
	    			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			    public void onClick(DialogInterface dialog, int whichButton) {
	    			    	MoviePlayerActivity.this.stopAndFinish();
	    			    }
	    			})
	    			.setCancelable(false)
	    		 	.show();
	    		 	try{
	    		 	stream.close();
	    		 	stream = null;
	    		 	}
	    		 	catch (Exception e2){} 
				}

    		}
        }
        else {
        	if (mVideoViewJB != null)
        		mVideoViewJB.setVideoURI(url);
        	else
        		mVideoView_old.setVideoURI(url);
        }
        if (mVideoViewJB != null) {
        	mVideoViewJB.setOnCompletionListener(this);
            // Devices whose model name contains "glass" get no on-screen controller.
            if (!Build.MODEL.toLowerCase().contains("glass"))
            	mVideoViewJB.setMediaController(new CustomMovieController(this)); 
            // Converts seconds to milliseconds and truncates the result, so a startTime of 2.5
            // seeks to 2500 ms.
            mVideoViewJB.seekTo((int)(startTime * 1000.f));
            mVideoViewJB.start();	
        } else {
        	mVideoView_old.setOnCompletionListener(this);
            if (!Build.MODEL.toLowerCase().contains("glass"))
            	mVideoView_old.setMediaController(new CustomMovieController(this)); 
            mVideoView_old.seekTo((int)(startTime * 1000.f));
            mVideoView_old.start();
        }
        try {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. Any failure here
			// is swallowed, and onPause and onResume both tolerate a null wakeLock.
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MoviePlayerActivity");
			wakeLock.acquire();
        } catch (Exception e) {}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the playback position in milliseconds under "Position"; onRestoreInstanceState
		// seeks back to it.
		if (mVideoViewJB != null)
			outState.putInt("Position", mVideoViewJB.getCurrentPosition());
		else if (mVideoView_old != null)
			outState.putInt("Position", mVideoView_old.getCurrentPosition());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	    // getInt yields 0 when the key is absent, which seeks to the start.
	    int pos = savedInstanceState.getInt("Position");
	    if (mVideoViewJB != null)
	    	mVideoViewJB.seekTo(pos);
	    else
	    	mVideoView_old.seekTo(pos);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reaching the end of playback closes the activity without a separate stopPlayback call.
		finish();
	}
	
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back pressed outside the controller also stops playback before finishing.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	stopAndFinish();
	        	return true;
	        }
	        return super.onKeyDown(keyCode, event);
	 }
}
