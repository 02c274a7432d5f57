/*
 * Payload for UNSUPPORTED_ENTITIES. It is forwarded only when className is non-empty, under the
 * keys app_name and class_name.
 */
package com.tencent.mtt.oda.reader.export;

public class UnsupportedEntityData {
  public String appName;
  public String className;

  @Override
  public String toString() {
    return "UnsupportedEntityData{" +
        "appName='" + appName + '\'' +
        ", className='" + className + '\'' +
        '}';
  }
}
