package com.ixtanix.android.vdarsdk;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.ixtanix.android.vdarsdk.jni.VDARSpeechSynthAnnotationInternal;

import java.util.HashMap;
import java.util.Locale;

/**
 * Implementation for Speech Synthesis Annotation
 * 
 * 
 */
@SuppressLint("NewApi")
public class VDARSpeechSynthAnnotation implements
		TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener  {
	/**
	 * text to speech string
	 */
	private String			text				= null;
	/**
	 * Default language. A null or empty constructor argument keeps it.
	 */
	private String			language	= "en-US";
	/**
	 * Log tag
	 */
	private static final String	TAG					= "VDARSpeechSynthAnnotation";
	/**
	 * Android text to speech interface
	 */
	private TextToSpeech		textToSpeech		= null;
	boolean restartOnPlay = false;
	/**
	 * JNI interface of this speech synthesis annotation. It becomes null when
	 * the annotations is not in the field of view
	 */
	VDARSpeechSynthAnnotationInternal	jniAnnotation	= null;

	/**
	 * This counter is used for passing arguments to the {@link TextToSpeech}
	 * interface. The arguments should be different each time.
	 */
	private int				speakID		= 1;

	/**
	 * Becomes true if the speech annotation is ready to play.
	 */
	boolean prepared = false;

	/**
	 * Constructor
	 * 
	 * @param jniAnnotation
	 *            the JNI interface of this speech synthesis annotation
	 * @param text
	 *            the text to read with speech annotation
	 * @param language
	 *            the language identifier
	 */
	public VDARSpeechSynthAnnotation(VDARSpeechSynthAnnotationInternal jniAnnotation, String text,String language,  boolean restartOnPlay) {
		this.restartOnPlay = restartOnPlay;
		this.jniAnnotation = jniAnnotation;
		this.text = text;
		
		if (language != null && language.length() > 0)
			this.language = language;

	}

	/**
	 * Stops the speech and removes the reference to the native code of this
	 * object.
	 */
	public void clearJNIInstance() {
		synchronized (this) {
			stop();
			jniAnnotation = null;
		}
	}

	/**
	 * This method should be called if the reading text
	 * changes during the reading.
	 * 
	 * @param text the text to read
	 */
	public void setText(String text){
		this.text = text;
	}
	
	/**
	 * Requires init, and no stop since then. Each call gets a new utterance id ("tts_pixlivejs_1",
	 * "tts_pixlivejs_2", ...). QUEUE_FLUSH drops any speech still queued. The whole current text
	 * is always spoken from the start.
	 */
	public boolean play() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_pixlivejs_"+speakID++);
		 
		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
		
		return true;
	}

	/**
	 * Initializes the text synthesis system  
	 * 
	 * @return true if the initialization succeeds
	 */
	public boolean init() {
		// Engine startup is asynchronous, and onInit is called later. On API 15 and above, errors
		// and completion both end the annotation. Older levels use the completion listener.
		textToSpeech = new TextToSpeech(  VDARSDKController
				.getAndroidActivity(), this);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			    @Override
			    public void onStart(String utteranceId) {
			    }

			    @Override
			    public void onError(String utteranceId) {
			        // An error is treated like completion, so the native annotation still stops.
			        onUtteranceCompleted("");
			    }

			    @Override
			    public void onDone(String utteranceId) {
			        onUtteranceCompleted("");
			    }
			});
		} else {
			textToSpeech.setOnUtteranceCompletedListener(this);
		}
		
		return true;
	}

	public boolean pause() {
		if (textToSpeech == null)
			return false;

		// Keeps the engine, so play works again without init.
		textToSpeech.stop();
		return true;
	}

	public boolean stop() {
		// After shutdown, init must create a new engine before play.
		if (textToSpeech != null)
		{
			textToSpeech.stop();
			textToSpeech.shutdown();
			textToSpeech = null;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.speech.tts.TextToSpeech.OnInitListener#onInit(int)
	 */
	public void onInit(int status) {

		// The null check covers an init result that arrives after stop cleared the engine.
		if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
			int result = textToSpeech.setLanguage(Locale.forLanguageTag(language));
			
			// Missing data or an unsupported language falls back to US English. prepared() is
			// still reported.
			if(result == TextToSpeech.LANG_MISSING_DATA   || result==TextToSpeech.LANG_NOT_SUPPORTED) {
				VDARSDKController.log(Log.ERROR, TAG, "This Language is not supported for Speech annotation. Setting to english.");
				textToSpeech.setLanguage(Locale.US);
			}
	
		    VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
	        	public void run() {
	        		if (jniAnnotation != null)
	        			jniAnnotation.prepared();        	        
	            }
	        });
		} else
			VDARSDKController.log(Log.ERROR, TAG, "Initilization Failed of text to speech system.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.speech.tts.TextToSpeech.OnUtteranceCompletedListener#onUtteranceCompleted
	 * (java.lang.String)
	 */
	public void onUtteranceCompleted(String uttId) {
	
		 VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
	         	public void run() {
	         		if (jniAnnotation != null)
	         			jniAnnotation.stop();
	            }
	        });
	}
}
