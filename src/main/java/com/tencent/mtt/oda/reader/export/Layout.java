/*
 * Immutable pair of names for one layout; getLayoutStatus matches the current layout against name.
 */
package com.tencent.mtt.oda.reader.export;

public class Layout {
  public final String name;
  public final String layoutName;

  public Layout(String name, String layoutName) {
    this.name = name;
    this.layoutName = layoutName;
  }
}
