/*
 * Holds the layouts and the index of the current one. The list is a read-only view, but the index
 * stays writable.
 */
package com.tencent.mtt.oda.reader.export;

import java.util.Collections;
import java.util.List;

public class LayoutStatus {
  public final List<Layout> layouts;
  public int currentLayoutIdx;

  public LayoutStatus(List<Layout> layouts, int currentLayoutIdx) {
    this.layouts = Collections.unmodifiableList(layouts);
    this.currentLayoutIdx = currentLayoutIdx;
  }
}
