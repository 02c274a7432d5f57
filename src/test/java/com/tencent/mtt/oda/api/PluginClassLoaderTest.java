/*
 * Covers a plugin class loader that cannot find the reader class. initSdk then fails and logs an
 * error, and getParam returns the caller's default while logging one ClassNotFoundException line.
 */
package com.tencent.mtt.oda.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In a JVM of its own, so the host manager has not loaded the reader class yet. */
@RunWith(RobolectricTestRunner.class)
public class PluginClassLoaderTest {

  @Test
  public void aLoaderWithoutTheReaderGivesFalseAndDefaultsAndLogs() {
    OdaSdkManager sdk = OdaSdkManager.getInstance();
    // A loader with a null parent delegates only to the bootstrap loader, so the reader class is
    // never found.
    sdk.setPluginClassLoader(new ClassLoader(null) { });
    RecordingLogAdapter log = new RecordingLogAdapter();
    sdk.setLogAdapter(log);
    // Clearing the list means only lines logged by the calls under test are checked.
    log.lines.clear();

    assertFalse(sdk.initSdk(RuntimeEnvironment.getApplication(), "start"));
    assertTrue(log.lines.contains("e OdaSdkManager: Cannot init OdaSdkManager.class in plugin."));
    log.lines.clear();
    assertEquals(7L, sdk.getParam(OdaSdkParamConst.FILE_SIZE_THRESHOLD_KEY, 7L));
    assertEquals(1, log.lines.size());
    assertTrue(log.lines.get(0).contains("ClassNotFoundException"));
  }
}
