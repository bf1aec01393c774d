/*
 * Coordinates every exchange with the remote API server. Each operation builds a JSON request body
 * through buildRequest, posts it with VDARDownload.createDownloader to the address from
 * getRemoteAPIServer, and turns the downloader's status callbacks into ObserverUpdateInfo objects
 * for the caller's Observer. Context downloads run as tasks on a four-thread download pool and
 * pass the downloaded file to a single-thread insert pool. Each task keeps a percent under its ID
 * in taskPRC, and updateProgress averages these into one sync progress that is posted to the
 * registered listeners and the current sync observer. A sync started with
 * syncRemoteContextsAsynchronouslyWithPriors keeps syncObserver set until the tasks in taskPRC all
 * reach 100, and no second sync can start before then.
 */
package com.ixtanix.android.vdarsdk;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.ixtanix.android.vdarsdk.jni.AbstractSensorController;
import com.ixtanix.android.vdarsdk.jni.ContextController;
import com.ixtanix.android.vdarsdk.jni.Sensor;
import com.ixtanix.android.vdarsdk.jni.SensorController;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used internally to perform remote operations with the remote servers.
 * 
 * These operations will group all asynchronous operations and report progress
 * to {@link VDARRemoteControllerListener} listeners.
 * 
 */
public final class VDARRemoteController extends Observable
{

	/**
	 * Sent by buildRequest as the decimal string "apiVersion" in every request body, so a change
	 * here changes what each request announces to the server.
	 */
	final static int API_VERSION = 3;

	private static final int DETECTION_TIME_HIT_THRESHOLD = 15;

	/** The default retrieve URL **/
	private final static String DEFAULT_REMOTE_API_SERVER = "service.example/api/api.php";

	private final static String TEST_DEFAULT_REMOTE_API_SERVER = "staging.service.example/api/api.php";

	private String remoteAPIServer = DEFAULT_REMOTE_API_SERVER;

	/**
	 * This class encapsulates informations sent from the Controller to
	 * observers. The status contained in this class can be either
	 * {@link ObserverUpdateInfo#IN_PROGRESS} or
	 * {@link ObserverUpdateInfo#COMPLETED}.
	 */
	public final class ObserverUpdateInfo
	{
		/** Status (see bellow) */
		int status;

		/** The progress (when the remote task is in progress */
		private float progress;

		/** The error (if the remote task failed) */
		String error;

		/** Any additional result specific to a remote API operation */
		private Object result;

		/** Contexts that have been fetched */
		ArrayList<String> fetchedContexts;

		/** Constant Status: the task completed (either with error or not) */
		public static final int COMPLETED = 0;
		/** Constant Status: the task is still in progress */
		public static final int IN_PROGRESS = 1;

		/**
		 * Default initializer
		 */
		public ObserverUpdateInfo()
		{
			super();
			// Status is not assigned here, so it keeps the int default 0, which equals COMPLETED.
			// The operations that report progress (image, file, context fetches and the sync) set
			// IN_PROGRESS explicitly right after construction; an info left untouched reads as
			// already completed.
			progress = 1.0f;
			error = null;
			result = null;
			fetchedContexts = new ArrayList<String>();
		}

		/**
		 * Return the status (See above)
		 * 
		 * @return Either {@link ObserverUpdateInfo#IN_PROGRESS} or
		 *         {@link ObserverUpdateInfo#COMPLETED}
		 */
		public int getStatus()
		{
			return status;
		}

		/**
		 * Return the progress (expressed as percent)
		 * 
		 * @return The progress, from 0 to 100.
		 */
		public float getProgress()
		{
			return progress;
		}

		/**
		 * Returns the context that has been fetched. If this task has nothing
		 * to do with context, the list is empty.
		 * 
		 * @return The retrieved context
		 * 
		 * @deprecated Use {@link #getFetchedContexts()}. This method is kept for backward compatibility
		 */
		@Deprecated
		public ArrayList<String> getFetchedModels()
		{
			// Returns the same list object as getFetchedContexts, so an entry added through either
			// accessor is seen by both.
			return fetchedContexts;
		}
		
		/**
		 * Returns the contexts that have been fetched. If this task has nothing
		 * to do with context, the list is empty.
		 * 
		 * @return The retrieved contexts
		 */
		public ArrayList<String> getFetchedContexts()
		{
			return fetchedContexts;
		}

		/**
		 * Method for private reasons. <br>
		 * Return the any additional result
		 * 
		 * @return The additional result
		 */
		Object getResult()
		{
			// The type depends on the operation that filled it: a byte array for image and
			// certificate fetches, a String for the notification script and the device report
			// data, and null for the others in this class.
			return result;
		}

		/**
		 * Returns the localized description of the error that occured (if any)
		 * during the remote task.
		 * 
		 * @return Null is not error occurred. Localized description otherwise.
		 */
		public String getError()
		{
			return error;
		}

		/**
		 * Indicates if this method is completed.
		 * 
		 * @return If true, error can be checked or any additional results can
		 *         be fetched. <b>Important warning:</b> This is the only way to
		 *         know if a remote task was completed or is still in progress.
		 * 
		 */
		public boolean isCompleted()
		{
			// Because COMPLETED is 0, an info whose status was never set also reports true here.
			return status == COMPLETED;
		}

		/**
		 * Returns a copy of this info as it is now
		 */
		ObserverUpdateInfo copy()
		{
			// The copy is what updateProgress hands to the UI-thread notification, so the sync
			// observer sees the values of that moment even if syncObsInfo changes before the
			// posted runnable runs.
			ObserverUpdateInfo c = new ObserverUpdateInfo();
			c.status = status;
			c.progress = progress;
			c.error = error;
			c.result = result;
			// Only the list is duplicated; error and result are shared references, which is enough
			// because they are replaced rather than mutated.
			c.fetchedContexts = new ArrayList<String>(fetchedContexts);
			return c;
		}
	}

	/**
	 * The progress listeners
	 */
	private ArrayList<VDARRemoteControllerListener> progressListeners = new ArrayList<VDARRemoteControllerListener>();

	// List of actions
	private static final int REQUEST_NOTHING = 0;
	/**
	 * Each request code is sent as String.valueOf(code) in the "requestType" field of a
	 * ManageRequest; the server selects the operation from this number.
	 */
	private static final int REQUEST_ADD_IMAGE = 1;
	private static final int REQUEST_DELETE_IMAGE = 2;
	private static final int REQUEST_GET_MODEL_PACKAGE = 4;
	private static final int REQUEST_ADD_IMAGE_PACKAGE = 7;
	@SuppressWarnings("unused")
	private static final int REQUEST_GET_ANNOTATIONS_LIST = 8;
	private static final int REQUEST_GET_IMAGE_THUMBNAIL = 9;
	private static final int REQUEST_GET_IMAGE = 12;
	private static final int REQUEST_REGISTER_REMOTE_NOTIFICATION = 15;
	private static final int REQUEST_STATS_MODEL_DETECTED = 17;
	private static final int REQUEST_CERTIFICATE_SIGNATURE = 18;
	private static final int REQUEST_STARTUP_SCRIPT = 20;
	private static final int REQUEST_GET_PARTIAL_MODEL_PACKAGE = 21;
	private static final int REQUEST_DEVICE_INFO_REPORT = 22;
	private static final int REQUEST_STATS_QRCODE_DETECTED = 23;
	/**
	 * VDAR_IMAGE_NORMAL maps to this code in fetchRemoteModelImageAsynchronously, not to
	 * REQUEST_GET_IMAGE.
	 */
	private static final int REQUEST_GET_IMAGE_DEVICE_SCREEN = 24;
	private static final int REQUEST_GET_TRACKING_REF_IMAGE = 25;
	private static final int REQUEST_STATS_APPLICATION_RUN_TIME = 26;
	private static final int REQUEST_GET_MODEL_METADATA_FILE = 27;
	private static final int REQUEST_NOTIFICATION_SCRIPT = 28;

	// Error codes
	private static final int ERROR_INVALID_ANSWER = 0;
	@SuppressWarnings("unused")
	private static final int ERROR_INVALID_REQUEST = 1;
	@SuppressWarnings("unused")
	private static final int ERROR_NO_RESULT = 2;
	@SuppressWarnings("unused")
	private static final int ERROR_INTERNAL_ERROR = 3;
	/**
	 * 4 is the server's success status.
	 */
	static final int ANSWER_OK = 4;
	private static final int ERROR_IMAGE_NOT_ACCEPTABLE = 5;
	private static final int ERROR_UNAUTHORIZED = 6;

	// Image types
	enum VDARModelImageType{
		/**
		 * Chooses the requestType in fetchRemoteModelImageAsynchronously: THUMBNAIL sends
		 * REQUEST_GET_IMAGE_THUMBNAIL, NORMAL sends REQUEST_GET_IMAGE_DEVICE_SCREEN and TRACKING
		 * sends REQUEST_GET_TRACKING_REF_IMAGE.
		 */
		VDAR_IMAGE_THUMBNAIL, VDAR_IMAGE_NORMAL, VDAR_IMAGE_TRACKING
	}

