/*
 * String keys, and a zero long default, for the init-parameter map that getParam reads.
 */
package com.tencent.mtt.oda.api;

public class OdaSdkParamConst {
  public static final String FILE_SIZE_THRESHOLD_KEY = "file_size_threshold";
  public static final long DEFAULT_VALUE = 0L;
  public static final String OPEN_FAKE_PROGRESS_TIME_KEY = "open_fake_progress_time";
}
