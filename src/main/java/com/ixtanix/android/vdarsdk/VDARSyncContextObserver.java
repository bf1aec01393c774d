/*
 * Handles the end of one context download during a sync. It records either the fetched context ID
 * in both StringBoolUnorderedMaps or the error in the shared errors list, then sets the
 * controller's currentFolder from the folder tables. Updates that are not COMPLETED are ignored.
 */
package com.ixtanix.android.vdarsdk;

import com.ixtanix.android.vdarsdk.jni.StringBoolUnorderedMap;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

class VDARSyncContextObserver implements Observer
{
	final ArrayList errors;
	final StringBoolUnorderedMap downloadedModels;
	final StringBoolUnorderedMap loadedModels;
	final JSONObject contextFolders;
	final String remoteID;
	final JSONObject folders;
	final VDARSyncAnswerObserver owner;

	VDARSyncContextObserver(
			VDARSyncAnswerObserver owner,
			ArrayList errors,
			StringBoolUnorderedMap downloadedModels,
			StringBoolUnorderedMap loadedModels,
			JSONObject contextFolders, String remoteID,
			JSONObject folders)
	{
		this.owner = owner;
		this.errors = errors;
		this.downloadedModels = downloadedModels;
		this.loadedModels = loadedModels;
		this.contextFolders = contextFolders;
		this.remoteID = remoteID;
		this.folders = folders;
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable,
	 * java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo) data;

		// Check status
		if (info.getStatus() == VDARRemoteController.ObserverUpdateInfo.COMPLETED)
		{

			/*
			 * Record the first fetched context, or the error if none was fetched
			 */
			if (info.fetchedContexts.size() == 0)
			{
				// The error may be null here; it is stored all the same.
				errors.add(info.error);
			}
			else
			{
				String contextID = info.fetchedContexts.get(0);
				if (contextID != null){
					downloadedModels.set(contextID, true);
					loadedModels.set(contextID, true);
				}
			}

			float elapsedTime = (float) ((System
					.currentTimeMillis() - owner.startSyncTime) / 1000.0);

			if (contextFolders != null)
			{
				try
				{
					Object folderValue = contextFolders
							.get(remoteID);

					if (folderValue != null)
					{
						Object newFolder = contextFolders
								.get(remoteID);

						if (newFolder != null)
						{

							// contextFolders maps a context ID to a folder key, and
							// folders maps that key to an object holding folderName.
							owner.remoteController.currentFolder = ((JSONObject) folders
									.get(newFolder.toString()))
									.get("folderName").toString();

						}
						else
						{
							owner.remoteController.currentFolder = "";
						}
					}
					else
					{
						owner.remoteController.currentFolder = "";
					}

				}
				catch (JSONException e)
				{
					// JSONObject.get throws for a missing key, so a remoteID that is absent from
					// either table, or a folder without folderName, ends up here with an empty
					// folder name.
					owner.remoteController.currentFolder = "";
				}
			}
			else
			{
				owner.remoteController.currentFolder = "";
			}

			// Only the first completion at least 30 seconds into the sync saves and turns
			// recognition on. For example, a context finishing at 12 seconds leaves it off, and
			// once the flag is true later completions skip this block.
			if (elapsedTime >= 30 && !owner.remoteController.recognitionEnabled)
			{
				VDARSDKController.getInstance().save();
				owner.remoteController.recognitionEnabled = true;
				owner.remoteController.updateProgress();
			}
		}
	}
}