	private static final String TAG = "VDARRemoteController";

	/**
	 * The download tasks
	 */
	private final ThreadPoolExecutor downloadTasks;

	/**
	 * The futures for all tasks
	 */
	final ConcurrentLinkedQueue<Future<?>> tasksFutures = new ConcurrentLinkedQueue<Future<?>>();

	/**
	 * The context insert tasks
	 */
	private final ThreadPoolExecutor insertTasks;

	/**
	 * Last sync folder
	 */
	String currentFolder = null;

	/**
	 * Download suspended flag
	 */
	boolean downloadSuspended = false;

	/**
	 * For synchronization:
	 * If the recognition has been enabled
	 */
	boolean recognitionEnabled = false;

	/** Use the test server ? **/
	private boolean useTestServer = false;

	/**
	 * Sets if the remote test server should be used.
	 * 
	 * @param useTestServer
	 *            If true, the remote test server will be used. If false, it
	 *            will not. Use this method with <code>true</code> at your own
	 *            risk.
	 */
	public void setUseRemoteTestServer(boolean useTestServer)
	{
		// Read each time an address is built, so the switch applies to requests issued after this
		// call; requests already started keep their address.
		this.useTestServer = useTestServer;
	}

	/**
	 * @return Returns true if the remote test server is used
	 */
	public boolean isUsingRemoteTestServer()
	{
		return useTestServer;
	}
	
	/**
	 * Receives the ID that addNewRemoteTask registered in taskPRC, so the task body can store its
	 * own percent under that key and mark it 100 when it finishes.
	 */
	private interface RunnableID {
		public void run(int taskID);
	};

	/**
	 * The next ID for a task
	 */
	AtomicInteger nextTaskID = new AtomicInteger(0);

	/**
	 * Synchronization observer
	 */
	private Observer syncObserver = null;

	/**
	 * Synchronization observer info
	 */
	ObserverUpdateInfo syncObsInfo = null;

	/**
	 * The progress map
	 */
	ConcurrentHashMap<Integer, Integer> taskPRC = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * Returns the current progress (from 0 to 100) of remote tasks.
	 * 
	 * @return The current progress
	 */
	public float getProgress()
	{
		// Not a pure read: updateProgress also posts notifications and, when every task is at 100,
		// clears taskPRC and syncObserver.
		return updateProgress();
	}

