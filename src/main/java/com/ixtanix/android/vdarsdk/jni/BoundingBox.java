/*
 * Java handle to a native bounding box. The getters and setters for the six min/max coordinates,
 * and reset, all forward the stored pointer to VDARSDKEngineJNI. The no-argument constructor
 * allocates the native object and owns it. delete, also run by finalize, frees it at most once and
 * zeroes the pointer.
 */
package com.ixtanix.android.vdarsdk.jni;

public class BoundingBox {

	private long swigCPtr;
	/**
	 * True when this wrapper must free the native object. Wrappers built with false only borrow
	 * it.
	 */
	protected boolean swigCMemOwn;

	protected BoundingBox(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	/**
	 * Maps null to pointer 0 so it can be passed to native calls.
	 */
	protected static long getCPtr(BoundingBox obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	@Override
	protected void finalize() {
		delete();
	}

	/**
	 * Clearing the flag before freeing, then zeroing the pointer, makes repeat calls do nothing.
	 * Accessors called afterwards pass pointer 0.
	 */
	public synchronized void delete() {
		if (this.swigCPtr != 0) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				VDARSDKEngineJNI.delete_BoundingBox(this.swigCPtr);
			}
			this.swigCPtr = 0;
		}
	}

	public void setMinX(float value) {
		VDARSDKEngineJNI.BoundingBox_minX_set(this.swigCPtr, this, value);
	}

	public float getMinX() {
		return VDARSDKEngineJNI.BoundingBox_minX_get(this.swigCPtr, this);
	}

	public void setMaxX(float value) {
		VDARSDKEngineJNI.BoundingBox_maxX_set(this.swigCPtr, this, value);
	}

	public float getMaxX() {
		return VDARSDKEngineJNI.BoundingBox_maxX_get(this.swigCPtr, this);
	}

	public void setMinY(float value) {
		VDARSDKEngineJNI.BoundingBox_minY_set(this.swigCPtr, this, value);
	}

	public float getMinY() {
		return VDARSDKEngineJNI.BoundingBox_minY_get(this.swigCPtr, this);
	}

	public void setMaxY(float value) {
		VDARSDKEngineJNI.BoundingBox_maxY_set(this.swigCPtr, this, value);
	}

	public float getMaxY() {
		return VDARSDKEngineJNI.BoundingBox_maxY_get(this.swigCPtr, this);
	}

	public void setMinZ(float value) {
		VDARSDKEngineJNI.BoundingBox_minZ_set(this.swigCPtr, this, value);
	}

	public float getMinZ() {
		return VDARSDKEngineJNI.BoundingBox_minZ_get(this.swigCPtr, this);
	}

	public void setMaxZ(float value) {
		VDARSDKEngineJNI.BoundingBox_maxZ_set(this.swigCPtr, this, value);
	}

	public float getMaxZ() {
		return VDARSDKEngineJNI.BoundingBox_maxZ_get(this.swigCPtr, this);
	}

	public void reset() {
		VDARSDKEngineJNI.BoundingBox_reset(this.swigCPtr, this);
	}

	public BoundingBox() {
		this(VDARSDKEngineJNI.new_BoundingBox(), true);
	}

}
