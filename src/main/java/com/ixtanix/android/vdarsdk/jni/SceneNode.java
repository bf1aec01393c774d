/*
 * Wraps a native scene node and exposes its type, geometry, visibility and parent through native
 * calls. Position and size come back as Point and Size wrappers that do not own their native
 * memory. The parent is likewise a non-owning wrapper, or null when the native side returns no
 * pointer. NodeType holds power-of-two flags that cross the boundary as integers and are mapped
 * back by swigToEnum.
 */
package com.ixtanix.android.vdarsdk.jni;

public class SceneNode extends VDARObject {
  private long swigCPtr;

  protected SceneNode(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.SceneNode_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SceneNode obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_SceneNode(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public enum NodeType {
    NODE(1),
    SCREEN_NODE(2),
    RENDERER_NODE(4),
    CONTENT(8),
    ANNOTATION_IMAGE(16),
    ANNOTATION_VIDEO(32),
    ANNOTATION_AUDIO(64),
    ANNOTATION_HTML(128),
    ANNOTATION_3D(256),
    ANNOTATION_SPEECH_SYNTH(512),
    ANNOTATION_SPEECH_REC(1024),
    /**
     * 2032 is the sum of the seven annotation flags from 16 to 1024, so it covers every annotation
     * type but not NODE, SCREEN_NODE, RENDERER_NODE or CONTENT.
     */
    ALL_ANNOTATIONS(2032);

    public final int swigValue() {
      return swigValue;
    }

    public static NodeType swigToEnum(int swigValue) {
      NodeType[] swigValues = NodeType.class.getEnumConstants();
      // Flag values rarely equal their position, so the scan does most of the work. For example, 4
      // indexes CONTENT (8), fails the check, and the loop returns RENDERER_NODE; a combined value
      // such as 3 matches nothing and throws.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (NodeType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + NodeType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private NodeType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private NodeType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private NodeType(NodeType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public static String getNodeTypeAsString(NodeType t) {
    return VDARSDKEngineJNI.SceneNode_getNodeTypeAsString(t.swigValue());
  }

  public Point getPosition() {
    // The false flag means that deleting or finalizing the returned Point never frees the node's
    // native data.
    return new Point(VDARSDKEngineJNI.SceneNode_getPosition(swigCPtr, this), false);
  }

  public Size getSize() {
    return new Size(VDARSDKEngineJNI.SceneNode_getSize(swigCPtr, this), false);
  }

  public void setPosition(Point p) {
    VDARSDKEngineJNI.SceneNode_setPosition(swigCPtr, this, Point.getCPtr(p), p);
  }

  public void setSize(Size s) {
    VDARSDKEngineJNI.SceneNode_setSize(swigCPtr, this, Size.getCPtr(s), s);
  }

  public long getTouchColor() {
    return VDARSDKEngineJNI.SceneNode_getTouchColor(swigCPtr, this);
  }

  public boolean isHidden() {
    return VDARSDKEngineJNI.SceneNode_isHidden(swigCPtr, this);
  }

  public boolean isFullscreen() {
    return VDARSDKEngineJNI.SceneNode_isFullscreen(swigCPtr, this);
  }

  /**
   * Throws IllegalArgumentException if the native type is not exactly one of the listed values.
   */
  public NodeType getNodeType() {
    return NodeType.swigToEnum(VDARSDKEngineJNI.SceneNode_getNodeType(swigCPtr, this));
  }

  public SceneNode getParentNode() {
    long cPtr = VDARSDKEngineJNI.SceneNode_getParentNode(swigCPtr, this);
    return (cPtr == 0) ? null : new SceneNode(cPtr, false);
  }

  public float getWidth() {
    return VDARSDKEngineJNI.SceneNode_getWidth(swigCPtr, this);
  }

  public float getHeight() {
    return VDARSDKEngineJNI.SceneNode_getHeight(swigCPtr, this);
  }

  public float getDepth() {
    return VDARSDKEngineJNI.SceneNode_getDepth(swigCPtr, this);
  }

  public final static long DEFAULT_ANIMATION_SPEED = 400;
}
