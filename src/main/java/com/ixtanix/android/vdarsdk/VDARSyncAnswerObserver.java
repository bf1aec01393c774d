/*
 * Handles the server's answer to a context sync. On a completed download it parses the JSON, marks
 * every listed context to keep, and starts an asynchronous fetch for each context the engine
 * judges out of date. A separate thread then waits for all queued download and insert futures
 * before it finishes. Every outcome, including cancellation, an error status and malformed JSON,
 * ends in complete. complete writes the result into the controller's shared sync info, unblocks
 * and restarts both sensor controllers, and sets the sync task's progress to 100.
 */
package com.ixtanix.android.vdarsdk;

import android.util.Log;

import com.ixtanix.android.vdarsdk.jni.AbstractSensorController;
import com.ixtanix.android.vdarsdk.jni.ContextController;
import com.ixtanix.android.vdarsdk.jni.StringBoolUnorderedMap;
import com.ixtanix.android.vdarsdk.jni.StringBoolUnorderedMapIteratorElement;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Observer of the answer to a sync request. The answer's data lists the contexts ("contexts": ID
 * and "lastUpdate" date) and, optionally, the folder of each context ("contextFolders") and the
 * folders ("folders"). The contexts the engine says to update are fetched, the others are kept;
 * once every fetch and insert is done, the contexts no longer listed are removed and the sync
 * task completes.
 */
class VDARSyncAnswerObserver implements Observer
{
	private static final String TAG = "VDARRemoteController";

	/**
	 * Package-private, and this object is handed to every VDARSyncContextObserver it creates.
	 */
	final VDARRemoteController remoteController;
	final Long startSyncTime;
	/**
	 * Either sensor controller may be null; complete then skips restarting it.
	 */
	private final AbstractSensorController proximityController;
	private final AbstractSensorController visionController;
	/**
	 * Key of this sync in the controller's taskPRC progress map.
	 */
	private final int syncTask;
	/**
	 * Read from the controller once at construction; complete writes the fetched contexts and the
	 * final error into it.
	 */
	private final VDARRemoteController.ObserverUpdateInfo syncObsInfo;

	VDARSyncAnswerObserver(VDARRemoteController remoteController, Long startSyncTime,
			AbstractSensorController proximityController, AbstractSensorController visionController, int syncTask)
	{
		this.remoteController = remoteController;
		this.startSyncTime = startSyncTime;
		this.proximityController = proximityController;
		this.visionController = visionController;
		this.syncTask = syncTask;
		this.syncObsInfo = remoteController.syncObsInfo;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		VDARDownload d = (VDARDownload) observable;

		// A cancelled or failed download still goes through complete, so the sensors are restarted
		// even then.
		if (d.getStatus() == VDARDownload.CANCELLED || d.getStatus() == VDARDownload.ERROR)
		{
			complete(null, null, null, "Unable to sync remote contexts: " + d.getErrorMessage());
			return;
		}
		// Other statuses are intermediate notifications; nothing happens until the download is
		// complete.
		if (d.getStatus() != VDARDownload.COMPLETE)
		{
			return;
		}

		// These three collections are passed to every context observer and, once all tasks end, to
		// complete from the waiting thread.
		final ArrayList<String> errors = new ArrayList<String>();
		final StringBoolUnorderedMap downloadedModels = new StringBoolUnorderedMap();
		final StringBoolUnorderedMap loadedModels = new StringBoolUnorderedMap();
		ArrayList<String> toFetch = new ArrayList<String>();
		JSONObject contextFolders;
		JSONObject folders;
		try
		{
			JSONObject answer = new JSONObject(d.getContentAsString());
			int status = answer.getInt("status");
			// A non-OK status ends the sync with the server's "error" text, or with a message
			// holding the status code when that field is absent.
			if (status != VDARRemoteController.ANSWER_OK)
			{
				complete(null, null, null, answer.optString("error",
						"Error from the server while syncing remote contexts: " + status));
				return;
			}
			JSONObject result = answer.getJSONObject("data");
			JSONArray contexts = result.getJSONArray("contexts");
			// optJSONObject gives null when the key is missing, so the context observers may
			// receive null folder maps.
			contextFolders = result.optJSONObject("contextFolders");
			folders = result.optJSONObject("folders");
			for (int i = 0; i < contexts.length(); i++)
			{
				JSONObject c = contexts.getJSONObject(i);
				String remoteID = c.getString("id");
				// Every listed context stays; the others are removed once the sync is done.
				loadedModels.set(remoteID, true);
				// Contexts the engine judges up to date are not fetched; they are kept only
				// through their entry in loadedModels.
				if (ContextController.getInstance().shouldUpdateContext(remoteID,
						remoteController.parseDate(c.getString("lastUpdate"))))
				{
					toFetch.add(remoteID);
				}
			}
		}
		catch (Exception e)
		{
			// A missing key, a wrong type or a bad date lands here. Nothing has been fetched yet
			// and keep is null, so no context is removed.
			VDARSDKController.log(Log.ERROR, TAG,
					"Error while syncing remote contexts due to a bad answer of the server:");
			VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			complete(null, null, null, "Bad server answer while syncing remote contexts");
			return;
		}

		for (String remoteID : toFetch)
		{
			// Fetches start only after the whole answer parsed, so a bad answer never leaves some
			// downloads running.
			remoteController.fetchRemoteModelAsynchronously(remoteID,
					new VDARSyncContextObserver(this, errors, downloadedModels, loadedModels,
							contextFolders, remoteID, folders), true);
		}

		// The fetches end on the download and insert threads, so the end of the sync is waited
		// for on a thread of its own.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Future<?> f;
				// Each download task adds its insert task before it ends, so the queue is empty
				// only once both are done.
				while ((f = remoteController.tasksFutures.poll()) != null)
				{
					try
					{
						// Each task's exception is swallowed so that one failure does not stop the
						// wait; complete still runs.
						f.get();
					}
					catch (Exception e)
					{
					}
				}
				complete(loadedModels, downloadedModels, errors, null);
			}
		}, "SyncCtxThread").start();
	}

	/**
	 * Removes the contexts not to keep (if keep is not null), records the result in the sync's
	 * info, restarts the sensors and completes the sync task.
	 */
	private void complete(StringBoolUnorderedMap keep, StringBoolUnorderedMap fetched,
			ArrayList<String> errors, String error)
	{
		// Only the success path passes keep, and it then also passes non-null fetched and errors.
		if (keep != null)
		{
			// Removal and save come after every fetch task has ended, so no insert is still
			// pending when unlisted contexts are dropped.
			ContextController.getInstance().removeUnnecessaryContexts(keep);
			VDARSDKController.getInstance().save();
			for (StringBoolUnorderedMapIteratorElement e : fetched)
			{
				syncObsInfo.fetchedContexts.add(e.getKey());
			}
			// Collected errors replace the null error as the list's toString, e.g. two errors a
			// and b give "[a, b]".
			if (!errors.isEmpty())
			{
				error = errors.toString();
			}
		}
		syncObsInfo.error = error;

		// Each present sensor is unblocked before startProcessing is called, on every outcome.
		if (proximityController != null)
		{
			proximityController.setBlockStarting(false);
			proximityController.startProcessing();
		}
		if (visionController != null)
		{
			visionController.setBlockStarting(false);
			visionController.startProcessing();
		}
		// The task is set to 100 only after the sync info is filled in, and then updateProgress
		// recomputes the progress.
		remoteController.taskPRC.put(syncTask, 100);
		remoteController.updateProgress();
	}
}
