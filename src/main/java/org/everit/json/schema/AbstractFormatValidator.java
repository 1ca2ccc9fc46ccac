/*
 * Maps the format keywords date-time, uri, email, ipv4, ipv6 and hostname to their validators, and
 * gives subclasses a placeholder format name.
 */
package org.everit.json.schema;

import org.everit.json.schema.internal.DateTimeFormatValidator;
import org.everit.json.schema.internal.EmailFormatValidator;
import org.everit.json.schema.internal.HostnameFormatValidator;
import org.everit.json.schema.internal.IPV4Validator;
import org.everit.json.schema.internal.IPV6Validator;
import org.everit.json.schema.internal.URIFormatValidator;

public abstract class AbstractFormatValidator implements FormatValidator {

  /**
   * Builds a fresh validator on each call; a null name is rejected by requireNonNull and any
   * unlisted name throws IllegalArgumentException.
   */
  static FormatValidator forFormat(String formatName) {
    JSONObjectUtils.requireNonNull(formatName, "formatName cannot be null");
    switch (formatName) {
      case "date-time":
        return new DateTimeFormatValidator();
      case "uri":
        return new URIFormatValidator();
      case "email":
        return new EmailFormatValidator();
      case "ipv4":
        return new IPV4Validator();
      case "ipv6":
        return new IPV6Validator();
      case "hostname":
        return new HostnameFormatValidator();
      default:
        throw new IllegalArgumentException("unsupported format: " + formatName);
    }
  }

  /**
   * Subclasses that do not override this report unnamed-format.
   */
  @Override
  public String formatName() {
    return "unnamed-format";
  }

}
