/*
 * Exercises the host manager's static entry points for the engine: parameter lookup, log routing
 * by level, info forwarding and render-thread tracking. All tests share the single manager, so
 * each one sets the adapter or listener it checks before acting.
 */
package com.tencent.mtt.oda.api;

import static com.tencent.mtt.oda.reader.export.OdaSdkManager.currentRenderThread;
import static com.tencent.mtt.oda.reader.export.OdaSdkManager.getGLESVersion;
import static com.tencent.mtt.oda.reader.export.OdaSdkManager.logForNative;
import static com.tencent.mtt.oda.reader.export.OdaSdkManager.markCurrentRenderThread;
import static com.tencent.mtt.oda.reader.export.OdaSdkManager.onInfoForNative;
import static com.tencent.mtt.oda.reader.export.OdaSdkManager.setRenderThreadFlag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.oda.reader.export.UnsupportedEntityData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import oda.reader.internal.event.EventInfo;
import oda.reader.internal.render.RenderThread;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host facade's jobs that rest on the reader class alone; no test here needs a fresh reader. */
@RunWith(RobolectricTestRunner.class)
public class OdaSdkManagerTest {

  private final OdaSdkManager sdk = OdaSdkManager.getInstance();
  private final RecordingLogAdapter log = new RecordingLogAdapter();

  @Test
  public void getParamGivesTheHostsCopyOrTheDefault() {
    HashMap<String, Object> params = new HashMap<>();
    params.put(OdaSdkParamConst.FILE_SIZE_THRESHOLD_KEY, 5L);
    params.put(OdaSdkParamConst.OPEN_FAKE_PROGRESS_TIME_KEY, null);
    sdk.setInitParams(params);
    // Changing the map after setInitParams must not change what getParam returns, so the manager
    // has to keep its own copy.
    params.put(OdaSdkParamConst.FILE_SIZE_THRESHOLD_KEY, 9L);

    assertEquals(5L, sdk.getParam(OdaSdkParamConst.FILE_SIZE_THRESHOLD_KEY, OdaSdkParamConst.DEFAULT_VALUE));
    // A key that is present with a null value is expected to give 0. A missing key gives back the
    // caller's default, as the "none" case shows.
    assertEquals(0L, sdk.getParam(OdaSdkParamConst.OPEN_FAKE_PROGRESS_TIME_KEY, OdaSdkParamConst.DEFAULT_VALUE));
    assertEquals("none", sdk.getParam("missing", "none"));
  }

  @Test
  public void engineLogsReachTheHostAdapterByLevel() {
    sdk.setLogAdapter(log);
    // Engine levels 1 to 5 map in order to v, d, i, w and e on the host adapter.
    for (int level = 1; level <= 5; level++) {
      logForNative(level, "engine", "m" + level);
    }
    assertEquals(Arrays.asList("v engine: m1", "d engine: m2", "i engine: m3", "w engine: m4", "e engine: m5"),
        log.lines);
  }

  @Test
  public void infoEventsReachTheHostListenerByTheirRules() {
    List<Object[]> events = new ArrayList<>();
    sdk.setInfoListener((what, obj) -> events.add(new Object[] {what, obj}));
    // Code 100 passes through unchanged with its object. Of the -601 calls, only the one carrying
    // an entity record with a non-empty class name is forwarded; the -600 call, the bare string
    // and the empty class name are all dropped.
    onInfoForNative(100, 42);
    onInfoForNative(-601, unsupported("AcmeApp", "AcmeWall"));
    onInfoForNative(-600, unsupported("AcmeApp", "AcmeWall"));
    onInfoForNative(-601, "AcmeWall");
    onInfoForNative(-601, unsupported("AcmeApp", ""));

    assertEquals(2, events.size());
    assertEquals(Arrays.asList(100, 42), Arrays.asList(events.get(0)));
    // The forwarded -601 arrives as code 200 with an EventInfo whose params hold the app and class
    // names.
    assertEquals(200, events.get(1)[0]);
    EventInfo event = (EventInfo) events.get(1)[1];
    assertEquals("drawing_unsupported_entities", event.name);
    assertEquals(Map.of("app_name", "AcmeApp", "class_name", "AcmeWall"), event.params);
  }

  @Test
  public void renderThreadCallsReachTheEngine() throws InterruptedException {
    sdk.setLogAdapter(log);
    assertTrue(sdk.initSdk(RuntimeEnvironment.getApplication(), "start"));
    boolean[] onRenderThread = new boolean[1];
    // Inside run, this RenderThread subclass sees currentRenderThread as true, while the test
    // thread stays false.
    Thread thread = new RenderThread() {
      @Override
      public void run() {
        onRenderThread[0] = currentRenderThread();
        markCurrentRenderThread();
      }
    };
    // The name is set before start, so markCurrentRenderThread logs it as "render thread
    // render-1".
    thread.setName("render-1");
    thread.start();
    thread.join();
    setRenderThreadFlag(RenderThreadFlags.RENDER_FLAG_1);

    assertTrue(onRenderThread[0]);
    assertFalse(currentRenderThread());
    assertTrue(log.lines.contains("i drawingEngine: render thread render-1"));
    assertTrue(log.lines.contains("i drawingEngine: render thread flag 1"));
    assertEquals(2, getGLESVersion());
  }

  /**
   * Builds the record that the -601 code carries, filling only its app and class names.
   */
  private static UnsupportedEntityData unsupported(String appName, String className) {
    UnsupportedEntityData data = new UnsupportedEntityData();
    data.appName = appName;
    data.className = className;
    return data;
  }
}
