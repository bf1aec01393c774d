package com.ixtanix.android.vdarsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.ixtanix.android.vdarsdk.jni.VDARSpeechRecAnnotationInternal;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementation for Speech recognition Annotation 
 
 */
public class VDARSpeechRecAnnotation implements
		RecognitionListener {

	/**
	 * Top match from the last result, or an empty string when the recognizer returned no match.
	 */
	private String	recognizedText = "";
	private String	language = "en-US";
	
	/**
	 * Log tag
	 */
	private static final String	TAG	= "VDARSpeechRecAnnotation";
	/**
	 * JNI interface of this speech annotation. It becomes null when the
	 * annotations is not in the field of view
	 */
	VDARSpeechRecAnnotationInternal	jniAnnotation	= null;
	/**
	 * Instance of speech recognition interface.
	 */
	SpeechRecognizer				mSpeechRecognizer = null;
	
	Intent			mSpeechRecognizerIntent = null;
	
	/**
	 * Flag for indicating whether it is playing
	 */
	private AtomicBoolean	playing	= new AtomicBoolean(false);

	/**
	 * Builds the recognizer and its intent. It runs inside the UI-thread task that init posts. If
	 * recognition is unavailable, this only logs, and the recognizer is still created.
	 */
	private void createRecognizer(){
		Context activity = VDARSDKController.getAndroidActivity();
		if (!SpeechRecognizer.isRecognitionAvailable(activity))
			VDARSDKController.log(Log.ERROR, TAG, "Speech recognition is not available on this device.");
		
		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);

		mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
		// The language is fixed when the intent is built. With the default it is "en-US".
		mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		
		// Registered last, so every recognizer callback reaches this object.
		mSpeechRecognizer.setRecognitionListener(this);
	}

	/**
	 * Constructor.
	 * 
	 * @param jniAnnotation
	 *            JNI interface of this speech annotation
	 * @param language
	 *            the language identifier
	 */
	public VDARSpeechRecAnnotation(VDARSpeechRecAnnotationInternal jniAnnotation, String language) {

		this.jniAnnotation = jniAnnotation;
		
		// A null or empty language keeps the default "en-US".
		if (language != null && language.length() > 0)
			this.language = language;

	}

	/**
	 * This method is called when the field of view of this annotation leaves
	 * the field of view or when this annotation is no longer needed. It tries
	 * to stop the annotation if it is still currently playing and remove the
	 * references to the native code of this object.
	 */
	public void clearJNIInstance() {
		synchronized (this) {
			// Stop runs before the native reference is dropped, so stop still sees a non-null
			// jniAnnotation and tears the recognizer down.
			stop();
			jniAnnotation = null;
		}
	}

	/**
	 * Starts the recognition. It has the same effect as running
	 * mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
	 * 
	 * @return true if the annotation starts playing. If it is already playing,
	 *         this returns false.
	 */
	public boolean play() {
		
		// Null until the task posted by init has run, and null again after stop, so play fails in
		// both cases.
		if (mSpeechRecognizer == null){
			return false;
		}

		if (playing.get() != false ||
				jniAnnotation == null)
			return false;

		// The playing flag is set only when the posted task runs on the UI thread, not before play
		// returns.
		VDARSDKController.runOnUiThread(new Runnable() {
			public void run() {
				if (mSpeechRecognizer != null)
					mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
				playing.set(true);
			}
		});

		return true;

	}

	/**
	 * Initializes the recognition engine.
	 */
	public boolean init() {
		// Creates the recognizer only once and only while attached to native code. It reports
		// prepared() on the rendering thread after creation. It returns true even when nothing is
		// created.
		if (mSpeechRecognizer == null && jniAnnotation != null) {
			VDARSDKController.runOnUiThread(new Runnable() {
				public void run() {
					createRecognizer();
					
					VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
					
						public void run() {
							if (jniAnnotation != null)
								jniAnnotation.prepared();
						}
					});
				}
			});
		}	
		return true;
	}

	/**
	 * Pause the recognition
	 */
	public boolean pause() {
		
		if (mSpeechRecognizer == null){
			return false;
		}

		if (playing.get() == false ||
				jniAnnotation == null)
			return false;

		VDARSDKController.runOnUiThread(new Runnable() {
			public void run() {
				if (mSpeechRecognizer != null)
					mSpeechRecognizer.stopListening();
				playing.set(false);
			}
		});

		return true;

	}

	/**
	 * Stops the recognition
	 */
	public boolean stop() {
		
		// The recognizer is captured locally because the field is cleared right away on the
		// calling thread, before the posted teardown runs. After stop, play and pause return false
		// until init runs again.
		if (mSpeechRecognizer != null && jniAnnotation != null) {
			final SpeechRecognizer rec = mSpeechRecognizer;
			
			VDARSDKController.runOnUiThread(new Runnable() {
				public void run() {
					rec.stopListening();
					// The listener is removed before destroy, so no late callback reaches this
					// object.
					rec.setRecognitionListener(null);
					playing.set(false);
					rec.destroy();
				}
			});
			
			mSpeechRecognizer = null;
		}
		return true;

	}
	
	
	public void onBeginningOfSpeech()	{} 
	
	public void onBufferReceived(byte[] buffer)	{}
	
	public void onEndOfSpeech()	{}
	
	/**
	 * Maps SpeechRecognizer error codes to log text. Codes not listed give "Unknown".
	 */
	private String intErrorToString(int error)	{
		switch (error){
		case SpeechRecognizer.ERROR_AUDIO: return "Audio recording error.";
		case SpeechRecognizer.ERROR_CLIENT: return "Other client side errors.";
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: return "Insufficient permissions";
		case SpeechRecognizer.ERROR_NETWORK: return "Other network related errors.";
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: return "Network operation timed out.";
		case SpeechRecognizer.ERROR_NO_MATCH: return "No recognition result matched.";
		case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: return "RecognitionService busy.";
		case SpeechRecognizer.ERROR_SERVER: return "Server sends error status.";
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: return "No speech input";
		default: return "Unknown";
		}
	}
	
	public void onError(int error)	{
		
		VDARSDKController.log(Log.ERROR, TAG, "Error in Speech recognition: " + intErrorToString(error) + 
				" (" + error + ")");
		// Cleared as in onResults, so a following play is not refused.
		playing.set(false);
		 // Any recognizer error ends the annotation on the native side.
		 VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
         	public void run() {
         		if (jniAnnotation != null)
         			jniAnnotation.stop();
         	}
             });	 
	}
	
	public void onEvent(int eventType, Bundle params)	{} 
	
	public void onPartialResults(Bundle partialResults)	{}
	
	public void onReadyForSpeech(Bundle params)	{}
	
	public void onResults(Bundle results) { 
		ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		 
		// Reset first, so an empty match list reports an empty string rather than the previous
		// text.
		recognizedText = "";
		if (matches.size()>0)
			recognizedText  = matches.get(0);

		VDARSDKController.log(Log.ERROR, TAG, "Recognized: " + recognizedText);
		       	
		// Cleared before the native side is told, so a following play is not refused.
		playing.set(false);
        VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
        	public void run() {
        		if (jniAnnotation != null)
        		{
        			// The text is delivered before stop, so the native side has the result when
        			// the annotation ends.
        			jniAnnotation.recognizedText(recognizedText);
        			jniAnnotation.stop();
        		}
        	        
            }
        });
	}
	
	public void onRmsChanged (float	rmsdB){
		  // Forwards every level change to the rendering thread. The native side is skipped once
		  // detached.
		  VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
	        	public void run() {
	        		if (jniAnnotation != null)
	        			jniAnnotation.rmsChanged(rmsdB);	        	        
	            }
	        });
		}

}