	/**
	 * Updates the progress. Returns the current progress. If the sync is
	 * completed, the workers are notified and reinit.
	 * 
	 * Returns the progress (btw 0 and 100)
	 */
	final float updateProgress()
	{
		// The overall percent is the mean of the task percents. For example, tasks at 50 and 100
		// give 150 / (2 * 100) = 0.75, which becomes 75 below.
		float currentPRC = 0.0f;
		for (Integer val : taskPRC.values())
		{
			currentPRC += val;
		}
		// With an empty map this divides 0 by 0 and gives NaN, but done is then true (0 == 0), so
		// prc is replaced by 1 and an empty map reports 100.
		float prc = (currentPRC / (taskPRC.size() * 100));
		// Completion needs every task at exactly 100. A context download stores at most 95 while
		// transferring and 90 once the file is in, so only the final put of 100 after insertion or
		// failure can complete it.
		final boolean done = (currentPRC == taskPRC.size() * 100);

		if (done) {
			prc = 1;
			// Finished IDs are dropped so the next sync averages only its own tasks; nextTaskID
			// keeps increasing, so IDs are never reused.
			taskPRC.clear();
		}
		prc *= 100;

		// Clamps the percent in case a stored task value lies outside 0 to 100, so listeners
		// always get a value in that range.
		if (prc > 100)
		{
			prc = 100;
		}
		else if (prc < 0)
		{
			prc = 0;
		}
		final float p = prc;

		/*
		 * Notify
		 */
		final boolean localRecognitionEnabled = recognitionEnabled;
		// syncObsInfo is updated in place and stays set after completion; only syncObserver is
		// cleared, which is what ends a sync.
		if (syncObsInfo != null)
		{
			syncObsInfo.progress = p;

			if (done)
			{
				// Done
				syncObsInfo.status = ObserverUpdateInfo.COMPLETED;
			}
		}
		final Observer syncObserverLocal = syncObserver;
		final ObserverUpdateInfo syncObsInfoLocal = syncObsInfo != null ? syncObsInfo.copy() : null;
		final String currentFolderLocal = currentFolder;
		// Clearing the observer is what lets syncRemoteContextsAsynchronouslyWithPriors accept a
		// new sync; the local copy taken above still receives this final COMPLETED update.
		if (done){
			syncObserver = null;
		}
		// Listeners and the sync observer are called on the UI thread. The percent, done flag,
		// recognition flag, folder, observer and a copy of its info are captured first, so a later
		// call (or a sync started once this one is done) cannot change what this notification reports.
		VDARSDKController.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Lock the listeners to avoid modifications during the loop
				synchronized (progressListeners)
				{
					for (VDARRemoteControllerListener l : progressListeners)
					{
						l.onSyncProgress(VDARRemoteController.this, p, localRecognitionEnabled, currentFolderLocal);
					}
				}
				// Null when no sync is running, for instance when a stand-alone
				// fetchRemoteModelAsynchronously call drives progress, so then only the listeners
				// are told.
				if (syncObserverLocal != null){
					syncObserverLocal.update(VDARRemoteController.this, syncObsInfoLocal);
				}
			}
		});
		// Returns the clamped percent at once; the notifications posted above may be delivered
		// later.
		return prc;
	}

	/**
	 * Registers the task at 0 percent before submitting it, so updateProgress counts it as pending
	 * even while it waits in the queue. With four pool threads at most four tasks run at once, and
	 * the rest wait in the unbounded queue. Each Future is kept in tasksFutures.
	 */
	private void addNewRemoteTask(final RunnableID r, final Object lockObject, final boolean[] done)
	{
		// getAndIncrement gives each task a distinct ID even when several threads add tasks at
		// once.
		final int currentID = nextTaskID.getAndIncrement();
		taskPRC.put(currentID, 0);
		tasksFutures.add(downloadTasks.submit(new Runnable() {
			@Override
			public void run() {
				// The task body signals done from its download callbacks, so the wait below holds
				// this pool thread until that callback runs. This is what keeps the number of
				// concurrent downloads at the pool size.
				r.run(currentID);
				// Wait until this task is completed
				synchronized (lockObject){
					try {
						// An interrupt is swallowed and simply ends the wait, which frees the
						// thread. The flag guards against a notify that came before the wait.
						while (!done[0])
							lockObject.wait();
					} catch (InterruptedException e) {}
				}
			}
		}));
	}
	
	/**
	 * Private initializer
	 */
	private VDARRemoteController()
	{
		// getInstance calls this, so the exception reaches its caller, instance stays null, and a
		// later call after the SDK starts can build the controller.
		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException("Unable to use remote controller before PixLive SDK is started.");
		}
		// Init thread pools
		downloadTasks = new ThreadPoolExecutor(4, 4, 5000,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		// Named threads make the download workers recognisable in thread dumps and logs.
		downloadTasks.setThreadFactory(new ThreadFactory() {
			/*
			 * (non-Javadoc)
			 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
			 */
			@Override
			public Thread newThread(Runnable r) {
				Thread t = Executors.defaultThreadFactory().newThread(r);
				t.setName("DownloadCtxThread");
				return t;
			}});
		// Lets even the core threads end after 5000 ms idle, so the pool holds no threads between
		// syncs and starts new ones on demand.
		downloadTasks.allowCoreThreadTimeOut(true);
		// A single worker means contexts are inserted strictly one at a time, in the order their
		// downloads finished.
		insertTasks = new ThreadPoolExecutor(1, 1, 5000, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
		insertTasks.setThreadFactory(new ThreadFactory() {
			/*
			 * (non-Javadoc)
			 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
			 */
			@Override
			public Thread newThread(Runnable r) {
				Thread t = Executors.defaultThreadFactory().newThread(r);
				t.setName("InsertCtxThread");
				return t;
			}});
		insertTasks.allowCoreThreadTimeOut(true);
	}

	/**
	 * Returns the remote API server
	 * 
	 * @param secureConnection
	 *            If true, we should use "https://" if possible
	 * 
	 * @return The remote API server
	 */
	String getRemoteAPIServer(boolean secureConnection)
	{
		String prefix = (secureConnection && !useTestServer ? "https://" : "http://");
		if (!VDARSDKController.getInstance().isLoaded())
		{
			return (useTestServer ? prefix + TEST_DEFAULT_REMOTE_API_SERVER
					: prefix + DEFAULT_REMOTE_API_SERVER);
		}
		return (useTestServer ? prefix + TEST_DEFAULT_REMOTE_API_SERVER
					: prefix + DEFAULT_REMOTE_API_SERVER);
	}

	// ---------------==================================================
	// Publics functions
	// ---------------==================================================

	/**
	 * Adds a progress listener to this class
	 * 
	 * @param listener
	 *            The new progress listener
	 */
	public void addProgressListener(VDARRemoteControllerListener listener)
	{
		synchronized (progressListeners)
		{
			// A listener added twice is kept once, so it receives each progress update only once.
			if (!progressListeners.contains(listener))
			{
				progressListeners.add(listener);
			}
		}
	}

	/**
	 * Removes a progress listener to this class
	 * 
	 * @param listener
	 *            The progress listener to remove
	 */
	public void removeProgressListener(VDARRemoteControllerListener listener)
	{
		synchronized (progressListeners)
		{
			progressListeners.remove(listener);
		}
	}

	/**
	 * Builds a default request with default parameters
	 * 
	 * @param parameters
	 *            The parameters (shouldn't be null)
	 * @param reqData
	 *            The request specific data
	 * @param includeLocalizationInfo
	 *            If true, the device location will be included in the request
	 *            if available
	 * @return The request body
	 */
	private HashMap<String, String> buildRequest(Map<String, Object> parameters,
			Map<String, Object> reqData, boolean includeLocalizationInfo)
	{
		// Check API key
		String apiKey = VDARSDKController.getInstance().getAPIKey();
		// Without an API key no body is built; callers pass the null on to createDownloader
		// unchanged.
		if (apiKey == null)
		{
			return null;
		}
		// A null reqData becomes an empty map so that userLang and the location entries can still
		// be added.
		if (reqData == null){
			reqData = new HashMap<String, Object>();
		}
		try
		{
			// The caller's parameters (classType, requestType, priors) are copied first; the
			// device and app fields put afterwards overwrite any parameter with the same key.
			JSONObject endMap = new JSONObject(parameters);
			// Add parameters
			endMap.put("clientID", "android/" + PlatformHelper.getDeviceUUID());
			endMap.put("osVersion", "android/" + Build.VERSION.CODENAME
					+ "/" + Build.VERSION.RELEASE);
			endMap.put("deviceType", "android/" + PlatformHelper.getDeviceModel());
			endMap.put("remoteAppID", "android/" + PlatformHelper.getAppID());
			endMap.put("remoteAppVersion", PlatformHelper.getAppVersion());
			endMap.put("sdkVersion", VDARSDKController.getSDKVersion());
			endMap.put("remoteAPIKey", apiKey);
			endMap.put("apiVersion", String.valueOf(API_VERSION));
			// A single entry with the empty key marks reqData as one bare value rather than an
			// object, and such a value gets no userLang. For example, the image fetch puts ("",
			// remoteID) and the server receives reqData as the remoteID string itself.
			if (reqData.size() != 1 || !reqData.entrySet().iterator().next().getKey().equals(""))
				reqData.put("userLang", PlatformHelper.getPhoneLanguage());
			if (includeLocalizationInfo)
			{
				// Add location
				PackageManager p = VDARSDKController.getAndroidActivity()
						.getPackageManager();
				// Either fine or coarse location permission is enough to attach the best current
				// location estimate.
				if (p.checkPermission(
						android.Manifest.permission.ACCESS_FINE_LOCATION,
						VDARSDKController.getAndroidActivity()
								.getPackageName()) == PackageManager.PERMISSION_GRANTED
						|| p.checkPermission(
								android.Manifest.permission.ACCESS_COARSE_LOCATION,
								VDARSDKController.getAndroidActivity()
										.getPackageName()) == PackageManager.PERMISSION_GRANTED)
				{
					// Permission granted
					Location loc = VDARSDKController.getInstance()
							.getLocalizationManager().getCurrentBestLocationEstimate();
					if (loc != null)
					{
						reqData.put("latitude", loc.getLatitude());
						reqData.put("longitude", loc.getLongitude());
						// precision is sent only when the fix reports an accuracy, so the server
						// may get coordinates without it.
						if (loc.hasAccuracy()){
							reqData.put("precision", loc.getAccuracy());
						}
					}
				}
			}
			// The same bare-value check is repeated after location entries may have been added. If
			// latitude and longitude were put into a single-entry map, it no longer has one entry
			// and is sent as an object.
			if (reqData.size() == 1 && reqData.entrySet().iterator().next().getKey().equals("")){
				endMap.put("reqData", reqData.entrySet().iterator().next().getValue());
			} else {
				endMap.put("reqData", new JSONObject(reqData));	
			}
			HashMap<String, String> req = new HashMap<String, String>();
			// The whole JSON document travels as the single form field "request".
			req.put("request", endMap.toString());
			return req;
		}
		catch (JSONException e)
		{
			// A JSONException is logged and makes the method return null, just as a missing API
			// key does.
			VDARSDKController.log(Log.ERROR, TAG,
					"Error while building the request:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
		}
		return null;
	}

	/**
	 * The shared instance
	 */
	private static volatile VDARRemoteController instance = null;



	/**
	 * Shared by every caller of parseDate; parseDate sets its time zone to GMT before each use.
	 */
	private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ", Locale.US);

	/**
	 * Used by sendRuntimeForApp. No time zone is set on it, so it formats in the device default
	 * zone, and the Z pattern appends the numeric offset from GMT.
	 */
	private static DateFormat formatter_iso = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

	/**
	 * Internal helper to parse the date
	 * 
	 * @param serverDate
	 * @return The date, in seconds since the epoch
	 * @throws ParseException 
	 */
	final long parseDate(String serverDate) throws ParseException {
		// Integer division drops the milliseconds, so for example a time of 1500 ms after the
		// epoch gives 1 second.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date;
		date = formatter.parse(serverDate);
		// Remove ms
		return date.getTime() / 1000;
	}

	/**
	 * @return The temporary file for the download
	 */
	private File createTempFile()
	{
		// Prefers the app's external files folder "remoteTemp"; getExternalFilesDir returns null
		// when shared storage is unavailable, and the internal cache is then used instead.
		File extCache = VDARSDKController.getAndroidActivity().getExternalFilesDir(
				"remoteTemp");
		if (extCache == null)
		{
			extCache = VDARSDKController.getAndroidActivity().getCacheDir();
		}
		if (!extCache.exists())
		{
			extCache.mkdirs();
		}
		/*
		 * Create the temporary file
		 */
		File output;
		try
		{
			// createTempFile picks a new unique name with prefix "fetchmodel" and suffix ".dat",
			// so parallel downloads never share a file. A null return is reported by
			// fetchRemoteModelAsynchronously as running out of space.
			output = File.createTempFile("fetchmodel", ".dat", extCache);
		}
		catch (IOException e)
		{
			VDARSDKController
					.log(Log.ERROR, TAG,
							"Error while creating temporary file for context download:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			output = null;
		}
		return output;
	}

	/**
	 * Synchronize remote contexts with priors (i.e. identify remote context based on prior and add the result in the CRM)
	 * 
	 * @param priors
	 *            The priors to send to the online recognition. If null, we only
	 *            consider the application prior.
	 * @param observer
	 *            The observer who will receive updates on the state of the
	 *            synchronization
	 *            
	 * @deprecated Use {@link #syncRemoteContextsAsynchronouslyWithPriors(ArrayList, Observer)}. This method is kept for backward compatibility
	 */
	@Deprecated
	public void sycnRemoteModelsAsynchronouslyWithPriors(ArrayList<VDARPrior>  priors, Observer observer){
		// Delegates unchanged; the boolean that says whether the sync started is discarded.
		syncRemoteContextsAsynchronouslyWithPriors(priors, observer);
	}

	/**
	 * Synchronize remote contexts with priors (i.e. identify remote context based on prior and add the result in the CRM)
	 * 
	 * @param priors
	 *            The priors to send to the online recognition. If null, we only
	 *            consider the application prior.
	 * @param observer
	 *            The observer who will receive updates on the state of the
	 *            synchronization
	 */
	public boolean syncRemoteContextsAsynchronouslyWithPriors(ArrayList<VDARPrior> priors,
			Observer observer)
	{
		// A non-null syncObserver means the previous sync has not yet reached completion in
		// updateProgress, so the call is refused and the caller's observer is never notified.
		if (syncObserver != null)
		{
			// Another sync is already in progress
			return false;
		}

		HashMap<String, Object> reqParameters = new HashMap<String, Object>();

		reqParameters.put("classType", "QueryRequest");

		ArrayList<VDARPrior> reqPriors_obj = new ArrayList<VDARPrior>();
		JSONArray reqPriors = new JSONArray();
		boolean hasApplicationPrior = false;
		// The caller's priors are serialised first; an application prior is appended only when
		// none is present, so the request carries one in every case. With null priors it carries
		// only the application prior.
		if (priors != null)
		{
			reqPriors_obj.addAll(priors);
			for (VDARPrior p : priors)
			{
				reqPriors.put(new JSONObject(p.getPriorData()));
				if (p instanceof VDARApplicationPrior)
				{
					hasApplicationPrior = true;
				}
			}
		}
		if (!hasApplicationPrior)
		{
			reqPriors_obj.add(new VDARApplicationPrior());
			reqPriors.put(new JSONObject(new VDARApplicationPrior()
					.getPriorData()));
		}

		reqParameters.put("priors", reqPriors);
		

		// The sync request includes the device location when permission allows.
		HashMap<String, String> reqString = this.buildRequest(reqParameters, null, true);

		URL url;
		try
		{
			// On a malformed address the observer is told synchronously on the caller's thread and
			// false is returned. The sensors have not been stopped yet at that point, so there is
			// nothing to restore.
			url = new URL(this.getRemoteAPIServer(true));
		}
		catch (MalformedURLException e1)
		{
			VDARSDKController
					.log(Log.ERROR, TAG,
							"Error while syncing remote contexts due to bad remote API server URL:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e1));
			ObserverUpdateInfo obsInfo = new ObserverUpdateInfo();
			obsInfo.status = ObserverUpdateInfo.COMPLETED;
			obsInfo.error = "Error while fetching remote context due to bad remote API server URL.";
			observer.update(this, obsInfo);
			syncObserver = null;
			return false;
		}

		/*
		 * Stop proximity and vision sensor.
		 */
		AbstractSensorController proximityController = SensorController.getInstance()
				.getControllerForSensorType(Sensor.SensorType.PROXIMITY);
		if (proximityController != null)
		{
			// Each sensor is blocked from restarting before it is stopped, so nothing can start it
			// again during the sync. Both controllers are passed to VDARSyncAnswerObserver
			// together with the sync task ID.
			proximityController.setBlockStarting(true);
			proximityController.stopProcessing();
		}
		AbstractSensorController visionController = SensorController.getInstance()
				.getControllerForSensorType(Sensor.SensorType.VISION);
		if (visionController != null)
		{
			visionController.setBlockStarting(true);
			visionController.stopProcessing();
		}

		/*
		 * Register the sync task in the progress map
		 */
		int syncTask = nextTaskID.getAndIncrement();

		// The sync task starts at 1 percent rather than 0 or 100, so done stays false until the
		// answer handling marks it 100. For example, with only this task registered, listeners
		// first see 1.
		taskPRC.put(syncTask, 1);
		// A fresh info per sync, so values from an earlier sync never reach the new observer.
		syncObsInfo = new ObserverUpdateInfo();
		
		syncObsInfo.progress = 0;
		syncObsInfo.status = ObserverUpdateInfo.IN_PROGRESS;
		// The observer is set once its task and info are in place: progress that another task
		// reports meanwhile must not reach it with no info, or the previous sync's.
		syncObserver = observer;
		// This first call posts the starting progress to listeners and to the new observer.
		updateProgress();
		// VDARSyncContextObserver reads this value as owner.startSyncTime to measure how long the
		// sync has been running.
		final Long startSyncTime = System.currentTimeMillis();
		VDARDownload.createDownloader(url, reqString, true, null,
				new VDARSyncAnswerObserver(this, startSyncTime, proximityController, visionController,
						syncTask));
		// True only says the request was issued; the outcome reaches the observer through
		// updateProgress and the answer observer.
		return true;
	}
	
	/**
	 * Fetches a model image
	 * 
	 * @param remoteID The model remote ID
	 * @param observer The observer to be notified
	 * @param type The type of the image (thumbnail, normal, tracking)
	 */
	void fetchRemoteModelImageAsynchronously(final String remoteID,
			VDARModelImageType type,
			final Observer observer)
	{
		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException(
					"The VDARSDKController should be started before using VDARRemoteController");
		}

		HashMap<String, Object> reqParameters = new HashMap<String, Object>();
		HashMap<String, Object> reqData = new HashMap<String, Object>();
		// The empty key sends remoteID as the bare reqData value (see buildRequest).
		reqData.put("", remoteID);

		reqParameters.put("classType", "ManageRequest");
		switch(type){
		case VDAR_IMAGE_NORMAL:
			reqParameters.put("requestType",
					String.valueOf(REQUEST_GET_IMAGE_DEVICE_SCREEN));
			break;
		case VDAR_IMAGE_THUMBNAIL:
			reqParameters.put("requestType",
					String.valueOf(REQUEST_GET_IMAGE_THUMBNAIL));
			break;
		case VDAR_IMAGE_TRACKING:
			reqParameters.put("requestType",
					String.valueOf(REQUEST_GET_TRACKING_REF_IMAGE));
			break;
		}

		// No location here, which keeps reqData a single-entry map and so a bare value.
		HashMap<String, String> reqString = buildRequest(reqParameters, reqData, false);
		final ObserverUpdateInfo obsInfo = new ObserverUpdateInfo();
		obsInfo.status = ObserverUpdateInfo.IN_PROGRESS;
		try
		{
			VDARDownload.createDownloader(new URL(getRemoteAPIServer(true)),
					reqString, true, null, new Observer()
					{

						@Override
						public void update(Observable observable, Object data)
						{
							VDARDownload d = (VDARDownload) observable;

							if (d.getStatus() == VDARDownload.COMPLETE)
							{
								// The image is kept in memory as the raw response bytes and handed
								// over as the result.
								byte[] b = d.getContent();
								obsInfo.status = ObserverUpdateInfo.COMPLETED;
								obsInfo.result = b;
								observer.update(VDARRemoteController.this, obsInfo);
								return;
							}
							else if (d.getStatus() == VDARDownload.DOWNLOADING)
							{
								if (observer != null)
								{
									// Progress is passed through from the downloader unscaled and
									// is not recorded in taskPRC, so image fetches never affect
									// the sync progress.
									obsInfo.progress = d.getProgress();
									observer.update(VDARRemoteController.this, obsInfo);
								}
							}
							else if ((d.getStatus() == VDARDownload.CANCELLED || d
									.getStatus() == VDARDownload.ERROR))
							{
								if (observer != null)
								{
									obsInfo.status = ObserverUpdateInfo.COMPLETED;
									obsInfo.error = "Unable to download the context thumbnail: "
											+ d.getErrorMessage();
									observer.update(VDARRemoteController.this, obsInfo);
									return;
								}
							}
						}
					});
		}
		catch (MalformedURLException e)
		{
			VDARSDKController
					.log(Log.ERROR, TAG,
							"Error while fetching remote context due to bad remote API server URL:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			obsInfo.status = ObserverUpdateInfo.COMPLETED;
			obsInfo.error = "Error while fetching remote context due to bad remote API server URL.";
			// Reported synchronously on the caller's thread before the method returns.
			observer.update(this, obsInfo);
			return;
		}

	}

	/**
	 * Downloads a file from the server.
	 * 
	 * @param remoteID
	 * @param filename
	 * @param outputFile
	 * @param observer
	 */
	void fetchModelFileAsynchronously(final String remoteID,
			final String filename, final File outputFile,
			final Observer observer)
	{
		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException(
					"The VDARSDKController should be started before using VDARRemoteController");
		}

		HashMap<String, Object> reqParameters = new HashMap<String, Object>();
		HashMap<String, Object> reqData = new HashMap<String, Object>();
		// Unlike the image fetch, two keys are sent, so reqData goes out as a JSON object.
		reqData.put("remoteID", remoteID);
		reqData.put("filename", filename);

		reqParameters.put("classType", "ManageRequest");
		reqParameters.put("requestType",
				String.valueOf(REQUEST_GET_MODEL_METADATA_FILE));

		HashMap<String, String> reqString = buildRequest(reqParameters, reqData, false);
		final ObserverUpdateInfo obsInfo = new ObserverUpdateInfo();
		obsInfo.status = ObserverUpdateInfo.IN_PROGRESS;
		try
		{
			// The response is written to outputFile by the downloader, so the completed update
			// carries no result and the caller reads the file itself.
			VDARDownload.createDownloader(new URL(getRemoteAPIServer(true)),
					reqString, true, outputFile, new Observer()
					{

						@Override
						public void update(Observable observable, Object data)
						{
							VDARDownload d = (VDARDownload) observable;

							if (d.getStatus() == VDARDownload.COMPLETE)
							{			
								if (observer != null){
									obsInfo.status = ObserverUpdateInfo.COMPLETED;
									obsInfo.result = null;
									obsInfo.error = d.getErrorMessage();
									observer.update(VDARRemoteController.this, obsInfo);
									return;
								}
							}
							else if (d.getStatus() == VDARDownload.DOWNLOADING)
							{
								if (observer != null)
								{
									obsInfo.progress = d.getProgress();
									observer.update(VDARRemoteController.this, obsInfo);
								}
							}
							else if ((d.getStatus() == VDARDownload.CANCELLED || d
									.getStatus() == VDARDownload.ERROR))
							{
								if (observer != null)
								{
									obsInfo.status = ObserverUpdateInfo.COMPLETED;
									obsInfo.error = "Unable to download the context thumbnail: "
											+ d.getErrorMessage();
									observer.update(VDARRemoteController.this, obsInfo);
									return;
								}
							}
						}
					});
		}
		catch (MalformedURLException e)
		{
			VDARSDKController
					.log(Log.ERROR, TAG,
							"Error while fetching remote context due to bad remote API server URL:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			obsInfo.status = ObserverUpdateInfo.COMPLETED;
			obsInfo.error = "Error while fetching remote context due to bad remote API server URL.";
			observer.update(this, obsInfo);
			return;
		}

	}

	/**
	 * Fetches a remote context asynchronously. This method is remote.
	 * 
	 * @param remoteID
	 *            The remote ID of the model to download
	 * @param observer
	 *            The observer to send the info to. It will be notified once in
	 *            a while.
	 */
	public void fetchRemoteModelAsynchronously(final String remoteID,
			final Observer observer)
	{
		// Public entry point; always uses the false variant.
		fetchRemoteModelAsynchronously(remoteID, observer, false);
	}
	
	/**
	 * Fetches a remote context asynchronously. This method is remote.
	 * 
	 * @param remoteID
	 *            The remote ID of the model to download
	 * @param observer
	 *            The observer to send the info to. It will be notified once in
	 *            a while.
	 * @param deferIndexComputations
	 *            Not used by this implementation.
	 */
	final void fetchRemoteModelAsynchronously(final String remoteID,
			final Observer observer, final boolean deferIndexComputations)
	{
		
		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException(
					"The VDARSDKController should be started before using VDARRemoteController");
		}
		
		// lockObject and done are shared by the pool thread's wait in addNewRemoteTask and the
		// download callbacks below; a one-element array lets the anonymous classes set the flag.
		final Object lockObject = new Object();
		final boolean[] done = new boolean[1];
		
		RunnableID r = new RunnableID() {
			@Override
			public void run(final int taskID) {
				// Check suspended
				synchronized (VDARRemoteController.this){
					// Waits on the controller's own monitor, so resuming needs both
					// downloadSuspended cleared and a notify on this controller. An interrupt only
					// leads to rechecking the flag.
					while (downloadSuspended){
						try {
							VDARRemoteController.this.wait();
						} catch (InterruptedException e) {}
					}
				}
				
				VDARSDKController.log(Log.INFO, TAG, "Starting to download context " + remoteID + "...");

				HashMap<String, Object> reqParameters = new HashMap<String, Object>();
				HashMap<String, Object> reqData = new HashMap<String, Object>();
				reqData.put("id", remoteID);

				reqParameters.put("classType", "ManageRequest");
				reqParameters.put("requestType", String.valueOf(REQUEST_GET_MODEL_PACKAGE));

				// The context request includes location when permission allows.
				HashMap<String, String> reqString = buildRequest(reqParameters, reqData, true);
				final ObserverUpdateInfo obsInfo = new ObserverUpdateInfo();
				obsInfo.status = ObserverUpdateInfo.IN_PROGRESS;
				File output = createTempFile();
				if (output == null) {
					if (observer != null) {
						obsInfo.status = ObserverUpdateInfo.COMPLETED;
						obsInfo.error = "Unable to create temporary file for context download. It seems that the device is running out of space.";
						observer.update(VDARRemoteController.this,
								obsInfo);
					}
					// Early failures mark the task 100 and set done without a notify. The pool
					// thread has not started waiting yet, because r.run has not returned, and its
					// loop checks done before waiting, so the flag alone releases it.
					taskPRC.put(taskID, 100);
					updateProgress();
					done[0] = true;
					return;
				}
				final File output_f = output;
				URL url;
				try {
					url = new URL(getRemoteAPIServer(true));
				} catch (MalformedURLException e1) {
					VDARSDKController
							.log(Log.ERROR, TAG,
									"Error while fetching remote context due to bad remote API server URL:");
					VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e1));
					obsInfo.status = ObserverUpdateInfo.COMPLETED;
					obsInfo.error = "Error while fetching remote context due to bad remote API server URL.";
					observer.update(VDARRemoteController.this, obsInfo);
					taskPRC.put(taskID, 100);
					updateProgress();
					done[0] = true;
					return;
				}
				VDARDownload.createDownloader(url, reqString, true, output,
						new Observer() {

							@Override
							public void update(Observable observable, Object data) {
								VDARDownload d = (VDARDownload) observable;

								// Progress runs in three stages. The transfer maps 0 to 100 onto 0
								// to 90 for the observer and 0 to 95 in taskPRC, the finished
								// download stores 90, and insertion stores 100. The stored value
								// can therefore drop from up to 95 to 90 here.
								if (d.getStatus() == VDARDownload.COMPLETE) {
									
									// Finish
									obsInfo.progress = 90;
									taskPRC.put(taskID, 90);
									updateProgress();
									
									VDARSDKController.log(Log.INFO, TAG, "Context " + remoteID + " downloaded. Inserting...");
									if (observer != null)
									{
										observer.update(
												VDARRemoteController.this,
												obsInfo);
									}
									
									@SuppressWarnings("rawtypes")
									Future f = insertTasks.submit(new Runnable() {
												@Override
												public void run() {
													try {
														// This lock and flag belong to the insertion only
														// and hide the outer lockObject inside this
														// runnable.
														final Object lockObject = new Object();
													final boolean[] inserted = new boolean[1];
														// addContext receives a completion runnable. When it
														// returns true, that runnable later deletes the
														// file, reports COMPLETED with remoteID in
														// fetchedContexts, stores 100 and wakes this insert
														// thread.
														boolean added = ContextController
																.getInstance().addContext(
																		output_f.getAbsolutePath(),
																		remoteID,
																		new Runnable() {
																			@Override
																			public void run() {
																				// The temporary file is removed only once the
																				// context is inserted, since insertion reads it from
																				// this path.
																				output_f.delete();
																				VDARSDKController.log(Log.INFO, TAG, "Context " + remoteID + " downloaded and inserted.");
																				obsInfo.progress = 100;
																				if (observer != null) {
																					obsInfo.status = ObserverUpdateInfo.COMPLETED;
																					// VDARSyncContextObserver takes the first entry of
																					// this list as the fetched context ID.
																					obsInfo.fetchedContexts.add(remoteID);
																					observer.update(
																							VDARRemoteController.this, obsInfo);
																				}
																				taskPRC.put(taskID, 100);
																				updateProgress();
																				// Proceed with the next model
																				synchronized(lockObject){
																					// Continue
																					inserted[0] = true;
																					lockObject.notify();
																				}
																			}
																		});
														// A false return reports failure with an emptied
														// fetchedContexts list and ends the task: no completion
														// runnable will notify the lock.
														if (!added) {
															output_f.delete();
															VDARSDKController.log(Log.ERROR, TAG, "Error while inserting context " + remoteID);
															obsInfo.progress = 100;
															if (observer != null) {
																obsInfo.status = ObserverUpdateInfo.COMPLETED;
																obsInfo.fetchedContexts
																		.clear();
																obsInfo.error = "Unable to insert the downloaded context.";
																observer.update(
																		VDARRemoteController.this,
																		obsInfo);
															}
															taskPRC.put(taskID, 100);
															updateProgress();
															return;
														}
														
														// Wait
														synchronized(lockObject){
															try {
																while (!inserted[0])
																	lockObject.wait();
															} catch (InterruptedException e) {}
														}
													} catch (RuntimeException e){
														
														// An exception from addContext gets the same cleanup
														// as a false return: the file is deleted, the
														// observer is told, and the task is marked 100 so
														// the sync can still complete.
														output_f.delete();
														if (observer != null) {
															obsInfo.status = ObserverUpdateInfo.COMPLETED;
															obsInfo.error = "Unable to insert the downloaded context: " + e.getMessage();
															observer.update(
																	VDARRemoteController.this,
																	obsInfo);
														}
														taskPRC.put(taskID, 100);
														updateProgress();
													}
												}
											});
									// The insertion's Future is kept with the download Futures in
									// tasksFutures.
									tasksFutures.add(f);
									
									// Releases the download pool thread as soon as insertion is
									// queued, so the next queued download can start.
									synchronized (lockObject) {
										done[0] = true;
										lockObject.notify();
									}

								} else if (d.getStatus() == VDARDownload.DOWNLOADING) {
									float progress = d.getProgress();
									// For example, a transfer at 50 gives the observer 50 / 100 *
									// 90 = 45 and stores (int)(50 * 0.95) = 47 in taskPRC; at 100
									// the stored value is 95, still short of the 100 completion
									// needs.
									obsInfo.progress = progress / 100 * 90;
									if (observer != null) {
										observer.update(
												VDARRemoteController.this,
												obsInfo);
									}
									taskPRC.put(taskID, (int)(progress * 0.95));
									updateProgress();

								} else if ((d.getStatus() == VDARDownload.CANCELLED || d
										.getStatus() == VDARDownload.ERROR)) {
									// The partial file is discarded; the task then counts as 100
									// so a failed download does not hold the sync open.
									output_f.delete();
									if (observer != null) {
										obsInfo.status = ObserverUpdateInfo.COMPLETED;
										obsInfo.error = "Unable to download the context: "
												+ d.getErrorMessage();
										if (observer != null) {
											observer.update(
													VDARRemoteController.this,
													obsInfo);
										}
									}
									taskPRC.put(taskID, 100);
									updateProgress();
									
									synchronized (lockObject) {
										done[0] = true;
										lockObject.notify();
									}
									
									return;
								}
							}
						});
			}
		};
		
		addNewRemoteTask(r, lockObject, done);
		
	}

	/**
	 * Posts a device report with location when allowed. obs may be null; on success it gets the
	 * answer's data field as a String result. DOWNLOADING updates are ignored, so obs sees only
	 * the final outcome.
	 */
	void sendDeviceReport(String report, final Observer obs)
	{

		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException(
					"The VDARSDKController should be started before using VDARRemoteController");
		}

		HashMap<String, Object> reqParameters = new HashMap<String, Object>();
		HashMap<String, Object> reqData = new HashMap<String, Object>();
		reqData.put("report", report);

		reqParameters.put("classType", "ManageRequest");
		reqParameters.put("requestType",
				String.valueOf(REQUEST_DEVICE_INFO_REPORT));

		HashMap<String, String> reqString = buildRequest(reqParameters, reqData, true);

		URL url;
		try
		{
			// A malformed address is only logged in the catch below, and obs is not notified in
			// that case.
			final ObserverUpdateInfo obsInfo = new ObserverUpdateInfo();
			url = new URL(this.getRemoteAPIServer(true));
			VDARDownload.createDownloader(url, reqString, true, null,
					new Observer()
					{
						@Override
						public void update(Observable observable, Object data)
						{
							VDARDownload d = (VDARDownload) observable;

							if (d.getStatus() == VDARDownload.COMPLETE)
							{
								String strJSON = d.getContentAsString();
								JSONObject dictAnswer = null;
								// -1 stays as the status if the field cannot be read, but that
								// path returns before the status is compared.
								int status = -1;

								try
								{
									dictAnswer = new JSONObject(strJSON);
								}
								catch (JSONException e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Error while sending device report due to a bad answer of the server: ");
									Log.d(TAG, strJSON);
									VDARSDKController.log(Log.ERROR, TAG, Log
											.getStackTraceString(e));
									if (obs != null)
									{
										obsInfo.status = ObserverUpdateInfo.COMPLETED;
										obsInfo.error = "Server bad answer";
										obs.update(VDARRemoteController.this, obsInfo);
									}
									return;
								}

								try
								{
									// A missing or non-numeric status is treated like unparsable
									// JSON: logged, and reported as "Server bad answer".
									status = dictAnswer.getInt("status");
								}
								catch (Exception e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Error while sending device report due to a bad answer of the server: ");
									Log.d(TAG, strJSON);
									VDARSDKController.log(Log.ERROR, TAG, Log
											.getStackTraceString(e));
									if (obs != null)
									{
										obsInfo.status = ObserverUpdateInfo.COMPLETED;
										obsInfo.error = "Server bad answer";
										obs.update(VDARRemoteController.this, obsInfo);
									}
									return;
								}

								// A non-OK status passes the server's error field on as the error;
								// if that field is missing, JSONException leads to the generic
								// "Server bad answer".
								if (status != ANSWER_OK)
								{
									try
									{
										VDARSDKController
												.log(Log.ERROR,
														TAG,
														"Error while sending device report due to a bad answer of the server: The server returned "
																+ status
																+ ", "
																+ dictAnswer
																		.get("error"));
										if (obs != null)
										{
											obsInfo.status = ObserverUpdateInfo.COMPLETED;
											obsInfo.error = (String) dictAnswer
													.get("error");
											obs.update(VDARRemoteController.this, obsInfo);
										}
									}
									catch (JSONException e)
									{
										// An answer without an error field
										if (obs != null)
										{
											obsInfo.status = ObserverUpdateInfo.COMPLETED;
											obsInfo.error = "Server bad answer";
											obs.update(VDARRemoteController.this, obsInfo);
										}
									}
								}
								else
								{
									if (obs != null)
									{
										obsInfo.status = ObserverUpdateInfo.COMPLETED;
										obsInfo.error = null;
										try
										{
											// A missing data field leaves result null while the
											// report still counts as a success with no error.
											obsInfo.result = dictAnswer.get(
													"data").toString();
										}
										catch (JSONException e)
										{
										}
										obs.update(VDARRemoteController.this, obsInfo);
									}
								}
							}
							else if ((d.getStatus() == VDARDownload.CANCELLED || d
									.getStatus() == VDARDownload.ERROR))
							{
								VDARSDKController.log(Log.ERROR, TAG,
										"Unable to send device report: "
												+ d.getErrorMessage());
								if (obs != null)
								{
									obsInfo.status = ObserverUpdateInfo.COMPLETED;
									obsInfo.error = d.getErrorMessage();
									obs.update(VDARRemoteController.this, obsInfo);
								}
							}
						}
					});
		}
		catch (MalformedURLException e)
		{
			VDARSDKController.log(Log.ERROR, TAG,
					"Error while sending device report due to bad remote API server URL:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Loads the notification script asynchronously
	 * 
	 * @param notifID
	 *            The notification script
	 * @param observer
	 *            The observer who will receive updates when the notification
	 *            script is fetched
	 */
	void fetchNotificationScriptAsynchronously(String notifID,
			final Observer observer)
	{
		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException(
					"The VDARSDKController should be started before using VDARRemoteController");
		}

		HashMap<String, Object> reqParameters = new HashMap<String, Object>();

		reqParameters.put("classType", "ManageRequest");
		reqParameters.put("requestType",
				String.valueOf(REQUEST_NOTIFICATION_SCRIPT));

		HashMap<String, Object> reqData = new HashMap<String, Object>();
		// The notification ID is sent under "notification", and the request includes location when
		// allowed.
		reqData.put("notification", notifID);
		HashMap<String, String> reqString = buildRequest(reqParameters, reqData, true);

		final ObserverUpdateInfo obsInfo = new ObserverUpdateInfo();
		try
		{
			VDARDownload.createDownloader(new URL(getRemoteAPIServer(true)),
					reqString, true, null, new Observer()
					{

						@Override
						public void update(Observable observable, Object data)
						{
							VDARDownload d = (VDARDownload) observable;

							if (d.getStatus() == VDARDownload.COMPLETE)
							{
								try
								{
									JSONObject o = new JSONObject(
											d.getContentAsString());
									// A missing status leaves answerCode at 0, which is
									// ERROR_INVALID_ANSWER and therefore differs from ANSWER_OK,
									// so such an answer goes to the error branch.
									int answerCode = 0;
									String script = null;

									try
									{
										answerCode = o.getInt("status");
									}
									catch (Exception e)
									{
									}

									try
									{
										// A missing data field, or one that is not a String,
										// leaves script null; a failed cast is caught here as
										// well. An OK answer can therefore complete with a null
										// result.
										script = (String) o.get("data");
									}
									catch (Exception e)
									{
									}
									
									// Only ANSWER_OK delivers the script; every other code is
									// reported as an error that includes the number.
									if (answerCode == ANSWER_OK)
									{

										obsInfo.status = ObserverUpdateInfo.COMPLETED;
										obsInfo.result = script;
										observer.update(VDARRemoteController.this, obsInfo);

									}
									else
									{

										VDARSDKController
												.log(Log.ERROR,
														TAG,
														"Error from the server while fetching the notification script: "
																+ answerCode);
										VDARSDKController.log(Log.VERBOSE,
												TAG,
												"Answer: " + d.getContent());
										obsInfo.status = ObserverUpdateInfo.COMPLETED;
										obsInfo.error = "Error from the server while fetching notification script: "
												+ answerCode;
										if (observer != null)
										{
											observer.update(
													VDARRemoteController.this,
													obsInfo);
										}
									}
									return;
								}
								catch (JSONException e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Bad server answer from server for notification script fetching (not JSON compliant):");
									VDARSDKController.log(Log.ERROR, TAG,
											Log.getStackTraceString(e));
									Log.d(TAG, d.getContentAsString());
									obsInfo.error = "Bad server answer from server for notification script fetching";
									obsInfo.status = ObserverUpdateInfo.COMPLETED;
									if (observer != null)
									{
										observer.update(
												VDARRemoteController.this,
												obsInfo);
									}
									return;
								}
							}
							else if (d.getStatus() == VDARDownload.CANCELLED
									|| d.getStatus() == VDARDownload.ERROR)
							{
								if (observer != null)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Unable to get notification script: "
															+ d
																	.getErrorMessage());
									obsInfo.error = "Unable to fetch notification script: "
											+ d.getErrorMessage();
									obsInfo.status = ObserverUpdateInfo.COMPLETED;
									if (observer != null)
									{
										observer.update(
												VDARRemoteController.this,
												obsInfo);
									}
									return;
								}
							}
						}
					});
		}
		catch (MalformedURLException e)
		{
			VDARSDKController
					.log(Log.ERROR, TAG,
							"Error while fetching notification script due to bad remote API server URL:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			obsInfo.status = ObserverUpdateInfo.COMPLETED;
			obsInfo.error = "Error while fetching notification script due to bad remote API server URL.";
			if (observer != null)
			{
				observer.update(this, obsInfo);
			}
			return;
		}
	}

	/**
	 * Sends a detection hit
	 * 
	 * @param remoteID
	 *            The hit model remote ID
	 */
	void sendDetectionHitForModel(final String remoteID)
	{
		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException(
					"The VDARSDKController should be started before using VDARRemoteController");
		}

		HashMap<String, Object> reqParameters = new HashMap<String, Object>();
		HashMap<String, Object> reqData = new HashMap<String, Object>();
		// Fire-and-forget statistic: the outcome is only logged and no caller is notified.
		reqData.put("publicID", remoteID);

		reqParameters.put("classType", "ManageRequest");
		reqParameters.put("requestType",
				String.valueOf(REQUEST_STATS_MODEL_DETECTED));

		HashMap<String, String> reqString = buildRequest(reqParameters, reqData, true);

		try
		{
			VDARDownload.createDownloader(new URL(getRemoteAPIServer(true)),
					reqString, true, null, new Observer()
					{
						@Override
						public void update(Observable observable, Object data)
						{
							VDARDownload d = (VDARDownload) observable;

							if (d.getStatus() == VDARDownload.COMPLETE)
							{
								String strJSON = d.getContentAsString();
								JSONObject dictAnswer = null;
								int status = -1;

								try
								{
									dictAnswer = new JSONObject(strJSON);
								}
								catch (JSONException e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Error while sending hit due to a bad answer of the server: ");
									Log.d(TAG, strJSON);
									VDARSDKController.log(Log.ERROR, TAG, Log
											.getStackTraceString(e));
									return;
								}

								try
								{
									status = dictAnswer.getInt("status");
								}
								catch (Exception e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Error while sending hit due to a bad answer of the server: ");
									Log.d(TAG, strJSON);
									VDARSDKController.log(Log.ERROR, TAG, Log
											.getStackTraceString(e));
									return;
								}

								if (status != ANSWER_OK)
								{
									try
									{
										VDARSDKController
												.log(Log.ERROR,
														TAG,
														"Error while sending hit due to a bad answer of the server: The server returned "
																+ status
																+ ", "
																+ dictAnswer
																		.get("error"));
									}
									catch (JSONException e)
									{

									}
								}
							}
							else if ((d.getStatus() == VDARDownload.CANCELLED || d
									.getStatus() == VDARDownload.ERROR))
							{
								VDARSDKController.log(Log.ERROR, TAG,
										"Unable to send context detection hit: "
												+ d.getErrorMessage());
							}
						}
					});
		}
		catch (MalformedURLException e)
		{
			VDARSDKController
					.log(Log.ERROR, TAG,
							"Error while sending context hit due to bad remote API server URL:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Sends a detection hit for a QRCode
	 * 
	 * @param url
	 *            The detected QRCode URL
	 */
	void sendDetectionHitForQRCode(final String url)
	{
		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException(
					"The VDARSDKController should be started before using VDARRemoteController");
		}

		// A null URL is dropped silently, before any request is built.
		if (url == null)
		{
			return;
		}

		HashMap<String, Object> reqParameters = new HashMap<String, Object>();
		HashMap<String, Object> reqData = new HashMap<String, Object>();
		reqData.put("url", url);

		reqParameters.put("classType", "ManageRequest");
		reqParameters.put("requestType",
				String.valueOf(REQUEST_STATS_QRCODE_DETECTED));

		HashMap<String, String> reqString = buildRequest(reqParameters, reqData, true);

		try
		{
			VDARDownload.createDownloader(new URL(getRemoteAPIServer(true)),
					reqString, true, null, new Observer()
					{
						@Override
						public void update(Observable observable, Object data)
						{
							VDARDownload d = (VDARDownload) observable;

							if (d.getStatus() == VDARDownload.COMPLETE)
							{
								String strJSON = d.getContentAsString();
								JSONObject dictAnswer = null;
								int status = -1;

								try
								{
									dictAnswer = new JSONObject(strJSON);
								}
								catch (JSONException e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Error while sending QRCode hit due to a bad answer of the server: ");
									Log.d(TAG, strJSON);
									VDARSDKController.log(Log.ERROR, TAG, Log
											.getStackTraceString(e));
									return;
								}

								try
								{
									status = dictAnswer.getInt("status");
								}
								catch (Exception e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Error while sending QRCode hit due to a bad answer of the server: ");
									Log.d(TAG, strJSON);
									VDARSDKController.log(Log.ERROR, TAG, Log
											.getStackTraceString(e));
									return;
								}

								if (status != ANSWER_OK)
								{
									try
									{
										VDARSDKController
												.log(Log.ERROR,
														TAG,
														"Error while sending QRCode hit due to a bad answer of the server: The server returned "
																+ status
																+ ", "
																+ dictAnswer
																		.get("error"));
									}
									catch (JSONException e)
									{

									}
								}
							}
							else if ((d.getStatus() == VDARDownload.CANCELLED || d
									.getStatus() == VDARDownload.ERROR))
							{
								VDARSDKController.log(Log.ERROR, TAG,
										"Unable to send QRCode detection hit: "
												+ d.getErrorMessage());
							}
						}
					});
		}
		catch (MalformedURLException e)
		{
			VDARSDKController
					.log(Log.ERROR, TAG,
							"Error while sending QRCode hit due to bad remote API server URL:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
		}
	}

	void sendDeviceNotificationRegistrationID(final String regID,
			final Observer obs)
	{
		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException(
					"The VDARSDKController should be started before using VDARRemoteController");
		}

		// A null ID is sent as an empty token rather than skipping the request.
		final String regID_f = regID == null ? "" : regID;

		HashMap<String, Object> reqParameters = new HashMap<String, Object>();
		HashMap<String, Object> reqData = new HashMap<String, Object>();
		reqData.put("token", regID_f);

		reqParameters.put("classType", "ManageRequest");
		reqParameters.put("requestType",
				String.valueOf(REQUEST_REGISTER_REMOTE_NOTIFICATION));

		HashMap<String, String> reqString = buildRequest(reqParameters, reqData, true);

		final ObserverUpdateInfo obsInfo = new ObserverUpdateInfo();
		try
		{
			VDARDownload.createDownloader(new URL(getRemoteAPIServer(true)),
					reqString, true, null, new Observer()
					{
						@Override
						public void update(Observable observable, Object data)
						{
							VDARDownload d = (VDARDownload) observable;

							if (d.getStatus() == VDARDownload.COMPLETE)
							{
								String strJSON = d.getContentAsString();
								JSONObject dictAnswer = null;
								int status = -1;

								try
								{
									dictAnswer = new JSONObject(strJSON);
								}
								catch (JSONException e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Error while registering device notification due to a bad answer of the server: ");
									Log.d(TAG, strJSON);
									VDARSDKController.log(Log.ERROR, TAG, Log
											.getStackTraceString(e));
									if (obs != null)
									{
										obsInfo.error = "Error while registering device notification due to a bad answer of the server: "
												+ strJSON;
										// Every completion path sets progress to 100, result to
										// null and status COMPLETED, so obs can always treat an
										// error of null as success.
										obsInfo.progress = 100;
										obsInfo.result = null;
										obsInfo.status = ObserverUpdateInfo.COMPLETED;
										obs.update(VDARRemoteController.this, obsInfo);
									}
									return;
								}

								try
								{
									status = dictAnswer.getInt("status");
								}
								catch (Exception e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Error while registering device notification due to a bad answer of the server: ");
									Log.d(TAG, strJSON);
									VDARSDKController.log(Log.ERROR, TAG, Log
											.getStackTraceString(e));

									if (obs != null)
									{
										obsInfo.error = "Error while registering device notification due to a bad answer of the server: "
												+ strJSON;
										obsInfo.progress = 100;
										obsInfo.result = null;
										obsInfo.status = ObserverUpdateInfo.COMPLETED;
										obs.update(VDARRemoteController.this, obsInfo);
									}
									return;
								}

								if (status != ANSWER_OK)
								{
									try
									{
										VDARSDKController
												.log(Log.ERROR,
														TAG,
														"Error while registering device notification due to a bad answer of the server: The server returned "
																+ status
																+ ", "
																+ dictAnswer
																		.get("error"));
										if (obs != null)
										{
											// The error message repeats the status and the
											// server's error text; a missing error field throws
											// here and is handled below as "Server bad answer".
											obsInfo.error = "Error while registering device notification due to a bad answer of the server: The server returned "
													+ status
													+ ", "
													+ dictAnswer.get("error");
											obsInfo.progress = 100;
											obsInfo.result = null;
											obsInfo.status = ObserverUpdateInfo.COMPLETED;
											obs.update(VDARRemoteController.this, obsInfo);
										}
									}
									catch (JSONException e)
									{
										// An answer without an error field
										if (obs != null)
										{
											obsInfo.error = "Server bad answer";
											obsInfo.progress = 100;
											obsInfo.result = null;
											obsInfo.status = ObserverUpdateInfo.COMPLETED;
											obs.update(VDARRemoteController.this, obsInfo);
										}
									}
								}
								else
								{
									if (obs != null)
									{
										obsInfo.error = null;
										obsInfo.progress = 100;
										obsInfo.result = null;
										obsInfo.status = ObserverUpdateInfo.COMPLETED;
										obs.update(VDARRemoteController.this, obsInfo);
									}
								}
							}
							else if ((d.getStatus() == VDARDownload.CANCELLED || d
									.getStatus() == VDARDownload.ERROR))
							{
								VDARSDKController.log(Log.ERROR, TAG,
										"Unable to register device notification: "
												+ d.getErrorMessage());
								if (obs != null)
								{
									obsInfo.error = d.getErrorMessage();
									obsInfo.progress = 100;
									obsInfo.result = null;
									obsInfo.status = ObserverUpdateInfo.COMPLETED;
									obs.update(VDARRemoteController.this, obsInfo);
								}
							}
						}
					});
		}
		catch (MalformedURLException e)
		{
			VDARSDKController
					.log(Log.ERROR, TAG,
							"Error while registering device notification due to bad remote API server URL:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			if (obs != null)
			{
				obsInfo.error = "Error while registering device notification due to bad remote API server URL";
				obsInfo.progress = 100;
				obsInfo.result = null;
				obsInfo.status = ObserverUpdateInfo.COMPLETED;
				obs.update(this, obsInfo);
			}
		}
	}

	/**
	 * Reports how long the app ran, as a string, together with the ISO-formatted start time; the
	 * outcome is only logged.
	 */
	void sendRuntimeForApp(long runtime, Date startDate)
	{
		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException(
					"The VDARSDKController should be started before using VDARRemoteController");
		}

		// A null start date means nothing is sent.
		if (startDate == null)
		{
			return;
		}

		HashMap<String, Object> reqParameters = new HashMap<String, Object>();
		HashMap<String, Object> reqData = new HashMap<String, Object>();

		String formatted = formatter_iso.format(startDate);
		reqData.put("runtime", "" + runtime);
		reqData.put("startDate", formatted);
		

		reqParameters.put("classType", "ManageRequest");
		reqParameters.put("requestType",
				String.valueOf(REQUEST_STATS_APPLICATION_RUN_TIME));

		HashMap<String, String> reqString = buildRequest(reqParameters, reqData, true);

		try
		{
			VDARDownload.createDownloader(new URL(getRemoteAPIServer(true)),
					reqString, true, null, new Observer()
					{
						@Override
						public void update(Observable observable, Object data)
						{
							VDARDownload d = (VDARDownload) observable;

							if (d.getStatus() == VDARDownload.COMPLETE)
							{
								String strJSON = d.getContentAsString();
								JSONObject dictAnswer = null;
								int status = -1;

								try
								{
									dictAnswer = new JSONObject(strJSON);
								}
								catch (JSONException e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Error while sending runtime app hit due to a bad answer of the server: ");
									Log.d(TAG, strJSON);
									VDARSDKController.log(Log.ERROR, TAG, Log
											.getStackTraceString(e));
									return;
								}

								try
								{
									// Only JSONException is caught here, while the other senders
									// catch any Exception at this step.
									status = dictAnswer.getInt("status");
								}
								catch (JSONException e)
								{
									VDARSDKController
											.log(Log.ERROR,
													TAG,
													"Error while sending runtime app hit due to a bad answer of the server: ");
									Log.d(TAG, strJSON);
									VDARSDKController.log(Log.ERROR, TAG, Log
											.getStackTraceString(e));
									return;
								}

								if (status != ANSWER_OK)
								{
									try
									{
										VDARSDKController
												.log(Log.ERROR,
														TAG,
														"Error while sending runtime app hit due to a bad answer of the server: The server returned "
																+ status
																+ ", "
																+ dictAnswer
																		.get("error"));
									}
									catch (JSONException e)
									{

									}
								}
							}
							else if ((d.getStatus() == VDARDownload.CANCELLED || d
									.getStatus() == VDARDownload.ERROR))
							{
								VDARSDKController.log(Log.ERROR, TAG,
										"Unable to send runtime app detection hit: "
												+ d.getErrorMessage());
							}
						}
					});
		}
		catch (MalformedURLException e)
		{
			VDARSDKController
					.log(Log.ERROR, TAG,
							"Error while sending runtime app hit due to bad remote API server URL:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * @return The shared instance
	 */
	public final static VDARRemoteController getInstance()
	{
		// Double-checked locking on the volatile field builds the instance at most once. If the
		// constructor throws because the SDK is not started, instance stays null and the exception
		// reaches the caller.
		if (instance == null)
		{
			synchronized (VDARRemoteController.class)
			{
				if (instance == null)
				{
					instance = new VDARRemoteController();
				}
			}
		}
		return instance;
	}

	void fetchRemoteCertificateSignatureAsynchronously(String certificateRequest,
			final Observer observer)
	{
		if (VDARSDKController.getInstance() == null)
		{
			throw new RuntimeException(
					"The VDARSDKController should be started before using VDARRemoteController");
		}

		HashMap<String, Object> reqParameters = new HashMap<String, Object>();
		HashMap<String, Object> reqData = new HashMap<String, Object>();
		reqData.put("certificateRequest", certificateRequest);

		reqParameters.put("classType", "ManageRequest");
		reqParameters.put("requestType",
				String.valueOf(REQUEST_CERTIFICATE_SIGNATURE));

		HashMap<String, String> reqString = buildRequest(reqParameters, reqData, true);

		final ObserverUpdateInfo obsInfo = new ObserverUpdateInfo();

		try
		{
			// Unlike the other requests, the scheme and host are chosen here only by useTestServer
			// rather than through getRemoteAPIServer, with https only for the default server.
			VDARDownload
					.createDownloader(
							new URL(
									useTestServer ? "http://staging.service.example/api/api.php"
											: "https://service.example/api/api.php"),
							reqString, true, null, new Observer()
							{

								@Override
								public void update(Observable observable,
										Object data)
								{
									VDARDownload d = (VDARDownload) observable;

									if (d.getStatus() == 2)
									{
										try
										{
											JSONObject o = new JSONObject(
													d.getContentAsString());
											// A missing status leaves answerCode at 0, which fails
											// the ANSWER_OK test below.
											int answerCode = 0;
											String base64String = null;

											try
											{
												answerCode = o.getInt("status");
											}
											catch (JSONException e)
											{
											}

											try
											{
												base64String = (String) o
														.get("data");
											}
											catch (Exception e)
											{
											}
											// Success needs an OK status and a non-empty data
											// string. The string is decoded with Base64 flag 0,
											// the platform DEFAULT, and the resulting bytes become
											// the result.
											if (answerCode == ANSWER_OK
													&& base64String != null
													&& base64String.length() > 0)
											{

												// Decode
												byte[] dataByte = Base64.decode(
														base64String, 0);

												obsInfo.status = ObserverUpdateInfo.COMPLETED;
												obsInfo.result = dataByte;
												observer.update(VDARRemoteController.this, obsInfo);

											}
											else
											{

												VDARSDKController
														.log(Log.ERROR,
																TAG,
																"Error from the server while fetching certificate: "
																		+ answerCode);
												VDARSDKController.log(
														Log.VERBOSE, TAG,
														"Answer: "
																+ d.getContent());
												obsInfo.status = ObserverUpdateInfo.COMPLETED;
												obsInfo.error = "Error from the server while fetching certificate: "
														+ answerCode;
												if (observer != null)
												{
													observer.update(
															VDARRemoteController.this,
															obsInfo);
												}
											}
											return;
										}
										catch (JSONException e)
										{
											VDARSDKController
													.log(Log.ERROR,
															TAG,
															"Bad server answer from server for certificate fetching (not JSON compliant):");
											VDARSDKController
													.log(Log.ERROR, TAG,
															Log.getStackTraceString(e));
											Log.d(TAG,
													d.getContentAsString());
											obsInfo.error = "Bad server answer from server for certificate fetching";
											obsInfo.status = ObserverUpdateInfo.COMPLETED;
											if (observer != null)
											{
												observer.update(
														VDARRemoteController.this,
														obsInfo);
											}
											return;
										}
									}
									else if (d
											.getStatus() == 3
											|| d.getStatus() == 4)
									{
										if (observer != null)
										{
											VDARSDKController
													.log(Log.ERROR,
															TAG,
															"Unable to get certificate: "
																	+ d.getErrorMessage());
											obsInfo.error = "Unable to fetch certificate: "
													+ d.getErrorMessage();
											obsInfo.status = ObserverUpdateInfo.COMPLETED;
											if (observer != null)
											{
												observer.update(
														VDARRemoteController.this,
														obsInfo);
											}
											return;
										}
									}
								}
							});
		}
		catch (MalformedURLException e)
		{
			VDARSDKController
					.log(Log.ERROR, TAG,
							"Error while fetching certificate due to bad remote API server URL:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			obsInfo.status = ObserverUpdateInfo.COMPLETED;
			obsInfo.error = "Error while fetching certificate due to bad remote API server URL.";
			if (observer != null)
			{
				observer.update(this, obsInfo);
			}
			return;
		}
	}

}
