/*
 * Bridges the native AR engine to Android through static entry points that receive opaque long
 * callback handles and later hand them back to VDARSDKEngine together with results. Most methods
 * reach the app through VDARSDKController's activity and current annotation view. Intents and
 * dialogs are posted to the UI thread, while GL work and most native callbacks go to the rendering
 * thread. Remote work goes through VDARRemoteController or VDARDownload observers, which answer
 * only once an operation completes, fails or is cancelled. Shared state is limited to a lazily
 * built UUID factory, a table of timers keyed by increasing IDs, and a notification counter.
 * Images are decoded, fitted to texture limits and uploaded as GL textures, with remote images
 * cached per model under the app cache directory.
 */
package com.ixtanix.android.vdarsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.ixtanix.android.vdarsdk.jni.ImageTexture;
import com.ixtanix.android.vdarsdk.jni.SDKController;
import com.ixtanix.android.vdarsdk.jni.ShareType;
import com.ixtanix.android.vdarsdk.jni.VDARSDKEngine;
import org.json.simple.JSONValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds only static members, so every call works on the process-wide state kept in the fields
 * below.
 */
final class PlatformHelper {
	private final static String TAG = "PlatformHelper";

	/**
	 * Built on the first getDeviceUUID call from the current activity, then reused for the rest of
	 * the process.
	 */
	private static DeviceUUIDFactory uuidFactory=null;

	/**
	 * Maps each ID returned by scheduleTimer to its Timer so that unscheduleTimer can cancel it; a
	 * concurrent map lets schedule and unschedule calls come from different threads without extra
	 * locking.
	 */
	private static ConcurrentHashMap<Integer, Timer> timerList = new ConcurrentHashMap<Integer, Timer>();
	/**
	 * Source of timer IDs; getAndIncrement makes the first ID 0 and gives each later timer a
	 * distinct value.
	 */
	private static AtomicInteger timerIDs = new AtomicInteger(0);
	
	public static void setUseRemoteTestServer(boolean useRemote) {
		// Only forwards the flag; it matters for the remote fetches made later through the same
		// controller singleton.
		VDARRemoteController.getInstance().setUseRemoteTestServer(useRemote);
	}
	
	public static String getDeviceUUID() {
		// The first call needs VDARSDKController to already hold an activity, because the factory
		// is built from it.
		if (uuidFactory==null)
			uuidFactory = new DeviceUUIDFactory(VDARSDKController.getAndroidActivity());
		return uuidFactory.getDeviceUuid().toString();
	}
	
