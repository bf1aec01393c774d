/*
 * Declares the Java half of a JNI bridge into a native engine that handles camera frames,
 * recognition, pose estimation, OpenGL rendering, content contexts, a journal and sensors. Each
 * native method works on raw long handles to native objects, usually followed by the Java proxy
 * that holds the handle, and returns a primitive, a String or another long handle for a proxy
 * class in this package to wrap. The class has no fields, so all state lives on the native side
 * behind those handles. Native code calls back into Java through the public static SwigDirector_
 * methods, which turn handles and ints into proxy objects and enum values before dispatching to
 * the Java object. The static initializer runs native module setup when the class is initialized,
 * so the native library must already be loaded by then.
 */
package com.ixtanix.android.vdarsdk.jni;

import java.nio.ByteBuffer;
import java.util.Observer;

/**
 * Pure namespace of static entry points following SWIG naming: a suffix such as __SWIG_0 or
 * __SWIG_1 tells apart native overloads that share a name, and SWIGUpcast and director methods
 * handle inheritance and Java overrides. Proxies pass the handle (jarg1) together with the proxy
 * itself (jarg1_), which keeps the Java wrapper reachable through a JNI local reference while
 * native code uses the pointer it owns.
 */
public class VDARSDKEngineJNI {
  /**
   * Takes a vector handle and returns a new handle for a separate iterator object, so the iterator
   * has its own lifetime and is released through delete_UnsignedIntVectorIterator, not through the
   * vector's delete.
   */
  public final static native long new_UnsignedIntVectorIterator(long jarg1, UnsignedIntVector jarg1_);
  /**
   * hasNext, next_cpp and remove take only the iterator's handle and proxy, not the vector's, so
   * the iterator must carry its own reference to the vector it was built from.
   */
  public final static native boolean UnsignedIntVectorIterator_hasNext(long jarg1, UnsignedIntVectorIterator jarg1_);
  public final static native void UnsignedIntVectorIterator_remove(long jarg1, UnsignedIntVectorIterator jarg1_);
  /**
   * Elements cross the boundary as Java long both here and in add, get and set, so element values
   * are never narrowed to int on the Java side.
   */
  public final static native long UnsignedIntVectorIterator_next_cpp(long jarg1, UnsignedIntVectorIterator jarg1_);
  /**
   * Takes only the raw handle, with no proxy, so it can be called while the proxy is being torn
   * down. Once called, the handle must not be passed to any other method here.
   */
  public final static native void delete_UnsignedIntVectorIterator(long jarg1);
  /**
   * Takes no arguments, so a new vector starts from native defaults. Fill it with add or reserve
   * capacity with reserve.
   */
  public final static native long new_UnsignedIntVector();
  /**
   * size and capacity come back as long, but get and set in this family take an int index. With
   * 3,000,000,000 elements, for example, the last positions cannot be addressed through get or
   * set.
   */
  public final static native long UnsignedIntVector_size(long jarg1, UnsignedIntVector jarg1_);
  public final static native long UnsignedIntVector_capacity(long jarg1, UnsignedIntVector jarg1_);
  /**
   * Takes the requested capacity as a long, matching capacity's return type, so a capacity value
   * read back can be passed straight in.
   */
  public final static native void UnsignedIntVector_reserve(long jarg1, UnsignedIntVector jarg1_, long jarg2);
  public final static native boolean UnsignedIntVector_isEmpty(long jarg1, UnsignedIntVector jarg1_);
  public final static native void UnsignedIntVector_clear(long jarg1, UnsignedIntVector jarg1_);
  /**
   * Appends by value: the long element is the value itself, not a handle, so no proxy travels with
   * it.
   */
  public final static native void UnsignedIntVector_add(long jarg1, UnsignedIntVector jarg1_, long jarg2);
  /**
   * Second way to get an iterator besides new_UnsignedIntVectorIterator. It returns a handle the
   * same way, and that handle needs the matching iterator delete.
   */
  public final static native long UnsignedIntVector_iterator(long jarg1, UnsignedIntVector jarg1_);
  /**
   * Takes a Java int index while size reports a long. A caller should check the index against size
   * before calling, because nothing on the Java side limits it.
   */
  public final static native long UnsignedIntVector_get(long jarg1, UnsignedIntVector jarg1_, int jarg2);
  public final static native void UnsignedIntVector_set(long jarg1, UnsignedIntVector jarg1_, int jarg2, long jarg3);
  public final static native void delete_UnsignedIntVector(long jarg1);
  /**
   * Same iterator shape as the unsigned-int family, except that elements cross as Java String
   * values, so there are no element handles to release.
   */
  public final static native long new_StringVectorIterator(long jarg1, StringVector jarg1_);
  public final static native boolean StringVectorIterator_hasNext(long jarg1, StringVectorIterator jarg1_);
  public final static native void StringVectorIterator_remove(long jarg1, StringVectorIterator jarg1_);
  /**
   * Returns a Java String rather than a handle, so every call converts native text into a new Java
   * String.
   */
  public final static native String StringVectorIterator_next_cpp(long jarg1, StringVectorIterator jarg1_);
  public final static native void delete_StringVectorIterator(long jarg1);
  /**
   * Creates an empty native string vector. The caller receives a handle that stays valid until
   * delete_StringVector is called on it.
   */
  public final static native long new_StringVector();
  public final static native long StringVector_size(long jarg1, StringVector jarg1_);
  public final static native long StringVector_capacity(long jarg1, StringVector jarg1_);
  public final static native void StringVector_reserve(long jarg1, StringVector jarg1_, long jarg2);
  public final static native boolean StringVector_isEmpty(long jarg1, StringVector jarg1_);
  public final static native void StringVector_clear(long jarg1, StringVector jarg1_);
  /**
   * Passes the Java String by value: native code receives text, not a reference to the Java
   * object, so later changes on the Java side cannot reach the stored element.
   */
  public final static native void StringVector_add(long jarg1, StringVector jarg1_, String jarg2);
  public final static native long StringVector_iterator(long jarg1, StringVector jarg1_);
  /**
   * get and set index with int, while size and capacity for strings are long, as in the
   * unsigned-int family.
   */
  public final static native String StringVector_get(long jarg1, StringVector jarg1_, int jarg2);
  public final static native void StringVector_set(long jarg1, StringVector jarg1_, int jarg2, String jarg3);
  public final static native void delete_StringVector(long jarg1);
  /**
   * Iterator over a vector whose elements are native objects. Unlike the string and number
   * vectors, its next_cpp and get return element handles that must be wrapped in proxies.
   */
  public final static native long new_VDARCodeImplVectorIterator(long jarg1, VDARCodeImplVector jarg1_);
  public final static native boolean VDARCodeImplVectorIterator_hasNext(long jarg1, VDARCodeImplVectorIterator jarg1_);
  public final static native void VDARCodeImplVectorIterator_remove(long jarg1, VDARCodeImplVectorIterator jarg1_);
  /**
   * Returns a long handle to an element object, not a value. The Java side needs a VDARCodeImpl
   * proxy around it before it can call VDARCodeImpl_ methods.
   */
  public final static native long VDARCodeImplVectorIterator_next_cpp(long jarg1, VDARCodeImplVectorIterator jarg1_);
  public final static native void delete_VDARCodeImplVectorIterator(long jarg1);
  public final static native long new_VDARCodeImplVector();
  public final static native long VDARCodeImplVector_size(long jarg1, VDARCodeImplVector jarg1_);
  public final static native long VDARCodeImplVector_capacity(long jarg1, VDARCodeImplVector jarg1_);
  public final static native void VDARCodeImplVector_reserve(long jarg1, VDARCodeImplVector jarg1_, long jarg2);
  public final static native boolean VDARCodeImplVector_isEmpty(long jarg1, VDARCodeImplVector jarg1_);
  public final static native void VDARCodeImplVector_clear(long jarg1, VDARCodeImplVector jarg1_);
  /**
   * Element objects go in as a pair: the element's handle (jarg2) and its proxy (jarg2_), the same
   * pattern used for the receiver, so the element's proxy stays reachable while the vector takes
   * it in.
   */
  public final static native void VDARCodeImplVector_add(long jarg1, VDARCodeImplVector jarg1_, long jarg2, VDARCodeImpl jarg2_);
  public final static native long VDARCodeImplVector_iterator(long jarg1, VDARCodeImplVector jarg1_);
  /**
   * Returns a handle to the stored element rather than a copy of its fields, so any reads go
   * through VDARCodeImpl_ calls on that handle.
   */
  public final static native long VDARCodeImplVector_get(long jarg1, VDARCodeImplVector jarg1_, int jarg2);
  /**
   * set takes an int position plus the new element's handle and proxy.
   */
  public final static native void VDARCodeImplVector_set(long jarg1, VDARCodeImplVector jarg1_, int jarg2, long jarg3, VDARCodeImpl jarg3_);
  public final static native void delete_VDARCodeImplVector(long jarg1);
  /**
   * A map entry is its own native object: built from a key and value here and read back through
   * key_get and value_get on its handle.
   */
  public final static native long new_StringStringMapIteratorElement(String jarg1, String jarg2);
  /**
   * Key and value are readable but have no setters in this family, so an entry's contents are
   * fixed once it exists.
   */
  public final static native String StringStringMapIteratorElement_key_get(long jarg1, StringStringMapIteratorElement jarg1_);
  public final static native String StringStringMapIteratorElement_value_get(long jarg1, StringStringMapIteratorElement jarg1_);
  public final static native void delete_StringStringMapIteratorElement(long jarg1);
  /**
   * Same entry shape as the string map, but the value is a primitive boolean.
   */
  public final static native long new_StringBoolUnorderedMapIteratorElement(String jarg1, boolean jarg2);
  public final static native String StringBoolUnorderedMapIteratorElement_key_get(long jarg1, StringBoolUnorderedMapIteratorElement jarg1_);
  public final static native boolean StringBoolUnorderedMapIteratorElement_value_get(long jarg1, StringBoolUnorderedMapIteratorElement jarg1_);
  public final static native void delete_StringBoolUnorderedMapIteratorElement(long jarg1);
  /**
   * Built from a map handle. Unlike the vector iterators, its next method has no _cpp suffix and
   * returns an entry handle, so reading one pair takes three calls: next, then key_get and
   * value_get on the returned entry.
   */
  public final static native long new_StringStringMapIterator(long jarg1, StringStringMap jarg1_);
  public final static native boolean StringStringMapIterator_hasNext(long jarg1, StringStringMapIterator jarg1_);
  public final static native void StringStringMapIterator_remove(long jarg1, StringStringMapIterator jarg1_);
  /**
   * Returns a handle to an entry object rather than the key or value. Each returned handle stands
   * for a native entry with its own delete_StringStringMapIteratorElement.
   */
  public final static native long StringStringMapIterator_next(long jarg1, StringStringMapIterator jarg1_);
  public final static native void delete_StringStringMapIterator(long jarg1);
  /**
   * Iterator for the string-to-boolean map. It follows the same next-then-read-entry pattern as
   * the string map iterator.
   */
  public final static native long new_StringBoolUnorderedMapIterator(long jarg1, StringBoolUnorderedMap jarg1_);
  public final static native boolean StringBoolUnorderedMapIterator_hasNext(long jarg1, StringBoolUnorderedMapIterator jarg1_);
  public final static native void StringBoolUnorderedMapIterator_remove(long jarg1, StringBoolUnorderedMapIterator jarg1_);
  public final static native long StringBoolUnorderedMapIterator_next(long jarg1, StringBoolUnorderedMapIterator jarg1_);
  public final static native void delete_StringBoolUnorderedMapIterator(long jarg1);
  /**
   * Two constructors: __SWIG_0 takes no arguments and __SWIG_1 takes an existing map's handle and
   * proxy, giving a second native map built from the first.
   */
  public final static native long new_StringStringMap__SWIG_0();
  public final static native long new_StringStringMap__SWIG_1(long jarg1, StringStringMap jarg1_);
  public final static native long StringStringMap_size(long jarg1, StringStringMap jarg1_);
  /**
   * The emptiness check is named empty here, while the vectors use isEmpty. Both return a
   * primitive boolean.
   */
  public final static native boolean StringStringMap_empty(long jarg1, StringStringMap jarg1_);
  public final static native void StringStringMap_clear(long jarg1, StringStringMap jarg1_);
  public final static native long StringStringMap_iterator(long jarg1, StringStringMap jarg1_);
  /**
   * Returns a Java String. Because has_key exists as a separate call, a caller that needs to tell
   * an absent key from a present one can check has_key first instead of relying on what get
   * returns for a missing key.
   */
  public final static native String StringStringMap_get(long jarg1, StringStringMap jarg1_, String jarg2);
  /**
   * set and del both key by String. del takes only the key, so removing an entry needs no handle
   * to the entry object.
   */
  public final static native void StringStringMap_set(long jarg1, StringStringMap jarg1_, String jarg2, String jarg3);
  public final static native void StringStringMap_del(long jarg1, StringStringMap jarg1_, String jarg2);
  public final static native boolean StringStringMap_has_key(long jarg1, StringStringMap jarg1_, String jarg2);
  public final static native void delete_StringStringMap(long jarg1);
  /**
   * Same two-constructor shape as StringStringMap: empty, or built from another map's handle and
   * proxy.
   */
  public final static native long new_StringBoolUnorderedMap__SWIG_0();
  public final static native long new_StringBoolUnorderedMap__SWIG_1(long jarg1, StringBoolUnorderedMap jarg1_);
  public final static native long StringBoolUnorderedMap_size(long jarg1, StringBoolUnorderedMap jarg1_);
  public final static native boolean StringBoolUnorderedMap_empty(long jarg1, StringBoolUnorderedMap jarg1_);
  public final static native void StringBoolUnorderedMap_clear(long jarg1, StringBoolUnorderedMap jarg1_);
  public final static native long StringBoolUnorderedMap_iterator(long jarg1, StringBoolUnorderedMap jarg1_);
  /**
   * Returns a primitive boolean, which cannot be null, so get alone cannot distinguish a key
   * mapped to false from a key that is missing. Use has_key for that.
   */
  public final static native boolean StringBoolUnorderedMap_get(long jarg1, StringBoolUnorderedMap jarg1_, String jarg2);
  /**
   * Stores a primitive boolean under a String key. Setting an existing key goes through the same
   * call as adding a new one.
   */
  public final static native void StringBoolUnorderedMap_set(long jarg1, StringBoolUnorderedMap jarg1_, String jarg2, boolean jarg3);
  public final static native void StringBoolUnorderedMap_del(long jarg1, StringBoolUnorderedMap jarg1_, String jarg2);
  public final static native boolean StringBoolUnorderedMap_has_key(long jarg1, StringBoolUnorderedMap jarg1_, String jarg2);
  public final static native void delete_StringBoolUnorderedMap(long jarg1);
  /**
   * The runCallback and runLambda entries each take a first long naming something on the native
   * side plus the arguments to run it with. The overload suffix selects the native parameter list,
   * such as two longs, a boolean with a String and a long, or an int with a String.
   */
  public final static native void runCallback2(long jarg1, long jarg2, long jarg3);
  public final static native void runCallback__SWIG_0(long jarg1, long jarg2);
  public final static native void runCallback__SWIG_1(long jarg1, boolean jarg2, String jarg3, long jarg4);
  /**
   * runLambda has three overloads: with a String and an int, with a boolean and a String, or with
   * the handle alone for a call that carries no result data.
   */
  public final static native void runLambda__SWIG_0(long jarg1, String jarg2, int jarg3);
  public final static native void runLambda__SWIG_1(long jarg1, boolean jarg2, String jarg3);
  public final static native void runLambda__SWIG_2(long jarg1);
  /**
   * Passes a texture as handle plus proxy alongside the first long, so the texture's Java wrapper
   * stays reachable during the call.
   */
  public final static native void runLambdaFrameGrabber(long jarg1, long jarg2, ImageTexture jarg2_);
  /**
   * Takes no arguments at all, so whatever it records can only come from the calling context. That
   * makes the thread it is called on significant.
   */
  public final static native void setRenderingThread();
  /**
   * Mixes plain values with native references: two ints, a float array copied across JNI, two long
   * handles and a String.
   */
  public final static native void loadImageDataIntoOpenGLTexture_callback(int jarg1, int jarg2, float[] jarg3, long jarg4, long jarg5, String jarg6);
  /**
   * The two parameterless platform calls carry no handle, so they act on native global state
   * rather than on any one object.
   */
  public final static native void platformHelperClassLoaded();
  public final static native String getPlatformInfo();
  /**
   * Base object with explicit retain and release on the same handle and proxy. The two calls are
   * meant to be balanced, one release for each retain.
   */
  public final static native long new_VDARObject();
  public final static native void VDARObject_retain(long jarg1, VDARObject jarg1_);
  public final static native void VDARObject_release(long jarg1, VDARObject jarg1_);
  /**
   * The plain delete_ form exists alongside retain and release, so a VDARObject handle has both a
   * reference-counted path and a direct delete path.
   */
  public final static native void delete_VDARObject(long jarg1);
  /**
   * Passes signature bytes as a Java byte[], which JNI copies or pins for the call, together with
   * two leading long handles and a trailing long.
   */
  public final static native void VDARSDK_callback_CertificateSignature(long jarg1, long jarg2, byte[] jarg3, long jarg4);
  /**
   * A Value can be built from an int (__SWIG_0) or with no arguments (__SWIG_1). Its type is then
   * read back through the is* checks.
   */
  public final static native long new_Value__SWIG_0(int jarg1);
  public final static native long new_Value__SWIG_1();
  /**
   * The as* readers return Java primitives or String with no null or error channel, so a caller
   * should test the matching is* method (isString, isInt and so on) before converting.
   */
  public final static native String Value_asString(long jarg1, Value jarg1_);
  public final static native int Value_asInt(long jarg1, Value jarg1_);
  /**
   * asUInt returns a long, which is wide enough to hold any unsigned 32-bit value without going
   * negative. asInt returns a plain int.
   */
  public final static native long Value_asUInt(long jarg1, Value jarg1_);
  public final static native float Value_asFloat(long jarg1, Value jarg1_);
  public final static native double Value_asDouble(long jarg1, Value jarg1_);
  public final static native boolean Value_asBool(long jarg1, Value jarg1_);
  /**
   * The is* predicates only classify the value and change nothing, so they can be called in any
   * order before an as* conversion.
   */
  public final static native boolean Value_isNull(long jarg1, Value jarg1_);
  public final static native boolean Value_isBool(long jarg1, Value jarg1_);
  public final static native boolean Value_isInt(long jarg1, Value jarg1_);
  public final static native boolean Value_isUInt(long jarg1, Value jarg1_);
  public final static native boolean Value_isIntegral(long jarg1, Value jarg1_);
  public final static native boolean Value_isDouble(long jarg1, Value jarg1_);
  public final static native boolean Value_isNumeric(long jarg1, Value jarg1_);
  public final static native boolean Value_isString(long jarg1, Value jarg1_);
  public final static native boolean Value_isArray(long jarg1, Value jarg1_);
  public final static native boolean Value_isObject(long jarg1, Value jarg1_);
  /**
   * size returns a long, and getValueAtIndex indexes with a long too, unlike the vectors, which
   * take an int. For example, valid indices for a size of 3 are 0, 1 and 2.
   */
  public final static native long Value_size(long jarg1, Value jarg1_);
  public final static native boolean Value_empty(long jarg1, Value jarg1_);
  /**
   * Returns a handle, not a Java array, so the member names stay in native storage until a proxy
   * wraps the handle and reads them.
   */
  public final static native long Value_getMemberNames(long jarg1, Value jarg1_);
  public final static native long Value_getValueAtIndex(long jarg1, Value jarg1_, long jarg2);
  public final static native long Value_getValue(long jarg1, Value jarg1_, String jarg2);
  public final static native void delete_Value(long jarg1);
  /**
   * Director class: a Java subclass of RenderingCallbackJava can override run, and native code
   * reaches that override through SwigDirector_RenderingCallbackJava_run near the end of this
   * class.
   */
  public final static native void delete_RenderingCallbackJava(long jarg1);
  /**
   * run dispatches virtually, so it can land back in a Java override.
   * runSwigExplicitRenderingCallbackJava calls the native base implementation directly, which is
   * what a proxy uses when the Java class does not override run, avoiding an endless
   * native-to-Java loop.
   */
  public final static native void RenderingCallbackJava_run(long jarg1, RenderingCallbackJava jarg1_, int jarg2, long jarg3, long jarg4);
  public final static native void RenderingCallbackJava_runSwigExplicitRenderingCallbackJava(long jarg1, RenderingCallbackJava jarg1_, int jarg2, long jarg3, long jarg4);
  public final static native long new_RenderingCallbackJava();
  /**
   * Links the Java object to its native director so callbacks find it. mem_own says whether Java
   * owns the native object, and weak_global says whether native code holds the Java object through
   * a weak or a strong global reference.
   */
  public final static native void RenderingCallbackJava_director_connect(RenderingCallbackJava obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Flips ownership after construction. take_or_release true hands the native object to Java,
   * false gives it up, so a native container can hold the callback without Java deleting it.
   */
  public final static native void RenderingCallbackJava_change_ownership(RenderingCallbackJava obj, long cptr, boolean take_or_release);
  /**
   * Point fields are exposed as separate getter/setter pairs per coordinate. Each call crosses JNI
   * once, so updating x, y and z costs three calls.
   */
  public final static native void Point_x_set(long jarg1, Point jarg1_, float jarg2);
  public final static native float Point_x_get(long jarg1, Point jarg1_);
  public final static native void Point_y_set(long jarg1, Point jarg1_, float jarg2);
  public final static native float Point_y_get(long jarg1, Point jarg1_);
  public final static native void Point_z_set(long jarg1, Point jarg1_, float jarg2);
  public final static native float Point_z_get(long jarg1, Point jarg1_);
  /**
   * Three constructors: no arguments, three floats for x, y and z, or two floats, the last leaving
   * z to the native default.
   */
  public final static native long new_Point__SWIG_0();
  public final static native long new_Point__SWIG_1(float jarg1, float jarg2, float jarg3);
  public final static native long new_Point__SWIG_2(float jarg1, float jarg2);
  /**
   * isZero is answered by native code from the stored floats. The Java side does not compare them
   * itself.
   */
  public final static native boolean Point_isZero(long jarg1, Point jarg1_);
  public final static native void delete_Point(long jarg1);
  /**
   * Size follows the same layout as Point: width, height and depth accessors, constructors taking
   * zero, three or two floats, and an isZero test.
   */
  public final static native void Size_width_set(long jarg1, Size jarg1_, float jarg2);
  public final static native float Size_width_get(long jarg1, Size jarg1_);
  public final static native void Size_height_set(long jarg1, Size jarg1_, float jarg2);
  public final static native float Size_height_get(long jarg1, Size jarg1_);
  public final static native void Size_depth_set(long jarg1, Size jarg1_, float jarg2);
  public final static native float Size_depth_get(long jarg1, Size jarg1_);
  public final static native long new_Size__SWIG_0();
  public final static native long new_Size__SWIG_1(float jarg1, float jarg2, float jarg3);
  public final static native long new_Size__SWIG_2(float jarg1, float jarg2);
  public final static native boolean Size_isZero(long jarg1, Size jarg1_);
  public final static native void delete_Size(long jarg1);
  /**
   * Six float bounds, each with its own setter and getter. reset takes no bounds, so it restores
   * whatever state the native side uses for an empty box.
   */
  public final static native void BoundingBox_minX_set(long jarg1, BoundingBox jarg1_, float jarg2);
  public final static native float BoundingBox_minX_get(long jarg1, BoundingBox jarg1_);
  public final static native void BoundingBox_maxX_set(long jarg1, BoundingBox jarg1_, float jarg2);
  public final static native float BoundingBox_maxX_get(long jarg1, BoundingBox jarg1_);
  public final static native void BoundingBox_minY_set(long jarg1, BoundingBox jarg1_, float jarg2);
  public final static native float BoundingBox_minY_get(long jarg1, BoundingBox jarg1_);
  public final static native void BoundingBox_maxY_set(long jarg1, BoundingBox jarg1_, float jarg2);
  public final static native float BoundingBox_maxY_get(long jarg1, BoundingBox jarg1_);
  public final static native void BoundingBox_minZ_set(long jarg1, BoundingBox jarg1_, float jarg2);
  public final static native float BoundingBox_minZ_get(long jarg1, BoundingBox jarg1_);
  public final static native void BoundingBox_maxZ_set(long jarg1, BoundingBox jarg1_, float jarg2);
  public final static native float BoundingBox_maxZ_get(long jarg1, BoundingBox jarg1_);
  public final static native void BoundingBox_reset(long jarg1, BoundingBox jarg1_);
  public final static native long new_BoundingBox();
  public final static native void delete_BoundingBox(long jarg1);
  /**
   * Event type crosses as a raw int, and timestamp as a double.
   */
  public final static native void Event_type_set(long jarg1, Event jarg1_, int jarg2);
  public final static native int Event_type_get(long jarg1, Event jarg1_);
  public final static native void Event_timestamp_set(long jarg1, Event jarg1_, double jarg2);
  public final static native double Event_timestamp_get(long jarg1, Event jarg1_);
  /**
   * Touch count is a long, and setTouchCoordinates addresses one touch by a long index followed by
   * four floats. The count set here bounds which indices mean anything.
   */
  public final static native void Event_setNumberTouches(long jarg1, Event jarg1_, long jarg2);
  public final static native long Event_getNumberTouches(long jarg1, Event jarg1_);
  /**
   * The touched colour crosses as a long, so it needs its own conversion on the Java side rather
   * than being treated as an int.
   */
  public final static native long Event_getTouchedColor(long jarg1, Event jarg1_);
  public final static native void Event_setTouchedColor(long jarg1, Event jarg1_, long jarg2);
  public final static native void Event_setTouchCoordinates(long jarg1, Event jarg1_, long jarg2, float jarg3, float jarg4, float jarg5, float jarg6);
  /**
   * Three constructors: type only, type plus a long, or type plus six floats. The six-float form
   * supplies touch data at construction instead of through setTouchCoordinates.
   */
  public final static native long new_Event__SWIG_0(int jarg1);
  public final static native long new_Event__SWIG_1(int jarg1, long jarg2);
  public final static native long new_Event__SWIG_2(int jarg1, float jarg2, float jarg3, float jarg4, float jarg5, float jarg6, float jarg7);
  public final static native void delete_Event(long jarg1);
  /**
   * Matrices are set by handle and proxy and read back as handles, so a getter's result refers to
   * native matrix storage rather than a Java copy of sixteen floats.
   */
  public final static native void RenderingParameters_projectionMatrix_set(long jarg1, RenderingParameters jarg1_, long jarg2, VDARMatrix4x4 jarg2_);
  public final static native long RenderingParameters_projectionMatrix_get(long jarg1, RenderingParameters jarg1_);
  public final static native void RenderingParameters_pose_set(long jarg1, RenderingParameters jarg1_, long jarg2, VDARMatrix4x4 jarg2_);
  public final static native long RenderingParameters_pose_get(long jarg1, RenderingParameters jarg1_);
  public final static native void RenderingParameters_opacity_set(long jarg1, RenderingParameters jarg1_, float jarg2);
  public final static native float RenderingParameters_opacity_get(long jarg1, RenderingParameters jarg1_);
  public final static native void RenderingParameters_hidden_set(long jarg1, RenderingParameters jarg1_, boolean jarg2);
  public final static native boolean RenderingParameters_hidden_get(long jarg1, RenderingParameters jarg1_);
  public final static native void RenderingParameters_renderingFullscreen_set(long jarg1, RenderingParameters jarg1_, boolean jarg2);
  public final static native boolean RenderingParameters_renderingFullscreen_get(long jarg1, RenderingParameters jarg1_);
  /**
   * Takes a second parameter set and returns a handle, so combining two parameter sets produces a
   * native object the caller then wraps.
   */
  public final static native long RenderingParameters_chain(long jarg1, RenderingParameters jarg1_, long jarg2, RenderingParameters jarg2_);
  public final static native long new_RenderingParameters();
  public final static native void delete_RenderingParameters(long jarg1);
  /**
   * The only SceneNode method without a node handle: it maps an int node type, such as one
   * returned by getNodeType, to a String.
   */
  public final static native String SceneNode_getNodeTypeAsString(int jarg1);
  /**
   * Position and size come back as handles to Point and Size objects, and setPosition and setSize
   * take handle plus proxy. getWidth, getHeight and getDepth return floats directly, avoiding an
   * object handle.
   */
  public final static native long SceneNode_getPosition(long jarg1, SceneNode jarg1_);
  public final static native long SceneNode_getSize(long jarg1, SceneNode jarg1_);
  public final static native void SceneNode_setPosition(long jarg1, SceneNode jarg1_, long jarg2, Point jarg2_);
  public final static native void SceneNode_setSize(long jarg1, SceneNode jarg1_, long jarg2, Size jarg2_);
  public final static native long SceneNode_getTouchColor(long jarg1, SceneNode jarg1_);
  public final static native boolean SceneNode_isHidden(long jarg1, SceneNode jarg1_);
  public final static native boolean SceneNode_isFullscreen(long jarg1, SceneNode jarg1_);
  public final static native int SceneNode_getNodeType(long jarg1, SceneNode jarg1_);
  public final static native void delete_SceneNode(long jarg1);
  /**
   * Returns the parent as a raw handle. A proxy has to wrap it before SceneNode_ methods can use
   * it.
   */
  public final static native long SceneNode_getParentNode(long jarg1, SceneNode jarg1_);
  public final static native float SceneNode_getWidth(long jarg1, SceneNode jarg1_);
  public final static native float SceneNode_getHeight(long jarg1, SceneNode jarg1_);
  public final static native float SceneNode_getDepth(long jarg1, SceneNode jarg1_);
  /**
   * Both clipping-plane getters take no engine handle, so they read values shared across the
   * native side rather than per engine instance.
   */
  public final static native float RenderingEngine_farClippingPlane_get();
  public final static native float RenderingEngine_nearClippingPlane_get();
  /**
   * setDisplayDebugMode and getDisplayDebugMode are a boolean pair on one engine handle.
   */
  public final static native void RenderingEngine_setDisplayDebugMode(long jarg1, RenderingEngine jarg1_, boolean jarg2);
  public final static native boolean RenderingEngine_getDisplayDebugMode(long jarg1, RenderingEngine jarg1_);
  public final static native void RenderingEngine_unloadRenderingData(long jarg1, RenderingEngine jarg1_);
  /**
   * stopRendering and startRendering are separate from unloadRenderingData, so pausing and
   * releasing data are distinct steps that a caller orders explicitly.
   */
  public final static native void RenderingEngine_stopRendering(long jarg1, RenderingEngine jarg1_);
  public final static native void RenderingEngine_startRendering(long jarg1, RenderingEngine jarg1_);
  public final static native void RenderingEngine_setCurrentPose(long jarg1, RenderingEngine jarg1_, long jarg2, VDARMatrix4x4 jarg2_);
  /**
   * processEvent and postEvent both take an Event handle plus proxy. Having two entry points means
   * the event can either be handled within the call or handed over to be handled later.
   */
  public final static native void RenderingEngine_processEvent(long jarg1, RenderingEngine jarg1_, long jarg2, Event jarg2_);
  public final static native void RenderingEngine_postEvent(long jarg1, RenderingEngine jarg1_, long jarg2, Event jarg2_);
  public final static native void delete_RenderingEngine(long jarg1);
  /**
   * runFor takes a long amount, and render takes a double, which it shares in type with Event
   * timestamps.
   */
  public final static native void RenderingEngine_runFor(long jarg1, RenderingEngine jarg1_, long jarg2);
  public final static native void RenderingEngine_render(long jarg1, RenderingEngine jarg1_, double jarg2);
  public final static native boolean RenderingEngine_isRenderingFullscreen(long jarg1, RenderingEngine jarg1_);
  /**
   * Registers a director callback by handle plus proxy. removeRenderingCallback takes the same
   * pair, so a caller keeps the registered callback object around in order to remove it.
   */
  public final static native void RenderingEngine_addRenderingCallback(long jarg1, RenderingEngine jarg1_, long jarg2, RenderingCallbackJava jarg2_);
  public final static native void RenderingEngine_removeRenderingCallback(long jarg1, RenderingEngine jarg1_, long jarg2, RenderingCallbackJava jarg2_);
  /**
   * Returns a handle with no arguments, so each call reaches the same native engine that the other
   * RenderingEngine_ calls need as their first argument.
   */
  public final static native long RenderingEngine_getInstance();
  public final static native void delete_ShaderProgram(long jarg1);
  /**
   * Shader lifecycle on one handle: compile and validateShader report success as booleans, use
   * selects the program, and unloadShader releases it, with isValid to check state in between.
   */
  public final static native boolean ShaderProgram_isValid(long jarg1, ShaderProgram jarg1_);
  public final static native void ShaderProgram_unloadShader(long jarg1, ShaderProgram jarg1_);
  public final static native boolean ShaderProgram_validateShader(long jarg1, ShaderProgram jarg1_);
  public final static native boolean ShaderProgram_compile(long jarg1, ShaderProgram jarg1_);
  public final static native void ShaderProgram_use(long jarg1, ShaderProgram jarg1_);
  /**
   * Uniform and attribute lookups by name return long rather than int.
   */
  public final static native long ShaderProgram_getUniformLocation(long jarg1, ShaderProgram jarg1_, String jarg2);
  public final static native long ShaderProgram_getAttributeIndex(long jarg1, ShaderProgram jarg1_, String jarg2);
  /**
   * The bindUniform family addresses uniforms by name and picks the component count and type from
   * the suffix: 1f, 2f, 3f and 4f take floats, while 1i to 4i take ints.
   */
  public final static native void ShaderProgram_bindUniform1f(long jarg1, ShaderProgram jarg1_, String jarg2, float jarg3);
  public final static native void ShaderProgram_bindUniform1i(long jarg1, ShaderProgram jarg1_, String jarg2, int jarg3);
  public final static native void ShaderProgram_bindUniform2f(long jarg1, ShaderProgram jarg1_, String jarg2, float jarg3, float jarg4);
  public final static native void ShaderProgram_bindUniform2i(long jarg1, ShaderProgram jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native void ShaderProgram_bindUniform3f(long jarg1, ShaderProgram jarg1_, String jarg2, float jarg3, float jarg4, float jarg5);
  public final static native void ShaderProgram_bindUniform3i(long jarg1, ShaderProgram jarg1_, String jarg2, int jarg3, int jarg4, int jarg5);
  public final static native void ShaderProgram_bindUniform4f(long jarg1, ShaderProgram jarg1_, String jarg2, float jarg3, float jarg4, float jarg5, float jarg6);
  public final static native void ShaderProgram_bindUniform4i(long jarg1, ShaderProgram jarg1_, String jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
  /**
   * loadShader has two overloads: with a name and a StringStringMap of extra settings, or with the
   * name alone. Both return a shader handle.
   */
  public final static native void ShaderManager_unloadShaders(long jarg1, ShaderManager jarg1_);
  public final static native void ShaderManager_unloadShader(long jarg1, ShaderManager jarg1_, long jarg2, ShaderProgram jarg2_);
  public final static native void ShaderManager_releaseMemory(long jarg1, ShaderManager jarg1_);
  public final static native long ShaderManager_loadShader__SWIG_0(long jarg1, ShaderManager jarg1_, String jarg2, long jarg3, StringStringMap jarg3_);
  public final static native long ShaderManager_loadShader__SWIG_1(long jarg1, ShaderManager jarg1_, String jarg2);
  /**
   * Returns a texture handle from the manager, so the texture lives alongside the manager's other
   * native resources.
   */
  public final static native long ShaderManager_getWhiteTexture(long jarg1, ShaderManager jarg1_);
  public final static native void delete_ShaderManager(long jarg1);
  public final static native void delete_ImageTexture(long jarg1);
  /**
   * Texture type crosses as an int. setTextureTransform takes a 3x3 matrix handle plus proxy.
   */
  public final static native int ImageTexture_getTextureType(long jarg1, ImageTexture jarg1_);
  public final static native void ImageTexture_setTextureTransform(long jarg1, ImageTexture jarg1_, long jarg2, VDARMatrix3x3 jarg2_);
  public final static native boolean ImageTexture_doesSupportSpecialBinding(long jarg1, ImageTexture jarg1_);
  /**
   * bind takes the shader program it binds into, so a program handle must be valid at the time of
   * the call.
   */
  public final static native void ImageTexture_bind(long jarg1, ImageTexture jarg1_, long jarg2, ShaderProgram jarg2_);
  /**
   * The two concrete textures are created differently: one with no arguments, the other from a
   * path String and a boolean. Each has its own delete.
   */
  public final static native long new_StreamingCameraImageTexture();
  public final static native void delete_StreamingCameraImageTexture(long jarg1);
  public final static native long new_ImageFileTexture(String jarg1, boolean jarg2);
  public final static native void delete_ImageFileTexture(long jarg1);
  /**
   * Four constructors: two longs with a boolean, two longs alone, a String with a boolean, or a
   * String alone.
   */
  public final static native long new_VDARImage__SWIG_0(long jarg1, long jarg2, boolean jarg3);
  public final static native long new_VDARImage__SWIG_1(long jarg1, long jarg2);
  public final static native long new_VDARImage__SWIG_2(String jarg1, boolean jarg2);
  public final static native long new_VDARImage__SWIG_3(String jarg1);
  /**
   * setData has two overloads: a byte[] that JNI copies across, or a ByteBuffer in __SWIG_1.
   */
  public final static native void VDARImage_setData__SWIG_0(long jarg1, VDARImage jarg1_, byte[] jarg2);
  public final static native void VDARImage_fillImageWithValue(long jarg1, VDARImage jarg1_, long jarg2);
  /**
   * downsample, rotate, resize, copy_at_position and crop each take a second image by handle plus
   * proxy, so these operations work between two native images rather than returning a new one.
   */
  public final static native void VDARImage_downsample(long jarg1, VDARImage jarg1_, long jarg2, VDARImage jarg2_);
  public final static native void delete_VDARImage(long jarg1);
  /**
   * lock, unlock and tryLock guard the image. tryLock reports through its boolean whether it
   * acquired the lock, and only then should unlock follow.
   */
  public final static native void VDARImage_lock(long jarg1, VDARImage jarg1_);
  public final static native void VDARImage_unlock(long jarg1, VDARImage jarg1_);
  public final static native boolean VDARImage_tryLock(long jarg1, VDARImage jarg1_);
  /**
   * Two JPEG writers: a path with an extra long, or a path alone. Both report success as a
   * boolean.
   */
  public final static native boolean VDARImage_write_jpeg_file__SWIG_0(long jarg1, VDARImage jarg1_, String jarg2, long jarg3);
  public final static native boolean VDARImage_write_jpeg_file__SWIG_1(long jarg1, VDARImage jarg1_, String jarg2);
  public final static native void VDARImage_rotate(long jarg1, VDARImage jarg1_, long jarg2, VDARImage jarg2_, int jarg3);
  public final static native void VDARImage_resize(long jarg1, VDARImage jarg1_, long jarg2, VDARImage jarg2_);
  /**
   * copy_at_position and crop both take two int coordinates after the other image. rotate takes a
   * single int.
   */
  public final static native void VDARImage_copy_at_position(long jarg1, VDARImage jarg1_, long jarg2, VDARImage jarg2_, int jarg3, int jarg4);
  public final static native void VDARImage_crop(long jarg1, VDARImage jarg1_, long jarg2, VDARImage jarg2_, int jarg3, int jarg4);
  /**
   * width and height return long.
   */
  public final static native long VDARImage_width(long jarg1, VDARImage jarg1_);
  public final static native long VDARImage_height(long jarg1, VDARImage jarg1_);
  /**
   * convertFromYUV takes two other images and an int, and convertToYUV2 takes two other images, so
   * colour conversion also works across several native images.
   */
  public final static native void VDARImage_convertFromYUV(long jarg1, VDARImage jarg1_, long jarg2, VDARImage jarg2_, long jarg3, VDARImage jarg3_, int jarg4);
  public final static native void VDARImage_convertToYUV2(long jarg1, VDARImage jarg1_, long jarg2, VDARImage jarg2_, long jarg3, VDARImage jarg3_);
  /**
   * The ByteBuffer overloads hand native code the buffer object itself. setDataRGBAMirrored uses
   * the same ByteBuffer form.
   */
  public final static native void VDARImage_setData__SWIG_1(long jarg1, VDARImage jarg1_, ByteBuffer jarg2);
  public final static native void VDARImage_setDataRGBAMirrored(long jarg1, VDARImage jarg1_, ByteBuffer jarg2);
  /**
   * byte[] input in two forms: with a trailing int, or without one.
   */
  public final static native void VDARImage_setDataNormalArray__SWIG_0(long jarg1, VDARImage jarg1_, byte[] jarg2, int jarg3);
  public final static native void VDARImage_setDataNormalArray__SWIG_1(long jarg1, VDARImage jarg1_, byte[] jarg2);
  /**
   * Uploads into an OpenGL texture named by an int id, with a boolean option. OpenGL calls need a
   * current GL context on the calling thread.
   */
  public final static native void VDARImage_loadIntoOpenGLTexture(long jarg1, VDARImage jarg1_, int jarg2, boolean jarg3);
  /**
   * Annotation control returns booleans for show, hide, start, stop and unload. start carries two
   * longs, and hide carries a boolean flag.
   */
  public final static native boolean VDARAnnotationInternal_isPlaying(long jarg1, VDARAnnotationInternal jarg1_);
  public final static native boolean VDARAnnotationInternal_show(long jarg1, VDARAnnotationInternal jarg1_);
  public final static native boolean VDARAnnotationInternal_hide(long jarg1, VDARAnnotationInternal jarg1_, boolean jarg2);
  public final static native boolean VDARAnnotationInternal_start(long jarg1, VDARAnnotationInternal jarg1_, long jarg2, long jarg3);
  public final static native boolean VDARAnnotationInternal_stop(long jarg1, VDARAnnotationInternal jarg1_);
  public final static native boolean VDARAnnotationInternal_unload(long jarg1, VDARAnnotationInternal jarg1_);
  public final static native void delete_VDARAnnotationInternal(long jarg1);
  /**
   * Two overloads deliver an int event code, one with a pair of float coordinates and one without.
   */
  public final static native void VDARAnnotationInternal_doJavascriptEvents__SWIG_0(long jarg1, VDARAnnotationInternal jarg1_, int jarg2, float jarg3, float jarg4);
  public final static native void VDARAnnotationInternal_doJavascriptEvents__SWIG_1(long jarg1, VDARAnnotationInternal jarg1_, int jarg2);
  /**
   * The audio, speech-synthesis, speech-recognition and video annotation types each expose a
   * prepared notification taking only their own handle and proxy.
   */
  public final static native void VDARAudioAnnotationInternal_prepared(long jarg1, VDARAudioAnnotationInternal jarg1_);
  public final static native void delete_VDARAudioAnnotationInternal(long jarg1);
  /**
   * Passes a script String into an HTML annotation. getModelPath returns a String.
   */
  public final static native void VDARHTMLAnnotationInternal_evalAnnotationJS(long jarg1, VDARHTMLAnnotationInternal jarg1_, String jarg2);
  public final static native String VDARHTMLAnnotationInternal_getModelPath(long jarg1, VDARHTMLAnnotationInternal jarg1_);
  public final static native void delete_VDARHTMLAnnotationInternal(long jarg1);
  public final static native void VDARSpeechSynthAnnotationInternal_prepared(long jarg1, VDARSpeechSynthAnnotationInternal jarg1_);
  public final static native void delete_VDARSpeechSynthAnnotationInternal(long jarg1);
  public final static native void VDARSpeechRecAnnotationInternal_prepared(long jarg1, VDARSpeechRecAnnotationInternal jarg1_);
  /**
   * Speech recognition reports a float level through rmsChanged and text through recognizedText.
   */
  public final static native void VDARSpeechRecAnnotationInternal_rmsChanged(long jarg1, VDARSpeechRecAnnotationInternal jarg1_, float jarg2);
  public final static native void VDARSpeechRecAnnotationInternal_recognizedText(long jarg1, VDARSpeechRecAnnotationInternal jarg1_, String jarg2);
  public final static native void delete_VDARSpeechRecAnnotationInternal(long jarg1);
  public final static native void VDARVideoAnnotationInternal_prepared(long jarg1, VDARVideoAnnotationInternal jarg1_);
  public final static native void delete_VDARVideoAnnotationInternal(long jarg1);
  /**
   * Only getters for score (float) and state (int) plus a constructor: a result starts empty, and
   * processNewFrame fills it through the handle it receives.
   */
  public final static native float RecognitionResult_score_get(long jarg1, RecognitionResult jarg1_);
  public final static native int RecognitionResult_state_get(long jarg1, RecognitionResult jarg1_);
  public final static native long new_RecognitionResult();
  public final static native void delete_RecognitionResult(long jarg1);
  /**
   * Frame size and screen size are each passed as two longs. VDARCamera_get takes no handle and
   * returns the shared camera's handle.
   */
  public final static native void VDARCamera_setCameraDeviceFrameSize(long jarg1, VDARCamera jarg1_, long jarg2, long jarg3);
  public final static native void VDARCamera_setScreenSize(long jarg1, VDARCamera jarg1_, long jarg2, long jarg3);
  public final static native long VDARCamera_get();
  public final static native void delete_VDARCamera(long jarg1);
  /**
   * Every rights flag has only a getter, so certificate rights are read-only from Java.
   */
  public final static native boolean VDARCertificateRights_insertNewModel_get(long jarg1, VDARCertificateRights jarg1_);
  public final static native boolean VDARCertificateRights_remoteModelFetch_get(long jarg1, VDARCertificateRights jarg1_);
  public final static native boolean VDARCertificateRights_sendVisualClickNotifications_get(long jarg1, VDARCertificateRights jarg1_);
  public final static native boolean VDARCertificateRights_sendAppInstallationNotifications_get(long jarg1, VDARCertificateRights jarg1_);
  public final static native boolean VDARCertificateRights_customServer_get(long jarg1, VDARCertificateRights jarg1_);
  public final static native boolean VDARCertificateRights_imageRecognition_get(long jarg1, VDARCertificateRights jarg1_);
  public final static native boolean VDARCertificateRights_annotationJSRendering_get(long jarg1, VDARCertificateRights jarg1_);
  public final static native long new_VDARCertificateRights();
  public final static native void delete_VDARCertificateRights(long jarg1);
  /**
   * Returns the rights as a handle into the certificate, so reading a flag takes two steps: get
   * the rights handle, then call the flag getter on it.
   */
  public final static native long VDARCertificate_rights_get(long jarg1, VDARCertificate jarg1_);
  public final static native long new_VDARCertificate();
  public final static native void delete_VDARCertificate(long jarg1);
  /**
   * Code data crosses as a String. Type and quality are ints, and isSpecialCode is a boolean.
   */
  public final static native String VDARCodeImpl_getCodeData(long jarg1, VDARCodeImpl jarg1_);
  public final static native int VDARCodeImpl_getCodeType(long jarg1, VDARCodeImpl jarg1_);
  public final static native boolean VDARCodeImpl_isSpecialCode(long jarg1, VDARCodeImpl jarg1_);
  public final static native int VDARCodeImpl_getQuality(long jarg1, VDARCodeImpl jarg1_);
  public final static native void delete_VDARCodeImpl(long jarg1);
  /**
   * rows and cols report the dimensions as ints. Two constructors exist: no arguments, or a
   * boolean.
   */
  public final static native int VDARMatrix3x3_rows(long jarg1, VDARMatrix3x3 jarg1_);
  public final static native int VDARMatrix3x3_cols(long jarg1, VDARMatrix3x3 jarg1_);
  public final static native long new_VDARMatrix3x3__SWIG_0();
  public final static native long new_VDARMatrix3x3__SWIG_1(boolean jarg1);
  /**
   * add, substract, multiply, multiplyConstant, divideConstant and transpose return new handles,
   * so each call produces a native matrix that needs its own delete_VDARMatrix3x3.
   */
  public final static native long VDARMatrix3x3_add(long jarg1, VDARMatrix3x3 jarg1_, long jarg2, VDARMatrix3x3 jarg2_);
  public final static native long VDARMatrix3x3_substract(long jarg1, VDARMatrix3x3 jarg1_, long jarg2, VDARMatrix3x3 jarg2_);
  /**
   * Fills the matrix from a Java float array read in row-major order, as the name states, so
   * element (r, c) sits at index r * 3 + c. For example, (1, 2) comes from index 5.
   */
  public final static native void VDARMatrix3x3_setFromRowMajorArray(long jarg1, VDARMatrix3x3 jarg1_, float[] jarg2);
  public final static native long VDARMatrix3x3_multiply(long jarg1, VDARMatrix3x3 jarg1_, long jarg2, VDARMatrix3x3 jarg2_);
  /**
   * Element access uses long row and column indices: setElement takes row, column and value, and
   * getElement takes row and column.
   */
  public final static native void VDARMatrix3x3_setElement(long jarg1, VDARMatrix3x3 jarg1_, long jarg2, long jarg3, float jarg4);
  public final static native void VDARMatrix3x3_setFromMatrix(long jarg1, VDARMatrix3x3 jarg1_, long jarg2, VDARMatrix3x3 jarg2_);
  public final static native float VDARMatrix3x3_getElement(long jarg1, VDARMatrix3x3 jarg1_, long jarg2, long jarg3);
  public final static native long VDARMatrix3x3_multiplyConstant(long jarg1, VDARMatrix3x3 jarg1_, float jarg2);
  public final static native long VDARMatrix3x3_divideConstant(long jarg1, VDARMatrix3x3 jarg1_, float jarg2);
  public final static native boolean VDARMatrix3x3_isEqual(long jarg1, VDARMatrix3x3 jarg1_, long jarg2, VDARMatrix3x3 jarg2_);
  /**
   * clear, zeros and identity overwrite this matrix in place rather than returning a handle.
   */
  public final static native void VDARMatrix3x3_clear(long jarg1, VDARMatrix3x3 jarg1_);
  public final static native void VDARMatrix3x3_zeros(long jarg1, VDARMatrix3x3 jarg1_);
  public final static native void VDARMatrix3x3_identity(long jarg1, VDARMatrix3x3 jarg1_);
  public final static native long VDARMatrix3x3_transpose(long jarg1, VDARMatrix3x3 jarg1_);
  public final static native boolean VDARMatrix3x3_isIdentity(long jarg1, VDARMatrix3x3 jarg1_);
  public final static native boolean VDARMatrix3x3_iszeros(long jarg1, VDARMatrix3x3 jarg1_);
  public final static native float VDARMatrix3x3_determinant(long jarg1, VDARMatrix3x3 jarg1_);
  /**
   * invert returns only a boolean, unlike transpose, which returns a handle, so its result has to
   * land in the matrix it was called on. A false return means no inverse was written.
   */
  public final static native boolean VDARMatrix3x3_invert(long jarg1, VDARMatrix3x3 jarg1_);
  public final static native void delete_VDARMatrix3x3(long jarg1);
  /**
   * The 4x4 family mirrors the 3x3 one. For setFromRowMajorArray, element (r, c) sits at index r *
   * 4 + c, so (2, 3) comes from index 11 of the array.
   */
  public final static native int VDARMatrix4x4_rows(long jarg1, VDARMatrix4x4 jarg1_);
  public final static native int VDARMatrix4x4_cols(long jarg1, VDARMatrix4x4 jarg1_);
  public final static native long new_VDARMatrix4x4__SWIG_0();
  public final static native long new_VDARMatrix4x4__SWIG_1(boolean jarg1);
  /**
   * As with 3x3, the arithmetic calls return fresh handles, each needing its own
   * delete_VDARMatrix4x4.
   */
  public final static native long VDARMatrix4x4_add(long jarg1, VDARMatrix4x4 jarg1_, long jarg2, VDARMatrix4x4 jarg2_);
  public final static native long VDARMatrix4x4_substract(long jarg1, VDARMatrix4x4 jarg1_, long jarg2, VDARMatrix4x4 jarg2_);
  public final static native void VDARMatrix4x4_setFromRowMajorArray(long jarg1, VDARMatrix4x4 jarg1_, float[] jarg2);
  public final static native long VDARMatrix4x4_multiply(long jarg1, VDARMatrix4x4 jarg1_, long jarg2, VDARMatrix4x4 jarg2_);
  public final static native void VDARMatrix4x4_setElement(long jarg1, VDARMatrix4x4 jarg1_, long jarg2, long jarg3, float jarg4);
  public final static native void VDARMatrix4x4_setFromMatrix(long jarg1, VDARMatrix4x4 jarg1_, long jarg2, VDARMatrix4x4 jarg2_);
  public final static native float VDARMatrix4x4_getElement(long jarg1, VDARMatrix4x4 jarg1_, long jarg2, long jarg3);
  public final static native long VDARMatrix4x4_multiplyConstant(long jarg1, VDARMatrix4x4 jarg1_, float jarg2);
  public final static native long VDARMatrix4x4_divideConstant(long jarg1, VDARMatrix4x4 jarg1_, float jarg2);
  public final static native boolean VDARMatrix4x4_isEqual(long jarg1, VDARMatrix4x4 jarg1_, long jarg2, VDARMatrix4x4 jarg2_);
  public final static native void VDARMatrix4x4_clear(long jarg1, VDARMatrix4x4 jarg1_);
  public final static native void VDARMatrix4x4_zeros(long jarg1, VDARMatrix4x4 jarg1_);
  public final static native void VDARMatrix4x4_identity(long jarg1, VDARMatrix4x4 jarg1_);
  public final static native long VDARMatrix4x4_transpose(long jarg1, VDARMatrix4x4 jarg1_);
  public final static native boolean VDARMatrix4x4_isIdentity(long jarg1, VDARMatrix4x4 jarg1_);
  public final static native boolean VDARMatrix4x4_iszeros(long jarg1, VDARMatrix4x4 jarg1_);
  public final static native float VDARMatrix4x4_determinant(long jarg1, VDARMatrix4x4 jarg1_);
  /**
   * Same in-place contract as the 3x3 invert: only a boolean comes back.
   */
  public final static native boolean VDARMatrix4x4_invert(long jarg1, VDARMatrix4x4 jarg1_);
  public final static native void delete_VDARMatrix4x4(long jarg1);
  /**
   * The base pose filter can only be deleted, not created, from here. Instances come from native
   * code, or from the Java-extensible VDARJavaPoseFilter below.
   */
  public final static native void delete_VDARPoseFilter(long jarg1);
  public final static native void VDARPoseFilter_filterPoseNormal(long jarg1, VDARPoseFilter jarg1_, long jarg2, VDARMatrix4x4 jarg2_);
  /**
   * Takes the current and predicted homographies by handle plus proxy, a float scale and a double
   * timestamp, and returns a float.
   */
  public final static native float VDARPoseFilter_predictHomography(long jarg1, VDARPoseFilter jarg1_, long jarg2, VDARMatrix3x3 jarg2_, long jarg3, VDARMatrix3x3 jarg3_, float jarg4, double jarg5);
  public final static native void VDARPoseFilter_correctHomographyPrediction(long jarg1, VDARPoseFilter jarg1_, long jarg2, VDARMatrix3x3 jarg2_, long jarg3, VDARMatrix3x3 jarg3_, double jarg4);
  public final static native void VDARPoseFilter_reset(long jarg1, VDARPoseFilter jarg1_);
  /**
   * Director-backed filter: a Java subclass overrides filterPoseNormal, predictHomography,
   * correctHomographyPrediction and reset, and native code reaches those overrides through the
   * SwigDirector_VDARJavaPoseFilter_ methods at the end of this class.
   */
  public final static native long new_VDARJavaPoseFilter();
  public final static native void delete_VDARJavaPoseFilter(long jarg1);
  public final static native void VDARJavaPoseFilter_filterPoseNormal(long jarg1, VDARJavaPoseFilter jarg1_, long jarg2, VDARMatrix4x4 jarg2_);
  public final static native float VDARJavaPoseFilter_predictHomography(long jarg1, VDARJavaPoseFilter jarg1_, long jarg2, VDARMatrix3x3 jarg2_, long jarg3, VDARMatrix3x3 jarg3_, float jarg4, double jarg5);
  public final static native void VDARJavaPoseFilter_correctHomographyPrediction(long jarg1, VDARJavaPoseFilter jarg1_, long jarg2, VDARMatrix3x3 jarg2_, long jarg3, VDARMatrix3x3 jarg3_, double jarg4);
  public final static native void VDARJavaPoseFilter_reset(long jarg1, VDARJavaPoseFilter jarg1_);
  /**
   * Same connect and ownership pair as the rendering callback. mem_own and weak_global decide who
   * frees the native side and how strongly native code holds the Java object.
   */
  public final static native void VDARJavaPoseFilter_director_connect(VDARJavaPoseFilter obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void VDARJavaPoseFilter_change_ownership(VDARJavaPoseFilter obj, long cptr, boolean take_or_release);
  /**
   * The aggregator takes a filter by handle plus proxy. getPoseFilter, getCurrentHomography and
   * getCurrentPose all return handles.
   */
  public final static native long new_VDARPoseAggregator();
  public final static native void VDARPoseAggregator_setPoseFilter(long jarg1, VDARPoseAggregator jarg1_, long jarg2, VDARPoseFilter jarg2_);
  public final static native long VDARPoseAggregator_getPoseFilter(long jarg1, VDARPoseAggregator jarg1_);
  public final static native long VDARPoseAggregator_getCurrentHomography(long jarg1, VDARPoseAggregator jarg1_);
  public final static native long VDARPoseAggregator_getCurrentPose(long jarg1, VDARPoseAggregator jarg1_);
  public final static native void VDARPoseAggregator_reset(long jarg1, VDARPoseAggregator jarg1_);
  public final static native void delete_VDARPoseAggregator(long jarg1);
  /**
   * Base controller operations report success as booleans. setBlockStarting takes a boolean.
   */
  public final static native boolean AbstractSensorController_startProcessing(long jarg1, AbstractSensorController jarg1_);
  public final static native boolean AbstractSensorController_stopProcessing(long jarg1, AbstractSensorController jarg1_);
  public final static native boolean AbstractSensorController_save(long jarg1, AbstractSensorController jarg1_);
  public final static native boolean AbstractSensorController_clearProcessing(long jarg1, AbstractSensorController jarg1_);
  public final static native void AbstractSensorController_setBlockStarting(long jarg1, AbstractSensorController jarg1_, boolean jarg2);
  public final static native void delete_AbstractSensorController(long jarg1);
  /**
   * Returns the shared vision controller's handle with no arguments. Every other
   * VisionSensorController_ call needs that handle first.
   */
  public final static native long VisionSensorController_getInstance();
  public final static native boolean VisionSensorController_sensorRegistered(long jarg1, VisionSensorController jarg1_);
  public final static native void VisionSensorController_setAutosave(long jarg1, VisionSensorController jarg1_, boolean jarg2);
  public final static native long VisionSensorController_getPoseAggregator(long jarg1, VisionSensorController jarg1_);
  /**
   * Takes two Strings and returns a boolean. Its result decides whether the controller is usable,
   * and hasError is a separate check for failures reported later.
   */
  public final static native boolean VisionSensorController_initialize(long jarg1, VisionSensorController jarg1_, String jarg2, String jarg3);
  /**
   * Feeds one frame: an image handle plus proxy, a double timestamp, and a RecognitionResult
   * handle plus proxy that receives the outcome. The caller owns both objects for the duration of
   * the call.
   */
  public final static native void VisionSensorController_processNewFrame(long jarg1, VisionSensorController jarg1_, long jarg2, VDARImage jarg2_, double jarg3, long jarg4, RecognitionResult jarg4_);
  public final static native void VisionSensorController_releaseMemory(long jarg1, VisionSensorController jarg1_);
  public final static native void VisionSensorController_setDeviceOrientation(long jarg1, VisionSensorController jarg1_, int jarg2);
  /**
   * lockEngine and unlockEngine come as a pair on the same controller, so each lock needs a
   * matching unlock.
   */
  public final static native void VisionSensorController_lockEngine(long jarg1, VisionSensorController jarg1_);
  public final static native void VisionSensorController_unlockEngine(long jarg1, VisionSensorController jarg1_);
  public final static native boolean VisionSensorController_hasCurrentModel(long jarg1, VisionSensorController jarg1_);
  public final static native void VisionSensorController_clearCurrentDetection(long jarg1, VisionSensorController jarg1_);
  public final static native boolean VisionSensorController_clearProcessing(long jarg1, VisionSensorController jarg1_);
  /**
   * The model count is a long while the document count is an int, so the two counts are read with
   * different widths.
   */
  public final static native long VisionSensorController_getNbModelsInDB(long jarg1, VisionSensorController jarg1_);
  public final static native int VisionSensorController_getNbDocumentsInDB(long jarg1, VisionSensorController jarg1_);
  public final static native boolean VisionSensorController_hasError(long jarg1, VisionSensorController jarg1_);
  public final static native void VisionSensorController_setCodeRecognitionState(long jarg1, VisionSensorController jarg1_, boolean jarg2);
  /**
   * Two setRecognizableCode overloads share the same Java parameter list (handle, proxy, int) and
   * differ only by native overload suffix.
   */
  public final static native void VisionSensorController_setRecognizableCode__SWIG_0(long jarg1, VisionSensorController jarg1_, int jarg2);
  public final static native void VisionSensorController_setRecognizableCode__SWIG_1(long jarg1, VisionSensorController jarg1_, int jarg2);
  /**
   * Returns a handle, not a Java collection, so the codes are read through the matching container
   * proxy.
   */
  public final static native long VisionSensorController_recognizeCodes(long jarg1, VisionSensorController jarg1_);
  /**
   * A static query with no controller handle that returns a String.
   */
  public final static native String VisionSensorController_getVidiModulesVersion();
  /**
   * save has two overloads: with a boolean, or without one.
   */
  public final static native boolean VisionSensorController_save__SWIG_0(long jarg1, VisionSensorController jarg1_, boolean jarg2);
  public final static native boolean VisionSensorController_save__SWIG_1(long jarg1, VisionSensorController jarg1_);
  public final static native void delete_VisionSensorController(long jarg1);
  /**
   * Constructed from two Strings. load and run each return a boolean, and hasError is a separate
   * check.
   */
  public final static native long new_Context(String jarg1, String jarg2);
  public final static native void delete_Context(long jarg1);
  public final static native boolean Context_load(long jarg1, Context jarg1_);
  public final static native boolean Context_run(long jarg1, Context jarg1_);
  public final static native String Context_getContextPath(long jarg1, Context jarg1_);
  public final static native boolean Context_hasError(long jarg1, Context jarg1_);
  public final static native String Context_getRemoteId(long jarg1, Context jarg1_);
  public final static native String Context_getContextId(long jarg1, Context jarg1_);
  public final static native String Context_getName(long jarg1, Context jarg1_);
  public final static native String Context_getDesc(long jarg1, Context jarg1_);
  /**
   * getLastUpdated returns a long, while the other Context metadata comes back as Strings.
   */
  public final static native long Context_getLastUpdated(long jarg1, Context jarg1_);
  public final static native String Context_getPreviewImageURL(long jarg1, Context jarg1_);
  /**
   * Returns a handle rather than a Java list, so the file entries need a container proxy on the
   * Java side.
   */
  public final static native long Context_getContextFiles(long jarg1, Context jarg1_);
  /**
   * Takes only a StringStringMap handle plus proxy and no controller: the map works as an output
   * the native side writes headers into, so the caller creates it before the call and reads it
   * afterwards.
   */
  public final static native void SDKController_getHeadersForRessourceLoader(long jarg1, StringStringMap jarg1_);
  public final static native void SDKController_releaseMemory(long jarg1, SDKController jarg1_);
  public final static native void SDKController_releaseSDK(long jarg1, SDKController jarg1_);
  /**
   * Application state crosses as an int both in applicationStateChanged and in
   * getCurrentApplicationState.
   */
  public final static native void SDKController_applicationStateChanged(long jarg1, SDKController jarg1_, int jarg2);
  public final static native void SDKController_processNotification(long jarg1, SDKController jarg1_, String jarg2, String jarg3);
  public final static native boolean SDKController_isPreviewMode(long jarg1, SDKController jarg1_);
  public final static native void SDKController_setPreviewMode(long jarg1, SDKController jarg1_, boolean jarg2);
  public final static native int SDKController_getCurrentApplicationState(long jarg1, SDKController jarg1_);
  /**
   * initialize is static: it takes two Strings and a boolean but no controller handle, so it can
   * run before any getInstance handle is in use.
   */
  public final static native boolean SDKController_initialize(String jarg1, String jarg2, boolean jarg3);
  public final static native boolean SDKController_save(long jarg1, SDKController jarg1_);
  /**
   * The version String is read without a handle.
   */
  public final static native String SDKController_SDK_VERSION_get();
  public final static native long SDKController_getInstance();
  public final static native void delete_SDKController(long jarg1);
  /**
   * Free function over two 3x3 matrices, each passed by handle plus proxy, with two trailing
   * longs.
   */
  public final static native void computeTextureMatrix(long jarg1, VDARMatrix3x3 jarg1_, long jarg2, VDARMatrix3x3 jarg2_, long jarg3, long jarg4);
  /**
   * Journal callback director: a Java subclass overrides run(String), and native code reaches it
   * through SwigDirector_JournalCallbackJava_run.
   */
  public final static native void delete_JournalCallbackJava(long jarg1);
  public final static native void JournalCallbackJava_run(long jarg1, JournalCallbackJava jarg1_, String jarg2);
  /**
   * As with the rendering callback, the explicit variant calls the native base run directly, so a
   * proxy without a Java override does not loop back into Java.
   */
  public final static native void JournalCallbackJava_runSwigExplicitJournalCallbackJava(long jarg1, JournalCallbackJava jarg1_, String jarg2);
  public final static native long new_JournalCallbackJava();
  /**
   * Connect and ownership controls for journal callbacks, with the same mem_own, weak_global and
   * take_or_release meanings as the other directors.
   */
  public final static native void JournalCallbackJava_director_connect(JournalCallbackJava obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void JournalCallbackJava_change_ownership(JournalCallbackJava obj, long cptr, boolean take_or_release);
  /**
   * Event id is an int, parameters are a String, and time is a long. Each field has its own setter
   * and getter.
   */
  public final static native void JournalEvent_eventID_set(long jarg1, JournalEvent jarg1_, int jarg2);
  public final static native int JournalEvent_eventID_get(long jarg1, JournalEvent jarg1_);
  public final static native void JournalEvent_eventParameters_set(long jarg1, JournalEvent jarg1_, String jarg2);
  public final static native String JournalEvent_eventParameters_get(long jarg1, JournalEvent jarg1_);
  public final static native void JournalEvent_time_set(long jarg1, JournalEvent jarg1_, long jarg2);
  public final static native long JournalEvent_time_get(long jarg1, JournalEvent jarg1_);
  public final static native void delete_JournalEvent(long jarg1);
  public final static native void Journal_save(long jarg1, Journal jarg1_);
  public final static native boolean Journal_isOpen(long jarg1, Journal jarg1_);
  public final static native void delete_Journal(long jarg1);
  /**
   * Callbacks are registered per int key, and removal takes the same key and callback pair, so a
   * callback added under one key must be removed under that key.
   */
  public final static native void Journal_addJournalCallback(long jarg1, Journal jarg1_, int jarg2, long jarg3, JournalCallbackJava jarg3_);
  public final static native void Journal_removeJournalCallback(long jarg1, Journal jarg1_, int jarg2, long jarg3, JournalCallbackJava jarg3_);
  /**
   * Looks up a context path by String id.
   */
  public final static native String ContextController_getContextPath(long jarg1, ContextController jarg1_, String jarg2);
  public final static native void ContextController_releaseMemory(long jarg1, ContextController jarg1_);
  public final static native void delete_ContextController(long jarg1);
  /**
   * Returns the shared controller's handle, which every other ContextController_ call needs first.
   */
  public final static native long ContextController_getInstance();
  public final static native boolean ContextController_initializeContexts(long jarg1, ContextController jarg1_);
  /**
   * Passes a Context by handle plus proxy and also a java.util.Observer object, so native code
   * holds a Java observer for this preview; cancelPreview takes no arguments beyond the
   * controller.
   */
  public final static native boolean ContextController_previewContext(long jarg1, ContextController jarg1_, long jarg2, Context jarg2_, Observer jarg2__);
  public final static native void ContextController_cancelPreview(long jarg1, ContextController jarg1_);
  public final static native void ContextController_fireNotificationTouchEvents(long jarg1, ContextController jarg1_, String jarg2);
  public final static native long ContextController_getContext(long jarg1, ContextController jarg1_, String jarg2);
  public final static native long ContextController_getJournal(long jarg1, ContextController jarg1_);
  public final static native boolean ContextController_areRootContextsLoaded(long jarg1, ContextController jarg1_);
  public final static native String ContextController_getContextRootPath(long jarg1, ContextController jarg1_);
  public final static native long ContextController_getNumberOfContexts(long jarg1, ContextController jarg1_);
  /**
   * Output parameter: fills a caller-supplied StringVector with ids, so the vector must be created
   * before the call and read afterwards.
   */
  public final static native void ContextController_getContextIDs(long jarg1, ContextController jarg1_, long jarg2, StringVector jarg2_);
  /**
   * loadContext has three overloads: an id with two booleans, with one boolean, or with the id
   * alone. unloadContext has two, with or without a boolean.
   */
  public final static native boolean ContextController_loadContext__SWIG_0(long jarg1, ContextController jarg1_, String jarg2, boolean jarg3, boolean jarg4);
  public final static native boolean ContextController_loadContext__SWIG_1(long jarg1, ContextController jarg1_, String jarg2, boolean jarg3);
  public final static native boolean ContextController_loadContext__SWIG_2(long jarg1, ContextController jarg1_, String jarg2);
  public final static native void ContextController_unloadContext__SWIG_0(long jarg1, ContextController jarg1_, String jarg2, boolean jarg3);
  public final static native void ContextController_unloadContext__SWIG_1(long jarg1, ContextController jarg1_, String jarg2);
  /**
   * Takes an id and a long, and answers with a boolean whether an update is due.
   */
  public final static native boolean ContextController_shouldUpdateContext(long jarg1, ContextController jarg1_, String jarg2, long jarg3);
  public final static native boolean ContextController_addContext__SWIG_0(long jarg1, ContextController jarg1_, String jarg2, String jarg3);
  public final static native boolean ContextController_removeContext(long jarg1, ContextController jarg1_, String jarg2);
  public final static native void ContextController_unloadAllNonRootContexts(long jarg1, ContextController jarg1_);
  public final static native void ContextController_unloadAllContexts(long jarg1, ContextController jarg1_);
  public final static native boolean ContextController_save(long jarg1, ContextController jarg1_);
  /**
   * removeUnnecessaryContexts and refreshContexts both take a StringBoolUnorderedMap by handle
   * plus proxy that supplies per-id flags.
   */
  public final static native boolean ContextController_removeUnnecessaryContexts(long jarg1, ContextController jarg1_, long jarg2, StringBoolUnorderedMap jarg2_);
  public final static native void ContextController_refreshContexts(long jarg1, ContextController jarg1_, long jarg2, StringBoolUnorderedMap jarg2_);
  public final static native void ContextController_cleanContexts(long jarg1, ContextController jarg1_);
  /**
   * The second addContext overload also hands a Java Runnable to native code, which therefore
   * keeps a reference to Java code beyond the plain String arguments of __SWIG_0.
   */
  public final static native boolean ContextController_addContext__SWIG_1(long jarg1, ContextController jarg1_, String jarg2, String jarg3, Runnable jarg3_);
  public final static native void delete_SensorController(long jarg1);
  /**
   * Returns the shared sensor controller's handle with no arguments.
   */
  public final static native long SensorController_getInstance();
  public final static native void SensorController_setAutosave(long jarg1, SensorController jarg1_, boolean jarg2);
  /**
   * Takes a long count of sensors to make room for.
   */
  public final static native void SensorController_ensureRoomForSensors(long jarg1, SensorController jarg1_, long jarg2);
  /**
   * Unlike AbstractSensorController, startProcessing and stopProcessing here take a boolean
   * option.
   */
  public final static native boolean SensorController_startProcessing(long jarg1, SensorController jarg1_, boolean jarg2);
  public final static native boolean SensorController_stopProcessing(long jarg1, SensorController jarg1_, boolean jarg2);
  public final static native boolean SensorController_clearProcessing(long jarg1, SensorController jarg1_);
  /**
   * Maps an int sensor type to a controller handle, which then needs the proxy type for that
   * sensor.
   */
  public final static native long SensorController_getControllerForSensorType(long jarg1, SensorController jarg1_, int jarg2);
  public final static native void delete_ProximityOSLayer(long jarg1);
  /**
   * Feeds one reading: a String, an int and a float, with a boolean result.
   */
  public final static native boolean ProximityOSLayer_Android_updateSensorData(long jarg1, ProximityOSLayer_Android jarg1_, String jarg2, int jarg3, float jarg4);
  public final static native void delete_ProximityOSLayer_Android(long jarg1);
  public final static native boolean ProximityOSLayer_Android_start(long jarg1, ProximityOSLayer_Android jarg1_);
  public final static native boolean ProximityOSLayer_Android_stop(long jarg1, ProximityOSLayer_Android jarg1_);
  /**
   * registerSensor and unregisterSensor take the same String and two ints, so a registration is
   * undone with the identical triple.
   */
  public final static native boolean ProximityOSLayer_Android_registerSensor(long jarg1, ProximityOSLayer_Android jarg1_, String jarg2, int jarg3, int jarg4);
  public final static native boolean ProximityOSLayer_Android_unregisterSensor(long jarg1, ProximityOSLayer_Android jarg1_, String jarg2, int jarg3, int jarg4);
  /**
   * Each SWIGUpcast converts a derived-class handle into the handle for its native base class.
   * With C++ multiple inheritance the two pointer values can differ, so a proxy must pass the base
   * handle, not the raw derived one, to base-class methods.
   */
  public final static native long RenderingCallbackJava_SWIGUpcast(long jarg1);
  public final static native long SceneNode_SWIGUpcast(long jarg1);
  public final static native long RenderingEngine_SWIGUpcast(long jarg1);
  public final static native long ImageTexture_SWIGUpcast(long jarg1);
  public final static native long StreamingCameraImageTexture_SWIGUpcast(long jarg1);
  public final static native long ImageFileTexture_SWIGUpcast(long jarg1);
  public final static native long VDARAnnotationInternal_SWIGUpcast(long jarg1);
  public final static native long VDARAudioAnnotationInternal_SWIGUpcast(long jarg1);
  public final static native long VDARHTMLAnnotationInternal_SWIGUpcast(long jarg1);
  public final static native long VDARSpeechSynthAnnotationInternal_SWIGUpcast(long jarg1);
  public final static native long VDARSpeechRecAnnotationInternal_SWIGUpcast(long jarg1);
  public final static native long VDARVideoAnnotationInternal_SWIGUpcast(long jarg1);
  public final static native long VDARPoseFilter_SWIGUpcast(long jarg1);
  public final static native long VDARJavaPoseFilter_SWIGUpcast(long jarg1);
  public final static native long Sensor_SWIGUpcast(long jarg1);
  public final static native long AbstractSensorController_SWIGUpcast(long jarg1);
  public final static native long VisionSensorController_SWIGUpcast(long jarg1);
  public final static native long Context_SWIGUpcast(long jarg1);
  public final static native long SDKController_SWIGUpcast(long jarg1);
  public final static native long JournalCallbackJava_SWIGUpcast(long jarg1);
  public final static native long Journal_SWIGUpcast(long jarg1);
  public final static native long ContextController_SWIGUpcast(long jarg1);
  public final static native long SensorController_SWIGUpcast(long jarg1);
  public final static native long ProximityOSLayer_SWIGUpcast(long jarg1);
  public final static native long ProximityOSLayer_Android_SWIGUpcast(long jarg1);

  /**
   * Entry point for native code when a director RenderingCallbackJava's run is invoked: the int
   * state is converted with RenderingState.swigToEnum before the Java override sees it, and width
   * and height arrive as longs.
   */
  public static void SwigDirector_RenderingCallbackJava_run(RenderingCallbackJava self, int state, long w, long h) {
    self.run(RenderingState.swigToEnum(state), w, h);
  }

  /**
   * Wraps the incoming pose handle in a VDARMatrix4x4 with the flag false before calling the Java
   * override, so the override works on the matrix the native caller passed in.
   */
  public static void SwigDirector_VDARJavaPoseFilter_filterPoseNormal(VDARJavaPoseFilter self, long pose) {
    self.filterPoseNormal(new VDARMatrix4x4(pose, false));
  }

  /**
   * Both homography handles are wrapped as VDARMatrix3x3 objects with the flag false. The float
   * returned by the Java override goes straight back to the native caller.
   */
  public static float SwigDirector_VDARJavaPoseFilter_predictHomography(VDARJavaPoseFilter self, long currentHomography, long predictedHomography, float scaleFactor, double timestamp) {
    return self.predictHomography(new VDARMatrix3x3(currentHomography, false), new VDARMatrix3x3(predictedHomography, false), scaleFactor, timestamp);
  }

  /**
   * Same wrapping as predictHomography, with no return value: the Java override receives both
   * matrices and the double timestamp.
   */
  public static void SwigDirector_VDARJavaPoseFilter_correctHomographyPrediction(VDARJavaPoseFilter self, long predictedHomography, long correctedHomography, double timestamp) {
    self.correctHomographyPrediction(new VDARMatrix3x3(predictedHomography, false), new VDARMatrix3x3(correctedHomography, false), timestamp);
  }

  /**
   * Forwards a native reset to the Java override. No arguments need converting.
   */
  public static void SwigDirector_VDARJavaPoseFilter_reset(VDARJavaPoseFilter self) {
    self.reset();
  }

  /**
   * Forwards the event parameter String unchanged to the Java callback's run.
   */
  public static void SwigDirector_JournalCallbackJava_run(JournalCallbackJava self, String eventParameters) {
    self.run(eventParameters);
  }

  /**
   * Private native setup routine, reachable only from the static initializer below.
   */
  private final static native void swig_module_init();
  static {
    // Runs once, when the class is initialized, which happens before the first native method of
    // this class can be called through it. This class never calls System.loadLibrary itself, so
    // the native library must be loaded before first use, or this call fails with
    // UnsatisfiedLinkError.
    swig_module_init();
  }
}
