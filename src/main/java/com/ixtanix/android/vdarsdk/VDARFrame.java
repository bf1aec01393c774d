/*
 * Holds one frame's width, height and pixel format together with its pixel data, either as a
 * ByteBuffer or as a plain byte array, each of which can be replaced after construction.
 */
package com.ixtanix.android.vdarsdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VDARFrame {
	public enum VDARFrameFormat
	{
		YV12Format,
		NV12Format,
		DirectFormat
	}

	private VDARFrameFormat frameFormat = VDARFrameFormat.NV12Format;
	private ByteBuffer yuvPlanes;
	private byte[] standardBuffer = null;
	private int width = 0, height = 0;

	public VDARFrameFormat getFrameFormat() {
		return frameFormat;
	}

	public void setFrameFormat(VDARFrameFormat frameFormat) {
		this.frameFormat = frameFormat;
	}

	public ByteBuffer getFrameBuffer() {
		return yuvPlanes;
	}

	public void setFrameBuffer(ByteBuffer b) {
		yuvPlanes = b;
	}

	public int getWidth() {
		return width;
	}

	public byte[] getStandardBuffer() {
		return standardBuffer;
	}

	public void setStandardBuffer(byte[] standardBuffer) {
		this.standardBuffer = standardBuffer;
	}

	public int getHeight() {
		return height;
	}


	/**
	 * bufferSizeYUV is the byte size of the direct buffer; with needBuffer false the frame starts
	 * without one, and getFrameBuffer returns null until setFrameBuffer supplies it.
	 */
	public VDARFrame(int width, int height, int bufferSizeYUV, VDARFrameFormat format, boolean needBuffer) {
		this.frameFormat = format;
		this.width = width;
		this.height = height;

		if (needBuffer) {
			// Allocate the buffer to hold the Y, U and V planes
			this.yuvPlanes = ByteBuffer.allocateDirect(bufferSizeYUV).order(ByteOrder.nativeOrder());

		} else {
			this.yuvPlanes = null;
		}
	}

}
