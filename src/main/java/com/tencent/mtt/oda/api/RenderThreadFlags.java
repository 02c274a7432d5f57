/*
 * Flag values to pass to the reader-side setRenderThreadFlag.
 */
package com.tencent.mtt.oda.api;

public class RenderThreadFlags {

  public static final int RENDER_FLAG_1 = 1;
  public static final int RENDER_FLAG_2 = 2;
}
