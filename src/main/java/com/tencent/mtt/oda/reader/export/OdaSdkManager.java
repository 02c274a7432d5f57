/*
 * Static manager on the reader side. It holds configuration pushed by the facade and falls back to
 * defaults for an unset log adapter or executor factory. initSdk records the application context
 * and loads the native library once. Native code calls logForNative and onInfoForNative to route
 * logs and events. Negative event codes are handled internally: only UNSUPPORTED_ENTITIES is
 * turned into an UNSUPPORTED_ENTITIES_INFO event carrying app and class names. Non-negative codes
 * go straight to the listener.
 */
package com.tencent.mtt.oda.reader.export;

import oda.reader.internal.DefaultExecutorFactory;
import com.tencent.mtt.oda.api.DefaultLogAdapter;
import oda.reader.internal.event.EventInfo;
import oda.reader.internal.render.RenderThread;
import oda.reader.internal.version.VersionInfo;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mtt.oda.api.DrawingInfoListener;
import com.tencent.mtt.oda.api.DrawingInfoMsg;
import com.tencent.mtt.oda.api.ExecutorFactory;
import com.tencent.mtt.oda.api.LogAdapter;

import java.util.HashMap;
import java.util.Map;

/** @noinspection WeakerAccess, unused*/
public class OdaSdkManager {

  private static final String TAG = "OdaSdkManager.Internal";
  private static final LogAdapter DEFAULT_LOG_ADAPTER = new DefaultLogAdapter();
  private static final ExecutorFactory DEFAULT_EXECUTOR_FACTORY = new DefaultExecutorFactory();
  /**
   * setInitParams replaces this map instead of changing it, so getParam always reads one complete
   * map.
   */
  private static HashMap<String, Object> initParams = new HashMap<>();
  /**
   * Volatile, so the unlocked fast-path check in initSdk sees a finished init.
   */
  private static volatile boolean init;
  private static LogAdapter logAdapter;
  private static final Object LOCK = new Object();
  private static ExecutorFactory executorFactory;
  private static DrawingInfoListener infoListener;
  private static Context appContext;

  public static boolean currentRenderThread() {
    return Thread.currentThread() instanceof RenderThread;
  }

  /**
   * Only UNSUPPORTED_ENTITIES is handled; other negative codes are dropped.
   */
  private static void dispatchInternalOnInfo(int what, Object obj) {
    if (what == DrawingInfoMsg.UNSUPPORTED_ENTITIES) {
      handleUnsupportedEntitiesInfo(obj);
    }
  }

  /**
   * 获取全局的 Application
   * @throws IllegalStateException 当尚未初始化时抛出
   */
  public static Context getAppContext() {
    // appContext is set at the start of initSdk even when init then fails, so after any initSdk
    // call this no longer throws.
    if (appContext == null) {
      throw new IllegalStateException("Please call initSdk first!");
    }
    return appContext;
  }

  /**
   * 获取全局的 Application
   */
  public static Application getApplication() {
    // Returns null before initSdk instead of throwing.
    return (Application) appContext;
  }

  public static ExecutorFactory getExecutorFactory() {
    return executorFactory != null ? executorFactory : DEFAULT_EXECUTOR_FACTORY;
  }

  public static LogAdapter getLogAdapter() {
    return logAdapter != null ? logAdapter : DEFAULT_LOG_ADAPTER;
  }

  public static Object getParam(String name, Object defaultValue) {
    // A missing key and a key stored with a null value both give defaultValue.
    Object ret = initParams.get(name);
    return ret == null ? defaultValue : ret;
  }

  private static void handleUnsupportedEntitiesInfo(Object obj) {
    // The event is dropped if the payload has the wrong type, no listener is set, or className is
    // empty. appName may still be null in the map.
    if (!(obj instanceof UnsupportedEntityData)) {
      return;
    }
    DrawingInfoListener infoListener = OdaSdkManager.infoListener;
    if (infoListener == null) {
      return;
    }
    UnsupportedEntityData data = (UnsupportedEntityData) obj;
    if (TextUtils.isEmpty(data.className)) {
      return;
    }
    getLogAdapter().i(TAG, "INFO_UN_SUPPORTED_ENTITIES_INFO: " + data);
    final Map<String, String> params = new HashMap<>();
    params.put("app_name", data.appName);
    params.put("class_name", data.className);
    infoListener.onInfo(
        DrawingInfoMsg.UNSUPPORTED_ENTITIES_INFO,
        EventInfo.create("drawing_unsupported_entities", params)
    );
  }

  public static boolean initSdk(Context context, String params) {
    if (init) {
      return true;
    }
    // Set before the lock and before init succeeds, so it reflects the latest caller even if init
    // fails.
    appContext = context.getApplicationContext();
    synchronized (LOCK) {
      if (init) {
        return true;
      }
      getLogAdapter().d("OdaSdkManager", "Make sure DrawingReader class: " + DrawingReader.class);
      try {
        // A load failure is only logged, and init goes on to nativeInitSdk anyway.
        System.loadLibrary("drawingEngine");
      } catch (Throwable e) {
        getLogAdapter().i(TAG, Log.getStackTraceString(e));
      }
      // On failure init stays false, so a later call runs the whole sequence again.
      init = nativeInitSdk(params);
      if (init) {
        getLogAdapter().i(TAG, "Init success, my version=29-" + VersionInfo.getVersion());
      }
      return init;
    }
  }

  public static boolean isInit() {
    return init;
  }

  private static native boolean nativeInitSdk(String param);

  public static native void markCurrentRenderThread();

  public static native int getGLESVersion();

  // called by native.
  public static void logForNative(int level, String tag, String msg) {
    // 1 logs at verbose, 2 at debug, 4 at warn and 5 at error. Any other level, including 3, logs
    // at info.
    switch (level) {
      case 1:
        getLogAdapter().v(tag, msg);
        break;
      case 2:
        getLogAdapter().d(tag, msg);
        break;
      case 4:
        getLogAdapter().w(tag, msg);
        break;
      case 5:
        getLogAdapter().e(tag, msg);
        break;
      default:
        getLogAdapter().i(tag, msg);
        break;
    }
  }

  public static void onInfoForNative(int what, Object obj) {
    // Negative codes never reach the listener directly.
    if (what < 0) {
      dispatchInternalOnInfo(what, obj);
      return;
    }
    DrawingInfoListener infoListener = OdaSdkManager.infoListener;
    if (infoListener != null) {
      infoListener.onInfo(what, obj);
    }
  }

  /**
   * 设置线程池
   * @param executorFactory 线程池
   */
  public static void setExecutorFactory(ExecutorFactory executorFactory) {
    OdaSdkManager.executorFactory = executorFactory;
  }

  /**
   * 设置渲染线程的 Flag
   * @param flag RenderThreadFlags 中的值
   */
  public static native void setRenderThreadFlag(int flag);

  public static void setInfoListener(DrawingInfoListener listener) {
    infoListener = listener;
  }

  public static void setInitParams(HashMap<String, Object> params) {
    // A null map is ignored and the previous params are kept; otherwise a copy is stored.
    if (params == null) {
      return;
    }
    initParams = new HashMap<>(params);
  }

  public static void setLogAdapter(LogAdapter logAdapter) {
    OdaSdkManager.logAdapter = logAdapter;
  }
}
