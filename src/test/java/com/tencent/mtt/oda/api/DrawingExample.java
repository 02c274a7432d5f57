/*
 * Walks one drawing through the whole host flow and prints every result. It installs printing log
 * and info handlers, starts the SDK, opens the drawing, lists its layers and layouts, renders one
 * frame, exports and releases. The drawing, password and export path come from system properties,
 * each with a default.
 */
package com.tencent.mtt.oda.api;

import com.tencent.mtt.oda.reader.export.DrawingReader;
import com.tencent.mtt.oda.reader.export.Layer;
import com.tencent.mtt.oda.reader.export.Layout;
import com.tencent.mtt.oda.reader.export.LayoutStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the host app's part, with Robolectric as the host. Its name keeps it out of the plain
 * test run; README gives the command (-Ddrawing, -Dpassword, -Dexport).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingExample {

  @Test
  public void readDrawing() {
    String drawing = System.getProperty("drawing", "stubs/drawingEngine/sample.txt");
    OdaSdkManager sdk = OdaSdkManager.getInstance();
    // Overriding record sends each formatted line to standard output, so this adapter's lines list
    // stays empty.
    sdk.setLogAdapter(new RecordingLogAdapter() {
      @Override
      protected void record(String line) {
        System.out.println(line);
      }
    });
    sdk.setInfoListener((what, obj) -> System.out.println("info " + what + ": " + obj));
    System.out.println("initSdk: " + sdk.initSdk(RuntimeEnvironment.getApplication(), "example"));

    DrawingReader reader = new DrawingReader();
    // A password is set only when one is given, so unprotected drawings open without it.
    if (System.getProperty("password") != null) {
      reader.setPassword(System.getProperty("password"));
    }
    System.out.println("open " + drawing + ": " + reader.open(drawing));
    for (Layer layer : reader.getLayerList()) {
      System.out.println(layer);
    }
    LayoutStatus status = reader.getLayoutStatus();
    // getLayoutStatus gives null when there is no current line or it names no layout, so the
    // layout list is printed only when a status exists.
    if (status != null) {
      for (Layout layout : status.layouts) {
        System.out.println("layout " + layout.name + " (" + layout.layoutName + ")");
      }
      System.out.println("current layout index: " + status.currentLayoutIdx);
    }
    System.out.println("unsupported entities: " + reader.hasUnsupportedEntities());
    System.out.println("renderer 800x600: " + reader.createRenderer(800, 600)
        + ", frame: " + reader.renderFrame());
    // Without -Dexport, the copy goes next to the input with ".export" appended.
    String export = System.getProperty("export", drawing + ".export");
    System.out.println("export " + export + ": " + reader.exportToFile(export));
    reader.release();
  }
}
