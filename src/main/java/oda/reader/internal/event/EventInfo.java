package oda.reader.internal.event;

import java.util.Map;

/**
 * An event the reader sends to the host listener; the host reads its name and params.
 */
public class EventInfo {
  public final String name;
  public final Map<String, String> params;

  private EventInfo(String name, Map<String, String> params) {
    this.name = name;
    this.params = params;
  }

  public static EventInfo create(String name, Map<String, String> params) {
    return new EventInfo(name, params);
  }
}
