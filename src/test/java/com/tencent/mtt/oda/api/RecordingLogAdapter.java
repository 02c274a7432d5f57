/*
 * Collects log calls in order so that tests can check which levels and texts were produced.
 */
package com.tencent.mtt.oda.api;

import java.util.ArrayList;
import java.util.List;

/** Keeps each message as "level tag: msg"; DrawingExample prints them instead. */
public class RecordingLogAdapter implements LogAdapter {

  public final List<String> lines = new ArrayList<>();

  @Override
  public void v(String tag, String msg) {
    record("v " + tag + ": " + msg);
  }

  @Override
  public void d(String tag, String msg) {
    record("d " + tag + ": " + msg);
  }

  @Override
  public void i(String tag, String msg) {
    record("i " + tag + ": " + msg);
  }

  @Override
  public void w(String tag, String msg) {
    record("w " + tag + ": " + msg);
  }

  @Override
  public void e(String tag, String msg) {
    record("e " + tag + ": " + msg);
  }

  /**
   * All five levels pass through here, so a subclass can override this one method to send lines
   * elsewhere.
   */
  protected void record(String line) {
    lines.add(line);
  }
}
