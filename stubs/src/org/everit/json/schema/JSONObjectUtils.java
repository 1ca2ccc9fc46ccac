// Stands in for JSONObjectUtils of the Android port of everit-json-schema, which no registry
// serves; only the member that AbstractFormatValidator calls.
package org.everit.json.schema;

public final class JSONObjectUtils {

  private JSONObjectUtils() {
  }

  public static <T> T requireNonNull(T obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
    return obj;
  }
}
