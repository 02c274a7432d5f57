/*
 * Integer error-code constants, each named after its own value, so a code seen in a log or result
 * can be found by text search. They fall into three blocks by leading digit. What each value means
 * is not defined here.
 */
package com.tencent.mtt.oda.api;

public class OdaErrorCode {
  public static final int ERROR_CODE_10001 = 10001;
  public static final int ERROR_CODE_10002 = 10002;
  public static final int ERROR_CODE_10003 = 10003;
  public static final int ERROR_CODE_10004 = 10004;
  public static final int ERROR_CODE_10005 = 10005;

  public static final int ERROR_CODE_20000 = 20000;
  public static final int ERROR_CODE_25000 = 25000;
  public static final int ERROR_CODE_26000 = 26000;
  public static final int ERROR_CODE_27000 = 27000;
  public static final int ERROR_CODE_27001 = 27001;

  /**
   * Values in this block have six digits, so they cannot overlap the five-digit blocks above.
   */
  public static final int ERROR_CODE_300001 = 300001;
  public static final int ERROR_CODE_300002 = 300002;
  public static final int ERROR_CODE_300003 = 300003;
  public static final int ERROR_CODE_300004 = 300004;
  public static final int ERROR_CODE_300005 = 300005;
  public static final int ERROR_CODE_300006 = 300006;
  public static final int ERROR_CODE_300007 = 300007;
  public static final int ERROR_CODE_300008 = 300008;
  public static final int ERROR_CODE_300009 = 300009;
  public static final int ERROR_CODE_300010 = 300010;
  public static final int ERROR_CODE_300011 = 300011;
  public static final int ERROR_CODE_300012 = 300012;
}
