/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.common.exceptions;

/** The content has no such version. */
public class InvalidVersionException extends Exception {
  public InvalidVersionException(String message) {
    super(message);
  }
}
