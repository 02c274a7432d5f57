/*
 * Tests DrawingReader against small drawings written as text lines into a temporary folder. Each
 * test starts with the SDK initialised and a new reader, and ends by releasing that reader. Lines
 * take forms such as "layer name color flags", "layout name layoutName", "current name", "password
 * text" and "unsupported app class". The flag letters map as O off, P plottable, U in use and F
 * frozen, and "-" means none of them.
 */
package com.tencent.mtt.oda.reader.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.oda.api.OdaErrorCode;
import com.tencent.mtt.oda.api.RecordingLogAdapter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import oda.reader.internal.event.EventInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DrawingReader over the native engine stand-in, after the host's initSdk. */
@RunWith(RobolectricTestRunner.class)
public class DrawingReaderTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final List<Object> hostInfo = new ArrayList<>();
  private DrawingReader reader;

  @Before
  public void initSdk() {
    com.tencent.mtt.oda.api.OdaSdkManager sdk = com.tencent.mtt.oda.api.OdaSdkManager.getInstance();
    sdk.setLogAdapter(new RecordingLogAdapter());
    // Code 200 carries an EventInfo, so the object is kept for that code and the bare code for
    // every other.
    sdk.setInfoListener((what, obj) -> hostInfo.add(what == 200 ? obj : what));
    assertTrue(sdk.initSdk(RuntimeEnvironment.getApplication(), "test"));
    reader = new DrawingReader();
  }

  @After
  public void release() {
    reader.release();
  }

  /**
   * Writes the lines to a fresh temporary file and returns its path.
   */
  private String drawing(String... lines) throws IOException {
    File file = folder.newFile();
    Files.write(file.toPath(), Arrays.asList(lines));
    return file.getPath();
  }

  /**
   * Two layers, two layouts and Layout1 as current, which gives currentLayoutIdx 1.
   */
  private static final String[] SAMPLE = {"layer Walls 1 PU", "layer Doors 3 FP", "layout Model Model",
      "layout Layout1 Sheet-1", "current Layout1"};

  @Test
  public void openReportsProgressToItsOwnListenerOnlyAndReleaseStopsIt() throws IOException {
    List<String> seen = new ArrayList<>();
    DrawingReader other = new DrawingReader();
    other.setInfoListener((r, info, obj) -> seen.add("other"));
    reader.setInfoListener((r, info, obj) -> seen.add((r == reader) + " " + info + " " + obj));

    assertEquals(0, reader.open(drawing(SAMPLE)));
    // Only this reader's listener hears its open, with itself as the source, while the host
    // listener also gets code 100.
    assertEquals(Arrays.asList("true 100 100"), seen);
    assertEquals(Arrays.asList(100), hostInfo);
    // A missing file gives 10001. A locked file gives 10002 with no password or a wrong one, and
    // opens once the right one is set.
    assertEquals(OdaErrorCode.ERROR_CODE_10001, reader.open(folder.getRoot() + "/missing.txt"));

    String locked = drawing("password secret", "layer Walls 1 -");
    assertEquals(OdaErrorCode.ERROR_CODE_10002, reader.open(locked));
    reader.setPassword("wrong");
    assertEquals(OdaErrorCode.ERROR_CODE_10002, reader.open(locked));
    reader.setPassword("secret");
    assertEquals(0, reader.open(locked));

    seen.clear();
    // Release is called twice here and again in release(). Afterwards, neither a new listener, a
    // direct onInfo, the static notifyInfo nor releasing other reaches any listener.
    reader.release();
    reader.release();
    reader.setInfoListener((r, info, obj) -> seen.add("after release"));
    reader.onInfo(100, 100);
    DrawingReader.notifyInfo(0, 100, 100);
    other.release();
    assertEquals(0, seen.size());
  }

  @Test
  public void layersComeInFileOrderAndTurnOff() throws IOException {
    reader.open(drawing(SAMPLE));
    // Layers keep file order, so "FP" gives frozen and plottable but not in use.
    assertEquals("[Layer{name='Walls', color=1, isFrozen=false, isOff=false, isPlottable=true, isHidden=false, "
        + "isInUse=true}, Layer{name='Doors', color=3, isFrozen=true, isOff=false, isPlottable=true, "
        + "isHidden=false, isInUse=false}]", reader.getLayerList().toString());

    assertTrue(reader.setLayerOffStatus("Doors", true));
    assertFalse(reader.setLayerOffStatus("Roof", true));
    assertTrue(reader.getLayerList().get(1).isOff);
  }

  @Test
  public void layoutStatusFollowsTheCurrentName() throws IOException {
    reader.open(drawing(SAMPLE));
    LayoutStatus status = reader.getLayoutStatus();
    assertEquals(1, status.currentLayoutIdx);
    assertEquals("Sheet-1", status.layouts.get(1).layoutName);
    assertTrue(reader.setCurrentLayout("Model"));
    // setCurrentLayout matches the name field, not layoutName, so "Sheet-1" is refused.
    assertFalse(reader.setCurrentLayout("Sheet-1"));
    assertEquals(0, reader.getLayoutStatus().currentLayoutIdx);

    // With a duplicate name A, current picks the last match, index 2. With no current line, or one
    // that names no layout, the status is null.
    reader.open(drawing("layout A One", "layout B Two", "layout A Three", "current A"));
    assertEquals(2, reader.getLayoutStatus().currentLayoutIdx);
    reader.open(drawing("layout A One"));
    assertNull(reader.getLayoutStatus());
    reader.open(drawing("layout A One", "current Z"));
    assertNull(reader.getLayoutStatus());
  }

  @Test
  public void unsupportedEntitiesAreToldToTheHost() throws IOException {
    reader.open(drawing(SAMPLE));
    assertFalse(reader.hasUnsupportedEntities());
    reader.open(drawing("layer Walls 1 -", "unsupported AcmeApp AcmeWall"));
    assertTrue(reader.hasUnsupportedEntities());
    // Index 1 follows the 100 that the first open sent to the host.
    EventInfo event = (EventInfo) hostInfo.get(1);
    assertEquals("drawing_unsupported_entities", event.name);
    assertEquals("AcmeWall", event.params.get("class_name"));
  }

  @Test
  public void viewMovesShowInTheExport() throws IOException {
    reader.open(drawing(SAMPLE));
    // Rendering fails before a renderer exists, and a zero width is refused.
    assertFalse(reader.renderFrame());
    assertFalse(reader.createRenderer(0, 600));
    assertTrue(reader.createRenderer(800, 600));
    assertTrue(reader.renderFrame());
    assertTrue(reader.onViewSizeChange(400, 300));
    // After resizing to 400x300, clicks are accepted only inside the view: 399,299 is the last
    // pixel, and x 400 falls outside.
    assertTrue(reader.clickPoint(399, 299));
    assertFalse(reader.clickPoint(400, 10));
    assertTrue(reader.viewTranslate(10, 5));
    assertTrue(reader.viewScale(2));
    assertFalse(reader.viewScale(0));
    assertTrue(reader.viewRotate(0.5f));
    assertTrue(reader.viewOrbit(1, 2));
    assertTrue(reader.viewRegen(true));
    assertTrue(reader.viewCanRotate());
    assertTrue(reader.viewSetRenderMode(2));
    assertEquals(2, reader.viewGetRenderMode());
    assertTrue(reader.set3DViewType(DrawingReader._3D_VIEW_TYPE_VIEW_SW));
    assertFalse(reader.set3DViewType(11));

    String out = folder.getRoot() + "/view.txt";
    assertEquals(0, reader.exportToFile(out));
    List<String> lines = Files.readAllLines(new File(out).toPath());
    // The view line reflects the moves made above; an untouched view exports "view 0 0 1 0 0 0 0
    // 0", as the next test shows.
    assertEquals("view 10 5 2 2 1 0.5 7 2", lines.get(lines.size() - 1));
  }

  @Test
  public void exportAndSaveWriteTheEditedDrawing() throws IOException {
    String path = drawing(SAMPLE);
    reader.open(path);
    reader.setLayerOffStatus("Walls", true);
    reader.setCurrentLayout("Model");
    String out = folder.getRoot() + "/out.txt";
    // In the expected output, Walls gains the O flag, current becomes Model, and a default view
    // line is appended.
    List<String> edited = Arrays.asList("layer Walls 1 OPU", "layer Doors 3 FP", "layout Model Model",
        "layout Layout1 Sheet-1", "current Model", "view 0 0 1 0 0 0 0 0");

    assertEquals(0, reader.exportToFile(out));
    assertEquals(edited, Files.readAllLines(new File(out).toPath()));
    // A target inside a folder that does not exist gives 10003.
    assertEquals(OdaErrorCode.ERROR_CODE_10003, reader.exportToFile(folder.getRoot() + "/no/out.txt"));
    // saveContext writes the same edited text back over the opened file.
    assertTrue(reader.saveContext(0));
    assertEquals(edited, Files.readAllLines(new File(path).toPath()));
    assertEquals(0, reader.setEditMode(1));
    assertEquals(1, reader.setEditMode(2));

    // Opening with OPEN_FLAG_DO_NOT_MODIFY makes saveContext refuse.
    reader.open(path, DrawingReader.OPEN_FLAG_DO_NOT_MODIFY);
    assertFalse(reader.saveContext(0));
  }
}
