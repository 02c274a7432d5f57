/*
 * Mutable holder for one drawing layer's properties; getLayerList collects these from the native
 * layer iterator. toString prints every field for logging.
 */
package com.tencent.mtt.oda.reader.export;

public class Layer {

  public String name;
  public int color;
  public boolean isFrozen;
  public boolean isOff;
  public boolean isPlottable;
  public boolean isHidden;
  public boolean isInUse;

  /**
   * Arguments fill the fields in the same order; the last one, inUse, sets isInUse.
   */
  public Layer(String name, int color, boolean isFrozen, boolean isOff, boolean isPlottable, boolean isHidden, boolean inUse) {
    this.name = name;
    this.color = color;
    this.isFrozen = isFrozen;
    this.isOff = isOff;
    this.isPlottable = isPlottable;
    this.isHidden = isHidden;
    this.isInUse = inUse;
  }

  @Override
  public String toString() {
    return "Layer{" +
        "name='" + name + '\'' +
        ", color=" + color +
        ", isFrozen=" + isFrozen +
        ", isOff=" + isOff +
        ", isPlottable=" + isPlottable +
        ", isHidden=" + isHidden +
        ", isInUse=" + isInUse +
        '}';
  }
}
