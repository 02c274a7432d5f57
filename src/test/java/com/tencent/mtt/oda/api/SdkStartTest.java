/*
 * Checks that initSdk starts the reader with the host's application, executor factory and logging.
 * Before any start, getAppContext throws IllegalStateException. A null second argument makes
 * initSdk fail and leaves the reader uninitialised.
 */
package com.tencent.mtt.oda.api;

import static com.tencent.mtt.oda.reader.export.OdaSdkManager.getAppContext;
import static com.tencent.mtt.oda.reader.export.OdaSdkManager.getApplication;
import static com.tencent.mtt.oda.reader.export.OdaSdkManager.getExecutorFactory;
import static com.tencent.mtt.oda.reader.export.OdaSdkManager.isInit;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In a JVM of its own (surefire reuseForks=false), so the reader starts uninitialised. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

  @Test
  public void initSdkStartsTheReaderWithTheHostSettings() {
    Application app = RuntimeEnvironment.getApplication();
    // This is asserted first because a successful initSdk would set the context.
    assertThrows(IllegalStateException.class, () -> getAppContext());
    OdaSdkManager sdk = OdaSdkManager.getInstance();
    RecordingLogAdapter log = new RecordingLogAdapter();
    ExecutorFactory executors = new ExecutorFactory() { };
    sdk.setLogAdapter(log);
    sdk.setExecutorFactory(executors);
    sdk.setInfoListener((what, obj) -> { });
    sdk.setInitParams(new HashMap<>());

    // The later call with "start" succeeds, and the engine logs it as "initSdk start".
    assertFalse(sdk.initSdk(app, null));
    assertFalse(isInit());
    assertTrue(sdk.initSdk(app, "start"));
    assertTrue(isInit());
    // Both getters return the same Application object, and the factory is the host's own rather
    // than a default one.
    assertSame(app, getAppContext());
    assertSame(app, getApplication());
    assertSame(executors, getExecutorFactory());
    assertTrue(log.lines.contains("i drawingEngine: initSdk start"));
  }
}
