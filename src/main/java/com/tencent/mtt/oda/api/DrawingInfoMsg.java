/*
 * Integer codes sent with drawing info callbacks; the reader handles negative codes internally and
 * passes non-negative codes to the listener.
 */
package com.tencent.mtt.oda.api;

public class DrawingInfoMsg {
  public static final int ERROR_INIT = -1000;
  public static final int ERROR_DOCUMENT = -800;
  public static final int ERROR_LOAD = -600;
  public static final int UNSUPPORTED_ENTITIES = -601;
  public static final int ERROR_GENERIC = -500;
  public static final int PROGRESS = 100;
  public static final int UNSUPPORTED_ENTITIES_INFO = 200;
}
