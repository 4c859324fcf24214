/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.content.exceptions;

/** No content item has this id. */
public class InvalidContentException extends Exception {
  public InvalidContentException(String message) {
    super(message);
  }
}
