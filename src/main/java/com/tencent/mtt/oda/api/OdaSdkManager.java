/*
 * Process-wide facade that loads the reader-side manager class by name through a replaceable class
 * loader and calls its static methods by reflection. Each setter stores its value, tries to load
 * the class, then pushes the value. initSdk pushes all four stored values before calling the
 * reader's initSdk, so values set while the class could not yet be loaded still arrive. Reflection
 * failures are logged and become false or the caller's default. Set the class loader before the
 * first successful load, because the loaded class is cached and never reloaded.
 */
package com.tencent.mtt.oda.api;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class OdaSdkManager {

  private static final String LOG_TAG = "OdaSdkManager";

  /**
   * Looked up with classLoader; the reader-side class must declare static methods whose names and
   * parameter types exactly match the getMethod calls below.
   */
  private static final String READER_SDK_CLASS_NAME = "com.tencent.mtt.oda.reader.export.OdaSdkManager";
  public static final String READER_IMPL_CLASS_NAME = "com.tencent.mtt.oda.reader.ReaderImpl";

  private volatile LogAdapter logAdapter;
  private volatile ExecutorFactory executorFactory;

  private volatile Class<?> readerClass;

  /**
   * Defaults to this class's own loader. Replacing it affects only loads that have not yet
   * succeeded.
   */
  private volatile ClassLoader classLoader = OdaSdkManager.class.getClassLoader();

  private final LogAdapter defaultLogAdapter = new DefaultLogAdapter();
  private DrawingInfoListener infoListener;
  private HashMap<String, Object> initParams = new HashMap<>();

  /**
   * The holder class is initialized on the first getInstance call, so the singleton is created
   * lazily and JVM class initialization makes that thread-safe.
   */
  private static class InstanceHolder {

    private static final OdaSdkManager INSTANCE = new OdaSdkManager();
  }

  private LogAdapter resolveLogAdapter() {
    // The volatile field is read once, so the null check and the returned value see the same
    // adapter.
    final LogAdapter adapter = logAdapter;
    return adapter == null ? defaultLogAdapter : adapter;
  }

  /**
   * Double-checked locking on the volatile readerClass. A failed load leaves it null, so every
   * later call tries the load again.
   */
  private void loadReaderClass() {
    if (readerClass != null) {
      return;
    }
    synchronized (this) {
      if (readerClass != null) {
        return;
      }
      try {
        readerClass = classLoader.loadClass(READER_SDK_CLASS_NAME);
      } catch (ClassNotFoundException ex) {
        resolveLogAdapter().e(LOG_TAG, Log.getStackTraceString(ex));
      }
    }
  }

  private void pushExecutorFactory() {
    final ExecutorFactory fac = executorFactory;
    final Class<?> cls = readerClass;
    if (cls != null && fac != null) {
      try {
        // The target is static, so the receiver passed to invoke is ignored. Nothing is pushed
        // until both the class and the value exist.
        cls.getMethod("setExecutorFactory", ExecutorFactory.class).invoke(cls, fac);
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
        resolveLogAdapter().e(LOG_TAG, Log.getStackTraceString(ex));
      }
    }
  }

  private void pushInfoListener() {
    final DrawingInfoListener listener = infoListener;
    final Class<?> cls = readerClass;
    if (cls != null && listener != null) {
      try {
        cls.getMethod("setInfoListener", DrawingInfoListener.class).invoke(cls, listener);
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
        resolveLogAdapter().e(LOG_TAG, Log.getStackTraceString(ex));
      }
    }
  }

  private void pushInitParams() {
    final HashMap<String, Object> map = initParams;
    final Class<?> cls = readerClass;
    if (cls != null && map != null) {
      try {
        cls.getMethod("setInitParams", HashMap.class).invoke(cls, map);
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
        resolveLogAdapter().e(LOG_TAG, Log.getStackTraceString(ex));
      }
    }
  }

  private void pushLogAdapter() {
    // Failures are logged straight to the adapter being pushed, which the check below guarantees
    // is non-null.
    final LogAdapter logAdapter = this.logAdapter;
    final Class<?> cls = this.readerClass;
    if (cls != null && logAdapter != null) {
      try {
        cls.getMethod("setLogAdapter", LogAdapter.class).invoke(cls, logAdapter);
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
        logAdapter.e(LOG_TAG, Log.getStackTraceString(ex));
      }
    }
  }

  public static OdaSdkManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Returns defValue when the class cannot be loaded or the call fails. Otherwise it returns
   * whatever the reader side returns, which applies its own default.
   */
  public Object getParam(String key, Object defValue) {
    loadReaderClass();
    final Class<?> cls = readerClass;
    if (cls != null) {
      try {
        return cls.getMethod("getParam", String.class, Object.class).invoke(cls, key, defValue);
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
        resolveLogAdapter().e(LOG_TAG, Log.getStackTraceString(ex));
      }
    }
    return defValue;
  }

  /**
   * Order matters: the class must load, then the stored values are pushed, then the reader's
   * initSdk runs with them already in place. Returns false on any failure.
   */
  public boolean initSdk(Context context, String startUpParams) {
    loadReaderClass();
    final Class<?> cls = readerClass;
    if (cls == null) {
      resolveLogAdapter().e(LOG_TAG, "Cannot init OdaSdkManager.class in plugin.");
      return false;
    }
    // The log adapter goes first, so the reader side already has it for the pushes and the init
    // that follow.
    pushLogAdapter();
    pushExecutorFactory();
    pushInfoListener();
    pushInitParams();
    Method method;
    try {
      method = cls.getMethod("initSdk", Context.class, String.class);
    } catch (NoSuchMethodException e) {
      resolveLogAdapter().e(LOG_TAG, "Cannot get OdaSdkManager.initSdk" + Log.getStackTraceString(e));
      return false;
    }
    try {
      final Object ret = method.invoke(cls, context, startUpParams);
      // A null or non-Boolean result counts as failure.
      return ret instanceof Boolean && (Boolean) ret;
    } catch (IllegalAccessException | InvocationTargetException e) {
      resolveLogAdapter().e(LOG_TAG, "Cannot invoke OdaSdkManager.initSdk" + Log.getStackTraceString(e));
    }
    return false;
  }

  public void setExecutorFactory(ExecutorFactory executorFactory) {
    this.executorFactory = executorFactory;
    loadReaderClass();
    pushExecutorFactory();
  }

  public void setInfoListener(DrawingInfoListener infoListener) {
    this.infoListener = infoListener;
    loadReaderClass();
    pushInfoListener();
  }

  public void setInitParams(HashMap<String, Object> initParams) {
    // Stores a copy, so later changes to the caller's map are not pushed.
    this.initParams = new HashMap<>(initParams);
    loadReaderClass();
    pushInitParams();
  }

  public void setLogAdapter(LogAdapter logAdapter) {
    this.logAdapter = logAdapter;
    loadReaderClass();
    pushLogAdapter();
  }

  public void setPluginClassLoader(ClassLoader pluginClassLoader) {
    // Does not clear readerClass, so a class already loaded through the old loader stays in use.
    this.classLoader = pluginClassLoader;
  }

  private OdaSdkManager() {
  }
}
