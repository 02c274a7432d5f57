package com.tencent.mtt.oda.api;

/**
 * Receives the engine's info codes (DrawingInfoMsg).
 */
public interface DrawingInfoListener {

  void onInfo(int what, Object obj);
}
