/*
 * Java handle to a native context controller. Each method passes the wrapper's pointer to
 * VDARSDKEngineJNI, together with the native pointer and the Java object of any wrapped argument.
 * getInstance, getContext and getJournal build wrappers that do not own their native objects.
 * StringVector and StringBoolUnorderedMap arguments are created by the caller and handed over by
 * pointer.
 */
package com.ixtanix.android.vdarsdk.jni;

import java.util.Observer;

public class ContextController extends VDARObject {

	private long swigCPtr;

	/**
	 * Keeps the raw pointer for its own calls and hands the upcast pointer to VDARObject.
	 */
	protected ContextController(long cPtr, boolean cMemoryOwn) {
		super(VDARSDKEngineJNI.ContextController_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(ContextController obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	@Override
	protected void finalize() {
		delete();
	}

	/**
	 * getInstance builds wrappers with ownership false. On those, delete never calls
	 * delete_ContextController; it only zeroes this class's pointer and then calls
	 * VDARObject.delete.
	 */
	@Override
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				VDARSDKEngineJNI.delete_ContextController(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public String getContextPath(String ID) {
		return VDARSDKEngineJNI.ContextController_getContextPath(swigCPtr,
				this, ID);
	}

	public void releaseMemory() {
		VDARSDKEngineJNI.ContextController_releaseMemory(swigCPtr, this);
	}

	/**
	 * Returns null when the native call gives pointer 0. Each call builds a new wrapper.
	 */
	public static ContextController getInstance() {
		long cPtr = VDARSDKEngineJNI.ContextController_getInstance();
		return (cPtr == 0) ? null : new ContextController(cPtr, false);
	}

	public boolean initializeContexts() {
		return VDARSDKEngineJNI.ContextController_initializeContexts(swigCPtr,
				this);
	}

	/**
	 * Passes the Context both as its native pointer and as the Java object, along with the
	 * Observer given to the native side as callback.
	 */
	public boolean previewContext(Context context, Observer callback) {
		return VDARSDKEngineJNI.ContextController_previewContext(swigCPtr,
				this, Context.getCPtr(context), context, callback);
	}

	public void cancelPreview() {
		VDARSDKEngineJNI.ContextController_cancelPreview(swigCPtr, this);
	}

	public void fireNotificationTouchEvents(String notifActionName) {
		VDARSDKEngineJNI.ContextController_fireNotificationTouchEvents(
				swigCPtr, this, notifActionName);
	}

	/**
	 * A zero pointer gives null. The returned wrapper does not own the context, so deleting it
	 * leaves the native object alone.
	 */
	public Context getContext(String cID) {
		long cPtr = VDARSDKEngineJNI
				.ContextController_getContext(swigCPtr, this, cID);
		return (cPtr == 0) ? null : new Context(cPtr, false);
	}

	/**
	 * Same as getContext: zero gives null, and the Journal wrapper does not own its native object.
	 */
	public Journal getJournal() {
		long cPtr = VDARSDKEngineJNI
				.ContextController_getJournal(swigCPtr, this);
		return (cPtr == 0) ? null : new Journal(cPtr, false);
	}

	public boolean areRootContextsLoaded() {
		return VDARSDKEngineJNI.ContextController_areRootContextsLoaded(
				swigCPtr, this);
	}

	public String getContextRootPath() {
		return VDARSDKEngineJNI.ContextController_getContextRootPath(swigCPtr,
				this);
	}

	public long getNumberOfContexts() {
		return VDARSDKEngineJNI.ContextController_getNumberOfContexts(
				swigCPtr, this);
	}

	/**
	 * The caller supplies the StringVector, which is passed by native pointer for the native call
	 * to use.
	 */
	public void getContextIDs(StringVector Contexts) {
		VDARSDKEngineJNI.ContextController_getContextIDs(swigCPtr, this,
				StringVector.getCPtr(Contexts), Contexts);
	}

	/**
	 * The three overloads call separate native entry points. The shorter ones do not pass
	 * executeJS, or loadJS either, from Java at all.
	 */
	public boolean loadContext(String cID, boolean loadJS, boolean executeJS) {
		return VDARSDKEngineJNI.ContextController_loadContext__SWIG_0(
				swigCPtr, this, cID, loadJS, executeJS);
	}

	public boolean loadContext(String cID, boolean loadJS) {
		return VDARSDKEngineJNI.ContextController_loadContext__SWIG_1(
				swigCPtr, this, cID, loadJS);
	}

	public boolean loadContext(String cID) {
		return VDARSDKEngineJNI.ContextController_loadContext__SWIG_2(
				swigCPtr, this, cID);
	}

	/**
	 * This form also passes shouldReloadIfRoot. The one-argument form below calls its own native
	 * entry point.
	 */
	public void unloadContext(String tmpName, boolean shouldReloadIfRoot) {
		VDARSDKEngineJNI.ContextController_unloadContext__SWIG_0(swigCPtr,
				this, tmpName, shouldReloadIfRoot);
	}

	public void unloadContext(String cId) {
		VDARSDKEngineJNI.ContextController_unloadContext__SWIG_1(swigCPtr,
				this, cId);
	}

	public boolean shouldUpdateContext(String tmpRemoteID, long lastUpdated) {
		return VDARSDKEngineJNI.ContextController_shouldUpdateContext(
				swigCPtr, this, tmpRemoteID, lastUpdated);
	}

	public boolean addContext(String aZipFile, String cID) {
		return VDARSDKEngineJNI.ContextController_addContext__SWIG_0(swigCPtr,
				this, aZipFile, cID);
	}

	public boolean removeContext(String cID) {
		return VDARSDKEngineJNI.ContextController_removeContext(swigCPtr, this,
				cID);
	}

	public void unloadAllNonRootContexts() {
		VDARSDKEngineJNI
				.ContextController_unloadAllNonRootContexts(swigCPtr, this);
	}

	public void unloadAllContexts() {
		VDARSDKEngineJNI.ContextController_unloadAllContexts(swigCPtr, this);
	}

	public boolean save() {
		return VDARSDKEngineJNI.ContextController_save(swigCPtr, this);
	}

	/**
	 * The map is passed both as a native pointer and as the Java object, as with the other wrapped
	 * arguments.
	 */
	public boolean removeUnnecessaryContexts(StringBoolUnorderedMap notToDelete) {
		return VDARSDKEngineJNI.ContextController_removeUnnecessaryContexts(
				swigCPtr, this, StringBoolUnorderedMap.getCPtr(notToDelete),
				notToDelete);
	}

	public void refreshContexts(StringBoolUnorderedMap alreadyLoaded) {
		VDARSDKEngineJNI.ContextController_refreshContexts(swigCPtr, this,
				StringBoolUnorderedMap.getCPtr(alreadyLoaded), alreadyLoaded);
	}

	public void cleanContexts() {
		VDARSDKEngineJNI.ContextController_cleanContexts(swigCPtr, this);
	}

	/**
	 * Unlike the three-argument form above, this form also hands a Runnable to the native side,
	 * through its own entry point.
	 */
	public boolean addContext(String aZipFile, String cID, Runnable async) {
		return VDARSDKEngineJNI.ContextController_addContext__SWIG_1(swigCPtr,
				this, aZipFile, cID, async);
	}

}
