/*
 * Callback that DrawingReader.onInfo calls with itself as the source, plus the code and payload.
 */
package com.tencent.mtt.oda.reader.export;

public interface ReaderInfoListener {
  void onInfo(DrawingReader reader, int info, Object obj);
}
