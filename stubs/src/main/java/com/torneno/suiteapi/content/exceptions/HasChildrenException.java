/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.content.exceptions;

/** The folder is not empty. */
public class HasChildrenException extends Exception {
  public HasChildrenException(String message) {
    super(message);
  }
}