	/**
	 * Avoids repeating the maker: manufacturer "HTC" with model "HTC One" gives "HTC One", while
	 * manufacturer "acme" with model "X1" gives "Acme/X1".
	 */
	private static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + "/" + model;
		  }
		}


		/**
		 * Upper-cases only the first character and leaves the rest alone, so "acme" becomes "Acme"
		 * and "ACME" is returned unchanged; null or empty input gives "".
		 */
		private static String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
		} 
	
	public static String getDeviceModel() {
    	return getDeviceName();
	}
	
	public static int getDisplayWidth() {
		// The width of the current annotation view, or -1 when no view has been created yet.
		if (VDARSDKController.getInstance().getCurrentAnnotationView()!=null)
			return VDARSDKController.getInstance().getCurrentAnnotationView().getWidth();
		return -1;
	}

	public static int getDisplayPPI() {
		// Without an annotation view, a fixed fallback of 163 is returned instead of a measured
		// value.
		if (VDARSDKController.getInstance().getCurrentAnnotationView()!=null)
			return VDARSDKController.getInstance().getCurrentAnnotationView().getPPI();
		return 163;
	}
	
	public static boolean renderToImage(final String outputFile) {
		// Delegates to the annotation view; with no view there is nothing to render, so false is
		// returned.
		if (VDARSDKController.getInstance().getCurrentAnnotationView()!=null) {
			return VDARSDKController.getInstance().getCurrentAnnotationView().renderToImage(outputFile);
		}
		return false;
	}
	
	public static boolean isSupportingScreenRotation() {
		// Any model name that contains "glass", in any case, is reported as not rotating.
		// Locale.US keeps the lower-casing independent of the device locale.
		return (Build.MODEL.toLowerCase(Locale.US).indexOf("glass")==-1);
	}

	/**
	 * Email, Facebook and Twitter all open the same system chooser with a JPEG stream, while
	 * saving copies the file into the media store. Returns true once the request has been handled
	 * or queued, before the user picks anything; only other share types give false.
	 */
	public static boolean shareImage(int shareType, final String file) {
		ShareType s = ShareType.swigToEnum(shareType);
		switch(s) {
		case SHARE_BY_EMAIL:
		case SHARE_BY_FACEBOOK:
		case SHARE_BY_TWITTER: {
			VDARSDKController.runOnUiThread(new Runnable() {
				@SuppressLint("DefaultLocale")
				@Override
				public void run() {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+file));
					String shareTitle = "Share Image";
					// getPhoneLanguage returns only the language code (for example "fr" for French
					// in France), so these substring tests act as equality checks; any other
					// language keeps the English title.
					String lng = PlatformHelper.getPhoneLanguage().toLowerCase();
					if (lng.contains("fr"))
						shareTitle = "Partager l'image";
					else if (lng.contains("de"))
						shareTitle = "Bild teilen";
					else if (lng.contains("it"))
						shareTitle = "immagine Condividi";
					else if (lng.contains("ja"))
						shareTitle = "画像をシェアする";
					else if (lng.contains("es"))
						shareTitle = "Compartir Fotos";
					VDARSDKController.getAndroidActivity().startActivity(Intent.createChooser(share, shareTitle));
				}
			});
			return true;
		}
		case SHARE_BY_SAVING_INTO_PHONE: {
			try {
				MediaStore.Images.Media.insertImage(VDARSDKController.getAndroidActivity().getContentResolver(), file, "", "");
			} catch (FileNotFoundException e) {
				VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			}
			return true;
			
		}
		default: {
			return false;
		}
		}
	}

	/**
	 * Only Facebook and Twitter are handled. Facebook opens a dedicated activity carrying the
	 * message and url, and Twitter opens the internal browser on a social callback page whose
	 * tweet is prefilled. A true result means the request was queued; launch errors on the UI
	 * thread are only logged.
	 */
	public static boolean share(int shareType, final String message, final String url, HashMap<String, String> appSettings) {
		ShareType s = ShareType.swigToEnum(shareType);
		String provider;
		String shareClass = null;
		Class<?> c = null;
		switch (s) {
		case SHARE_BY_FACEBOOK:
			provider = "facebook";
			shareClass = "com.ixtanix.android.vdarsdk.VDARFacebookShareActivity";
			break;
		case SHARE_BY_TWITTER:
			provider = "twitter";
			break;
		default:
			VDARSDKController.log(Log.ERROR, TAG, "Wrong shareType. Only SHARE_BY_TWITTER and SHARE_BY_FACEBOOK are considered.");
			return false;
		}

		// Check for provider
		if (provider=="facebook") {
			try {
				c = PlatformHelper.class.getClassLoader().loadClass(shareClass);
				if (c == null) {
					VDARSDKController.log(Log.ERROR, TAG, "Unable to load Facebook/Twitter share class. Add missing activity in application manifest.");
					return false;
				}
			} catch (ClassNotFoundException e) {
				VDARSDKController.log(Log.ERROR, TAG, "Unable to load Facebook/Twitter share class. Add missing activity in application manifest.");
				e.printStackTrace();
				return false;
			}
		}
		
		// Copied into a final local so that the runnable can capture it.
		final String providerFinal = provider;
		VDARSDKController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (providerFinal=="facebook") {
					Intent intent = new Intent(VDARSDKController.getAndroidActivity(), VDARFacebookShareActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("message", message);
					bundle.putString("url", url);
					intent.putExtras(bundle);
					try {
						VDARSDKController.getAndroidActivity().startActivity(intent);
					} catch (Exception e) {
						VDARSDKController.log(Log.ERROR, TAG, "Unable to load Facebook share activity.");
						VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
					}
				} else {
					// Open the social callback page in the internal browser with the prefilled tweet message
					String userInput = "{\"type\": \"tw\", \"action\": \"tweet\", \"defaultMessage\":\""+JSONValue.escape(message+" "+url)+"\", \"url\":\"\"}";
					String params = "?startSocial&params="+Uri.encode(userInput);
					String link = "http://social.example/socialCallback.php" + params;
					// Opens the page in the internal browser, with the toolbar shown, animated,
					// and with an empty internal path.
					PlatformHelper.openURL(link, true, false, true, "");
				}
			}
		});
		return true;
	}

	public static int getDisplayHeight() {
		// Same rule as getDisplayWidth: -1 when no annotation view exists.
		if (VDARSDKController.getInstance().getCurrentAnnotationView()!=null)
			return VDARSDKController.getInstance().getCurrentAnnotationView().getHeight();
		return -1;
	}

	public static float getDeviceLatitude() {
		// Returns 0.0 when there is no location estimate yet; the double latitude is narrowed to
		// float.
		if (VDARSDKController.getInstance().getLocalizationManager().getCurrentBestLocationEstimate()!=null) {
			return (float) VDARSDKController.getInstance().getLocalizationManager().getCurrentBestLocationEstimate().getLatitude();
		} else {
			return 0.0f;
		}
	}

	public static float getDeviceLongitude() {
		// Follows the same rules as getDeviceLatitude.
		if (VDARSDKController.getInstance().getLocalizationManager().getCurrentBestLocationEstimate()!=null) {
			return (float) VDARSDKController.getInstance().getLocalizationManager().getCurrentBestLocationEstimate().getLongitude();
		} else {
			return 0.0f;
		}
	}

	public static String getAppID() {
		// The package name is used as the application ID.
		return VDARSDKController.getAndroidActivity().getPackageName();
	}

	public static boolean isSupportingSpeechRecAnnotation() {
		// Returns false when no activity is attached, since the recognizer check needs a context.
		if (VDARSDKController.getAndroidActivity() != null)
			return SpeechRecognizer.isRecognitionAvailable(VDARSDKController.getAndroidActivity());
		else
			return false;
	}

	public static boolean isSupportingHTMLAnnotation() {
		try {
			// Both conditions must hold: the SurfaceTexture class must exist and the API level
			// must be at least 15 (ICE_CREAM_SANDWICH_MR1).
			Class<?> c = PlatformHelper.class.getClassLoader().loadClass("android.graphics.SurfaceTexture");
			return (c != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static String getAppVersion() {
		PackageManager manager = VDARSDKController.getAndroidActivity().getPackageManager();
		PackageInfo info;
		try {
			// A failed lookup or a null versionName both give "Unknown".
			info = manager.getPackageInfo(VDARSDKController.getAndroidActivity().getPackageName(), 0);
		} catch (Exception e) {
			return "Unknown";
		}
		return (info.versionName!=null?info.versionName:"Unknown");
	}

	public static String getPhoneLanguage() {
		// Gives only the ISO language code of the default locale, without the country.
		return Locale.getDefault().getLanguage();
	}

	/** Request to fetch a remote model **/
	public static void fetchRemoteModel(final String remoteModelID, final long callback, final long userInfo) {
		// The observer may be called more than once, but only the completed update runs the native
		// callback, and it runs it exactly once. Success means at least one context was fetched;
		// otherwise the controller's error string is passed.
		VDARRemoteController.getInstance().fetchRemoteModelAsynchronously(remoteModelID, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// The cast assumes the remote controller always sends an ObserverUpdateInfo as
				// data.
				VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo)data;
				if (info.isCompleted()) {
					boolean success = false;
					String err = "";
					if (info.getFetchedContexts().size()>0) {
						success = true;
					} else {
						err = info.getError();
					} 
					VDARSDKEngine.runCallback(callback, success, err, userInfo);
				}
			}
		});
	}	

	/**
	 * Serves as both the notification ID and the PendingIntent request code. It starts at 1 and is
	 * incremented after each notify, and it is read and changed only inside the UI-thread runnable
	 * below.
	 */
	static int idNotif = 1;
	/**
	 * Posts the work to the UI thread and returns true at once, so the result never reflects
	 * whether the notification was actually shown.
	 */
	public static boolean presentNotification(final String contextId, final String title, final String message, String button, boolean sound) {
		VDARSDKController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context androidActivity = VDARSDKController.getAndroidActivity();
				NotificationManager mNotificationManager = (NotificationManager) androidActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				
                NotificationFactory factory = VDARSDKController.getInstance().getNotificationFactory();
                // A factory supplied by the app takes precedence; otherwise a default notification
                // is built that reopens the current activity class with the extras "nid" (the
                // context ID) and "remote" set to false.
                if (factory!=null) {
                    Notification notif = factory.createNotification(title, message, contextId);
                    mNotificationManager.notify(idNotif++, notif);
				} else {
					// The distinct request code keeps each notification's pending intent, and its
					// extras, separate from the others. FLAG_IMMUTABLE satisfies newer Android
					// versions, which require an explicit mutability flag.
					PendingIntent contentIntent = PendingIntent.getActivity(
							androidActivity, idNotif, new Intent(androidActivity,
									androidActivity.getClass()).putExtra("nid", contextId)
									.putExtra("remote", false),
									PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    ApplicationInfo ai = androidActivity.getApplicationInfo();
					// Fall back to a system drawable when the application has no icon
					Notification.Builder mBuilder = new Notification.Builder(androidActivity)
					.setSmallIcon((ai.icon!=0?ai.icon:android.R.drawable.star_big_off))
					.setContentTitle(title)
					.setContentText(message)
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.setVibrate(new long[] { 100, 400, 200, 800});
				
					// The default notification sound is always set on this path.
					mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				
					// getNotification is the older builder call that returns the built
					// Notification.
					mNotificationManager.notify(idNotif++, mBuilder.getNotification());
				}
			}
		});

		return true;
	}
	
	public static void sendDetectionHit(String remoteID) {
		// Forwards the hit for the given remote model to the remote controller.
		VDARRemoteController.getInstance().sendDetectionHitForModel(remoteID);
	}

	/**
	 * Each tag becomes one VDARTagPrior. The callback follows the same rules as fetchRemoteModel:
	 * exactly once on completion, with success only when at least one context was fetched.
	 */
	public static void syncRemoteModels(String []tags, final long callback, final long userInfo) {
		ArrayList<VDARPrior> priors = new ArrayList<VDARPrior>();
		for (String s:tags) {
			priors.add(new VDARTagPrior(s));
		}
		VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(priors, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo)data;
				if (info.isCompleted()) {
					boolean success = false;
					String err = "";
					if (info.getFetchedContexts().size()>0) {
						success = true;
					} else {
						err = info.getError();
					} 
					VDARSDKEngine.runCallback(callback, success, err, userInfo);
				}
			}
		});
	}

	/**
	 * Queues the native callback with two user values onto the rendering thread. With no
	 * controller, the failure is logged and the callback never runs.
	 */
	public static void runJNICallbackInRenderingThread(final long c, final long user1, final long user2) {
		if (VDARSDKController.getInstance()==null) {
			VDARSDKController.log(Log.ERROR, TAG,"Fatal error: Trying to call a rendering method in the rendering thread without having an annotation view created.");
			return;
		}
		VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
			@Override
			public void run() {
				VDARSDKEngine.runCallback2(c, user1, user2);
			}
		});
	}

	/**
	 * Single-handle variant of runJNICallbackInRenderingThread, with the same behaviour when there
	 * is no controller.
	 */
	public static void runJNIBlockInRenderingThread(final long c) {
		if (VDARSDKController.getInstance()==null) {
			VDARSDKController.log(Log.ERROR, TAG,"Fatal error: Trying to call a rendering method in the rendering thread without having an annotation view created.");
			return;
		}
		VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
			@Override
			public void run() {
				VDARSDKEngine.runLambda(c);
			}
		});
	}

	/**
	 * The view is checked before queueing and checked again inside the queued event, because it
	 * may be gone by the time the event runs. In either case the callback gets null, so the native
	 * side always receives exactly one answer. When no view exists, that null answer runs
	 * synchronously on the calling thread. The return value is always true.
	 */
	public static boolean grabStillCameraFrame(final long lambdaCallback) {
		if (VDARSDKController.getInstance().getCurrentAnnotationView()!=null) {
			VDARSDKController.getInstance().getCurrentAnnotationView().queueEvent(new Runnable() {
				@Override
				public void run() {
					if (VDARSDKController.getInstance().getCurrentAnnotationView()!=null) {
						VDARSDKController.getInstance().getCurrentAnnotationView().grabStillCameraFrame(new FrameGrabberCallback() {
							@Override
							public void frameGrabbed(ImageTexture imageTexture) {
								VDARSDKEngine.runLambdaFrameGrabber(lambdaCallback, imageTexture);
							}
						});
					} else {
						VDARSDKEngine.runLambdaFrameGrabber(lambdaCallback, null);
					}
				}
			});
		} else {
			VDARSDKEngine.runLambdaFrameGrabber(lambdaCallback, null);
		}
		return true;
	}

	/**
	 * Streaming counterpart of grabStillCameraFrame, with the same double view check and null
	 * answers.
	 */
	public static boolean grabStreamingCameraFrame(final long lambdaCallback) {
		if (VDARSDKController.getInstance().getCurrentAnnotationView()!=null) {
			VDARSDKController.getInstance().getCurrentAnnotationView().queueEvent(new Runnable() {
				@Override
				public void run() {
					if (VDARSDKController.getInstance().getCurrentAnnotationView()!=null) {
						VDARSDKController.getInstance().getCurrentAnnotationView().grabStreamingCameraFrame(new FrameGrabberCallback() {
							@Override
							public void frameGrabbed(ImageTexture imageTexture) {
								VDARSDKEngine.runLambdaFrameGrabber(lambdaCallback, imageTexture);
							}
						});
					} else {
						VDARSDKEngine.runLambdaFrameGrabber(lambdaCallback, null);
					}
				}
			});
		} else {
			VDARSDKEngine.runLambdaFrameGrabber(lambdaCallback, null);
		}
		return true;
	}

	/**
	 * Parses an X.509 certificate from certif and checks signature over the given bytes with
	 * SHA1withRSA. Because update() receives the hash array, those bytes are hashed again as
	 * message data. Any parsing or crypto error is logged and gives false.
	 */
	public static boolean verifyCertificateSignature(byte []certif, byte []signature, byte[] hash) {
		X509Certificate cert=null;
		PublicKey publickey=null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certif));
			publickey = cert.getPublicKey();
		} catch (Exception e) {
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			return false;
		}
		// cert is non-null here, because a parsing failure has already returned.
		VDARSDKController.log(Log.VERBOSE, TAG, "Verifying signature with "+cert.getSubjectDN().getName());

		// Verify if the signature is valid
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initVerify(publickey);
			signer.update(hash);
			return signer.verify(signature);
		} catch (Exception e) {
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
		}
		return false;
	}

	/**
	 * Writes to a private file named after the package and version code, for example
	 * "vdarsdk_license_com.example.app_12", so a new version code starts without a stored
	 * signature. MODE_PRIVATE without append replaces the earlier contents.
	 */
	public static void setStoredSignature(byte[] s) {
		String versionString;
		PackageManager manager = VDARSDKController.getAndroidActivity().getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(VDARSDKController.getAndroidActivity().getPackageName(), 0);
			versionString = info.packageName+"_"+info.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			versionString = "Unknown";
		}
		try {
			String FILENAME = "vdarsdk_license_"+versionString;
			FileOutputStream fos = VDARSDKController.getAndroidActivity().openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(s);
			fos.close();
		} catch (Exception e) {
			VDARSDKController.log(Log.ERROR, TAG, "Error while saving signature:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Reads back the file written by setStoredSignature in 512-byte chunks. Gives null when the
	 * file is missing or unreadable, and an empty array for an empty file.
	 */
	public static byte[] getStoredSignature() {
		String versionString;
		PackageManager manager = VDARSDKController.getAndroidActivity().getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(VDARSDKController.getAndroidActivity().getPackageName(), 0);
			versionString = info.packageName+"_"+info.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			versionString = "Unknown";
		}
		try {
			String FILENAME = "vdarsdk_license_"+versionString;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileInputStream fos = VDARSDKController.getAndroidActivity().openFileInput(FILENAME);
			byte []buf = new byte[512];
			int read;
			// read returns -1 at end of stream, which ends the loop; any positive count is
			// appended.
			do {
				read = fos.read(buf);
				if (read>0) {
					out.write(buf, 0, read);
				}
			} while (read>0);
			fos.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Posted to the UI thread. The OK button only dismisses the dialog, a tap outside also closes
	 * it, and the title is set only when it is non-empty.
	 */
	public static void showAlert(final String msg, final String title) {
		VDARSDKController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog al = new AlertDialog.Builder(VDARSDKController.getAndroidActivity()).setMessage(msg).setNeutralButton("OK", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				if (title!=null && title.length()>0) {
					al.setTitle(title);
				}
				al.setCanceledOnTouchOutside(true);
				al.show();
			}
		});
	}

	/**
	 * Switches the app state to "AR view hidden" and marks content as playing before launching. A
	 * failed launch shows an alert and restores the earlier state. The internal browser uses the
	 * app's custom webview activity when one is set, otherwise VDARModalWebView, and receives
	 * hideToolbar and internalBrowserPath as extras.
	 */
	public static void openURL(final String url, final boolean openInInternalBrowser, final boolean hideToolbar, final boolean animated, final String internalBrowserPath) {
		VDARSDKController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The current state is saved first so that a failed launch can restore it.
				SDKController.ApplicationState currentState = SDKController.getInstance().getCurrentApplicationState();
				SDKController.getInstance().applicationStateChanged(SDKController.ApplicationState.ACTIVE_IN_FOREGROUND_AR_VIEW_HIDDEN);
				if (!openInInternalBrowser) {
					try {
						VDARSDKController.getInstance().setPlayingContent(true);
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						VDARSDKController.getAndroidActivity().startActivity(browserIntent);
					} catch (Exception e) {
						showAlert("Unable to load the URL: "+url, "Error");
						SDKController.getInstance().applicationStateChanged(currentState);
					}	
				} else {
					VDARSDKController.getInstance().setPlayingContent(true);
					Intent internalBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					Class<? extends Activity> launchClass = VDARSDKController.getInstance().getCustomWebviewActivityClass();
					if (launchClass == null)
						launchClass = VDARModalWebView.class;
					internalBrowserIntent.setClass(VDARSDKController.getAndroidActivity(), launchClass);
					Bundle bundle = new Bundle();
			        bundle.putBoolean("hideToolbar", hideToolbar);
			        bundle.putString("internalBrowserPath", internalBrowserPath);
			        internalBrowserIntent.putExtras(bundle);
					try {
						VDARSDKController.getAndroidActivity().startActivity(internalBrowserIntent);
					} catch (Exception e) {
						showAlert("Unable to load the internal browser", "Error");
						SDKController.getInstance().applicationStateChanged(currentState);
					}	
				}
			}
		});
	}
	
	public static void vibrate() {
		// Vibrates for 300 ms; the app needs the VIBRATE permission for this system call.
		Vibrator vibr = (Vibrator) VDARSDKController.getAndroidActivity().getSystemService(Context.VIBRATOR_SERVICE);
		vibr.vibrate(300);
	}

	/**
	 * Hands the fetched signature bytes to native code once the request completes. A missing,
	 * non-byte-array or empty result is reported as a one-byte array with length 0, so the native
	 * side always gets a non-null buffer.
	 */
	public static void fetchRemoteSignature(final String certifRequest, final long callback, final long userInfo) {
		((VDARRemoteController)(VDARRemoteController.getInstance())).fetchRemoteCertificateSignatureAsynchronously(certifRequest, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo)data;
				if (info.isCompleted()) {
					if (info.getResult()!=null && info.getResult() instanceof byte[] && ((byte [])info.getResult()).length>0) {
						VDARSDKEngine.VDARSDK_callback_CertificateSignature(callback, userInfo, (byte [])info.getResult(), ((byte [])info.getResult()).length);
					} else {
						byte []b = new byte[1];
						VDARSDKEngine.VDARSDK_callback_CertificateSignature(callback, userInfo, b, 0);
					}
				}
			}
		});
	}

	public static void playMovie(final String url, final String modelPath, final boolean animated, final double startTime) {
		VDARSDKController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKController.ApplicationState currentState = SDKController.getInstance().getCurrentApplicationState();
				SDKController.getInstance().applicationStateChanged(SDKController.ApplicationState.ACTIVE_IN_FOREGROUND_AR_VIEW_HIDDEN);
				URL u=null;
				String movieURL;
				try {
					u = new URL(url);
				} catch (Exception e) {

				}

				if (u!=null && u.getHost()!=null) {
					movieURL = url;
				} else {
					movieURL = "file://"+modelPath+"/"+url;
				}
				Intent movieIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(movieURL));
				movieIntent.setClass(VDARSDKController.getAndroidActivity(), MoviePlayerActivity.class);
				// The start position is passed to MoviePlayerActivity as a double extra.
				movieIntent.putExtra("startTime", startTime);
				try {
					VDARSDKController.getInstance().setPlayingContent(true);
					VDARSDKController.getAndroidActivity().startActivity(movieIntent);
				} catch (Exception e) {
					showAlert("Unable to load the movie player", "Error");
					SDKController.getInstance().applicationStateChanged(currentState);
				}
			}
		});
	}

	/**
	 * Method codes 1 to 5 map to GET, POST, PUT, DELETE and HEAD, and any other code is logged and
	 * sent as GET. A non-empty body is sent as UTF-8. The callback runs on the rendering thread
	 * with the body text and the server status, or with "" and the status on cancel or error.
	 * Returns false only for a bad encoding or URL.
	 */
	public static boolean xmlHttpSend(final String url, final int method, final String postData, final long callback, HashMap<String, String> headers) {
		String httpMethod;
		switch (method) {
			case 1:
				httpMethod = "GET";
				break;
			case 2:
				httpMethod = "POST";
				break;
			case 3:
				httpMethod = "PUT";
				break;
			case 4:
				httpMethod = "DELETE";
				break;
			case 5:
				httpMethod = "HEAD";
				break;
			default:
				VDARSDKController.log(Log.ERROR, TAG, "Warning: Unknown HTTP Method: "+method);
				httpMethod = "GET";
		}

		byte []buf = null;
		if (postData!=null && postData.length()>0) {
			try {
				buf = postData.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
				return false;
			}
		}

		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			return false;
		}

		// The body stream and its length are passed only for non-empty postData; otherwise null
		// and 0 are passed.
		VDARDownload.createDownloader(urlObj, (postData!=null && postData.length()>0?new ByteArrayInputStream(buf):null), (postData!=null && postData.length()>0?buf.length:0), httpMethod, headers, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				final VDARDownload d = (VDARDownload) observable;
				// Status 2: completed, 3 and 4: failed or cancelled
				if (d.getStatus()==VDARDownload.COMPLETE) {
					// When there is no controller, a completed result is dropped and the callback
					// does not run.
					if (VDARSDKController.getInstance()!=null) {
						VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
							@Override
							public void run() {
								VDARSDKEngine.runLambda(callback, d.getContentAsString(), d.getServerStatusCode());  // Assuming the data is String format
							}
						});
					}
				} else if (d.getStatus()==VDARDownload.CANCELLED || d.getStatus()==VDARDownload.ERROR) {
					VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
						@Override
						public void run() {
							VDARSDKEngine.runLambda(callback, "", d.getServerStatusCode());
						}
					});
				}
			}
		});
		return true;
	}

	/**
	 * Deletes children first, because File.delete fails on a non-empty directory. The result is
	 * that of deleting path itself, so a missing path gives false.
	 */
	public static boolean removeEntireDirectory(File path) {
		if (path.exists()) {
			File []files = path.listFiles();
			if (files!=null) {
				for (int i=0; i<files.length; ++i) {
					if (files[i]!=null && files[i].isDirectory()) {
						removeEntireDirectory(files[i]);
					} else if (files[i]!=null) {
						files[i].delete();
					}
				}
			}
		}
		return(path.delete());
	}

	/**
	 * Each timer gets its own Timer thread, and every firing is forwarded to the rendering thread
	 * with tID as the second argument so that native code can tell timers apart. With repeat, the
	 * first run comes after delay ms and later runs every delay ms, and delay must be positive
	 * because scheduleAtFixedRate rejects a zero period.
	 */
	public static int scheduleTimer(final long callback, final long userInfo, int delay, boolean repeat) {
		final int tID = timerIDs.getAndIncrement();
		Timer t = new Timer();
		// The timer is registered before scheduling, so an unschedule call made right after this
		// returns will find it.
		timerList.put(tID, t);
		if (repeat)
			t.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
						@Override
						public void run() {
							VDARSDKEngine.runCallback2(callback, tID, userInfo);
						}
					});
				}
			}, delay, delay);
		else
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
						@Override
						public void run() {
							VDARSDKEngine.runCallback2(callback, tID, userInfo);
						}
					});
				}
			}, delay);
		return tID;
	}

	/**
	 * Cancelling stops future firings, but a callback already posted to the rendering thread can
	 * still run. Unknown IDs are ignored.
	 */
	public static void unscheduleTimer(int tID) {
		Timer t = timerList.get(tID);
		if (t!=null)
			t.cancel();
		timerList.remove(Integer.valueOf(tID));
	}

	/**
	 * getCachePathForModel creates the directory if it is missing, and it is then removed; a null
	 * or empty modelID removes the general_cache folder.
	 */
	public static boolean deleteCacheForModel(String modelID) {
		String cachePath = getCachePathForModel(modelID);
		return removeEntireDirectory(cachePath);
	}

	public static boolean removeEntireDirectory(String dir) {
		// A null directory name gives false without touching the file system.
		if (dir==null)
			return false;
		File path = new File(dir);
		return removeEntireDirectory(path);
	}

	private static String generateUniqueFilenameForCache(String url) {
		return url.replace('/','_').replace(':', '_').replaceAll("\\.\\.", "_").replace('%','_').replace(';','_').replace('?','_');
	}

	/**
	 * Draws src through a scaling matrix onto a new ARGB_8888 bitmap of the requested size; src is
	 * left untouched and a new bitmap is always returned.
	 */
	private static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
		Matrix m = new Matrix();
		m.setScale((float) dstWidth / src.getWidth(), (float) dstHeight / src.getHeight());
		Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setFilterBitmap(filter);
		canvas.drawBitmap(src, m, paint);
		return result;
	}

	/**
	 * Row bytes equal the width only for one-byte-per-pixel bitmaps. For example, a 100x50 bitmap
	 * becomes a 101x50 ARGB_8888 copy, since the height is (int)(101/100*50) = 50. The source is
	 * then recycled, so callers must use only the returned bitmap.
	 */
	private static Bitmap correctBitmapSize(Bitmap b) {
		if (b.getRowBytes()==b.getWidth()) {
			// Enlarge the bitmap by one pixel when its row stride equals its width
			int w = b.getWidth()+1;
			int h = (int)(((float)w)/b.getWidth()*b.getHeight());
			Bitmap ret = createScaledBitmap(b, w, h, false);
			if (ret!=b)
				b.recycle();
			return ret;
		} else {
			return b;
		}
	}

	/**
	 * Fits the image into a square power-of-two texture of at most 1024 pixels and reports in
	 * scaleOut the fraction of the texture it covers. For example, 300x200 gives a 512x512 texture
	 * with scaleOut of about (0.586, 0.391), and 2048x1024 is first halved to 1024x512, giving
	 * 1024x1024 with scaleOut (1.0, 0.5).
	 */
	private static Bitmap createPOTBitmap(Bitmap b, float[]scaleOut) {
		int width = b.getWidth(), height = b.getHeight();
		float scale = 1.0f;
		if (Math.max(width, height)>1024) {
			// Resize to make the longest dimension 1024 pixels
			scale = ((float)Math.min(Math.max(width, height), 1024))/Math.max(width, height);
			width = (int)(width*scale);
			height = (int)(height*scale);
		}
		int origWidth = width, origHeight = height;
		// Rounds each side up to a power of two, for example 300 becomes 512 and 200 becomes 256.
		width = (int)Math.pow(2, Math.ceil(Math.log(width)/Math.log(2)));
		height = (int)Math.pow(2, Math.ceil(Math.log(height)/Math.log(2)));

		// The texture is made square, using the larger of the two power-of-two sides.
		if (width>height)
			height = width;
		else
			width = height;

		// Caps the texture at 1024 and shrinks the drawn area and the accumulated scale by the
		// same factor.
		if (width>1024) {
			float scale2 = 1024.0f/width;
			width=1024;
			height=1024;
			origWidth = (int)(origWidth*scale2);
			origHeight = (int)(origHeight*scale2);
			scale *= scale2;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setFilterBitmap(false);
		// Stretches the whole source into the top-left origWidth x origHeight area; the rest of
		// the new bitmap stays transparent.
		canvas.drawBitmap(b, null ,new Rect(0,0, origWidth, origHeight), paint);
		scaleOut[0] = (float)origWidth/width;
		scaleOut[1] = (float)origHeight/height;
		return result;
	}

	/**
	 * Gives "<cacheDir>/cache_model_<id>", or "<cacheDir>/general_cache" for a null or empty ID,
	 * with no trailing slash, and creates the directory when missing. On any exception it falls
	 * back to the cache root itself.
	 */
	public static String getCachePathForModel(String modelID) {
		String cachedPath;
		try {
			if (modelID!=null && modelID.length()>0) {
				cachedPath = VDARSDKController.getAndroidActivity().getCacheDir().getAbsolutePath()+"/cache_model_"+modelID;
			} else {
				cachedPath = VDARSDKController.getAndroidActivity().getCacheDir().getAbsolutePath()+"/general_cache";
			}
			File f = new File(cachedPath);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (Exception e) {
			cachedPath = VDARSDKController.getAndroidActivity().getCacheDir().getAbsolutePath();
			try {
				File f = new File(cachedPath);
				if (!f.exists()) {
					f.mkdirs();
				}
			} catch (Exception e2) {
				// Do not forward the error because we already attempts to fallback to cache dir if we couldn't create a subfolder
			}
		}
		return cachedPath;
	}

	public static boolean fetchModelResource(final String url, final String modelPath, final String modelID, boolean cache, final long callback, final long userInfo) {
		final String filePath;
		URL urlObj;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			VDARSDKEngine.runCallback(callback, false, "Invalid URL", userInfo);
			return false;
		}

		if (!cache) {
			int slashIndex = url.lastIndexOf('/');
			if (slashIndex==-1) {
				VDARSDKEngine.runCallback(callback, false, "Invalid URL", userInfo);
				return false;
			}
			String filename = url.substring(slashIndex+1);
			filename = filename.replace("..", "_").replace("/", "_");

			filePath = modelPath+'/'+filename;
		} else {
			filePath = getCachePathForURL(url, modelID);
		}

		final File outputFile = new File(filePath);
		VDARDownload.createDownloader(urlObj, null, false, outputFile, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				VDARDownload d = (VDARDownload) observable;
				// Status 0: initialized, 2: completed, 3 and 4: failed or cancelled
				if (d.getStatus() == VDARDownload.COMPLETE) {
					VDARSDKEngine.runCallback(callback, true, "", userInfo);
				} else if (d.getStatus() != VDARDownload.DOWNLOADING) {
					if (d.getStatus()==VDARDownload.CANCELLED || d.getStatus()==VDARDownload.ERROR) {
						outputFile.delete();
						VDARSDKEngine.runCallback(callback, false, "Error while retrieving resource: "+d.getErrorMessage(), userInfo);
					}
				}
			}
		});
		return true;
	}

	/**
	 * Starts the request from the UI thread and returns true at once. A completed result must be a
	 * byte array larger than 512 bytes to be written to filePath; smaller payloads are reported as
	 * invalid, and write errors are reported with the exception message.
	 */
	public static boolean fetchTrackingImage(final String remoteID, final String filePath, final long callback, final long userInfo) {
		VDARSDKController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VDARRemoteController.getInstance().fetchRemoteModelImageAsynchronously(remoteID, VDARRemoteController.VDARModelImageType.VDAR_IMAGE_TRACKING, new Observer() {
					@Override
					public void update(Observable observable, Object data) {
						VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo)data;
						if (info.isCompleted()) {
							if (info.getResult()!=null) {
								byte []d = (byte [])info.getResult();
								// Payloads of 512 bytes or fewer are rejected rather than written.
								if (d.length>512) {
									FileOutputStream fos = null;
									try {
										fos = new FileOutputStream(filePath);
										fos.write(d);
									} catch (FileNotFoundException e) {
										VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
										VDARSDKEngine.runCallback(callback, false, e.getMessage(), userInfo);
										return;
									} catch (IOException e) {
										VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
										VDARSDKEngine.runCallback(callback, false, e.getMessage(), userInfo);
										return;
									} finally {
										try {
											// If the stream was never opened, close throws inside
											// this try and the exception is swallowed.
											fos.close();
										} catch (Exception e) {

										}
									}
									VDARSDKEngine.runCallback(callback, true, "", userInfo);
								} else {
									VDARSDKEngine.runCallback(callback, false, "Invalid data received", userInfo);
								}
							} else {
								VDARSDKEngine.runCallback(callback, false, info.getError(), userInfo);
							}
						}
					}
				});
			}
		});
		return true;
	}

	public static String resolveURLFromPartialFilenameAndPath(String url, String modelPath, String modelID) {
		URL urlObj;
		if (modelPath!=null && modelPath.length()!=0) {
			try {
				urlObj = new URL(url);
			} catch (MalformedURLException e) {
				// Invalid URL
				return modelPath+"/"+url;
			}
			if ((urlObj.getHost()==null || urlObj.getHost().length()==0) && !"file".equals(urlObj.getProtocol())) {
				// No host and not a file URL: resolve it against the model path
				return modelPath+"/"+url;
			} else {
				return url;
			}
		}
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			// Invalid URL
			return null;
		}
		if ((urlObj.getHost()==null || urlObj.getHost().length()==0) && !"file".equals(urlObj.getProtocol())) {
			// Invalid URL
			return null;
		}
		return url;
	}

	public static String getAPIKey() {
		// Returns the API key held by the SDK controller.
		return VDARSDKController.getInstance().getAPIKey();
	}

	/**
	 * Joins the model cache directory and the flattened URL name; for modelID "42" and the URL
	 * above this gives "<cacheDir>/cache_model_42/http___a.b_c_d.png_x=1". Creates the model
	 * directory as a side effect.
	 */
	public static String getCachePathForURL(String url, String modelID) {
		String cachedPath = getCachePathForModel(modelID);
		cachedPath += "/";
		cachedPath += generateUniqueFilenameForCache(url);
		return cachedPath;
	}

	/**
	 * Decodes the whole bitmap only to read its size, returning {width, height}, or null when the
	 * file can't be decoded.
	 */
	public static int[] getImageSize(String path) {
		Bitmap b = BitmapFactory.decodeFile(path);
		if (b==null) {
			return null;
		} else {
			int []ret = new int[2];
			ret[0] = b.getWidth();
			ret[1] = b.getHeight();
			b.recycle();
			return ret;
		}
	}

	/**
	 * The lambda's boolean is an error flag, true meaning failure, which is the opposite of
	 * runCallback's success flag. A bad URL is reported synchronously; on cancel or error the
	 * partial file is deleted first.
	 */
	public static void fetchRemoteFile(String url, String outFile, final long lambdaCallback) {
		URL urlObj;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			VDARSDKEngine.runLambda(lambdaCallback, true, "Invalid URL");
			return;
		}

		final File outFileObj = new File(outFile);
		VDARDownload.createDownloader(urlObj, null, false, outFileObj, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				VDARDownload d = (VDARDownload)observable;
				// Status 0: initialized, 2: completed, 3 and 4: failed or cancelled
				if (d.getStatus()==VDARDownload.COMPLETE) {
					VDARSDKEngine.runLambda(lambdaCallback, false, "");
				} else if (d.getStatus()!=VDARDownload.DOWNLOADING) {
					if (d.getStatus()==VDARDownload.CANCELLED || d.getStatus()==VDARDownload.ERROR) {
						outFileObj.delete();
						VDARSDKEngine.runLambda(lambdaCallback, true, "Error while downloading file: "+d.getErrorMessage());
					}
				}
			}
		});
	}

	/**
	 * Remote images that are not cached are fetched, decoded and prepared on a new thread, and
	 * uploaded on the rendering thread. Local or cached files are decoded and uploaded on the
	 * calling thread, which therefore must hold the GL context. Every outcome reports a texture ID
	 * (0 on failure), texture coordinates and an error text to the native callback.
	 */
	public static boolean loadImageDataIntoOpenGLTexture(final String url, final String modelPath, final boolean needMipmap, final String modelID, final long callback, final long userInfo) {
		// Remote images are downloaded and decoded in a separate thread
		final float[]textureCoordinates = new float[8];
		// Four (u,v) corners covering the full texture; they are scaled down later when the image
		// fills only part of a power-of-two texture.
		textureCoordinates[0] = 0.0f; textureCoordinates[1] = 1.0f;
		textureCoordinates[2] = 0.0f; textureCoordinates[3] = 0.0f;
		textureCoordinates[4] = 1.0f; textureCoordinates[5] = 1.0f;
		textureCoordinates[6] = 1.0f; textureCoordinates[7] = 0.0f;

		boolean cached=false;
		String cachedPath;
		// Cached files go to the model's own directory, or to the cache root when there is no
		// model.
		if (modelID!=null && modelID.length()>0) {
			cachedPath = getCachePathForModel(modelID);
		} else {
			cachedPath = VDARSDKController.getAndroidActivity().getCacheDir().getAbsolutePath();
		}
		cachedPath += "/";

		// Caching applies only when modelPath is given; without it cachedPath is null, and remote
		// images are fetched anew on every call.
		if (modelPath!=null && modelPath.length()>0) {
			cachedPath += generateUniqueFilenameForCache(url);
			File f = new File(cachedPath);
			if (f.exists()) {
				cached = true;
				VDARSDKController.log(Log.VERBOSE, TAG, "Will load image from cache at "+cachedPath);
			}
		} else {
			cachedPath = null;
		}

		final String cachedPathFinal = cachedPath;
		if (url.matches("\\w+://.+") && !cached) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					URL urlObj=null;
					InputStream stream=null;
					Bitmap b;
					try {
						urlObj = new URL(url);
						try {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
							opts.inDither = true;
							Rect outPad = new Rect();
							stream = urlObj.openStream();
							// With a model path, the download is first copied into the cache file
							// and then decoded from that file. If the copy fails, the partial file
							// is removed and the image is opened again from the network to be
							// decoded directly.
							if (modelPath!=null && modelPath.length()>0) {
								FileOutputStream outStream = null;
								try {
									byte []buf = new byte[1024];
									outStream = new FileOutputStream(new File(cachedPathFinal));
									int bytesRead;
									while ((bytesRead = stream.read(buf)) != -1) {
										outStream.write(buf, 0, bytesRead);
									}
									outStream.close();
									stream.close();
									stream = null;
								} catch (IOException e) {
									// The partial file goes: it would later be taken for the cached image
									if (outStream != null)
										outStream.close();
									new File(cachedPathFinal).delete();
									stream.close();
									urlObj = new URL(url);
									stream = urlObj.openStream();
								}
								// A null stream means the whole download reached the cache file.
								if (stream!=null)
									b = BitmapFactory.decodeStream(stream, outPad, opts);
								else
									b = BitmapFactory.decodeFile(cachedPathFinal, opts);
							} else {
								b = BitmapFactory.decodeStream(stream, outPad, opts);
							}
						} catch (Exception e) {
							VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
								@Override
								public void run() {
									VDARSDKEngine.loadImageDataIntoOpenGLTexture_callback(0, 0, textureCoordinates, callback, userInfo, "Unable to load remote image: " + e.getMessage());
								}
							});
							return;
						} finally {
							try {
								if (stream!=null)
									stream.close();
							} catch (Exception e) {

							}
						}
					} catch (MalformedURLException e) {

						VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
							@Override
							public void run() {
								VDARSDKEngine.loadImageDataIntoOpenGLTexture_callback(0, 0, textureCoordinates, callback, userInfo,"Invalid image URL: " + e.getMessage());
							}
						});
						return;
					}
					if (b!=null) {
						float[]scale = new float[2];
                        // Preparation happens off the GL thread, so the rendering thread only has
                        // to upload. The mipmap case needs a power-of-two texture and scaled
                        // coordinates, while the plain case needs only the row-size correction.
                        Bitmap textureBitmap = (needMipmap?createPOTBitmap(b, scale):correctBitmapSize(b));
                        if (needMipmap) {
							// createPOTBitmap leaves its source alive, so it is recycled here.
							// correctBitmapSize may return the very same bitmap, so b is not
							// recycled on that path.
							b.recycle();
							for (int i=0; i<8; i+=2) {
								textureCoordinates[i+0] *= scale[0];
								textureCoordinates[i+1] *= scale[1];
							}
						}
						VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
							@Override
							public void run() {
                                if (!needMipmap) {
                                    // Without mipmaps the texture may be non-power-of-two, which
                                    // OpenGL ES 2.0 allows only with clamp-to-edge wrapping and
                                    // non-mipmap filtering, as set here.
                                    int []textures = new int[1];
                                    GLES20.glGenTextures(1, textures,0);
                                    int textureID = textures[0];
                                    // Byte alignment is used for row unpacking during the upload.
                                    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT,1);
                                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureID);
                                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
                                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
                                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
                                    textureBitmap.recycle();
                                    VDARSDKEngine.loadImageDataIntoOpenGLTexture_callback(GLES20.GL_TEXTURE_2D, textureID, textureCoordinates, callback, userInfo, "");
                                } else {
                                    int []textures = new int[1];
                                    GLES20.glGenTextures(1, textures,0);
                                    int textureID = textures[0];
                                    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT,1);
                                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureID);
                                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
                                    // The mipmapped minification filter is set after the upload,
                                    // and glGenerateMipmap then builds the levels; OpenGL ES 2.0
                                    // requires a power-of-two texture for this, which
                                    // createPOTBitmap provides.
                                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR_MIPMAP_LINEAR);
                                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
                                    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                                    textureBitmap.recycle();
                                    VDARSDKEngine.loadImageDataIntoOpenGLTexture_callback(GLES20.GL_TEXTURE_2D, textureID, textureCoordinates, callback, userInfo, "");
                                }
							}
						});
					} else {
						// A null decode result means the data wasn't a readable image.
						VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
							@Override
							public void run() {
								VDARSDKEngine.loadImageDataIntoOpenGLTexture_callback(0, 0, textureCoordinates, callback, userInfo, "Invalid image: " + url);
							}
						});
					}
				}
			}).start();
			return true;
		} else {
			Bitmap b = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inScaled false keeps the decoded pixel size independent of screen density.
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try {
				if (cached) {
					b = BitmapFactory.decodeFile(cachedPath,opts);
				} else {
					// Local images are read relative to the model path.
					b = BitmapFactory.decodeFile(modelPath + "/" + url,opts);
				}
			} catch (Exception e) {
				VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
					@Override
					public void run() {
						VDARSDKEngine.loadImageDataIntoOpenGLTexture_callback(0, 0, textureCoordinates, callback, userInfo, "Unable to load remote image: " + e.getMessage());
					}
				});
				return false;
			}
			if (b != null) {
                if (!needMipmap) {
                    // The row-size correction may replace b, and the recycle after the upload then
                    // frees whichever bitmap was used.
                    b = correctBitmapSize(b);
                    int []textures = new int[1];
                    GLES20.glGenTextures(1, textures,0);
                    int textureID = textures[0];
                    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT,1);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureID);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
                    b.recycle();
                    VDARSDKEngine.loadImageDataIntoOpenGLTexture_callback(GLES20.GL_TEXTURE_2D, textureID, textureCoordinates, callback, userInfo, "");
				} else {
                    int []textures = new int[1];
                    GLES20.glGenTextures(1, textures,0);
                    int textureID = textures[0];
                    float []scale = new float[2];
                    // Coordinates are scaled exactly as on the remote path, and the source is
                    // recycled once the power-of-two copy exists.
                    Bitmap potBitmap = createPOTBitmap(b, scale);
					b.recycle();
					for (int i=0; i<8; i+=2) {
						textureCoordinates[i+0] *= scale[0];
						textureCoordinates[i+1] *= scale[1];
					}
					b = potBitmap;
                    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT,1);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureID);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR_MIPMAP_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
                    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                    b.recycle();
                    VDARSDKEngine.loadImageDataIntoOpenGLTexture_callback(GLES20.GL_TEXTURE_2D, textureID, textureCoordinates, callback, userInfo, "");
                }
			} else {
				// The error names the path that was tried, either the cache file or the model
				// file.
				final String p  = (cached?cachedPath:modelPath+"/"+url);
				VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
					@Override
					public void run() {
						VDARSDKEngine.loadImageDataIntoOpenGLTexture_callback(0,0,textureCoordinates, callback, userInfo,"Invalid image (Not Found): "+p);
					}
				});
				// Returns false at once, while the failure callback still runs later on the
				// rendering thread.
				return false;
			}
		}
		return true;
	}

	public static void startCamera(boolean isForRendering) {
		// true selects the rendering image stream, false the recognition stream.
		VDARSDKController.getInstance().startCamera(isForRendering ? VDARImageSender.ImageStreamType.RENDERING : VDARImageSender.ImageStreamType.RECOGNITION);
	}

	public static void stopCamera(boolean isForRendering) {
		// Uses the same mapping as startCamera, so a start and its matching stop must pass the
		// same flag.
		VDARSDKController.getInstance().stopCamera(isForRendering ? VDARImageSender.ImageStreamType.RENDERING : VDARImageSender.ImageStreamType.RECOGNITION);
	}
}
