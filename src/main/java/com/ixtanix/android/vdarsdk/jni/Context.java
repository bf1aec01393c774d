/*
 * Java handle to a native context. The public constructor creates the native object from an ID and
 * a path and owns it. Every other method passes this wrapper's pointer to VDARSDKEngineJNI and
 * returns the native result.
 */
package com.ixtanix.android.vdarsdk.jni;

public class Context extends VDARObject {

	private long swigCPtr;

	/**
	 * The base class receives the pointer converted by Context_SWIGUpcast, while this class keeps
	 * the original for its own calls.
	 */
	protected Context(long cPtr, boolean cMemoryOwn) {
		super(VDARSDKEngineJNI.Context_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(Context obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	@Override
	protected void finalize() {
		delete();
	}

	/**
	 * Frees the native context only when owned, clearing the inherited ownership flag first so a
	 * repeat call does nothing. It then calls VDARObject.delete.
	 */
	@Override
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				VDARSDKEngineJNI.delete_Context(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public Context(String tmpID, String tmpPath) {
		this(VDARSDKEngineJNI.new_Context(tmpID, tmpPath), true);
	}

	public boolean load() {
		return VDARSDKEngineJNI.Context_load(swigCPtr, this);
	}

	public boolean run() {
		return VDARSDKEngineJNI.Context_run(swigCPtr, this);
	}

	public String getContextPath() {
		return VDARSDKEngineJNI.Context_getContextPath(swigCPtr, this);
	}

	public boolean hasError() {
		return VDARSDKEngineJNI.Context_hasError(swigCPtr, this);
	}

	public String getRemoteId() {
		return VDARSDKEngineJNI.Context_getRemoteId(swigCPtr, this);
	}

	public String getContextId() {
		return VDARSDKEngineJNI.Context_getContextId(swigCPtr, this);
	}

	public String getName() {
		return VDARSDKEngineJNI.Context_getName(swigCPtr, this);
	}

	public String getDesc() {
		return VDARSDKEngineJNI.Context_getDesc(swigCPtr, this);
	}

	public long getLastUpdated() {
		return VDARSDKEngineJNI.Context_getLastUpdated(swigCPtr, this);
	}

	public String getPreviewImageURL() {
		return VDARSDKEngineJNI.Context_getPreviewImageURL(swigCPtr, this);
	}

	/**
	 * The StringVector is built with ownership true, so deleting it frees the native list it
	 * wraps.
	 */
	public StringVector getContextFiles() {
		return new StringVector(VDARSDKEngineJNI.Context_getContextFiles(
				swigCPtr, this), true);
	}

}
