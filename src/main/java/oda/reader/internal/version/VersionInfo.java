/*
 * Returns the version name from the generated build configuration class.
 */
package oda.reader.internal.version;

import com.tencent.mtt.oda.api.BuildConfig;

public class VersionInfo {

  public static String getVersion() {
    return BuildConfig.VERSION_NAME;
  }
}
