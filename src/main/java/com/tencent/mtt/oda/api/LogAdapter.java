package com.tencent.mtt.oda.api;

/**
 * Host logging, set on OdaSdkManager and pushed to the reader.
 */
public interface LogAdapter {

  void v(String tag, String msg);

  void d(String tag, String msg);

  void i(String tag, String msg);

  void w(String tag, String msg);

  void e(String tag, String msg);
}
