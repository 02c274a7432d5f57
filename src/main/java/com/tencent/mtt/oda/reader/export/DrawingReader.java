/*
 * Java wrapper around one native drawing instance, held as a long handle. Almost every public
 * method forwards that handle to a static native method. The constructor creates the native
 * instance and registers this reader in ACTIVE_READERS. Native events come in through the static
 * notifyInfo with a handle, which finds the matching reader and forwards the event to its
 * ReaderInfoListener. release frees the native side, sets the handle to 0 and unregisters the
 * reader. Layer and layout lists are gathered through native start, next and end iteration.
 */
package com.tencent.mtt.oda.reader.export;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DrawingReader {

  /**
   * A bit for the flags argument of open(String, int). The one-argument open passes 0.
   */
  public static final int OPEN_FLAG_DO_NOT_MODIFY = 1;

  private static final String TAG = "DwgReader";

  /**
   * Values for set3DViewType.
   */
  public static final int _3D_VIEW_TYPE_DEFAULT   = 0;
  public static final int _3D_VIEW_TYPE_VIEW_TOP  = 1;
  public static final int _3D_VIEW_TYPE_VIEW_BOTTOM = 2;
  public static final int _3D_VIEW_TYPE_VIEW_LEFT   = 3;
  public static final int _3D_VIEW_TYPE_VIEW_RIGHT  = 4;
  public static final int _3D_VIEW_TYPE_VIEW_FRONT  = 5;
  public static final int _3D_VIEW_TYPE_VIEW_BACK   = 6;
  public static final int _3D_VIEW_TYPE_VIEW_SW     = 7;
  public static final int _3D_VIEW_TYPE_VIEW_SE     = 8;
  public static final int _3D_VIEW_TYPE_VIEW_NE     = 9;
  public static final int _3D_VIEW_TYPE_VIEW_NW     = 10;

  /**
   * Used as a concurrent set, since the value is always 1, so notifyInfo can map native handles
   * back to readers. An entry is removed only by release, so the map keeps every reader that has
   * not been released reachable.
   */
  private static final Map<DrawingReader, Integer> ACTIVE_READERS = new ConcurrentHashMap<>();

  private static native long nativeCreateInstance(DrawingReader container);
  private static native void nativeSetPassword(long nativeInstance, String password);
  private static native int nativeOpen(long nativeInstance, String path, int flags);
  private static native void nativeRelease(long nativeInstance);
  private static native boolean nativeClickPoint(long nativeInstance, float x, float y);
  private static native boolean nativeCreateRenderer(long nativeInstance, int w, int h);
  private static native boolean nativeOnViewSizeChange(long nativeInstance, int w, int h);
  private static native boolean nativeRenderFrame(long nativeInstance);
  private static native boolean nativeViewTranslate(long nativeInstance, float screenDx, float screenDy);
  private static native boolean nativeViewOrbit(long nativeInstance, float screenDx, float screenDy);
  private static native boolean nativeViewRotate(long nativeInstance, float radian);
  private static native boolean nativeViewScale(long nativeInstance, float scale);
  private static native boolean nativeViewRegen(long nativeInstance, boolean isFinal);
  private static native boolean nativeViewCanRotate(long nativeInstance);
  private static native int nativeViewGetRenderMode(long nativeInstance);
  private static native boolean nativeViewSetRenderMode(long nativeInstance, int renderMode);
  private static native boolean nativeSet3DViewType(long nativeInstance, int viewMode);
  private static native int nativeExportToFile(long nativeInstance, String path);
  private static native boolean nativeSaveContext(long nativeInstance, int flags);
  private static native int nativeSetEditMode(long nativeInstance, int mode);
  private static native boolean nativeHasUnsupportedEntities(long nativeInstance);
  private static native boolean nativeStartLayerIterator(long nativeInstance, boolean reload);
  private static native Layer nativeNextLayer(long nativeInstance);
  private static native void nativeEndLayerIterator(long nativeInstance);
  private static native boolean nativeSetLayerOffStatus(long nativeInstance,
      String layerName, boolean on);
  private static native boolean nativeStartLayoutIterator(long nativeInstance);
  private static native Layout nativeNextLayout(long nativeInstance);
  private static native void nativeEndLayoutIterator(long nativeInstance);
  private static native String nativeGetCurrentLayoutName(long nativeInstance);
  private static native boolean nativeSetCurrentLayout(long nativeInstance, String layoutName);

  /**
   * Serializes release against setInfoListener, so a listener cannot be installed after release
   * has cleared it.
   */
  private final Object lock = new Object();

  private ReaderInfoListener infoListener;
  /**
   * 0 means released. Only release and setInfoListener check it; the other methods pass it to
   * native as is.
   */
  private long nativeInstance;

  public DrawingReader() {
    // Passes this so the native instance can refer back to its Java container.
    nativeInstance = nativeCreateInstance(this);
    ACTIVE_READERS.put(this, 1);
  }

  /**
   * Matches by handle over a weakly consistent key view, so readers added or released during the
   * loop do not break iteration. Released readers are no longer in the map and are skipped.
   */
  public static void notifyInfo(long nativeInstance, int info, Object obj) {
    for (DrawingReader reader: ACTIVE_READERS.keySet()) {
      if (reader.nativeInstance == nativeInstance) {
        reader.onInfo(info, obj);
      }
    }
  }

  public boolean clickPoint(float screenX, float screenY) {
    return nativeClickPoint(nativeInstance, screenX, screenY);
  }

  public boolean createRenderer(int width, int height) {
    return nativeCreateRenderer(nativeInstance, width, height);
  }

  public int exportToFile(String fileName) {
    return nativeExportToFile(nativeInstance, fileName);
  }

  /**
   * Passes reload as true. Returns an empty list if the iterator cannot start, and calls the end
   * step only after a successful start.
   */
  public List<Layer> getLayerList() {
    List<Layer> list = new ArrayList<>();
    if (!nativeStartLayerIterator(nativeInstance, true)) {
      return list;
    }

    Layer layer;
    while((layer = nativeNextLayer(nativeInstance)) != null) {
      list.add(layer);
    }

    nativeEndLayerIterator(nativeInstance);
    return list;
  }

  /**
   * Returns null if the current name is empty, the iterator fails, no layouts come back, or no
   * layout's name matches. For example, layouts Model and Layout1 with current name Layout1 give
   * index 1. With duplicate names the last match wins, because index is overwritten.
   */
  public LayoutStatus getLayoutStatus() {
    String curLayout = nativeGetCurrentLayoutName(nativeInstance);
    if (TextUtils.isEmpty(curLayout)) {
      OdaSdkManager.getLogAdapter().e(TAG, "nativeGetCurrentLayoutName is empty!");
      return null;
    }
    List<Layout> layouts = new ArrayList<>();
    int index = -1, i = 0;
    if (nativeStartLayoutIterator(nativeInstance)) {
      Layout layout;
      while((layout = nativeNextLayout(nativeInstance)) != null) {
        // Compares against name, not layoutName.
        if (TextUtils.equals(curLayout, layout.name)) {
          index = i;
        }
        layouts.add(layout);
        ++i;
      }
      nativeEndLayoutIterator(nativeInstance);
    } else {
      OdaSdkManager.getLogAdapter().e(TAG, "nativeStartLayoutIterator failed!");
    }
    if (layouts.isEmpty() || index == -1) {
      OdaSdkManager.getLogAdapter()
          .e(TAG, "Invalid current layout status! Size=" + layouts.size() + ", index=" + index);
      return null;
    }
    return new LayoutStatus(layouts, index);
  }

  public boolean hasUnsupportedEntities() {
    return nativeHasUnsupportedEntities(nativeInstance);
  }

  public void onInfo(int info, Object obj) {
    // Reads the listener once, because release may set the field to null at the same time.
    ReaderInfoListener listener = infoListener;
    if (null != listener) {
      listener.onInfo(this, info, obj);
    }
  }

  public boolean onViewSizeChange(int w, int h) {
    return nativeOnViewSizeChange(nativeInstance, w, h);
  }

  public int open(String fileName) {
    return nativeOpen(nativeInstance, fileName, 0);
  }

  public int open(String fileName, int openFlags) {
    return nativeOpen(nativeInstance, fileName, openFlags);
  }

  /**
   * The unlocked check makes repeated calls cheap. The check inside the lock stops a second native
   * release. The reader is removed from the registry before the native instance is freed, so
   * notifyInfo stops finding it first.
   */
  public void release() {
    if (nativeInstance == 0) {
      return;
    }
    synchronized (lock) {
      ACTIVE_READERS.remove(this);
      if (nativeInstance == 0) {
        return;
      }
      nativeRelease(nativeInstance);
      nativeInstance = 0;
      infoListener = null;
    }
  }

  public boolean renderFrame() {
    return nativeRenderFrame(nativeInstance);
  }

  public boolean saveContext(int flag) {
    return nativeSaveContext(nativeInstance, flag);
  }

  public boolean set3DViewType(int type) {
    return nativeSet3DViewType(nativeInstance, type);
  }

  public boolean setCurrentLayout(String layoutName) {
    return nativeSetCurrentLayout(nativeInstance, layoutName);
  }

  public int setEditMode(int mode) {
    return nativeSetEditMode(nativeInstance, mode);
  }

  public void setInfoListener(ReaderInfoListener listener) {
    // Ignored after release, so the listener that release cleared stays cleared.
    if (nativeInstance == 0) {
      return;
    }
    synchronized (lock) {
      if (nativeInstance == 0) {
        return;
      }
      infoListener = listener;
    }
  }

  public boolean setLayerOffStatus(String layerName, boolean isOff) {
    return nativeSetLayerOffStatus(nativeInstance, layerName, isOff);
  }

  public void setPassword(String psw) {
    nativeSetPassword(nativeInstance, psw);
  }

  public boolean viewCanRotate() {
    return nativeViewCanRotate(nativeInstance);
  }

  public int viewGetRenderMode() {
    return nativeViewGetRenderMode(nativeInstance);
  }

  public boolean viewOrbit(float screenDx, float screenDy) {
    return nativeViewOrbit(nativeInstance, screenDx, screenDy);
  }

  public boolean viewRegen(boolean mustRegen) {
    return nativeViewRegen(nativeInstance, mustRegen);
  }

  public boolean viewRotate(float radian) {
    return nativeViewRotate(nativeInstance, radian);
  }

  public boolean viewScale(float scale) {
    return nativeViewScale(nativeInstance, scale);
  }

  public boolean viewSetRenderMode(int renderMode) {
    return nativeViewSetRenderMode(nativeInstance, renderMode);
  }

  public boolean viewTranslate(float screenDx, float screenDy) {
    return nativeViewTranslate(nativeInstance, screenDx, screenDy);
  }
}
