/* Stand-in for the content platform's plug-in API, which no registry serves: written from how the smart services call it. */
package com.torneno.suiteapi.process.exceptions;

/** A smart service failed; the platform shows the message to the process's users. */
public class SmartServiceException extends Exception {
  private SmartServiceException(Throwable cause) {
    super(cause.getMessage(), cause);
  }

  public static class Builder {
    private final Throwable cause;

    /**
     * @param service the smart service that reports the failure
     * @param cause what went wrong
     */
    public Builder(Class<?> service, Throwable cause) {
      this.cause = cause;
    }

    public SmartServiceException build() {
      return new SmartServiceException(cause);
    }
  }
}
