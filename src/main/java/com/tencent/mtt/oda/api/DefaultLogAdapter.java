/*
 * Implements LogAdapter by forwarding only verbose messages to Android's Log with the caller's
 * tag; the other four levels discard their input.
 */
package com.tencent.mtt.oda.api;

import android.util.Log;

public class DefaultLogAdapter implements LogAdapter {

  @Override
  public void v(String tag, String msg) {
    Log.v(tag, msg);
  }

  @Override
  public void d(String tag, String msg) {
    // do nothing
  }

  @Override
  public void i(String tag, String msg) {
    // do nothing
  }

  @Override
  public void w(String tag, String msg) {
    // do nothing
  }

  @Override
  public void e(String tag, String msg) {
    // do nothing
  }
}
